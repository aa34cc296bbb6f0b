/*
 * Builds this device's own seat once the server has assigned it a stream id, and runs on the main
 * thread. It first records the id as the signaling client's session id and as the activity's
 * localStreamId. When no peer exists yet for that id, it creates a VideoSeatSession, places its
 * view in the admin area or the first empty guest seat, builds a DramedexPeer with a resolution
 * chosen by role, and stores the session in the activity's map. It then starts the peer and opens
 * its connection; the activity is passed as the peer's listener, so the offer, candidates and
 * streams come back to its callbacks.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.view.View;
import android.widget.RelativeLayout;

import app.broadcast.setup.VideoSeatSession;
import app.dramedex.signaling.Role;

import dramedex.wrapper.webrtc.peer.DramedexPeer;
import dramedex.wrapper.webrtc.peer.PeerConfig;

import org.webrtc.EglBase;

public class ViewerSetupTask implements Runnable {
    public final MultiSeatM2MViewerActivity outer;
    public final String streamId;

    public ViewerSetupTask(MultiSeatM2MViewerActivity outer, String streamId) {
        this.outer = outer;
        this.streamId = streamId;
    }

    @Override
    public void run() {
        // A session that already has a peer is reused as is: it is only started again and given a
        // new connection below.
        VideoSeatSession session = outer.sessions.get(streamId);
        DramedexPeer peer = session == null ? null : session.peer;
        MultiSeatM2MViewerActivity.signaling.sessionId = streamId;
        outer.localStreamId = streamId;
        if (peer == null) {
            session = new VideoSeatSession(streamId, outer.userId, outer.userName, outer.role, true, false);
            session.isHorizontal = true;
            EglBase.Context eglBaseContext = session.eglBase.getEglBaseContext();
            // The admin role gets 960x720, every other role 360x240.
            int videoWidth = outer.role == Role.admin ? 960 : 360;
            int videoHeight = outer.role == Role.admin ? 720 : 240;
            if (outer.role == Role.admin) {
                // The admin area is emptied first so that it holds only this one renderer.
                outer.views.seatView.clearGroup(outer.views.seatView.adminLayout);
                outer.views.seatView.addToAdminLayout(session.createRenderView(outer), streamId);
            } else {
                // When every guest seat is taken the task returns with localStreamId already
                // updated but no session stored, so currentSession then returns null.
                RelativeLayout seat = outer.views.seatView.findEmptyGuestLayout();
                if (seat == null) {
                    // no free guest seat
                    return;
                }
                // The seat's retry button reconnects through SessionRetryListener, using this
                // task's stream id.
                View sessionView = session.inflateView(outer, new SessionRetryListener(this), outer.activityRef);
                outer.views.seatView.addToLayout(seat, sessionView, streamId);
            }
            // The renderer is set up again before the peer is built, because the peer receives
            // session.renderer.
            session.reinitRenderer();
            peer = new DramedexPeer(
                    new PeerConfig(
                            PeerConfig.MediaMode.NATIVE,
                            PeerConfig.AudioCodec.OPUS,
                            0,
                            PeerConfig.VideoCodec.H264,
                            0,
                            new PeerConfig.VideoParams(
                                    videoWidth,
                                    videoHeight,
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
            // Stored under the stream id so that answers, candidates and video-status events for
            // this id can find the seat.
            outer.sessions.put(streamId, session);
        }
        peer.start();
        peer.initConnection(streamId, true);
    }

}
