/*
 * Handles an avatar upload for an EditProfileFragment. On start it shows the progress layout and
 * sets isImageUploading. On failure or success it clears both. On success it also stores the
 * returned link in avatarUrl and submits the profile.
 */
package app.live.ui;

import android.view.View;

import com.golive.android.R;

import app.util.AppUtils;
import app.util.ImageUploader;
import cz.msebera.android.httpclient.Header;

public class UploadResponseHandler implements ImageUploader.UploadCallback {

    public final EditProfileFragment fragment;
    public UploadResponseHandler(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUploadStart() {
        fragment.views.progressLayout.setVisibility(View.VISIBLE);
        fragment.isImageUploading = true;
    }

    @Override
    public void onUploadProgress(float progress) {

    }

    @Override
    public void onUploadFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // A failed upload clears the flag and the progress layout, with no message and no profile
        // submission.
        fragment.isImageUploading = false;
        fragment.views.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onUploadSuccess(String imageLink) {
        fragment.isImageUploading = false;
        fragment.views.progressLayout.setVisibility(View.GONE);
        AppUtils.showToastRes(R.string.str_toast_image_upload_sucess);
        // The link is stored on the fragment before submitProfile is called with it.
        fragment.avatarUrl = imageLink;
        EditProfileFragment.submitProfile(fragment);
    }
}
