/*
 * Ends the presenter's broadcast when a profile is picked from the sheet. It closes all sessions,
 * leaves the socket room, dismisses the sheet and finishes the activity. It then opens the screen
 * that the chosen profile's intent builds for the presenter's room key and cast type.
 */
package app.broadcast.setup;

import android.app.Activity;

import app.listener.UserActionListener;
import app.model.Profile;
import app.live.ui.ProfileSheetFragment;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;

public final class DramedexPresenterResponseHandler implements UserActionListener {

    public final DramedexM2MPresenterActivity.PresenterHost host;

    public DramedexPresenterResponseHandler(DramedexM2MPresenterActivity.PresenterHost host) {
        this.host = host;
    }

    @Override
    public void onUserAction(ProfileSheetFragment sheet, Profile profile, Object... parties) {
        // With a null profile nothing happens, so the sheet stays open and the room is kept.
        if (profile == null) return;

        host.outer.closeAllSessions();

        DramedexM2MPresenterActivity.socketClient.leaveRoom(host.outer.roomName);

        sheet.dismiss();
        // finish only schedules the activity's end, so the same activity can still start the next
        // one just below with its application context.
        host.outer.finish();

        final Activity activity = host.outer;
        activity.startActivity(profile.buildIntent(
                activity.getApplicationContext(),
                true,
                host.outer.roomKey,
                "",
                host.outer.castType));
    }
}
