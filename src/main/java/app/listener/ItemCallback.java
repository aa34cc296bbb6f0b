/*
 * Callback handed one typed item with its index and extra arguments.
 */
package app.listener;

public interface ItemCallback<T> {
    void onItem(T item, int index, Object ...args);
}
