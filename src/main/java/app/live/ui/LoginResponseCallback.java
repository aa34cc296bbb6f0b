/*
 * Handles the response to a profile request made for an EditProfileFragment. While the request
 * runs, it shows or hides the fragment's progress layout. On success it reads the user details,
 * builds a Profile, stores the fields present in the app preferences, and passes the Profile to
 * the fragment's profileData listener. A parse failure stops processing and is only printed, while
 * a request error shows a retry toast.
 */
package app.live.ui;

import android.view.View;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.base.Callback;
import app.model.Profile;
import app.util.AppUtils;

public class LoginResponseCallback implements Callback {

    /**
     * The fragment whose views and profileData listener this callback uses. Its views must exist
     * whenever loading changes.
     */
    public final EditProfileFragment fragment;
    public LoginResponseCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A failed request shows only a generic retry toast, and nothing is stored.
     */
    @Override
    public void onError(Exception e) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (loading) {
            fragment.views.progressLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.views.progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String response) {
        // A null or empty body is ignored without a message.
        if (response != null && !response.equals("")) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                // status_message is read before status, so a body without it throws, and no toast
                // appears even on success.
                String msgresp = json.getString("status_message");

                Profile mProfileData;
                // Only a "status" value of true is treated as success.
                if (json.optBoolean("status")) {
                    AppUtils.showToast(msgresp);
                    // The success message is shown before details is read. A missing details
                    // object throws afterwards, and nothing is stored.
                    JSONObject list = json.getJSONObject("details");
                    // Each missing field defaults to "" or 0 in the Profile. Preferences below are
                    // written only for fields present, so a previously stored value is kept.
                    String id = "";
                    if (list.has("id")) {
                        id = list.getString("id");
                    }
                    String first_name = "";
                    if (list.has("first_name")) {
                        first_name = list.getString("first_name");
                    }
                    String last_name = "";
                    if (list.has("last_name")) {
                        last_name = list.getString("last_name");
                    }
                    String username = "";
                    if (list.has("username")) {
                        username = list.getString("username");
                    }
                    String email = "";
                    if (list.has("email")) {
                        email = list.getString("email");
                    }
                    String access_token = "";
                    if (list.has("access_token")) {
                        access_token = list.getString("access_token");
                    }
                    String state = "";
                    if (list.has("state")) {
                        state = list.getString("state");
                    }
                    String country = "";
                    if (list.has("country")) {
                        country = list.getString("country");
                    }
                    String role = "";
                    if (list.has("role")) {
                        role = list.getString("role");
                    }
                    String is_private = "";
                    if (list.has("is_private")) {
                        is_private = list.getString("is_private");
                    }
                    String is_notify = "";
                    if (list.has("is_notify")) {
                        is_notify = list.getString("is_notify");
                    }
                    String auto_invite = "";
                    if (list.has("auto_invite")) {
                        auto_invite = list.getString("auto_invite");
                    }
                    // Counts use getInt, so a non-numeric value throws here. Every read happens
                    // before the first preference write, so such a failure leaves the stored
                    // values untouched.
                    int follower_count = 0;
                    if (list.has("follower_count")) {
                        follower_count = list.getInt("follower_count");
                    }
                    int following_count = 0;
                    if (list.has("following_count")) {
                        following_count = list.getInt("following_count");
                    }
                    int broadcast_count = 0;
                    if (list.has("broadcast_count")) {
                        broadcast_count = list.getInt("broadcast_count");
                    }
                    int group_count = 0;
                    if (list.has("group_count")) {
                        group_count = list.getInt("group_count");
                    }
                    String profile_pic = "";
                    if (list.has("profile_pic")) {
                        profile_pic = list.getString("profile_pic");
                    }

                    // The Profile takes only part of the details. The access token, state,
                    // country, role, notify and auto-invite values go to preferences only.
                    mProfileData = new Profile();
                    mProfileData.userId = id;
                    mProfileData.firstName = first_name;
                    mProfileData.lastName = last_name;
                    mProfileData.userName = username;
                    mProfileData.email = email;
                    // Only the string 1 marks the profile private. A missing field gives "" and
                    // therefore false.
                    mProfileData.isPrivate = is_private.equalsIgnoreCase("1");
                    mProfileData.followerCount = follower_count;
                    mProfileData.followingCount = following_count;
                    mProfileData.broadcastCount = broadcast_count;
                    mProfileData.groupCount = group_count;
                    mProfileData.profilePic = profile_pic;
                    if (list.has("id")) App.getPreferences().setUserId(id);
                    if (list.has("first_name")) App.getPreferences().setFirstname(first_name);
                    if (list.has("last_name")) App.getPreferences().setLastname(last_name);
                    if (list.has("username")) App.getPreferences().setUserName(username);
                    if (list.has("email")) App.getPreferences().setEmailAddress(email);
                    if (list.has("access_token")) App.getPreferences().setAccessToken(access_token);
                    if (list.has("state")) App.getPreferences().setState(state);
                    if (list.has("country")) App.getPreferences().setCountry(country);
                    if (list.has("is_private")) App.getPreferences().setPrivate(is_private);
                    if (list.has("is_notify")) App.getPreferences().setNotify(is_notify);
                    if (list.has("auto_invite")) App.getPreferences().setAutoInvite(auto_invite);
                    if (list.has("follower_count")) App.getPreferences().setFollowerCount(follower_count);
                    if (list.has("following_count")) App.getPreferences().setFollowingCount(following_count);
                    if (list.has("broadcast_count")) App.getPreferences().setBroadcastCount(broadcast_count);
                    if (list.has("group_count")) App.getPreferences().setGroupCount(group_count);
                    if (list.has("role")) App.getPreferences().setRole(role);
                    if (list.has("profile_pic")) App.getPreferences().setProfileImage(profile_pic);

                    // profileData is the profile screen's listener, told of the saved profile.
                    if (fragment.profileData == null) return;
                    // Runs after every preference write, so a listener that reads preferences gets
                    // the new values for the fields that were present.
                    fragment.profileData.onProfileLoaded(mProfileData);
                } else {
                    // A false or missing status shows the server message and leaves the stored
                    // profile as it was.
                    AppUtils.showToast(msgresp);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }
}
