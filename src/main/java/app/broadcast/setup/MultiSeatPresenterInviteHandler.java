/*
 * Invites the user held in the request into the multi-seat admin's signaling room when the profile
 * sheet's action fires, then dismisses the sheet.
 */
package app.broadcast.setup;

import app.listener.UserActionCallback;
import app.model.Profile;
import app.model.TextHolder;
import app.live.ui.ProfileSheetFragment;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MAdminActivity;

public class MultiSeatPresenterInviteHandler implements UserActionCallback {

    public final MultiSeatM2MAdminActivity.MultiSeatAdminHost host;
    public final TextHolder request;

    public MultiSeatPresenterInviteHandler(MultiSeatM2MAdminActivity.MultiSeatAdminHost host, TextHolder request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public void onUserAction(ProfileSheetFragment sheet, Profile profile, Object... parties) {
        // The invitee comes from the request captured at construction, and the room name is read
        // from the host's activity when the action fires.
        MultiSeatM2MAdminActivity.signalingClient.inviteToJoin(host.outer.roomName, request.getNonNullText());
        sheet.dismiss();
    }
}
