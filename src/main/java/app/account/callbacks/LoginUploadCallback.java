package app.account.callbacks;

import app.util.ImageUploader;

import com.fenleto.liveplus.activity.LoginActivity;

import cz.msebera.android.httpclient.Header;

public class LoginUploadCallback implements ImageUploader.UploadCallback {

    public final LoginActivity.UploadTask uploadTask;

    public LoginUploadCallback(LoginActivity.UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onUploadStart() {

    }

    /**
     * Login continues from here after a successful upload. The uploaded URL is stored on the request,
     * then the request is handed to submitLogin. A failed upload continues login without the
     * uploaded URL; the progress callback does nothing.
     */
    @Override
    public void onUploadSuccess(String url) {
        uploadTask.request.profilePic = url;
        String uploadedLog = "uploaded: " + uploadTask.request.getParams().toString();
        uploadTask.loginActivity.submitLogin(uploadTask.request);
    }


    @Override
    public void onUploadProgress(float percent) {

    }

    @Override
    public void onUploadFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        uploadTask.loginActivity.submitLogin(uploadTask.request);
    }
}
