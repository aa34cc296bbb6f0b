/*
 * Handles the reply to a follow request sent from BroadCastMoreDialog: it toasts the server
 * message and, on a true status, marks the broadcast as followed in the dialog's broadCastInfo and
 * follow label.
 */
package app.live.ui;

import app.api.base.Callback;
import app.util.AppUtils;

import com.golive.android.R;

import org.json.JSONObject;

public class FollowCallback implements Callback {

    public final BroadCastMoreDialog fragment;

    public FollowCallback(BroadCastMoreDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSuccess(String response) {
        // A null or empty body is ignored without any toast.
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "message" key throws here, and the catch skips the update below.
                AppUtils.showToast(jsonObject.getString("message"));
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // Stores "false" in isFollowButton and switches the label to Followed.
                    fragment.broadCastInfo.isFollowButton = "false";
                    fragment.followText.setText(fragment.getActivity().getResources().getString(R.string.str_val_Followed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Failures toast a fixed retry text, and no progress is shown while loading.
        AppUtils.showToast("Please try again ");
    }
}
