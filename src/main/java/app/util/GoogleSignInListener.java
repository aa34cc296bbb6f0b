/*
 * Completion listener that, when a Void task finishes (whatever its outcome), starts the helper's
 * Google sign-in intent with request code 100, the code handleSignInResult accepts.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInListener implements OnCompleteListener<Void> {
    public final GoogleSignInHelper helper;

    public GoogleSignInListener(GoogleSignInHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onComplete(Task<Void> task) {

        GoogleSignInClient client = helper.client;
        Intent intent = client.getSignInIntent();
        helper.activity.startActivityForResult(intent, 100);
    }
}
