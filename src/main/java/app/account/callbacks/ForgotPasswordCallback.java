/*
 * Handles the result of the forgot-password request: it shows or hides the screen's progress
 * overlay as loading changes. When a response arrives it shows the server's status_message, and it
 * closes the screen only when status is "true".
 */
package app.account.callbacks;

import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;

import com.fenleto.liveplus.activity.ForgotPassword;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordCallback implements Callback {

    public final ForgotPassword forgotPassword;

    public ForgotPasswordCallback(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        forgotPassword.progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(String result) {
        // A null or empty body is ignored with no toast.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String statusMessage = jsonObject.getString("status_message");
                // The comparison ignores case, so "TRUE" also succeeds; the message is shown in
                // both branches.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    AppUtils.showToast(statusMessage);
                    forgotPassword.finish();
                } else {
                    AppUtils.showToast(statusMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors give the user no feedback here.
     */
    @Override
    public void onError(Exception e) {

    }
}
