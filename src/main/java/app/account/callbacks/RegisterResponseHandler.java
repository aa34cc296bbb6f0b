/*
 * Handles the registration response in the same way as the login response. The progress overlay
 * follows the loading state. On a "true" status the details object is copied into the app session
 * and HomeActivity replaces the register screen. A failed status shows the server's message, and a
 * transport error shows a retry toast.
 */
package app.account.callbacks;

import android.content.Intent;
import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.RegisterActivity;
import com.golive.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseHandler implements Callback {

    public final RegisterActivity registerActivity;

    public RegisterResponseHandler(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            registerActivity.progressLayout.setVisibility(View.VISIBLE);
        } else {
            registerActivity.progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String result) {

        // A null or empty result is ignored with no feedback.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // status_message and status are both read with getString, so a response missing
                // either one throws and is only printed.
                String statusMessage = jsonObject.getString("status_message");
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // details must be present, but each field inside it is optional with a default
                    // of "" or 0; for example, a details object with only id yields empty names
                    // and zero counts.
                    JSONObject dataObject = jsonObject.getJSONObject("details");
                    String userId = dataObject.has("id") ? dataObject.getString("id") : "";
                    String first_name = dataObject.has("first_name") ? dataObject.getString("first_name") : "";
                    String last_name = dataObject.has("last_name") ? dataObject.getString("last_name") : "";
                    String username = dataObject.has("username") ? dataObject.getString("username") : "";
                    String email = dataObject.has("email") ? dataObject.getString("email") : "";
                    String accesstoken = dataObject.has("access_token") ? dataObject.getString("access_token") : "";
                    String state = dataObject.has("state") ? dataObject.getString("state") : "";
                    String country = dataObject.has("country") ? dataObject.getString("country") : "";
                    String is_private = dataObject.has("is_private") ? dataObject.getString("is_private") : "";
                    String is_notify = dataObject.has("is_notify") ? dataObject.getString("is_notify") : "";
                    String autoInvite = dataObject.has("auto_invite") ? dataObject.getString("auto_invite") : "";
                    int follower_count = dataObject.has("follower_count") ? dataObject.getInt("follower_count") : 0;
                    int following_count = dataObject.has("following_count") ? dataObject.getInt("following_count") : 0;
                    int broadcast_count = dataObject.has("broadcast_count") ? dataObject.getInt("broadcast_count") : 0;
                    int group_count = dataObject.has("group_count") ? dataObject.getInt("group_count") : 0;
                    String role = dataObject.has("role") ? dataObject.getString("role") : "";
                    String profilepic = dataObject.has("profile_pic") ? dataObject.getString("profile_pic") : "";

                    // Unlike login, neither coins nor the Facebook-login flag is written here, so
                    // those session values stay as they were.
                    App.getSession().setUserId(userId);
                    App.getSession().setFirstname(first_name);
                    App.getSession().setLastname(last_name);
                    App.getSession().setUserName(username);
                    App.getSession().setEmailAddress(email);
                    App.getSession().setAccessToken(accesstoken);
                    App.getSession().setState(state);
                    App.getSession().setCountry(country);
                    App.getSession().setPrivate(is_private);
                    App.getSession().setNotify(is_notify);
                    App.getSession().setAutoInvite(autoInvite);
                    App.getSession().setFollowerCount(follower_count);
                    App.getSession().setFollowingCount(following_count);
                    App.getSession().setBroadcastCount(broadcast_count);
                    App.getSession().setGroupCount(group_count);
                    App.getSession().setRole(role);
                    App.getSession().setProfileImage(profilepic);
                    Intent i1 = new Intent(registerActivity, HomeActivity.class);
                    registerActivity.startActivity(i1);
                    // finish follows startActivity so Back from home does not reopen registration.
                    registerActivity.finish();
                } else {
                    AppUtils.showToast(statusMessage);
                }
            } catch (JSONException e) {
                // Parse errors are only printed, and no toast appears.
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onError(Exception e) {
        // Transport failures show a generic try-again toast.
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }
}
