/*
 * Takes the profile-info reply for one user. On a true status it builds a Profile from the details
 * object, stamps it with the requested user id, stores it on the sheet and binds it into the
 * sheet's holder. A false status toasts the reply's status_message. Parse failures and network
 * errors toast a retry message.
 */
package app.live.ui;

import app.api.base.Callback;
import app.model.Profile;
import app.util.AppUtils;

import com.golive.android.R;

import org.json.JSONObject;

public class ProfileFetchCallback implements Callback {

    public final String userId;
    public final ProfileSheetFragment sheet;

    public ProfileFetchCallback(ProfileSheetFragment sheet, String userId) {
        this.sheet = sheet;
        this.userId = userId;
    }

    @Override
    public void onSuccess(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // status_message is read before status is checked. It is optional, so a reply
                // without it still binds when status is true.
                String message = jsonObject.optString("status_message");
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                    JSONObject details = jsonObject.getJSONObject("details");

                    sheet.profile = Profile.fromJson(details);

                    // The id captured when the request was made overwrites whatever fromJson set,
                    // so the stored profile refers to the user that was asked for.
                    sheet.profile.userId = userId;

                    // profile is stored before bind, so even if holder is still null here (the
                    // throw lands in the catch below), setupDialog's own bind(profile) later shows
                    // the stored profile.
                    sheet.holder.bind(sheet.profile);
                } else {
                    AppUtils.showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

}
