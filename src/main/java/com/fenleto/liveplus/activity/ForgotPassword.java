/*
 * Collects an email address, checks it locally and, when it passes, sends a reset request through
 * ForgotPassword2 with a ForgotPasswordCallback bound to this activity. onCreate binds the views
 * and makes this activity the click listener for the submit and back views, and onClick routes
 * those two clicks. Both the back key and the back link open LoginActivity as the root of a fresh
 * task.
 */
package com.fenleto.liveplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ForgotPassword2;
import app.account.callbacks.ForgotPasswordCallback;
import app.util.AppUtils;
import app.util.LocaleContextWrapper;
import app.util.UserPrefs;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

/**
 * ForgotPassword Class
 * Reset Password Class.
 */
public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    public CompatTextView submitButton, backButton;
    public CompatEditText emailField;
    public RelativeLayout progressLayout;

    @Override
    public void attachBaseContext(Context base) {
        // On Android N and later the base context is wrapped with the language code saved in
        // UserPrefs, so resources resolve in that language; earlier versions keep the base context
        // unchanged.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleContextWrapper.wrap(base, UserPrefs.getInstance(base).getLanguage().code)
                : base);
    }


    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK discards every activity in the task, this one
        // included, so the login screen is left alone; super is not called, so this launch takes
        // the place of the default back behaviour.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.submit_txt:
                AppUtils.hideKeyboard(submitButton);
                if (validateEmail()) {
                    // The address is trimmed before it is sent, while validateEmail checked the
                    // untrimmed text.
                    new ForgotPassword2(emailField.getText().toString().trim()).execute(new ForgotPasswordCallback(this));
                }

                break;

            case R.id.bck_log:
                Intent i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.updateSecurityProvider(this);
        setContentView(R.layout.activity_forgot);
        ImageView top_bg = (ImageView) findViewById(R.id.top_bg);



        submitButton = (CompatTextView) findViewById(R.id.submit_txt);
        backButton = (CompatTextView) findViewById(R.id.bck_log);
        emailField = (CompatEditText) findViewById(R.id.email_address);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_lay);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);


    }

    public boolean validateEmail() {
        boolean res = false;

        String id = emailField.getText().toString();
        // Emptiness is checked before format, so a blank field gets its own message; either
        // failure shows a toast, moves focus back to the field and leaves res false.
        if (AppUtils.isEmpty(emailField)) {
            AppUtils.showToastRes(R.string.str_toast_pls_enter_email_id);
            emailField.requestFocus();
        } else if (!AppUtils.isValidEmail(id)) {
            AppUtils.showToastRes(R.string.str_toast_pls_enter_valid_email_id);
            emailField.requestFocus();
        } else {
            res = true;
        }
        return res;
    }

}
