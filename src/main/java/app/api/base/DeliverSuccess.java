/*
 * Runs on the main thread to hand the response string to the caller's callback, then reports that
 * loading has finished. When there is no callback it does nothing.
 */
package app.api.base;

public class DeliverSuccess implements Runnable {
    public final SuccessListener listener;
    public final String message;

    public DeliverSuccess(SuccessListener sl, String message) {
        this.listener = sl;
        this.message = message;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onSuccess(message);
            listener.callback.onLoadingChanged(false);
        }
    }
}
