/*
 * Handles the server's answer to a login request for LoginActivity. A successful JSON reply has
 * its details copied into the app session, the home screen opened, this activity finished and the
 * Facebook SDK session logged out. A reply with status false shows the server's message, and a
 * failed call shows a generic toast and also logs out of Facebook. The loading callback drives the
 * activity's progress view, so the activity's views must exist before a request runs.
 */
package com.fenleto.liveplus.activity;

import android.content.Intent;
import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;
import com.facebook.login.LoginManager;

import com.android.volley.VolleyError;
import com.fenleto.liveplus.App;
import com.golive.android.R;

import org.json.JSONObject;

public class LoginCallback implements Callback {

    public final LoginActivity activity;

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {

        // A null or empty body is ignored without a toast.
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Read before the status check, so a reply without status_message throws, is
                // caught below and shows nothing, even when status is true.
                String status_message = jsonObject.getString("status_message");
                // optBoolean gives false for a missing or non-boolean status. Only a true status
                // together with a details object counts as success.
                if (jsonObject.optBoolean("status") && jsonObject.has("details")) {
                    JSONObject detailsObject = jsonObject.getJSONObject("details");
                    // Missing keys keep these defaults. getString turns a numeric id such as 42
                    // into "42", and getInt reads "12" as 12 but throws on text that is not a
                    // number, which skips the whole login.
                    String id = "";
                    String first_name = "";
                    String last_name = "";
                    String username = "";
                    String email = "";
                    String access_token = "";
                    String state = "";
                    String country = "";
                    String role = "";
                    String is_private = "";
                    String is_notify = "";
                    String auto_invite = "";
                    int follower_count = 0;
                    int following_count = 0;
                    int broadcast_count = 0;
                    int group_count = 0;
                    String profile_pic = "";


                    if (detailsObject.has("id")) {
                        id = detailsObject.getString("id");
                    }
                    if (detailsObject.has("first_name")) {
                        first_name = detailsObject.getString("first_name");
                    }
                    if (detailsObject.has("last_name")) {
                        last_name = detailsObject.getString("last_name");
                    }
                    if (detailsObject.has("username")) {
                        username = detailsObject.getString("username");
                    }
                    if (detailsObject.has("email")) {
                        email = detailsObject.getString("email");
                    }
                    if (detailsObject.has("access_token")) {
                        access_token = detailsObject.getString("access_token");
                    }
                    if (detailsObject.has("state")) {
                        state = detailsObject.getString("state");
                    }
                    if (detailsObject.has("country")) {
                        country = detailsObject.getString("country");
                    }
                    if (detailsObject.has("role")) {
                        role = detailsObject.getString("role");
                    }
                    if (detailsObject.has("is_private")) {
                        is_private = detailsObject.getString("is_private");
                    }
                    if (detailsObject.has("is_notify")) {
                        is_notify = detailsObject.getString("is_notify");
                    }
                    if (detailsObject.has("auto_invite")) {
                        auto_invite = detailsObject.getString("auto_invite");
                    }
                    if (detailsObject.has("follower_count")) {
                        follower_count = detailsObject.getInt("follower_count");
                    }
                    if (detailsObject.has("following_count")) {
                        following_count = detailsObject.getInt("following_count");
                    }
                    if (detailsObject.has("broadcast_count")) {
                        broadcast_count = detailsObject.getInt("broadcast_count");
                    }
                    if (detailsObject.has("group_count")) {
                        group_count = detailsObject.getInt("group_count");
                    }
                    if (detailsObject.has("profile_pic")) {
                        profile_pic = detailsObject.getString("profile_pic");
                    }
                    //coins
                    if (detailsObject.has("coins")) {
                        // Coins are written only when present; otherwise the session keeps its
                        // previous value.
                        App.getSession().setCoins(detailsObject.getInt("coins"));
                    }
                    // Every field is written even when absent, so a missing key replaces the last
                    // user's value with "" or 0.
                    App.getSession().setUserId(id);
                    App.getSession().setFirstname(first_name);
                    App.getSession().setLastname(last_name);
                    App.getSession().setUserName(username);
                    App.getSession().setEmailAddress(email);
                    App.getSession().setAccessToken(access_token);
                    App.getSession().setState(state);
                    App.getSession().setCountry(country);
                    App.getSession().setRole(role);
                    App.getSession().setPrivate(is_private);
                    App.getSession().setNotify(is_notify);
                    App.getSession().setAutoInvite(auto_invite);
                    App.getSession().setFollowerCount(follower_count);
                    App.getSession().setFollowingCount(following_count);
                    App.getSession().setBroadcastCount(broadcast_count);
                    App.getSession().setGroupCount(group_count);
                    App.getSession().setProfileImage(profile_pic);
                    // Set to "yes" after every successful login, whichever route sent the request.
                    App.getSession().setFbLogin("yes");
                    Intent i = new Intent(activity, HomeActivity.class);
                    activity.startActivity(i);
                    activity.finish();

                    // Runs only after the home screen has been started, so the login stays in the
                    // session while the Facebook SDK is signed out.
                    LoginManager.getInstance().logOut();
                } else {
                    AppUtils.showToast(status_message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception error) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);


        try {
            error.printStackTrace();

            // For a non-Volley error, or one without a network response, this cast or read throws,
            // and the empty catch absorbs it so the logout below still runs.
            String errorMsg = "apiCallOauthError: " + new String(((VolleyError) error).networkResponse.data);

        } catch (Exception ex) {
        }

        LoginManager.getInstance().logOut();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            activity.progressLayout.setVisibility(View.VISIBLE);
        } else {
            activity.progressLayout.setVisibility(View.GONE);
        }
    }
}
