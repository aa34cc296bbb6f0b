/*
 * Receives the Graph API profile for a Facebook login and copies the user's id, email and names
 * into public fields of the login activity, reached through the listener. It then starts
 * downloading the large profile picture. On a Graph error it shows a generic toast and logs out of
 * Facebook instead, so no profile field is read.
 */
package app.account.callbacks;

import android.view.View;
import app.util.AppUtils;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import com.fenleto.liveplus.activity.LoginActivity;
import com.golive.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    public final LoginActivity.FacebookLoginListener loginListener;

    public FacebookProfileCallback(LoginActivity.FacebookLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void onCompleted(JSONObject object, GraphResponse response) {
        String responseLog = "fbResponse: " + response.toString();
        // A Graph error stops handling before any profile field is read. The toast goes through
        // runOnUiThread on the login activity.
        if (response.getError() != null) {
            loginListener.loginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToastRes(R.string.txtSomethingWrong);
                }
            });
            // Logging out clears the Facebook session, so a retry starts a fresh login rather than
            // reusing this one.
            LoginManager.getInstance().logOut();
            return;
        }

        try {
            // id, name, first_name and last_name use getString, so any missing key throws
            // JSONException and skips every later step, including the picture download.
            loginListener.loginActivity.socialUserId = object.getString("id");
            // Email is optional in the Graph response; when it is absent the literal text "null"
            // is stored rather than a Java null, so later checks must compare against that string.
            loginListener.loginActivity.socialEmail = object.has("email") ? object.getString("email") : "null";
            loginListener.loginActivity.socialUsername = object.getString("name");
            loginListener.loginActivity.socialFirstName = object.getString("first_name");
            loginListener.loginActivity.socialLastName = object.getString("last_name");

            if (object.has("locale")) {
                String res = object.getString("locale"); // get locale;
            }

            // The picture URL is built from the user id; for example, id 123 gives
            // graph.facebook.com/123/picture?type=large.
            String profilePicUrl = "http://graph.facebook.com/" + loginListener.loginActivity.socialUserId + "/picture?type=large";
            // The progress overlay is shown before ImageDownloadTask starts.
            loginListener.loginActivity.progressLayout.setVisibility(View.VISIBLE);
            // ImageDownloadTask is an inner class of LoginActivity, so it is created through the
            // activity instance; the cast to Object[] passes the array as the varargs array
            // itself, not as a single element.
            loginListener.loginActivity.new ImageDownloadTask().execute((Object[]) new String[]{profilePicUrl});

        } catch (JSONException e) {
            // Only the getString calls above can throw, so on a parse failure the overlay is never
            // shown and the user sees no message.
            e.printStackTrace();
        }

    }
}
