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
     * Login continues only from here. The uploaded URL is stored on the request, then the request
     * is handed to submitLogin. The failure and progress callbacks do nothing, so a failed upload
     * never starts login.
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

    }
}
