/*
 * Handles the server reply to a block/unblock or follow/unfollow request made from
 * ProfileFragment, reading and writing fields and views that the fragment owns. onSuccess parses
 * the JSON reply and toasts its message. On a true status it flips the fragment's blocked flag or
 * advances its followState, updates the matching label or icon, then runs the optional
 * successAction. onLoadingChanged toggles the fragment's progress layout while the request runs,
 * and onError only toasts a retry message.
 */
package app.live.ui;

import android.view.View;

import app.listener.Callback;
import app.util.AppUtils;

import com.golive.android.R;

import org.json.JSONObject;

public class BlockFollowCallback implements app.api.base.Callback {

    public final ProfileFragment fragment;

    /**
     * Set by the caller: true makes a successful reply toggle the blocked state, false makes it
     * step followState instead.
     */
    public final boolean isBlockAction;

    public final Callback successAction;

    public BlockFollowCallback(ProfileFragment fragment, boolean isBlockAction, Callback successAction) {
        this.fragment = fragment;
        this.isBlockAction = isBlockAction;
        this.successAction = successAction;
    }


    @Override
    public void onSuccess(String response) {
        // A null or empty body is ignored: no toast, no state change, and successAction does not
        // run.
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The message is shown before the status check, so failures show it too; a missing
                // "message" key throws here, and the catch skips everything below.
                AppUtils.showToast(jsonObject.getString("message"));
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    fragment.holder.imageProgressLayout.setVisibility(View.GONE);
                    if (isBlockAction) {
                        // The label names the action now available: after blocking it reads
                        // unblock, and after unblocking it reads block.
                        if (fragment.blocked) {
                            fragment.blocked = false;
                            fragment.holder.blockText.setText(fragment.getActivity().getResources().getString(R.string.str_val_block));
                        } else if (!fragment.blocked) {
                            fragment.blocked = true;
                            fragment.holder.blockText.setText(fragment.getActivity().getResources().getString(R.string.str_val_unblock));
                        }
                    } else if (fragment.followState.equalsIgnoreCase("")) {
                        // From no relation, requested picks the outcome: true records a pending
                        // "request" with the request icon, and false records "follow" with the
                        // unfollow icon.
                        if (fragment.requested) {
                            AppUtils.showToastRes(R.string.str_val_request_Sent);
                            fragment.followState = "request";
                            fragment.holder.followButton.setImageResource(R.drawable.ic_request);
                        } else {
                            AppUtils.showToastRes(R.string.str_toast_follow_success);
                            fragment.followState = "follow";
                            fragment.holder.followButton.setImageResource(R.drawable.ic_unfollow);
                        }
                    } else if (fragment.followState.equalsIgnoreCase("follow")) {
                        // Only "follow" resets to the empty state; a followState of "request" is
                        // left unchanged, though successAction still runs.
                        AppUtils.showToast("Unfollow successfully");
                        fragment.followState = "";
                        fragment.holder.followButton.setImageResource(R.drawable.ic_follow);
                    }

                    // Reached only on a true status; any exception above, including one thrown by
                    // the view updates, is caught and printed, so the action is skipped.
                    if (successAction != null) {
                        successAction.run();
                    }
                }
            } catch (Exception e) {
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
        if (isLoading) {
            fragment.holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.holder.progressLayout.setVisibility(View.GONE);
        }
    }
}
