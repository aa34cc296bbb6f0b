package app.util;

import android.app.Activity;
import android.content.Intent;

import app.listener.SignInCallback;

import b.w.y;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class GoogleSignInHelper {
    public Activity activity;
    public c.f.a.b.b.a.d.b_2 client;
    public SignInCallback callback;

    /**
     * Builds one sign-in client per helper, bound to the given activity.
     */
    public GoogleSignInHelper(Activity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback = callback;

        //Google Build & Init Client
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.p);
        builder.a.add(GoogleSignInOptions.l);
        builder.b();
        GoogleSignInOptions gso = builder.build();
        GoogleSignInOptions googleSignInOptions = gso;
        Activity appUtilsActivity = this.activity;
        y.a(googleSignInOptions);
        client = new c.f.a.b.b.a.d.b_2(appUtilsActivity, googleSignInOptions);
    }

    /**
     * Ignores every request code but 100, and ignores null data. Then the callback is never
     * called.
     */
    public void handleSignInResult(int requestCode, Intent data) {
        if (requestCode == 100) {
            if (data != null) {
                try {
                    c.f.a.b.b.a.d.c_2 result = c.f.a.b.b.a.d.d.i_2.a(data);

                    c.f.a.b.n.f_2<GoogleSignInAccount> task;
                    // A null result, an unsuccessful status, or a missing account gives a failed
                    // task. Only a successful status with an account succeeds.
                    if (result == null) {
                        task = y.a(y.a(Status.h));
                    } else if (!result.b.c() || result.c == null) {
                        task = y.a(y.a(result.b));
                    } else {
                        task = y.b(result.c);
                    }

                    try {
                        // Throws ApiException for a failed task, so the callback gets either an
                        // account or an error, never both. With no callback, the result is
                        // dropped.
                        GoogleSignInAccount account = task.a(ApiException.class);

                        if (callback != null)
                            callback.onSignInResult(account, null);
                    } catch (ApiException error) {
                        String logMessage = "signInResult:failed code=" + error.a();

                        if (callback != null)
                            callback.onSignInResult(null, error);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }
}
