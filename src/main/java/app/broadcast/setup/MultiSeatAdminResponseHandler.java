/*
 * Ends the multi-seat admin's session when a profile is picked from the sheet. It releases every
 * session of the admin activity, leaves the signaling room, dismisses the sheet and finishes the
 * activity. It then starts the profile's intent for the stream id and cast type.
 */
package app.broadcast.setup;

import android.app.Activity;

import app.listener.UserActionListener;
import app.model.Profile;
import app.live.ui.ProfileSheetFragment;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MAdminActivity;

public final class MultiSeatAdminResponseHandler implements UserActionListener {

    public final MultiSeatM2MAdminActivity.MultiSeatAdminHost host;

    public MultiSeatAdminResponseHandler(MultiSeatM2MAdminActivity.MultiSeatAdminHost host) {
        this.host = host;
    }

    @Override
    public void onUserAction(ProfileSheetFragment sheet, Profile profile, Object... parties) {
        // Nothing happens for a null profile, so the sheet stays open.
        if (profile == null) return;

        MultiSeatM2MAdminActivity.releaseAllSessionsOf(host.outer);

        MultiSeatM2MAdminActivity.signalingClient.leaveRoom(host.outer.roomName);

        sheet.dismiss();
        host.outer.finish();

        final Activity activity = host.outer;
        // As in the Dramedex presenter handler, the intent is built from the application context
        // with an empty fourth argument, but streamId takes the place of roomKey.
        activity.startActivity(profile.buildIntent(
                activity.getApplicationContext(),
                true,
                host.outer.streamId,
                "",
                host.outer.castType));
    }
}
