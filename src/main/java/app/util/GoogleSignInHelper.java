/*
 * Wraps Google Sign-In for one activity. The constructor builds a client that requests the user's
 * email. GoogleSignInListener launches that client's sign-in intent with request code 100, and the
 * activity forwards its result to handleSignInResult. That method turns the returned intent into
 * either an account or an ApiException and passes whichever it gets to the SignInCallback.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import app.listener.SignInCallback;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class GoogleSignInHelper {
    public Activity activity;
    public GoogleSignInClient client;
    public SignInCallback callback;

    public GoogleSignInHelper(Activity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback = callback;

        //Google Build & Init Client
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();
        GoogleSignInOptions googleSignInOptions = gso;
        Activity appUtilsActivity = this.activity;
        java.util.Objects.requireNonNull(googleSignInOptions);
        client = GoogleSignIn.getClient(appUtilsActivity, googleSignInOptions);
    }

    /**
     * Only request code 100, the code GoogleSignInListener uses, is handled; other codes and null
     * data return without calling the callback.
     */
    public void handleSignInResult(int requestCode, Intent data) {
        if (requestCode == 100) {
            if (data != null) {
                try {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                    Task<GoogleSignInAccount> task;
                    // Wrapping each outcome in a Task lets getResult(ApiException.class) deliver
                    // success and failure through one path. A null result becomes an
                    // internal-error status.
                    if (result == null) {
                        task = Tasks.forException(ApiExceptionUtil.fromStatus(Status.RESULT_INTERNAL_ERROR));
                    } else if (!result.getStatus().isSuccess() || result.getSignInAccount() == null) {
                        task = Tasks.forException(ApiExceptionUtil.fromStatus(result.getStatus()));
                    } else {
                        task = Tasks.forResult(result.getSignInAccount());
                    }

                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        if (callback != null)
                            callback.onSignInResult(account, null);
                    } catch (ApiException error) {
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
