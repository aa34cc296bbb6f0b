// Stand-in for Google Sign-In's client.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (GoogleSignIn.account != null) intent.putExtra(EXTRA_ACCOUNT, GoogleSignIn.account);
        return intent;
    }

    /**
     * Keeps GoogleSignIn's account set; Play services' signOut clears the signed-in account.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
