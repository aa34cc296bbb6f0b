/*
 * Runs the sign-up form. onCreate wires the fields and routes every click through onClick. The
 * country field opens a CountryPicker whose RegisterCallback fills nameField and userId. The
 * avatar opens a system image picker, and onActivityResult copies the chosen image into the cache
 * and uploads it through RegisterUploadCallback. register then checks the fields in a fixed order
 * and either shows one toast or sends a RegisterRequest carrying userId and imageUrl.
 */
package com.fenleto.liveplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.account.callbacks.RegisterCallback;
import app.account.callbacks.RegisterResponseHandler;
import app.account.callbacks.RegisterUploadCallback;
import app.api.RegisterRequest;
import app.util.AppUtils;
import app.util.CountryPicker;
import app.util.ImageUploader;
import app.util.LocaleContextWrapper;
import app.util.UserPrefs;

import com.golive.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sign-up screen: names, username, password, e-mail, country from the picker and an optional
 * avatar, uploaded before the form is sent. RegisterResponseHandler stores the new user and opens
 * Home.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the avatar pick; onActivityResult acts
     * only on results carrying this code.
     */
    public static final int PICK_IMAGE = 1;

    public EditText firstNameField, lastNameField, usernameField, passwordField, emailField;
    /** Shows the chosen country's name; userId holds its code (RegisterCallback sets both). */
    public EditText nameField;
    /**
     * Stays empty until a country is picked, and register treats an empty value as an unfilled
     * form.
     */
    public String userId = "";
    /** The country picker while it is open. */
    public DialogFragment registrationForm;
    public ImageView avatarView;
    public View progressLayout;
    /**
     * While true, register shows the wait toast instead of sending, so the request never goes out
     * without the avatar's URL.
     */
    public boolean uploadingImage = false;
    /**
     * Sent as the avatar URL; it stays empty when no avatar was uploaded, and the request is still
     * sent.
     */
    public String imageUrl = "";

    @Override
    public void attachBaseContext(Context base) {
        // On API 24 and later the base context is wrapped with the language stored in UserPrefs,
        // so strings resolve in that language; older versions keep the system locale.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleContextWrapper.wrap(base, UserPrefs.getInstance(base).getLanguage().code)
                : base);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        usernameField = findViewById(R.id.user_name);
        passwordField = findViewById(R.id.password);
        emailField = findViewById(R.id.email_address);
        nameField = findViewById(R.id.country);
        avatarView = findViewById(R.id.avatar);
        progressLayout = findViewById(R.id.progress_lay);
        // Not focusable, so a tap does not open the keyboard and only reaches onClick, which opens
        // the picker.
        nameField.setFocusable(false);
        nameField.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(R.id.register_txt).setOnClickListener(this);
        findViewById(R.id.login_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.country) {
            CountryPicker picker = new CountryPicker();
            // RegisterCallback receives the chosen country and fills nameField and userId.
            picker.countrySelectedListener = new RegisterCallback(this);
            registrationForm = picker;
            picker.show(getSupportFragmentManager(), "country");
        } else if (id == R.id.avatar) {
            // Any content provider may answer with an image URI; the result comes back to
            // onActivityResult under PICK_IMAGE.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        } else if (id == R.id.register_txt) {
            register();
        } else if (id == R.id.login_link) {
            // The login link goes through onBackPressed, so it reopens Login the same way Back
            // does.
            onBackPressed();
        }
    }

    /** Checks the form and sends it; each empty or wrong field shows its toast instead. */
    public void register() {
        AppUtils.hideKeyboard(emailField);
        String email = emailField.getText().toString().trim();
        // The checks run in order and the first failure picks the toast: with names, username and
        // country filled but no password, only the password toast shows. A missing country counts
        // as part of "fill all".
        if (text(firstNameField).isEmpty() || text(lastNameField).isEmpty() || text(usernameField).isEmpty()
                || userId.isEmpty()) {
            AppUtils.showToastRes(R.string.entry_fill_all);
        } else if (text(passwordField).isEmpty()) {
            AppUtils.showToastRes(R.string.str_toast_enter_password);
        } else if (email.isEmpty()) {
            AppUtils.showToastRes(R.string.str_toast_pls_enter_email_id);
        } else if (!AppUtils.isValidEmail(email)) {
            AppUtils.showToastRes(R.string.str_toast_pls_enter_valid_email_id);
        } else if (uploadingImage) {
            AppUtils.showToastRes(R.string.entry_wait_upload);
        } else {
            // Every text is trimmed by text(); the e-mail was trimmed above, and the empty sixth
            // argument is passed as it is.
            new RegisterRequest(text(firstNameField), text(lastNameField), text(usernameField),
                    text(passwordField), email, "", userId, imageUrl)
                    .execute(new RegisterResponseHandler(this));
        }
    }

    /**
     * Trims, so a field holding only spaces counts as empty in register.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, is ignored and leaves the avatar unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // Fixed name in the cache directory, so each new pick overwrites the previous
                // copy.
                File file = new File(getCacheDir(), "register_avatar.jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                avatarView.setImageURI(data.getData());
                // The cached copy is uploaded, not the content URI; the preview above uses the
                // URI.
                ImageUploader.create(new RegisterUploadCallback(this)).upload(file);
            } catch (Exception e) {
                // Any failure in opening, copying or starting the upload shows a retry toast, and
                // no upload is started.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
        }
    }

    /** Login finished itself when it opened this screen, so Back reopens it. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
