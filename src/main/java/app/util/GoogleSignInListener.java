package app.util;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * When the task completes, builds the client's sign-in intent and starts it. Its result must reach
 * GoogleSignInHelper.handleSignInResult.
 */
public class GoogleSignInListener implements c.f.a.b.n.c_2<Void> {
    public final GoogleSignInHelper helper;

    public GoogleSignInListener(GoogleSignInHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onComplete(c.f.a.b.n.f_2<Void> task) {

        c.f.a.b.b.a.d.b_2 client = helper.client;
        Context context = client.a;
        Intent intent;
        // Pick the sign-in intent for the client's implementation mode
        switch (c.f.a.b.b.a.d.i_2.a[client.c() + -1]) {
            case 1: {
                GoogleSignInOptions fallbackOptions = client.c_4;
                c.f.a.b.b.a.d.d.i_2.a.a("getFallbackSignInIntent()");
                intent = c.f.a.b.b.a.d.d.i_2.a(context, fallbackOptions);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                break;
            }

            case 2:
                intent = c.f.a.b.b.a.d.d.i_2.a(context, client.c_4);
                break;

            default: {
                GoogleSignInOptions signInOptions = client.c_4;
                c.f.a.b.b.a.d.d.i_2.a.a("getNoImplementationSignInIntent()");
                intent = c.f.a.b.b.a.d.d.i_2.a(context, signInOptions);
                intent.setAction("com.google.android.gms.auth.NO_IMPL");
                break;
            }
        }
        // Request code 100 must match the check in handleSignInResult.
        helper.activity.startActivityForResult(intent, 100);
    }
}
