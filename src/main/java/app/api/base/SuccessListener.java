/*
 * Receives the raw response from Volley and clears inProgress right away. It then posts a
 * DeliverSuccess so the callback runs on the main thread.
 */
package app.api.base;

import com.android.volley.Response;

public class SuccessListener implements Response.Listener {

    public final BaseApiCall apiCall;
    public final String tag;
    public final Callback callback;

    public SuccessListener(BaseApiCall apiCall, String TAG, Callback callback) {
        this.apiCall = apiCall;
        this.tag = TAG;
        this.callback = callback;
    }


    @Override
    public void onResponse(Object response) {
        // The cast holds because VolleyApiRequest extends StringRequest, which delivers a String.
        String responseString = (String) response;
        apiCall.inProgress = false;
        DeliverSuccess rs = new DeliverSuccess(this, responseString);
        apiCall.handler.post(rs);
    }
}
