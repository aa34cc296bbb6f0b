/*
 * Callback returning a typed value with an event code and arguments.
 */
package app.listener;

public interface ValueCallback<T> {
    void onValue(T returnValue, int eventCode, Object ...args);
}
