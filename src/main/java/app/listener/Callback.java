/*
 * Generic callback taking any number of untyped arguments.
 */
package app.listener;

public interface Callback {
    void run(Object ...args);
}
