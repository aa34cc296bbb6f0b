// Stand-in for Google Sign-In's API: reads the account that the sign-in intent carried.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        return new GoogleSignInResult(account, account != null ? Status.RESULT_SUCCESS : new Status(12501));
    }
}
