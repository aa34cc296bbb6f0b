/*
 * Moves a viewer away from the current broadcast when a profile is picked from the sheet. It
 * releases the activity's peers and leaves either the live room or the offline room. It then
 * dismisses the sheet, finishes the activity and starts the profile's intent with the viewer's
 * room, presenter and view-count details.
 */
package app.broadcast.setup;

import app.listener.UserActionListener;
import app.model.Profile;
import app.live.ui.ProfileSheetFragment;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;

public final class DramedexViewerResponseHandler implements UserActionListener {

    public final DramedexM2MViewerActivity.ViewerHost host;

    public DramedexViewerResponseHandler(DramedexM2MViewerActivity.ViewerHost host) {
        this.host = host;
    }

    @Override
    public void onUserAction(final ProfileSheetFragment sheet, final Profile profile, final Object... objects) {
        // A null profile leaves the sheet open and the viewer in the room.
        if (profile == null) {
            return;
        }

        // Failures while releasing peers or leaving are printed and swallowed, so the sheet still
        // closes and the next screen still opens.
        try {
            DramedexM2MViewerActivity.releasePeersOf(host.outer);

            // With a media URL the offline room keyed by broadcastId is left; without one, the
            // live room named roomName is left.
            if (!host.outer.hasMediaUrl())
                DramedexM2MViewerActivity.sessionClient.leaveRoom(host.outer.roomName);
            else
                DramedexM2MViewerActivity.sessionClient.leaveOfflineRoom(host.outer.broadcastId);

        } catch (Exception e) { e.printStackTrace(); }

        sheet.dismiss();

        host.outer.finish();

        // The false flag differs from the presenter and admin handlers, which pass true.
        host.outer.startActivity(profile.buildIntent(
                host.outer,
                false,
                host.outer.initialRoomId,
                host.outer.presenterId,
                host.outer.presenterName,
                host.outer.viewsCount,
                host.outer.castType));
    }
}
