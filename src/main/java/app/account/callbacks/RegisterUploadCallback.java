/*
 * Tracks a profile image upload started from the registration screen. onUploadStart shows the
 * overlay and raises uploadingImage. Success stores the returned URL on the activity and confirms
 * with a toast, while failure shows a retry toast; progress updates are ignored.
 */
package app.account.callbacks;

import android.view.View;

import app.util.AppUtils;
import app.util.ImageUploader;

import com.fenleto.liveplus.activity.RegisterActivity;
import com.golive.android.R;

import cz.msebera.android.httpclient.Header;

public class RegisterUploadCallback implements ImageUploader.UploadCallback {

    public final RegisterActivity registerActivity;

    public RegisterUploadCallback(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public void onUploadStart() {
        registerActivity.progressLayout.setVisibility(View.VISIBLE);
        // The flag stays true until the upload succeeds or fails.
        registerActivity.uploadingImage = true;
    }

    @Override
    public void onUploadSuccess(String url) {
        registerActivity.uploadingImage = false;
        registerActivity.progressLayout.setVisibility(View.GONE);
        AppUtils.showToastRes(R.string.str_toast_image_upload_sucess);
        // imageUrl is set only here, so after a failure it keeps whatever value it had before.
        registerActivity.imageUrl = url;
    }

    @Override
    public void onUploadProgress(float percent) {

    }

    @Override
    public void onUploadFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failure clears the flag and hides the overlay exactly as success does, so both outcomes
        // end in the same idle state.
        registerActivity.uploadingImage = false;
        registerActivity.progressLayout.setVisibility(View.GONE);
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }
}
