/*
 * Handles clicks on a remote guest tile built by StreamIdTask: it calls leaveRoomAsGuest with the
 * activity's roomName and the tile's session id.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.view.View;

public class StreamRequestListener
    implements
    View.OnClickListener
{
    public final StreamIdTask task;

    public StreamRequestListener(StreamIdTask streamIdTask){task = streamIdTask;}
    @Override
    public void onClick(View v)
    {
        // exit guest room
        DramedexM2MViewerActivity.sessionClient.leaveRoomAsGuest(task.outer.roomName,task.sessionId);
    }
}
