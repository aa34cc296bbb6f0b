// Stand-in for the Facebook SDK's Graph request: "me" answers with the profile the run or test
// set (Profile.setCurrentProfile) for the current token; the answer comes on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The Bundle from setParameters is never read: a success always carries id, name, first and
     * last name, and email when set, whatever fields were asked, unlike the SDK.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Profile p = Profile.getCurrentProfile();
            if (token == null || p == null || !p.getId().equals(token.getUserId())) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError("invalid access token")));
                return;
            }
            JSONObject me = new JSONObject();
            try {
                me.put("id", p.getId()).put("name", p.getName())
                        .put("first_name", p.getFirstName()).put("last_name", p.getLastName());
                if (p.getEmail() != null) me.put("email", p.getEmail());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(null));
        });
    }
}
