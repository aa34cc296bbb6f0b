/*
 * Sends a follow-type request for the sheet's user, using the action stored in the follow button's
 * tag. It fills the sheet's shared FollowBlock with that action and the member id, then runs it
 * with a FollowCallback2, which writes the next action back into the tag.
 */
package app.live.ui;

import android.view.View;

import app.api.FollowBlock;
import app.util.AppUtils;

import app.util.AppUtils;
import com.golive.android.R;

public class FollowClickListener implements View.OnClickListener {

    public final ProfileSheetFragment.ProfileSheetHolder holder;

    public FollowClickListener(ProfileSheetFragment.ProfileSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // bind sets a null tag for status "request", so while a request is pending a click only
        // toasts and sends nothing.
        if (holder.followButton.getTag() == null) {
            AppUtils.showToastRes(R.string.str_toast_already_requested);
            return;
        }

        FollowBlock.FollowAction action
                = (FollowBlock.FollowAction) holder.followButton.getTag();

        AppUtils.newBuilder(" type: ").append(action.name()).toString();

        ProfileSheetFragment sheet = holder.getOwner();

        String memberId = sheet.userId;
        // The FollowBlock is reused on every click, so action and memberId must be set again
        // before each execute.
        sheet.followRequest.action = action;
        sheet.followRequest.memberId = memberId;
        sheet.followRequest.execute(new FollowCallback2(sheet));
    }
}
