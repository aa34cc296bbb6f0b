package com.fenleto.liveplus.activity.dramedex;

import android.view.View;

/**
 * Hang-up button on this client's own seat. It asks the server to take the own guest stream off
 * the current room.
 */
public class SessionRetryListener implements View.OnClickListener {
    private final ViewerSetupTask task;

    public SessionRetryListener(ViewerSetupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity.signaling.leaveRoomAsGuest(task.outer.roomName, task.streamId);
    }
}
