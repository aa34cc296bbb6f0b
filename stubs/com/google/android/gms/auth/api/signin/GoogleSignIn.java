// Stand-in for Google Sign-In's entry point. There is no Google account service here: the
// sign-in intent carries the account that the run or test set with setAccount, and the activity
// result hands it back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    static GoogleSignInAccount account;

    /** The account the next sign-in signs in; null makes it fail as cancelled. */
    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
