/*
 * Posted by execute just before the request is queued. On the main thread it marks the call as in
 * progress and tells the callback that loading has started.
 */
package app.api.base;

public class StartRunnable implements Runnable {

    public final BaseApiCall apiCall;
    public final String tag;
    public final Callback callback;

    public StartRunnable(BaseApiCall apiCall, String TAG, Callback callback) {
        this.apiCall = apiCall;
        this.tag = TAG;
        this.callback = callback;
    }

    @Override
    public void run() {
        apiCall.inProgress = true;
        if (callback != null)
            callback.onLoadingChanged(true);
    }
}
