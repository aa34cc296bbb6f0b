package com.fenleto.liveplus.activity.dramedex;

import android.view.View;
import android.widget.RelativeLayout;

import app.broadcast.setup.VideoSeatSession;
import app.dramedex.signaling.Role;

import dramedex.wrapper.webrtc.peer.DramedexPeer;
import dramedex.wrapper.webrtc.peer.PeerConfig;

import org.webrtc.EglBase;

/**
 * Builds a receiving seat for another participant's stream. A guest or admin with no peer of its
 * own first asks for a session instead.
 */
public class StreamIdTask implements Runnable {
    public final String streamId, userId, userName;
    public final MultiSeatM2MViewerActivity outer;
    public final Role role;

    public StreamIdTask(MultiSeatM2MViewerActivity outer, String streamId, String userId, String userName, Role role) {
        this.outer = outer;
        this.streamId = streamId;
        this.userId = userId;
        this.userName = userName;
        this.role = role;
    }

    @Override
    public void run() {
        // A guest or admin without its own peer asks for a session first
        if ((outer.role == Role.admin || outer.role == Role.guest) && outer.currentPeer() == null) {
            MultiSeatM2MViewerActivity.signaling.getSession();
            return;
        }
        VideoSeatSession session = outer.sessions.get(streamId);
        String message = "onStreamIdReturned Session" + session;
        // A new session takes the admin area or the first free guest seat. When no seat is free,
        // nothing is stored.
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
            // Without a renderer, the session is not stored and no peer is created.
            if (session.renderer == null) {
                return;
            }
        }
        EglBase.Context eglBaseContext = session.eglBase.getEglBaseContext();
        DramedexPeer peer = session.peer;
        // Received streams are set up at 640x480. An existing peer is reused.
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
                                    17,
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
