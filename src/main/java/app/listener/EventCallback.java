/*
 * Callback receiving an integer event code plus untyped arguments.
 */
package app.listener;

public interface EventCallback {
    void onEvent(int eventCode, Object... args);
}
