package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.broadcast.setup.VideoSeatSession;
import app.client.core.util.AppUtils;
import app.dramedex.signaling.Role;

import d.a.a.d.h_2;
import d.a.a.d.l_2;

import org.webrtc.EglBase;

/**
 * Sets up a remote participant's seat and its peer at 640x480. It is posted from onStreamReceived.
 */
public class StreamIdTask implements Runnable
{
    public final DramedexM2MViewerActivity outer;
    public final String sessionId;
    public final String userId, userName;
    public final Role castRole;
    public StreamIdTask(DramedexM2MViewerActivity dramedexM2MViewerActivity, String sessionId, String userId, String userName, Role castRole){
        outer = dramedexM2MViewerActivity;
        this.sessionId = sessionId;
        this.userId = userId;
        this.userName = userName;
        this.castRole = castRole;
    }
    @Override
    public void run()
    {
        Role role = outer.role;
        // Admins and guests must have their own media first. Until then a session is requested and
        // this stream is not subscribed.
        if((role != Role.admin && role != Role.guest) || outer.getCurrentMedia() != null)
        {
            VideoSeatSession session = outer.peers.get(sessionId);
            String logmsg = "onStreamIdReturned Session" + session;
            if(session == null)
            {
                session = new VideoSeatSession(sessionId, userId, userName, castRole, false,false);
                session.isHorizontal = false;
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


                // Without a renderer the seat is not stored in peers. Its view may already be in
                // the layout.
                if(session.renderer == null)
                {
                    return;
                }
            }

            EglBase.Context eglContext = session.eglBase.getEglBaseContext();
            l_2 media = session.peer;
            // A peer is created only once per seat. A repeat stream id reruns b() and a() on the
            // existing peer.
            if(media==null){
                media = new l_2(new h_2(h_2.c_2.NATIVE,h_2.a_2.OPUS,0,h_2.d_2.H264,0,new h_2.e_2(640,480, ImageFormat.NV21,30.0),h_2.b_2.FRONT),outer,session.renderer, eglContext, outer);
                session.peer = media;
                outer.peers.put(sessionId,session);
            }
            media.b();
            media.a(sessionId, false);
        }
        else
        {
            DramedexM2MViewerActivity.sessionClient.getSession();
        }
    }
}
