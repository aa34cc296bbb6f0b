/*
 * Handles clicks on the own guest seat built by PeerSetupTask: it calls leaveRoomAsGuest on the
 * static client with the activity's roomName and the task's session id.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.view.View;

public class PeerRequestListener
    implements View.OnClickListener
{
    public final PeerSetupTask task;

    public PeerRequestListener(PeerSetupTask peerSetupTask){task = peerSetupTask;}
    @Override
    public void onClick(View v)
    {
        // exit guest room
        DramedexM2MViewerActivity.sessionClient.leaveRoomAsGuest(this.task.outer.roomName,this.task.peerId);
    }
}
