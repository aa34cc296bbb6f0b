/*
 * Connects a receiving seat for another participant's stream, serving either the single-view
 * activity or MultiSeatM2MViewerActivity depending on which constructor was used. Each constructor
 * sets exactly one of outer and seatOuter, and run dispatches on seatOuter. Both paths look up the
 * seat by stream id, create it with its view when it is missing, give it a peer if it has none,
 * store it in that activity's map and start the connection with false. Tile clicks go to
 * StreamRequestListener in the single-view path and StreamRetryListener in the multi-seat path.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.broadcast.setup.VideoSeatSession;
import app.util.AppUtils;
import app.dramedex.signaling.Role;

import dramedex.wrapper.webrtc.peer.PeerConfig;
import dramedex.wrapper.webrtc.peer.DramedexPeer;

import org.webrtc.EglBase;

/**
 * Sets up a remote participant's seat and its peer at 640x480. It is posted from onStreamReceived.
 * Builds a receiving seat for another participant's stream. A guest or admin with no peer of its
 * own first asks for a session instead.
 */
public class StreamIdTask implements Runnable
{
    public final DramedexM2MViewerActivity outer;
    public final String sessionId;
    public final String userId, userName;
    public final Role castRole;
    public final String streamId;
    /**
     * Set only by the second constructor; when it is non-null, run hands the work to runInSeat.
     */
    public final MultiSeatM2MViewerActivity seatOuter;
    public final Role role;
    /**
     * In this constructor sessionId and streamId hold the same value, as do castRole and role.
     */
    public StreamIdTask(DramedexM2MViewerActivity dramedexM2MViewerActivity, String sessionId, String userId, String userName, Role castRole){
        outer = dramedexM2MViewerActivity;
        this.sessionId = sessionId;
        this.userId = userId;
        this.userName = userName;
        this.castRole = castRole;
        this.streamId = sessionId;
        this.seatOuter = null;
        this.role = castRole;
    }

    public StreamIdTask(MultiSeatM2MViewerActivity outer, String streamId, String userId, String userName, Role role) {
        this.seatOuter = outer;
        this.streamId = streamId;
        this.userId = userId;
        this.userName = userName;
        this.role = role;
        this.outer = null;
        this.sessionId = streamId;
        this.castRole = role;
    }
    @Override
    public void run()
    {
        if(seatOuter != null)
        {
            runInSeat();
            return;
        }
        // This is the viewing user's own role, not the stream's castRole. A plain viewer always
        // proceeds; an admin or guest proceeds only once its own peer exists, and otherwise
        // requests a session first.
        Role role = outer.role;
        if((role != Role.admin && role != Role.guest) || outer.getCurrentMedia() != null)
        {
            VideoSeatSession session = outer.peers.get(sessionId);
            if(session == null)
            {
                session = new VideoSeatSession(sessionId, userId, userName, castRole, false,false);
                session.isHorizontal = false;
                // castRole chooses where the seat goes: an admin stream replaces everything in
                // adminLayout, and any other stream gets a 100x130 dp tile with 2 dp margins in
                // guestsLayout.
                if(castRole == Role.admin)
                {
                    outer.ui.adminLayout.removeAllViews();
                    outer.ui.adminLayout.addView(session.createRenderView(outer), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                }
                else
                {
                    // guest
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(100), AppUtils.dpToPx(130));
                    params.setMargins(AppUtils.dpToPx(2),AppUtils.dpToPx(2),AppUtils.dpToPx(2),AppUtils.dpToPx(2));
                    outer.ui.guestsLayout.addView(session.inflateView(outer, new StreamRequestListener(this), outer.activityRef),params);
                }


                if(session.renderer == null)
                {
                    // Returns without storing the seat in peers; any view added above stays in its
                    // layout.
                    return;
                }
            }

            EglBase.Context eglContext = session.eglBase.getEglBaseContext();
            DramedexPeer media = session.peer;
            // A new peer is stored in peers only here. A seat that already has a peer is started
            // again with its existing peer.
            if(media==null){
                media = new DramedexPeer(new PeerConfig(PeerConfig.MediaMode.NATIVE,PeerConfig.AudioCodec.OPUS,0,PeerConfig.VideoCodec.H264,0,new PeerConfig.VideoParams(640,480, ImageFormat.NV21,30.0),PeerConfig.CameraFacing.FRONT),outer,session.renderer, eglContext, outer);
                session.peer = media;
                outer.peers.put(sessionId,session);
            }
            media.start();
            media.initConnection(sessionId, false);
        }
        else
        {
            DramedexM2MViewerActivity.sessionClient.getSession();
        }
    }

    /**
     * Same flow against the multi-seat activity's sessions map, with horizontal seats. An admin
     * stream clears the admin group. A guest stream takes the first empty guest layout, and when
     * none is free it returns without creating a peer.
     */
    public void runInSeat() {
        MultiSeatM2MViewerActivity outer = seatOuter;
        // A guest or admin without its own peer asks for a session first
        if ((outer.role == Role.admin || outer.role == Role.guest) && outer.currentPeer() == null) {
            MultiSeatM2MViewerActivity.signaling.getSession();
            return;
        }
        VideoSeatSession session = outer.sessions.get(streamId);
        String message = "onStreamIdReturned Session" + session;
        if (session == null) {
            session = new VideoSeatSession(streamId, userId, userName, role, false, false);
            session.isHorizontal = true;
            if (role == Role.admin) {
                outer.views.seatView.clearGroup(outer.views.seatView.adminLayout);
                outer.views.seatView.addToAdminLayout(session.createRenderView(outer), streamId);
            } else {
                RelativeLayout seat = outer.views.seatView.findEmptyGuestLayout();
                if (seat == null) {
                    // no free guest seat
                    return;
                }
                View sessionView = session.inflateView(outer, new StreamRetryListener(this), outer.activityRef);
                outer.views.seatView.addToLayout(seat, sessionView, streamId);
            }
            if (session.renderer == null) {
                return;
            }
        }
        EglBase.Context eglBaseContext = session.eglBase.getEglBaseContext();
        DramedexPeer peer = session.peer;
        // Receiving peers use the same settings as the single-view path: 640x480 NV21 at 30 fps,
        // H264 video, OPUS audio and the front camera.
        if (peer == null) {
            peer = new DramedexPeer(
                    new PeerConfig(
                            PeerConfig.MediaMode.NATIVE,
                            PeerConfig.AudioCodec.OPUS,
                            0,
                            PeerConfig.VideoCodec.H264,
                            0,
                            new PeerConfig.VideoParams(
                                    640,
                                    480,
                                    ImageFormat.NV21,
                                    30.0
                            ),
                            PeerConfig.CameraFacing.FRONT
                    ),
                    outer,
                    session.renderer,
                    eglBaseContext, outer
            );
            session.peer = peer;
            outer.sessions.put(streamId, session);
        }
        peer.start();
        peer.initConnection(streamId, false);
    }
}
