/*
 * Moves a multi-seat viewer away from the current broadcast when a profile is picked from the
 * sheet. It closes all of the activity's sessions and leaves either the live or the offline
 * signaling room. It then dismisses the sheet, finishes the activity and starts the profile's
 * intent with the room, presenter and view-count details.
 */
package app.broadcast.setup;

import app.listener.UserActionListener;
import app.model.Profile;
import app.live.ui.ProfileSheetFragment;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MViewerActivity;

public final class MultiSeatViewerResponseHandler implements UserActionListener {

    public final MultiSeatM2MViewerActivity.MultiSeatViewerHost host;

    public MultiSeatViewerResponseHandler(MultiSeatM2MViewerActivity.MultiSeatViewerHost host) {
        this.host = host;
    }

    @Override
    public void onUserAction(final ProfileSheetFragment sheet, final Profile profile, final Object... objects) {
        // A null profile leaves the sheet open and the viewer in the room.
        if (profile == null) {
            return;
        }

        // Errors from closing sessions or leaving are printed and swallowed, so the sheet still
        // closes and the next screen still opens.
        try {
            MultiSeatM2MViewerActivity.closeAllSessionsOf(host.outer);

            // Having a stream URL selects leaving the offline room keyed by broadcastId; otherwise
            // the live room named roomName is left.
            if (!host.outer.hasStreamUrl())
                MultiSeatM2MViewerActivity.signaling.leaveRoom(host.outer.roomName);
            else
                MultiSeatM2MViewerActivity.signaling.leaveOfflineRoom(host.outer.broadcastId);

        } catch (Exception e) { e.printStackTrace(); }

        sheet.dismiss();

        host.outer.finish();

        // The context passed is the activity's activityRef field and the room argument is
        // broadcastIdCopy, where the Dramedex viewer handler passes the activity itself and
        // initialRoomId.
        host.outer.startActivity(profile.buildIntent(
                host.outer.activityRef,
                false,
                host.outer.broadcastIdCopy,
                host.outer.presenterId,
                host.outer.presenterName,
                host.outer.viewsCount,
                host.outer.castType));
    }
}
