/*
 * Receives the result of the request that creates a broadcast. On success it stores the returned
 * broadcast id on the activity and in preferences, mutes audio and asks the camera view to capture
 * an image. On failure, including a reply it cannot parse, it hides the progress indicator and
 * sets canStartLive back to true.
 */
package app.broadcast.setup;

import com.android.volley.VolleyError;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.base.Callback;
import app.util.AppUtils;

public final class PreBroadcastCallback implements Callback {

    public final PreBroadcastActivity activity;

    public PreBroadcastCallback(PreBroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Only the start of loading shows progress; a false value does nothing, so the indicator
        // is hidden only through onError.
        if (isLoading) activity.views.setProgressVisible(true);
    }

    @Override
    public void onSuccess(String result) {
        try {
            // A reply without a string broadcast_id throws JSONException before anything is
            // stored, and the exception is passed to onError.
            activity.streamId = new JSONObject(result).getString("broadcast_id");
            App.getPreferences().setBroadcastId(activity.streamId);
            AppUtils.setAudioMuted(true);
            activity.views.cameraView.captureImage();
        } catch (JSONException e) {
            e.printStackTrace();
            onError(e);
        }
    }

    @Override
    public void onError(Exception exception) {
        activity.views.setProgressVisible(false);
        activity.canStartLive = true;

        // For a VolleyError the response body is read; a missing networkResponse or body throws,
        // and that exception is ignored.
        if (exception instanceof VolleyError)
            try {
                final String msg = "ApiError: " + new String(((VolleyError) exception).networkResponse.data);
            } catch (Exception ignored) { }
    }
}
