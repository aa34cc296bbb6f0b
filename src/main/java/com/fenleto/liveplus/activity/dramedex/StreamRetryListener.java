package com.fenleto.liveplus.activity.dramedex;

import android.view.View;

/**
 * Hang-up button on a received seat. It asks the server to take that guest stream off the current
 * room.
 */
public class StreamRetryListener implements View.OnClickListener {
    private final StreamIdTask task;

    public StreamRetryListener(StreamIdTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity.signaling.leaveRoomAsGuest(task.seatOuter.roomName, task.streamId);
    }
}
