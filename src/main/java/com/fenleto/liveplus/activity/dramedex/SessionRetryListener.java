/*
 * Click handler that asks the static signaling client to reconnect a seat's stream, using the room
 * name of the ViewerSetupTask's activity and that task's stream id.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.view.View;

public class SessionRetryListener implements View.OnClickListener {
    private final ViewerSetupTask task;

    public SessionRetryListener(ViewerSetupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity.signaling.reconnectStream(task.outer.roomName, task.streamId);
    }
}
