/*
 * Invites the user held in the request into the presenter's current room through the presenter
 * activity's shared socket client when the profile sheet's action fires, then dismisses the sheet.
 */
package app.broadcast.setup;

import app.listener.UserActionCallback;
import app.model.Profile;
import app.model.TextHolder;
import app.live.ui.ProfileSheetFragment;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;

public final class DramedexPresenterInviteHandler implements UserActionCallback {

    public final DramedexM2MPresenterActivity.PresenterHost host;
    public final TextHolder request;

    public DramedexPresenterInviteHandler(DramedexM2MPresenterActivity.PresenterHost host, TextHolder request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public void onUserAction(ProfileSheetFragment sheet, Profile profile, Object... parties) {
        // The invitee comes from the request captured at construction, while the room name is read
        // from the host's activity each time the action fires.
        DramedexM2MPresenterActivity.socketClient.inviteToJoin(host.outer.roomName, request.getNonNullText());
        sheet.dismiss();
    }
}
