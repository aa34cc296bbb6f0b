/*
 * Handles the email/password login response. It shows or hides the progress overlay, and on a
 * "true" status it copies the details object into the app session field by field. It then marks
 * the session as a non-Facebook login and replaces the login screen with HomeActivity, with every
 * session write done before the activity starts. A failed status shows the server's message, and a
 * transport error shows a retry toast.
 */
package app.account.callbacks;

import android.content.Intent;
import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.golive.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseHandler implements Callback {

    public final LoginActivity loginActivity;

    public LoginResponseHandler(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            loginActivity.progressLayout.setVisibility(View.VISIBLE);
        } else {
            loginActivity.progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String result) {

        // A null or empty result is dropped with no message.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // status_message is read before status is checked, so a response lacking it throws
                // and shows nothing, even when status is "true".
                String statusMessage = jsonObject.getString("status_message");
                // The has check makes a missing status key count as failure instead of throwing.
                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // details is required; if it is absent, the JSONException skips every session
                    // write and the navigation.
                    JSONObject dataObject = jsonObject.getJSONObject("details");

                    // Each optional string defaults to "" and each count to 0 when its key is
                    // absent, so a sparse details object still fills every session field; a count
                    // key that is present but not numeric still throws.
                    String userId = dataObject.has("id") ? dataObject.getString("id") : "";
                    String first_name = dataObject.has("first_name") ? dataObject.getString("first_name") : "";
                    String last_name = dataObject.has("last_name") ? dataObject.getString("last_name") : "";
                    String username = dataObject.has("username") ? dataObject.getString("username") : "";
                    String email = dataObject.has("email") ? dataObject.getString("email") : "";
                    String accesstoken = dataObject.has("access_token") ? dataObject.getString("access_token") : "";
                    String state = dataObject.has("state") ? dataObject.getString("state") : "";
                    String country = dataObject.has("country") ? dataObject.getString("country") : "";
                    String role = dataObject.has("role") ? dataObject.getString("role") : "";
                    String is_private = dataObject.has("is_private") ? dataObject.getString("is_private") : "";
                    String is_notify = dataObject.has("is_notify") ? dataObject.getString("is_notify") : "";
                    String autoInvite = dataObject.has("auto_invite") ? dataObject.getString("auto_invite") : "";
                    int follower_count = dataObject.has("follower_count") ? dataObject.getInt("follower_count") : 0;
                    int following_count = dataObject.has("following_count") ? dataObject.getInt("following_count") : 0;
                    int broadcast_count = dataObject.has("broadcast_count") ? dataObject.getInt("broadcast_count") : 0;
                    int group_count = dataObject.has("group_count") ? dataObject.getInt("group_count") : 0;
                    String profilepic = dataObject.has("profile_pic") ? dataObject.getString("profile_pic") : "";
                    // setCoins runs only when coins is present, so otherwise the session's
                    // existing coin value is left untouched.
                    if (dataObject.has("coins")) {
                        int virtual_coins = dataObject.getInt("coins");
                        App.getSession().setCoins(virtual_coins);
                    }
                    App.getSession().setUserId(userId);
                    App.getSession().setFirstname(first_name);
                    App.getSession().setLastname(last_name);
                    App.getSession().setUserName(username);
                    App.getSession().setEmailAddress(email);
                    App.getSession().setAccessToken(accesstoken);
                    App.getSession().setState(state);
                    App.getSession().setCountry(country);
                    App.getSession().setRole(role);
                    App.getSession().setPrivate(is_private);
                    App.getSession().setNotify(is_notify);
                    App.getSession().setAutoInvite(autoInvite);
                    App.getSession().setFollowerCount(follower_count);
                    App.getSession().setFollowingCount(following_count);
                    App.getSession().setBroadcastCount(broadcast_count);
                    App.getSession().setGroupCount(group_count);
                    App.getSession().setProfileImage(profilepic);
                    // "no" marks this session as a password login, unlike the Facebook path.
                    App.getSession().setFbLogin("no");

                    // Launching HomeActivity Activity
                    Intent i = new Intent(loginActivity, HomeActivity.class);
                    // Calling finish after startActivity removes the login screen from the back
                    // stack, so Back from home does not return here.
                    loginActivity.startActivity(i);
                    loginActivity.finish();
                } else {
                    AppUtils.showToast(statusMessage);
                }
            } catch (JSONException e) {
                // Parse errors are only printed; the user gets no toast.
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
