// Stand-in for the Facebook SDK's login button. There is no Facebook here: a click signs in
// the account whose token the run or test set (AccessToken.setCurrentAccessToken); with none
// the login is cancelled. Results reach the callbacks on the main looper.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();
    private List<String> permissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            for (FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks)) {
                if (token != null) callback.onSuccess(new LoginResult(token));
                else callback.onCancel();
            }
        }));
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        callbacks.add(callback);
    }
}
