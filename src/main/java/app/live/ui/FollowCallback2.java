/*
 * Handles the reply to a follow request sent from the profile sheet. It toasts the reply's message
 * and, when status is "true", resets the follow button's text and tag from user_follow_status. The
 * tag holds the action that FollowClickListener sends on the next click, so the two classes
 * alternate a user between Follw and UnFollow. Network errors only toast, and loading changes are
 * ignored.
 */
package app.live.ui;

import app.api.FollowBlock;
import app.api.base.Callback;
import app.util.AppUtils;

import com.golive.android.R;

import org.json.JSONObject;

public class FollowCallback2 implements Callback {

    public final ProfileSheetFragment sheet;

    public FollowCallback2(ProfileSheetFragment sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSuccess(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // getString throws when message is missing, so such a reply skips both the toast
                // and the button update.
                String message = jsonObject.getString("message");
                AppUtils.showToast(message);
                // Any casing of "true" counts, e.g. "TRUE"; any other status leaves the button as
                // it was.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                    boolean following = false;
                    boolean blocked = false;

                    if (jsonObject.has("user_follow_status")) {
                        String status = jsonObject.getString("user_follow_status");
                        if (status.equalsIgnoreCase("1"))
                            following = true;
                    }

                    if (jsonObject.has("is_block")) {
                        String status = jsonObject.getString("is_block");
                        if (status.equalsIgnoreCase("1"))
                            blocked = true;
                    }

                    // Example: user_follow_status "1" gives "- " plus the unfollow text and tag
                    // UnFollow; "0" or a missing key gives "+ " plus the follow text and tag
                    // Follw.
                    if (following) {
                        String followTxt = "- " + AppUtils.getStringSafe(R.string.str_broadcast_unfollow);
                        sheet.holder.followButton.setText(followTxt);
                        sheet.holder.followButton.setTag(FollowBlock.FollowAction.UnFollow);
                    } else {
                        String followTxt = "+ " + AppUtils.getStringSafe(R.string.str_broadcast_follow);
                        sheet.holder.followButton.setText(followTxt);
                        sheet.holder.followButton.setTag(FollowBlock.FollowAction.Follw);
                    }
                }

            } catch (Exception e) {
                // Malformed JSON or a missing status is only logged: no toast, and the button
                // keeps its old text and tag.
                e.printStackTrace();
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
