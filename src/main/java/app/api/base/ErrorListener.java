/*
 * Handles Volley failures. It clears the call's inProgress flag on the thread Volley uses, then on
 * the main thread either passes the error to the callback or, for a lost connection, shows a
 * network toast instead. In both cases loading is reported as finished when a callback exists.
 */
package app.api.base;

import com.android.volley.Response;
import app.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.golive.android.R;

public class ErrorListener implements Response.ErrorListener {

    public final BaseApiCall apiCall;
    public final String tag;
    public final Callback callback;

    public ErrorListener(BaseApiCall apiCall, String TAG, Callback callback) {
        this.apiCall = apiCall;
        this.tag = TAG;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        apiCall.inProgress = false;

        apiCall.handler.post(new Runnable() {
            @Override
            public void run() {
                error.toString();
                try {
                    new String(error.networkResponse
                    .data).toString();

                } catch (Exception ex) {
                }

                // A NoConnectionError never reaches onError, so callers see only the loading stop.
                if (!(error instanceof NoConnectionError) && callback != null) {
                    callback.onError(error);
                }
                else if (error instanceof NoConnectionError) {
                    AppUtils.showToastRes(R.string.str_check_network);
                }
                if (callback != null)
                    callback.onLoadingChanged(false);
            }
        });
    }
}
