/*
 * Builds or reuses this user's own publishing seat when a session id arrives, then starts its
 * peer. It runs on the activity's handler, posted from onSessionInfo. It stores the id on the
 * static client and as localStreamId, so later offers, answers and candidates are matched to this
 * seat. An admin seat fills adminLayout; other roles get a 100x130 dp tile in guestsLayout whose
 * click leaves the room as a guest.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.broadcast.setup.VideoSeatSession;
import app.util.AppUtils;
import app.dramedex.signaling.Role;

import dramedex.wrapper.webrtc.peer.PeerConfig;
import dramedex.wrapper.webrtc.peer.DramedexPeer;

import org.webrtc.EglBase;

public class PeerSetupTask implements Runnable
{
    public final String peerId;
    public final DramedexM2MViewerActivity outer;

    public PeerSetupTask(DramedexM2MViewerActivity dramedexM2MViewerActivity, String sessionId){outer = dramedexM2MViewerActivity;
        peerId = sessionId;}

    @Override
    public void run()
    {
        VideoSeatSession session = outer.peers.get(peerId);
        DramedexPeer media = (session == null) ? null : session.peer;
        DramedexM2MViewerActivity.sessionClient.sessionId = peerId;
        outer.localStreamId = peerId;
        // A seat is built only when none exists or it has no peer. An existing seat with a peer is
        // simply started again below.
        if(media == null){
            session = new VideoSeatSession(peerId, outer.userId, outer.userName, outer.role,true,false);
            session.isHorizontal = false;
            EglBase.Context eglContext = session.eglBase.getEglBaseContext();
            int videoWidth, videoHeight;
            // The size follows the activity's role at run time: admin publishes 960x720 and other
            // roles 360x240. A guest accepted just before getSession therefore publishes at the
            // smaller size.
            videoWidth = outer.role == Role.admin ? 960 : 360;
            videoHeight = (outer.role == Role.admin) ? 720 : 240;

            if(outer.role == Role.admin)
            {
                outer.ui.adminLayout.removeAllViews();
                outer.ui.adminLayout.addView(session.createRenderView(outer), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            }
            else
            {
                // guest
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(100), AppUtils.dpToPx(130));
                params.setMargins(AppUtils.dpToPx(2),AppUtils.dpToPx(2),AppUtils.dpToPx(2),AppUtils.dpToPx(2));
                outer.ui.guestsLayout.addView(session.inflateView(outer, new PeerRequestListener(this), outer.activityRef),params);
            }
            session.reinitRenderer();
            PeerConfig mediaConfiguration = new PeerConfig(PeerConfig.MediaMode.NATIVE,PeerConfig.AudioCodec.OPUS,0,PeerConfig.VideoCodec.H264,0,new PeerConfig.VideoParams(videoWidth,videoHeight,ImageFormat.NV21,30.0),PeerConfig.CameraFacing.FRONT);
            session.peer = new DramedexPeer(mediaConfiguration,outer,session.renderer, eglContext, outer);
            outer.peers.put(peerId, session);
        }
        session.peer.start();
        // Passes true here, where StreamIdTask passes false for remote seats. The resulting offer
        // reaches onLocalSdpOfferGenerated, which calls createRoom because the connection id
        // equals localStreamId.
        session.peer.initConnection(peerId,true);
    }
}
