/*
 * Posted by execute when the device is offline. It shows a no-network toast and passes a new
 * VolleyError to the callback's onError.
 */
package app.api.base;

import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.golive.android.R;

public class NoNetworkRunnable implements Runnable {

    public final Callback callback;

    public NoNetworkRunnable(BaseApiCall apiCall, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppUtils.showToastRes(R.string.noNet);
        if(callback!=null)
            callback.onError(new VolleyError("NoConnection"));

    }
}
