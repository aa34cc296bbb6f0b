/*
 * Models a user's profile. fromJson fills the public fields from server JSON, the getters give
 * null-free text, and buildIntent builds an intent that opens HomeActivity for this profile as a
 * new cleared task. Numeric fields arrive as strings and are parsed one by one, each falling back
 * to zero on bad input. buildIntent also sets the static HomeActivity.skipNextResume flag, so
 * calling it changes shared state even if the intent is never started.
 */
package app.model;

import app.util.UrlResolver;

import android.content.Context;
import android.content.Intent;

import app.listener.CallType;

import com.fenleto.liveplus.activity.HomeActivity;

import org.json.JSONObject;

public class Profile {
    public String userId, firstName, lastName, userName, email, profilePic;
    public int broadcastCount, followerCount, followingCount, groupCount;
    public String uniqueId;
    public String followStatus;
    public boolean isPrivate = false, isBlock = false, isFollow = false;
    public int totalLikeCount = 0;
    public int age = 0;

    public String getTrimmedUserId() {
        // Passes an empty string rather than null to UrlResolver.resolveAvatarUrl when userId is
        // absent.
        return UrlResolver.resolveAvatarUrl((userId == null ? "" : userId));
    }

    public String getEmail() {
        return (email == null) ? "" : email;
    }

    public String getFollowStatus() {
        return (followStatus == null) ? "" : followStatus;
    }

    public String getFullName() {
        // Always joins with a space, so a first name "Ana" and a null last name give "Ana ".
        return (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
    }

    @Override
    public String toString() {
        return "Profile{" +
                "userId='" + userId + '\'' +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", userName='" + userName + '\'' +
                ", email='" + email + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", broadcastCount=" + broadcastCount +
                ", followerCount=" + followerCount +
                ", followingCount=" + followingCount +
                ", groupCount=" + groupCount +
                ", isPrivate=" + isPrivate +
                ", isBlock=" + isBlock +
                ", isFollow=" + isFollow +
                ", followStatus='" + followStatus + '\'' +
                '}';
    }

    public static Profile fromJson(JSONObject json) {
        Profile profile = new Profile();
        try {
            String firstName = json.has("first_name") ? json.getString("first_name") : "";
            String lastName = json.has("last_name") ? json.getString("last_name") : "";
            // Treats the literal text "null", in any case, as an empty name.
            profile.firstName = firstName.equalsIgnoreCase("null") ? "" : firstName;
            profile.lastName = lastName.equalsIgnoreCase("null") ? "" : lastName;
            profile.userName = json.has("username") ? json.getString("username") : "";
            profile.email = json.has("email") ? json.getString("email") : "";
            profile.profilePic = json.has("profile_pic") ? json.getString("profile_pic") : "";
            if (json.has("user_id")) profile.userId = json.getString("user_id");
            if (json.has("dob")) json.getString("dob");
            // Read as text, then parsed; a missing key yields 0, and text such as "abc" leaves age
            // at its default of 0.
            String ageValue = json.has("age") ? json.getString("age") : "0";
            try {
                profile.age = Integer.parseInt(ageValue);
            } catch (Exception e) {}
            ageValue = json.has("total_like_count") ? json.getString("total_like_count") : "0";
            try {
                profile.totalLikeCount = Integer.parseInt(ageValue);
            } catch (Exception e) {}
            profile.uniqueId = json.has("uniqid") ? json.getString("uniqid") : "";
            // A missing count becomes "", which fails to parse and leaves the count at 0.
            String strInt = json.has("broadcast_count") ? json.getString("broadcast_count") : "";
            try {
                profile.broadcastCount = Integer.parseInt(strInt);
            } catch (Exception e) {}
            strInt = json.has("follower_count") ? json.getString("follower_count") : "";
            try {
                profile.followerCount = Integer.parseInt(strInt);
            } catch (Exception e) {}
            strInt = json.has("following_count") ? json.getString("following_count") : "";
            try {
                profile.followingCount = Integer.parseInt(strInt);
            } catch (Exception e) {e.printStackTrace();}
            strInt = json.has("group_count") ? json.getString("group_count") : "";
            try {
                profile.groupCount = Integer.parseInt(strInt);
            } catch (Exception e) {e.printStackTrace();}
            // Private only for the text "1"; a value such as "true" gives false.
            profile.isPrivate = (json.has("is_private") && json.getString("is_private").equalsIgnoreCase("1"));
            // getBoolean accepts true or false values or their text. Anything else throws and ends
            // parsing, with followStatus still null.
            profile.isBlock = json.has("is_block") && json.getBoolean("is_block");
            profile.isFollow = json.has("is_follow") && json.getBoolean("is_follow");
            profile.followStatus = json.has("follow_status") ? json.getString("follow_status") : "";
            String presenterType = json.has("presenter_type") ? json.getString("presenter_type") : "";
            CallType box = CallType.fromValue(presenterType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }

    public Intent buildIntent(Context context, boolean isAdmin, String broadcastId, String broadcastName, CallType presenterType) {
        // Set before the intent exists, so it is set even if the caller never starts the intent.
        HomeActivity.skipNextResume = true;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A distinct action per call makes each intent differ under Intent.filterEquals, so a
        // PendingIntent made from it doesn't match one made earlier.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("pushnotification_id", "otherProfile");
        intent.putExtra("type", "follow");
        intent.putExtra("object_id", "");
        intent.putExtra("sender_userid", userId == null ? "" : userId);
        intent.putExtra("sender_username", userName == null ? "" : userName);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("broadcastId", broadcastId);
        // The broadcast name travels under the key viewsCount.
        intent.putExtra("viewsCount", broadcastName);
        // A null presenterType throws NullPointerException here.
        intent.putExtra("cast_type", presenterType.value);
        return intent;
    }

    public Intent buildIntent(Context context, boolean isAdmin, String broadcastId, String presenterId, String presenterName, String broadcastName, CallType presenterType) {
        // Builds the base intent, including its flags and the static flag side effect, then adds
        // the presenter identifier and name.
        Intent intent = buildIntent(context, isAdmin, broadcastId, broadcastName, presenterType);
        intent.putExtra("presenterID", presenterId);
        intent.putExtra("presenterName", presenterName);
        return intent;
    }
}
