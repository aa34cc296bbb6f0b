/*
 * Click handler that asks the static signaling client to reconnect a seat's stream, using the room
 * name and stream id held by its StreamIdTask.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.view.View;

public class StreamRetryListener implements View.OnClickListener {
    private final StreamIdTask task;

    public StreamRetryListener(StreamIdTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity.signaling.reconnectStream(task.seatOuter.roomName, task.streamId);
    }
}
