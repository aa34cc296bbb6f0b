/*
 * Receives a Google sign-in result: the signed-in account or the API error.
 */
package app.listener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

public interface SignInCallback {
    void onSignInResult(GoogleSignInAccount user, ApiException error);
}
