/*
 * Runs the sign-in screen, which offers three ways into the same server login: email and password
 * through Login, Facebook through a LoginButton built in code whose result arrives in
 * onActivityResult, and Google through googleSignInHelper and onSignInResult. The social routes
 * build an OAuthRequest and execute it with a LoginCallback, which fills the session and opens the
 * home screen. Before the Google request is sent, the account photo is downloaded on a background
 * task, saved as one PNG in private app storage and uploaded. All routes share progressLayout as
 * their busy indicator.
 */
package com.fenleto.liveplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.api.Login;
import app.api.OAuthRequest;
import app.account.callbacks.FacebookProfileCallback;
import app.account.callbacks.LoginResponseHandler;
import app.account.callbacks.LoginUploadCallback;
import app.account.callbacks.SignOutClickListener;
import app.listener.SignInCallback;
import app.listener.SocialProvider;
import app.util.AppUtils;
import app.util.GoogleSignInHelper;
import app.util.ImageUploader;
import app.util.LocaleContextWrapper;
import app.util.UserPrefs;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.LoginResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import com.google.android.gms.tasks.OnSuccessListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;
import com.facebook.FacebookException;
import com.golive.android.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        SignInCallback {

    public LinearLayout signupLayout;
    public CompatEditText emailField;
    public CompatEditText passwordField;
    public CompatTextView forgotPasswordView;
    public CompatTextView loginButton;
    public CompatTextView facebookLoginView;

    public CompatTextView googlePlusLoginButton;
    public LoginButton facebookLoginButton;
    public RelativeLayout progressLayout;

    public CallbackManager callbackManager;
    //Gplus
    public GoogleSignInHelper googleSignInHelper;

    public String socialUserId, socialFirstName, socialLastName, socialEmail, socialUsername;

    @Override
    public void attachBaseContext(Context newBase) {
        // On API 24 and up the base context is wrapped with the language code stored in UserPrefs,
        // so every resource this activity loads uses that language. Older versions keep the system
        // locale because the context is passed through unchanged.
        super.attachBaseContext(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        LocaleContextWrapper.wrap(newBase, UserPrefs.getInstance(newBase).getLanguage().code) :
                        newBase
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // dispatch the result to the Facebook callback registered for this request code
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Every result is also handed to the Google helper along with its request code, whichever
        // sign-in started the activity.
        googleSignInHelper.handleSignInResult(requestCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_login_txt:
                // The LoginButton built in onCreate is clicked in code, so the screen's own styled
                // view starts the Facebook flow. Its result comes back through onActivityResult.
                progressLayout.setVisibility(View.GONE);
                facebookLoginButton.callOnClick();
                break;
            case R.id.login_txt:
                // The keyboard is closed only when some view holds focus, because its window token
                // is needed to close it.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                // Email is checked before password, so only the first empty field gets a toast.
                // Both values are trimmed before the check and before sending, so a password typed
                // as " pass " is sent as "pass".
                if (emailField.getText().toString().trim().isEmpty()) {
                    AppUtils.showToastRes(R.string.str_toast_enter_user_name);
                } else if (passwordField.getText().toString().trim().isEmpty()) {
                    AppUtils.showToastRes(R.string.str_toast_enter_password);
                } else {
                    new Login(emailField.getText().toString().trim(),
                            passwordField.getText().toString().trim()).execute(new LoginResponseHandler(this));
                }
                break;
            case R.id.signup_linear:
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                // This activity is finished so that Back from registration does not return here.
                finish();
                break;

            case R.id.forgot_txt:
                Intent fpassword = new Intent(LoginActivity.this, ForgotPassword.class);
                // This activity is not finished, so Back from the reset screen returns to login.
                startActivity(fpassword);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The push token is fetched asynchronously and stored in the session when it arrives.
        // Because the listener is bound to this activity, the Tasks API removes it once the
        // activity stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this,
                new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object instanceIdResult) {
                        String newToken = ((InstanceIdResult) instanceIdResult).getToken();
                        App.getSession().setDeviceToken(newToken);
                    }
                });

        AppUtils.updateSecurityProvider(this);

        // This must exist before the two registrations below and before any onActivityResult,
        // which uses it.
        callbackManager = CallbackManager.Factory.create();

        ImageView topImageLogo = (ImageView) findViewById(R.id.top_bg);

        googlePlusLoginButton = (CompatTextView) findViewById(R.id.btnLoginWithGPlus);
        signupLayout = (LinearLayout)findViewById(R.id.signup_linear);
        emailField = (CompatEditText) findViewById(R.id.email_address);
        passwordField = (CompatEditText) findViewById(R.id.password);
        forgotPasswordView = (CompatTextView) findViewById(R.id.forgot_txt);
        loginButton = (CompatTextView) findViewById(R.id.login_txt);
        facebookLoginView = (CompatTextView) findViewById(R.id.fb_login_txt);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_lay);

        emailField.setFilters(new InputFilter[]{whitespaceFilter});

        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        signupLayout.setOnClickListener(this);
        facebookLoginView.setOnClickListener(this);

        // The Google button's click handling lives in SignOutClickListener, which receives this
        // activity.
        googlePlusLoginButton.setOnClickListener(new SignOutClickListener(this));

        googleSignInHelper = new GoogleSignInHelper(this, this);

        // This LoginButton is created in code and is only clicked programmatically from onClick.
        // It carries the permissions and callbacks set below.
        facebookLoginButton = new LoginButton(this);

        facebookLoginButton.setPermissions(Arrays.asList("public_profile", "user_friends", "email"));
        // facebookLoginCallback is declared further down but is a field initializer, so it already
        // exists when onCreate runs.
        facebookLoginButton.registerCallback(callbackManager, facebookLoginCallback);
        facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        facebookLoginButton.setText(getResources().getString(R.string.str_val_signIn));
        facebookLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // A second callback is registered on the same manager. Its success handler asks the Graph
        // API for the listed profile fields.
        facebookLoginButton.registerCallback(callbackManager, new FacebookLoginListener() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The listener itself is passed, not the activity, and FacebookProfileCallback
                // reaches the activity through its loginActivity field.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookProfileCallback(this));

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,name,first_name,last_name,birthday,locale");
                request.setParameters(parameters);
                // executeAsync runs off the main thread, and the profile reaches
                // FacebookProfileCallback once the response arrives.
                request.executeAsync();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.toString();
            }
        });
    }


    /**
     * On success this hides the progress view and passes the current token to onFacebookAccessToken. The error
     * and cancel callbacks do nothing.
     */
    public FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The progress view is hidden first, because the Graph profile request started by the
            // other callback does the rest of the work.
            progressLayout.setVisibility(View.GONE);
            loginResult.getAccessToken();
            // The SDK's current token is used here; a login that just succeeded has already set
            // it.
            onFacebookAccessToken(AccessToken.getCurrentAccessToken());

        }

        @Override
        public void onError(FacebookException error) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Trims one trailing whitespace character from each inserted text. A typed space comes in as "
     * " with end 1 and is replaced by an empty sequence, so no space is added. A pasted "ab c "
     * becomes "ab c", because only its last character is checked and inner spaces stay. Returning
     * null keeps the input unchanged.
     */
    public InputFilter whitespaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() > 0) {
                char lastCharacter = source.charAt(end - 1);
                if (Character.isWhitespace(lastCharacter)) {
                    // The kept part starts at 0, not at start, so the result covers the source
                    // from its beginning.
                    return source.subSequence(0, end - 1);
                }
            }
            return null;
        }
    };

    public final void onFacebookAccessToken(AccessToken token) {
        // A null token is ignored.
        if (token != null) {
            String socialAccessToken = token.getToken();
        }
    }

    @Override
    public void onSignInResult(GoogleSignInAccount account, ApiException e) {
        if (account != null) {
            OAuthRequest request = new OAuthRequest();
            request.authType = SocialProvider.google;
            request.authId = account.getId();


            request.firstName = account.getGivenName();
            request.lastName = account.getFamilyName();

            // Falls back to given plus family name joined without a space: an empty display name
            // with given "Ana" and family "Lee" yields "AnaLee". Empty parts count as "".
            final String displayName = !TextUtils.isEmpty(account.getDisplayName()) ? account.getDisplayName() :
                    (!TextUtils.isEmpty(account.getGivenName()) ? account.getGivenName() : "") + (!TextUtils.isEmpty(account.getFamilyName()) ? account.getFamilyName() : "");

            // If no name is available, the username is the part of the email before the first "@".
            // With no email either, it is "".
            request.username = !TextUtils.isEmpty(displayName) ? displayName :
                    (!TextUtils.isEmpty(account.getEmail()) ? account.getEmail().split("@")[0] : "");

            request.email = account.getEmail();

            // When a photo URL is set, its string form is downloaded, saved and uploaded through
            // LoginUploadCallback. The request built above is executed directly in the else branch,
            // or without a picture when the download fails.
            if (account.getPhotoUrl() != null) {
                // The progress view stays visible through the download and upload; it is hidden
                // here only when the download fails.
                progressLayout.setVisibility(View.VISIBLE);
                // The OAuthRequest is stored in the task, so onPostExecute can send it or pass it
                // on with the upload.
                new UploadTask(request) {
                    @Override
                    public Object doInBackground(Object[] params) {
                        // The cast relies on execute being called with a String array, as it is
                        // below.
                        String url = ((String[]) params)[0];
                        Bitmap bm = null;
                        try {
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            // Inside this method the local HttpGet named request hides the task's
                            // OAuthRequest field of the same name.
                            HttpGet request = new HttpGet(App.rewriteUrl(url));

                            try {
                                HttpResponse response = httpClient.execute(request);

                                int statusCode = response.getStatusLine().getStatusCode();
                                // Any status other than 200 returns null without reading the body.
                                if (statusCode != HttpStatus.SC_OK) {
                                    return bm;
                                }

                                HttpEntity entity = response.getEntity();
                                if (entity != null) {

                                    InputStream inputStream = null;

                                    try {
                                        inputStream = entity.getContent();
                                        // decoding stream data back into image Bitmap that android understands
                                        bm = BitmapFactory.decodeStream(inputStream);
                                    } finally {
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                        // The entity is consumed even when decoding fails, so the
                                        // connection is released.
                                        entity.consumeContent();
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while executing or reading aborts the GET. The
                                // method then returns whatever bm holds.
                                request.abort();
                            }
                        } catch (Exception e) {
                            // You Could provide a more explicit error message for IOException
                            e.printStackTrace();
                        }

                        return bm;
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        // A failed download gives null here. The progress view is hidden and the
                        // login is sent without a picture.
                        Bitmap bitmap = (Bitmap) o;
                        // From here on, request is the task's OAuthRequest again, since the
                        // HttpGet local exists only in doInBackground.
                        super.onPostExecute(bitmap);
                        if (bitmap == null) {
                            progressLayout.setVisibility(View.GONE);
                            request.execute(new LoginCallback(LoginActivity.this));
                            return;
                        }
                        try {
                            // getting the path to app storage
                            File fileLoc = getDir("Streamly", MODE_PRIVATE);

                            fileLoc.mkdir();

                            File file = new File(fileLoc, "streamly_img.png");

                            FileOutputStream outStream = new FileOutputStream(file);
                            try {
                                // PNG is lossless, so the quality value 100 has no effect on the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            } finally {
                                outStream.close();
                            }

                            String absolutePath = file.getAbsolutePath();
                            File toUpload = new File(absolutePath);

                            // LoginUploadCallback gets this task, so it can reach both the stored
                            // OAuthRequest and the activity.
                            ImageUploader.create(new LoginUploadCallback(this))
                                    .upload(toUpload);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }.execute(new String[]{account.getPhotoUrl().toString()});
            } else {
                // Without a photo URL the login is sent at once and no file is written.
                request.execute(new LoginCallback(this));
            }

        } else if (e != null) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to the same private PNG file the Google route uses and then uploads it. A
     * null bitmap throws inside the try and is only printed, so no upload and no login happen.
     */
    public final void setProfileImage(Bitmap bitmap) {
        try {
            // getting the path to app storage
            File fileLoc = getDir("Streamly", MODE_PRIVATE);

            fileLoc.mkdir();

            File file = new File(fileLoc, "streamly_img.png");

            FileOutputStream outStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } finally {
                outStream.close();
            }

            String absolutePath = file.getAbsolutePath();
            File toUpload = new File(absolutePath);

            uploadProfileImage(toUpload);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The login goes ahead on success and on failure alike; a failed upload just sends "" as the
     * picture value.
     */
    public final void uploadProfileImage(File file) {
        ImageUploader.create(new ImageUploader.UploadCallback() {
            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(float progress) {

            }

            @Override
            public void onUploadFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onUploadSuccess("");
            }

            @Override
            public void onUploadSuccess(String uploadResponse) {
                // Builds a Facebook OAuthRequest from the social* fields, so these must hold the
                // user's profile before the upload finishes. The upload response becomes the last
                // argument.
                OAuthRequest authRequest = new OAuthRequest(socialUserId, SocialProvider.facebook, socialFirstName, socialLastName,
                        socialUsername, socialEmail, "", "", uploadResponse);
                submitLogin(authRequest);
            }
        }).upload(file);
    }

    /**
     * Sends the request with a LoginCallback, which drives progressLayout and handles the server's
     * answer.
     */
    public final void submitLogin(OAuthRequest authRequest) {
        authRequest.execute(new LoginCallback(this));
    }

    /** The Facebook login callback whose profile request FacebookProfileCallback answers. */
    public abstract class FacebookLoginListener implements FacebookCallback<LoginResult> {
        /**
         * Lets code holding only the listener, such as FacebookProfileCallback, reach the
         * activity.
         */
        public final LoginActivity loginActivity = LoginActivity.this;
    }

    /** The picture download of a Google sign-in, whose upload LoginUploadCallback completes. */
    public abstract class UploadTask extends AsyncTask {
        /**
         * The login request to send after the picture step, or without a picture when the download
         * fails.
         */
        public final OAuthRequest request;
        public final LoginActivity loginActivity = LoginActivity.this;

        public UploadTask(OAuthRequest request) {
            this.request = request;
        }
    }

    /**
     * Downloads an image with the same steps as the Google route's task and passes the result to
     * setProfileImage, which leads to a login with the facebook provider. It is started with one
     * URL in a String array.
     */
    public class ImageDownloadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bm = null;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(App.rewriteUrl(url));

                try {
                    HttpResponse response = httpClient.execute(request);

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_OK) {
                        return bm;
                    }

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {

                        InputStream inputStream = null;

                        try {
                            inputStream = entity.getContent();
                            // decoding stream data back into image Bitmap that android understands
                            bm = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            entity.consumeContent();
                        }
                    }
                } catch (Exception e) {
                    request.abort();
                }
            } catch (Exception e) {
                // You Could provide a more explicit error message for IOException
                e.printStackTrace();
            }

            return bm;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            // The bitmap is passed on even when null; setProfileImage then ends without uploading.
            setProfileImage(bitmap);
        }
    }
}
