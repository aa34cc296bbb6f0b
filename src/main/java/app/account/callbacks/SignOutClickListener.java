/*
 * Click handler on the login screen that signs the user out of Google through the activity's
 * googleSignInHelper, using the helper's client and activity.
 */
package app.account.callbacks;

import android.view.View;

import app.util.GoogleSignInHelper;
import app.util.GoogleSignInListener;

import com.fenleto.liveplus.activity.LoginActivity;

public class SignOutClickListener implements View.OnClickListener {

    public final LoginActivity loginActivity;

    public SignOutClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        // Signs the Google client out and reports completion to the helper's listener
        GoogleSignInHelper helper = loginActivity.googleSignInHelper;
        // Passing helper.activity ties the completion listener to that activity, so the Tasks API
        // removes the listener when the activity stops.
        helper.client.signOut().addOnCompleteListener(helper.activity, new GoogleSignInListener(helper));
    }
}
