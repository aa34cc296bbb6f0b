package app.account.callbacks;

import app.util.AppUtils;

import c.d.n;
import c.d.q;

import com.fenleto.liveplus.activity.LoginActivity;
import com.golive.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfileCallback implements n.g_2 {

    public final LoginActivity.FacebookLoginListener loginListener;

    public FacebookProfileCallback(LoginActivity.FacebookLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void a(JSONObject object, q response) {
        String responseLog = "fbResponse: " + response.toString();
        // A non-null c_4 stops handling before any profile field is read. The toast goes through
        // runOnUiThread on the login activity.
        if (response.c_4 != null) {
            loginListener.loginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToastRes(R.string.txtSomethingWrong);
                }
            });
            c.d.g0.q.b().a();
            return;
        }

        try {
            // id, name, first_name and last_name are required. If one is missing, it throws, the
            // error is only logged, and no picture fetch starts. Email is optional and falls back
            // to the text "null".
            loginListener.loginActivity.socialUserId = object.getString("id");
            loginListener.loginActivity.socialAccessToken = object.has("email") ? object.getString("email") : "null";
            loginListener.loginActivity.socialUsername = object.getString("name");
            loginListener.loginActivity.socialFirstName = object.getString("first_name");
            loginListener.loginActivity.socialLastName = object.getString("last_name");

            if (object.has("locale")) {
                String res = object.getString("locale"); // get locale;
            }

            // The picture URL is built from the user id. For example, id 42 gives a path ending in
            // /42/picture?type=large.
            String profilePicUrl = "http://graph.facebook.com/" + loginListener.loginActivity.socialUserId + "/picture?type=large";
            // 0 is View.VISIBLE, so the progress overlay is shown before ProfileImageTask starts.
            loginListener.loginActivity.progressLayout.setVisibility(0);
            loginListener.loginActivity.new ProfileImageTask(null).execute(profilePicUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
