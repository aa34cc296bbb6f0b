/*
 * Runs the admin side of a seat room. onCreate reads the intent, builds AdminViews and opens the
 * signalling WebSocket; once connected, getSession leads to onSessionInfo, which builds the
 * admin's publishing peer. That peer's SDP offer goes out as createRoom, and the presenter answer
 * is followed by joinRoom. Each guest stream from onStreamReceived gets a VideoSeatSession in a
 * free seat and a receiving peer, whose offer goes out as connectRoom. Answers, ICE candidates and
 * stop or error notices find their session by stream id in sessions, where activeStreamId marks
 * the admin's own entry. Chat, likes and stop go to the server through sendAction.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.BroadcastActionRequest;
import app.api.base.Callback;
import app.broadcast.lists.GuestRequestAdapter;
import app.broadcast.lists.ViewersAdapter;
import app.broadcast.setup.MultiSeatAdminResponseHandler;
import app.broadcast.setup.MultiSeatPresenterInviteHandler;
import app.broadcast.setup.MultiSeatView;
import app.broadcast.setup.VideoSeatSession;
import app.dramedex.signaling.DramedexListener;
import app.dramedex.signaling.DramedexM2MClient;
import app.dramedex.signaling.InviteDecision;
import app.dramedex.signaling.Role;
import app.gift.Gift2;
import app.listener.CallType;
import app.listener.ValueCallback;
import app.live.ui.BroadCastMoreDialog;
import app.live.ui.GuestRequesterDialog;
import app.live.ui.ProfileSheetFragment;
import app.model.TextHolder;
import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;
import app.util.AppUtils;
import app.util.HeadsetReceiver;
import app.util.KeyboardHelper;
import app.util.LocaleContextWrapper;
import app.util.UrlResolver;
import app.util.UserPrefs;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.GiftAnimLayout;
import com.golive.android.R;
import com.squareup.picasso.RequestCreator;

import app.rtc.client.config.ClientConfig;
import dramedex.wrapper.webrtc.peer.ConnectionInfo;
import dramedex.wrapper.webrtc.peer.DramedexPeer;
import dramedex.wrapper.webrtc.peer.PeerConfig;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import tyrantgit.widget.HeartLayout;

/**
 * Presenter (room admin) of a 4, 6 or 9 seat room. The admin publishes into the admin seat of the
 * grid, guests accepted from the waiting list or invited from the viewer strip take the guest
 * seats, and the admin may send a guest off its seat. Chat, likes, gifts and the stop flow follow
 * the single-video presenter screen. Peer and signalling callbacks arrive off the main thread, so
 * all view work is posted to handler.
 */
public class MultiSeatM2MAdminActivity extends AppCompatActivity implements DramedexPeer.PeerListener, DramedexListener, VideoSeatSession.VideoToggleCallback {

    /**
     * Static so the sheet handlers can reach it by class name. Each onCreate replaces it.
     */
    public static DramedexM2MClient signalingClient;
    /**
     * Static and shared with viewersAdapter; onCreate clears it.
     */
    public static ArrayList<TextHolder> viewers = new ArrayList<>();
    /**
     * Set to the total on every participant change and reset to zero in onCreate.
     */
    public static int viewerCount = 0;

    /**
     * onCreate overwrites this with the roomName extra, or with "admin" when that extra is absent.
     */
    public String roomName = "roomName_123";
    /**
     * The broadcast id: the key of server actions, sharing, the info dialog and the profile
     * screen opened from the viewer sheet.
     */
    public String streamId;
    /**
     * userId comes from UserPrefs in onCreate and userName from the intent; both are sent with
     * room requests and published in the admin's seat.
     */
    public String userId, userName;
    /**
     * Chooses the seat layout in AdminViews and the seat limit checked when a waiting guest is
     * accepted.
     */
    public CallType castType = CallType.groupVideo4Seats;
    public Role castRole = Role.admin;
    /**
     * Picks the camera facing of the publishing peer and whether its renderer is mirrored; the
     * camera toggle flips it.
     */
    public boolean frontCamera = true;
    /** This device's own stream id, given by the server in sessionInfo. */
    public String activeStreamId;
    /**
     * Keyed by stream id: the admin's own session sits under activeStreamId, and each guest seat
     * under its stream id.
     */
    public HashMap<String, VideoSeatSession> sessions = new HashMap<>();
    /**
     * Initialized in onCreate before the signalling client is built with it.
     */
    public ClientConfig factory;
    public AdminViews views;
    public Handler handler;
    public Random random = new Random();
    public HeadsetReceiver headsetReceiver = null;
    /**
     * Holds the text of the comment being sent; sendAction reads it and clears it once the server
     * accepts.
     */
    public String commentText = "";
    /**
     * False from a send click until the comment request ends (sendComment, onError) or any chat
     * message is shown, which blocks a second send in between.
     */
    public boolean commentAllowed = true;
    /**
     * Running total of this screen's likes, sent with every action request, not only with LIKE.
     */
    public int likeCount = 0;
    /**
     * Length of the chat-row fade in ms. The row is removed about five seconds after its fade
     * starts, so the fade never completes before removal.
     */
    public int fadeDuration = 8000;
    /**
     * Set by onDisconnected; while true, a later ICE connection does not clear the denial message.
     */
    public boolean broadcastDenied = false;

    /**
     * Shared by the viewer strip's adapter and the waiting-list dialog's participant list.
     */
    public final ValueCallback<TextHolder> viewerClickListener = new MultiSeatAdminHost();

    /**
     * The viewer strip's click target: opens the profile sheet, whose "guest live" button invites
     * the viewer to a seat and whose profile button ends the broadcast and opens the profile.
     */
    public class MultiSeatAdminHost implements ValueCallback<TextHolder> {
        /**
         * Gives the handlers that receive this host access to the enclosing activity.
         */
        public final MultiSeatM2MAdminActivity outer = MultiSeatM2MAdminActivity.this;

        @Override
        public void onValue(TextHolder holder, int position, Object... extras) {
            // holder.text holds the viewer id (see onParticipantChanged), so a holder without an
            // id opens no sheet.
            if (holder == null || holder.getNonNullText().isEmpty()) {
                return;
            }
            ProfileSheetFragment sheet = ProfileSheetFragment.newInstance(holder, castRole);
            sheet.confirmListener = new MultiSeatAdminResponseHandler(this);
            sheet.setListener(new MultiSeatPresenterInviteHandler(this, holder));
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
    }

    /**
     * Field initializers run in textual order, so viewerClickListener is already set here; moving
     * this line above it would hand the adapter a null listener.
     */
    public ViewersAdapter viewersAdapter = new ViewersAdapter(viewers, viewerClickListener);

    public MultiSeatM2MAdminActivity() {
        // Runs before onCreate, so PeerConfig.VideoParams.init() has been called before any peer
        // is built.
        PeerConfig.VideoParams.init();
    }

    /**
     * Intent that opens the seat room as its admin. The extras match the single-video presenter's.
     */
    public static Intent newIntent(Context context, String room, String userId, String userName, CallType castType, boolean frontCamera) {
        Intent intent = new Intent(context, MultiSeatM2MAdminActivity.class);
        intent.putExtra("roomName", room);
        intent.putExtra("userID", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("role", Role.admin.name());
        intent.putExtra("frontCam", frontCamera);
        intent.putExtra("castType", castType.value);
        return intent;
    }

    /**
     * Static entry point for code that holds the activity; it delegates to closeAllSessions.
     */
    public static void releaseAllSessionsOf(MultiSeatM2MAdminActivity activity) {
        activity.closeAllSessions();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context context = newBase;
        // On API 24 and later the context carries the language stored in UserPrefs, so strings
        // resolve in that language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = LocaleContextWrapper.wrap(newBase, UserPrefs.getInstance(newBase).getLanguage().code);
        }
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        headsetReceiver = new HeadsetReceiver(this);
        // Missing extras fall back to room "admin", an empty name, the front camera, the 4-seat
        // type and the admin role.
        roomName = getIntent().hasExtra("roomName") ? getIntent().getStringExtra("roomName") : "admin";
        userName = getIntent().hasExtra("userName") ? getIntent().getStringExtra("userName") : "";
        frontCamera = getIntent().getBooleanExtra("frontCam", true);
        castType = CallType.fromValue(getIntent().hasExtra("castType") ? getIntent().getStringExtra("castType") : CallType.groupVideo4Seats.value);
        castRole = Role.parse(getIntent().hasExtra("role") ? getIntent().getStringExtra("role") : Role.admin.name());
        // The stored user id is the one the server knows.
        userId = UserPrefs.getInstance(this).getUserId();
        // The room name doubles as the broadcast id, so server actions, the share link and the
        // info dialog all use it.
        streamId = roomName;

        setContentView(R.layout.activity_multi_seat_m2m_admin);
        AppUtils.updateSecurityProvider(this);
        // The window pans instead of resizing when the keyboard opens, so the seat grid keeps its
        // size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The static list outlives earlier instances of this screen, so viewers left over from an
        // earlier room are cleared before the adapter shows them.
        viewers.clear();
        viewerCount = 0;

        views = new AdminViews();
        views.presenterText.setText(userName);
        views.onlineTitle.setText("0");
        views.userCountText.setText("0");
        // Any failure while loading the profile picture is ignored, and the picture view keeps
        // what the layout shows.
        try {
            RequestCreator imageRequest = App.getImageLoader().load(UserPrefs.getInstance(this).getProfileImage());
            imageRequest.placeholder(R.drawable.ic_avatar);
            imageRequest.error(R.drawable.ic_avatar);
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.into(views.authorPic, null);
        } catch (Exception ignored) {
        }
        // The wait message hides the bottom controls until an ICE connection clears it in
        // onIceStatusChanged.
        views.setBottomMessage(AppUtils.getStringSafe(R.string.pleaseWait));

        factory = new ClientConfig();
        factory.initialize();
        // The factory must be initialized first. The connection result arrives in
        // onCommunicationChanged, which requests the session.
        signalingClient = new DramedexM2MClient(factory, "wss://streaming.example:3000/one2many", this);
        signalingClient.connectWebSocket();

        // The bottom controls are hidden while the keyboard is open and shown again when it
        // closes.
        KeyboardHelper.create(this).attachTo(views.commentLayout, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardOpened(Rect visibleFrame, Rect decorFrame) {
                views.controlsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardClosed(Rect decorFrame) {
                views.controlsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the receiver is active only while
        // the screen is visible.
        if (headsetReceiver != null) {
            headsetReceiver.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (headsetReceiver != null) {
            headsetReceiver.unregister();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Sessions are closed before the socket is dropped. Any exception is logged so
            // teardown cannot crash the app.
            closeAllSessions();
            if (signalingClient != null && signalingClient.isConnected()) {
                signalingClient.disconnectWebSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the stop button, so leaving asks for confirmation and sends STOP, as
        // the button does.
        views.stopButton.callOnClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tells the seat grid the new orientation; any other orientation value leaves it
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            views.seatView.root.setPortrait(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            views.seatView.root.setPortrait(true);
        }
    }

    /**
     * Closes the peer and renderer of every seat. Entries stay in the map.
     */
    public final void closeAllSessions() {
        // Each session has its own try, so one failing close does not stop the others.
        for (Map.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
            try {
                entry.getValue().closePeer();
                entry.getValue().releaseRenderer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null before onSessionInfo sets activeStreamId, or when no session is stored under it;
     * currentPeer and the toggles rely on this.
     */
    public final VideoSeatSession currentSession() {
        return activeStreamId == null ? null : sessions.get(activeStreamId);
    }

    public final DramedexPeer currentPeer() {
        VideoSeatSession session = currentSession();
        return session == null ? null : session.peer;
    }

    /**
     * Asks for confirmation, then sends STOP; the screen closes when the server accepts it.
     */
    public void confirmStop() {
        new AlertDialog.Builder(this)
                .setMessage(AppUtils.getStringSafe(R.string.str_end_broadcast))
                .setPositiveButton(R.string.str_logout_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides Home's static resume layout if it exists, before STOP is sent.
                        RelativeLayout resumeLayout = HomeActivity.resumeLayout;
                        if (resumeLayout != null) {
                            resumeLayout.setVisibility(View.GONE);
                        }
                        sendAction(BroadcastActionRequest.ActionType.STOP);
                    }
                })
                .setNegativeButton(R.string.str_logout_no, null)
                .show();
    }

    /**
     * Leaves the room, closes the screen and clears the stored live state.
     */
    public void stopBroadcast() {
        AppUtils.showToastRes(R.string.str_toast_stop_broadcast);
        // Peers close first, then the room is left and the screen finishes. The stored live state
        // is cleared last: live becomes "no" and the broadcast id null.
        closeAllSessions();
        if (signalingClient != null) {
            signalingClient.leaveRoom(roomName);
        }
        finish();
        App.getLiveSession().setLive("no");
        App.getLiveSession().setBroadcastId(null);
    }

    public void sendAction(final BroadcastActionRequest.ActionType actionType) {
        String comment = "";
        // Only COMMENTS carries text. It is trimmed and Java-escaped, so a line break is sent as
        // backslash-n, and addChatMessage unescapes it for display.
        if (actionType == BroadcastActionRequest.ActionType.COMMENTS && !commentText.trim().isEmpty()) {
            comment = StringEscapeUtils.escapeJava(commentText.trim());
        }
        // likeCount travels with every action type as a string.
        new BroadcastActionRequest(actionType, streamId, comment, String.valueOf(likeCount)).execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                if (actionType == BroadcastActionRequest.ActionType.LIKE) {
                    AppUtils.showToastRes(R.string.str_toast_like_message);
                } else if (actionType == BroadcastActionRequest.ActionType.COMMENTS) {
                    commentText = "";
                    sendComment(response);
                } else if (actionType == BroadcastActionRequest.ActionType.STOP) {
                    // Flags Home to refresh when it returns, then ends the broadcast locally.
                    HomeActivity.pendingFragmentRefresh = true;
                    stopBroadcast();
                }
            }

            @Override
            public void onError(Exception error) {
                if (actionType == BroadcastActionRequest.ActionType.COMMENTS) {
                    // Only a failed comment re-enables sending; a failed like or STOP is dropped,
                    // and after a failed STOP the screen stays open.
                    commentAllowed = true;
                }
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        });
    }

    /**
     * Relays the comment to the room once the server stored it; the room echoes it back, which is
     * when it shows.
     */
    public void sendComment(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // status must be the string "true" in any letter case; otherwise nothing is relayed,
            // but sending is still re-enabled below.
            if (json.getString("status").equalsIgnoreCase("true")) {
                Comment comment = new Comment();
                // The text comes from the input field, unescaped, because commentText was cleared
                // before this call.
                comment.text = views.commentInput.getText().toString();
                comment.authorPic = UserPrefs.getInstance(this).getProfileImage();
                comment.broadcastId = roomName;
                comment.commentId = json.getString("comment_id");
                comment.createdAt = getResources().getString(R.string.str_presenter_just_now);
                comment.userId = userId;
                comment.username = UserPrefs.getInstance(this).getUserName();
                // Relayed through the signalling socket; the room's echo comes back through
                // onChatMessage.
                signalingClient.sendMessage(comment);
                views.commentInput.setText("");
                AppUtils.hideKeyboard(views.commentInput);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not the response parsed, so a malformed reply cannot lock the send
        // button.
        commentAllowed = true;
    }

    public final void fadeOut(View view) {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(fadeDuration);
        view.startAnimation(fade);
    }

    public final void addChatMessage(Comment comment) {
        // Inflated without a parent, so it gets explicit match-parent width and wrap-content
        // height before it is added to chatLine.
        final View row = LayoutInflater.from(this).inflate(R.layout.viewer_chat_repeat_item, null, false);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) row.findViewById(R.id.txtTitle)).setText(comment.getDisplayName());
        ((TextView) row.findViewById(R.id.txtContent)).setText(StringEscapeUtils.unescapeJava(comment.getText()));
        RequestCreator imageRequest = App.getImageLoader().load(comment.getAuthorPic());
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.error(R.drawable.ic_avatar);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.into((ImageView) row.findViewById(R.id.imgChatUser), null);
        views.chatLine.addView(row);
        // Any shown chat message re-enables sending, including messages from other users.
        commentAllowed = true;
        // fades from five seconds left and is removed after ten
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division: a tick with 5000 to 5999 ms left gives 5 and starts the fade.
                if (millisUntilFinished / 1000 == 5) {
                    fadeOut(row);
                }
            }

            @Override
            public void onFinish() {
                views.chatLine.removeView(row);
            }
        }.start();
    }

    /**
     * Iterates over a copy so removing cannot break the loop. Viewers match on id, ignoring case,
     * and every matching entry is removed, duplicates included.
     */
    public synchronized void removeViewer(TextHolder holder) {
        for (TextHolder viewer : new ArrayList<>(viewers)) {
            if (viewer.getNonNullText().equalsIgnoreCase(holder.getNonNullText())) {
                viewers.remove(viewer);
            }
        }
    }

    /**
     * Own seat: the admin seat of the grid, published at 960x720 with the chosen camera.
     */
    @Override
    public void onSessionInfo(final String sessionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If a session with a peer already exists under this id, the peer is reused and
                // only restarted.
                VideoSeatSession session = sessions.get(sessionId);
                DramedexPeer peer = session == null ? null : session.peer;
                // activeStreamId must be set before the peer starts: onLocalSdpOfferGenerated
                // compares the offer's connection id with it to choose createRoom.
                signalingClient.sessionId = sessionId;
                activeStreamId = sessionId;
                if (peer == null) {
                    session = new VideoSeatSession(sessionId, userId, userName, castRole, true, true);
                    session.isHorizontal = true;
                    EglBase.Context eglBaseContext = session.eglBase.getEglBaseContext();
                    // Clears the admin seat first, so a repeated session id does not stack a
                    // second renderer.
                    views.seatView.clearGroup(views.seatView.adminLayout);
                    views.seatView.addToAdminLayout(session.createRenderView(MultiSeatM2MAdminActivity.this), sessionId);
                    // The renderer is set up before the peer is built with session.renderer.
                    session.reinitRenderer();
                    peer = new DramedexPeer(
                            new PeerConfig(
                                    PeerConfig.MediaMode.NATIVE,
                                    PeerConfig.AudioCodec.OPUS,
                                    0,
                                    PeerConfig.VideoCodec.H264,
                                    0,
                                    new PeerConfig.VideoParams(960, 720, ImageFormat.NV21, 30.0),
                                    frontCamera ? PeerConfig.CameraFacing.FRONT : PeerConfig.CameraFacing.BACK
                            ),
                            MultiSeatM2MAdminActivity.this,
                            session.renderer,
                            eglBaseContext, MultiSeatM2MAdminActivity.this
                    );
                    // Only the front camera is mirrored, matching what the user sees.
                    session.renderer.setMirror(frontCamera);
                    session.peer = peer;
                    sessions.put(sessionId, session);
                }
                peer.start();
                // The own stream id is the connection id, which routes the offer from this peer to
                // createRoom.
                peer.initConnection(sessionId, true);
            }
        });
    }

    /**
     * A guest's stream: it takes the first free guest seat, received at 640x480. The seat is
     * view-only, so the admin can open its controls and send the guest off.
     */
    @Override
    public void onStreamReceived(final String guestStreamId, final Role role, final String guestUserId, final String guestUserName, boolean isVideo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A guest stream that arrives before the admin's own peer exists is dropped, and a
                // session is requested instead.
                if (currentPeer() == null) {
                    signalingClient.getSession();
                    return;
                }
                VideoSeatSession session = sessions.get(guestStreamId);
                if (session == null) {
                    session = new VideoSeatSession(guestStreamId, guestUserId, guestUserName, role, false, true);
                    session.isHorizontal = true;
                    RelativeLayout seat = views.seatView.findEmptyGuestLayout();
                    // With every guest seat taken, nothing is stored, so a later notice for the
                    // same stream tries again.
                    if (seat == null) {
                        // no free guest seat
                        return;
                    }
                    View sessionView = session.inflateView(MultiSeatM2MAdminActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a guest's seat sends that guest off by its stream id.
                            signalingClient.leaveRoomAsGuest(roomName, guestStreamId);
                        }
                    }, MultiSeatM2MAdminActivity.this);
                    views.seatView.addToLayout(seat, sessionView, guestStreamId);
                    // Without a renderer nothing is stored, and no peer is built for this stream.
                    if (session.renderer == null) {
                        return;
                    }
                }
                DramedexPeer peer = session.peer;
                if (peer == null) {
                    peer = new DramedexPeer(
                            new PeerConfig(
                                    PeerConfig.MediaMode.NATIVE,
                                    PeerConfig.AudioCodec.OPUS,
                                    0,
                                    PeerConfig.VideoCodec.H264,
                                    0,
                                    new PeerConfig.VideoParams(640, 480, ImageFormat.NV21, 30.0),
                                    PeerConfig.CameraFacing.FRONT
                            ),
                            MultiSeatM2MAdminActivity.this,
                            session.renderer,
                            session.eglBase.getEglBaseContext(), MultiSeatM2MAdminActivity.this
                    );
                    session.peer = peer;
                    // The session enters the map only once its peer exists; onAccept's seat count
                    // uses the map's size.
                    sessions.put(guestStreamId, session);
                }
                peer.start();
                // The guest stream id differs from activeStreamId, so this peer's offer goes out
                // through connectRoom.
                peer.initConnection(guestStreamId, false);
            }
        });
    }

    @Override
    public void onLocalSdpOfferGenerated(SessionDescription sessionDescription, ConnectionInfo connectionInfo) {
        if (signalingClient == null) {
            return;
        }
        // Routes each offer by connection id: the admin's own id creates the room, and any guest
        // id connects to that guest's stream.
        if (connectionInfo.connectionId.equalsIgnoreCase(activeStreamId)) {
            signalingClient.createRoom(roomName, sessionDescription.description, userId, userName, castRole);
        } else {
            signalingClient.connectRoom(roomName, userId, userName, connectionInfo.connectionId, sessionDescription.description);
        }
    }

    @Override
    public void onLocalIceCandidate(IceCandidate iceCandidate, ConnectionInfo connectionInfo) {
        // Candidates are tagged with the connection id, so the server can pair them with the right
        // stream.
        signalingClient.sendIceCandidate(new RoomCandidate(connectionInfo.connectionId, roomName,
                iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex));
    }

    @Override
    public void onPresenterResponse(AnswerResponse response, String connectionId) {
        // Presenter answers always apply to the admin's own peer. On an error that peer is stopped
        // if started, reset, and the room is not joined.
        DramedexPeer peer = currentPeer();
        if (peer == null) {
            return;
        }
        if (response.error != null) {
            if (peer.started) {
                peer.stopPeer();
            }
            peer.reset();
            return;
        }
        peer.processAnswer(response.answer, connectionId);
        // The room is joined only after the answer has been applied.
        signalingClient.joinRoom(roomName, userId, userName);
    }

    @Override
    public void onViewerResponse(AnswerResponse response, String connectionId) {
        // Viewer answers find their guest session through the connection id key; unknown ids are
        // ignored.
        VideoSeatSession session = sessions.get(connectionId);
        if (session == null || session.peer == null) {
            return;
        }
        if (response.error != null) {
            if (session.peer.started) {
                session.peer.stopPeer();
            }
            session.peer.reset();
            return;
        }
        session.peer.processAnswer(response.answer, connectionId);
    }

    @Override
    public void onPresenterIceCandidate(IceCandidate candidate, String sessionId) {
        if (candidate != null && currentPeer() != null) {
            // Presenter candidates go to the own peer under activeStreamId, whatever session id
            // came with them.
            currentPeer().addIceCandidate(candidate, activeStreamId);
        }
    }

    @Override
    public void onIceCandidate(RoomCandidate candidate, String sessionId) {
        if (candidate == null) {
            return;
        }
        // The candidate's own stream id picks the session; the session id argument is passed on to
        // the peer.
        VideoSeatSession session = sessions.get(candidate.getStreamId());
        if (session != null && session.peer != null) {
            session.peer.addIceCandidate(candidate, sessionId);
        }
    }

    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState state, ConnectionInfo connectionInfo) {
        // A connected or completed state from any peer, own or guest, clears the bottom message,
        // unless the broadcast was denied.
        if (!broadcastDenied && (state == PeerConnection.IceConnectionState.CONNECTED
                || state == PeerConnection.IceConnectionState.COMPLETED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    views.setBottomMessage(null);
                }
            });
        }
    }

    @Override
    public void onRemoteStreamAdded(final MediaStream stream, ConnectionInfo connectionInfo) {
        // The admin's own connection is skipped, since its renderer already shows the local
        // camera.
        if (activeStreamId != null && activeStreamId.equalsIgnoreCase(connectionInfo.connectionId)) {
            return;
        }
        final VideoSeatSession session = sessions.get(connectionInfo.connectionId);
        if (session == null || session.peer == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The renderer is released and re-initialized, the peer is stopped, and then
                    // the remote stream is attached, in that order.
                    if (session.renderer != null) {
                        session.renderer.release();
                        session.renderer.init(session.eglBase.getEglBaseContext(), null);
                        session.peer.stopPeer();
                        session.peer.renderBinder.attachRemoteStream(session.renderer, stream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On connect the admin asks for its own stream id; on disconnect every peer is closed.
     */
    @Override
    public void onCommunicationChanged(boolean connected) {
        if (connected) {
            // The server's reply arrives as onSessionInfo, which builds or restarts the publishing
            // peer.
            signalingClient.getSession();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeAllSessions();
                }
            });
        }
    }

    /**
     * A guest stream stopped: its seat is cleared. A restart notice asks for a fresh session.
     */
    @Override
    public void onCommunicationStopped(final boolean restart, final String stoppedStreamId, final Role role) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A restart only asks for a fresh session; seats and sessions are left as they
                // are.
                if (restart) {
                    signalingClient.getSession();
                    return;
                }
                // A stop for the admin role is ignored here.
                if (role == Role.admin) {
                    return;
                }
                VideoSeatSession session = sessions.get(stoppedStreamId);
                if (session != null) {
                    session.closePeer();
                    session.releaseRenderer();
                    views.seatView.clearSeat(stoppedStreamId);
                    // Removed last, so onAccept's seat count drops only after the seat is cleared.
                    sessions.remove(stoppedStreamId);
                }
            }
        });
    }

    @Override
    public void onConnectionError(final String errorStreamId, final Role role) {
        // Looked up on the callback thread before posting; ids with no session are ignored.
        final VideoSeatSession session = sessions.get(errorStreamId);
        if (session == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                session.closePeer();
                session.releaseRenderer();
                // When the admin's own stream fails, its seat is cleared and the error shown, but
                // the session stays in the map. A failed guest stream frees its seat and its
                // entry.
                if (role == Role.admin || errorStreamId.equalsIgnoreCase(activeStreamId)) {
                    views.seatView.clearGroup(views.seatView.adminLayout);
                    views.setBottomMessage(AppUtils.getStringSafe(R.string.connection_error));
                } else {
                    views.seatView.clearSeat(errorStreamId);
                    sessions.remove(errorStreamId);
                }
            }
        });
    }

    @Override
    public void onParticipantChanged(final boolean joined, final Viewer viewer, final int total) {
        // Written on the callback thread before the post, so viewerCount can be ahead of the label
        // for a moment.
        viewerCount = total;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any join or leave enables the send button.
                views.sendButton.setEnabled(true);
                views.userCountText.setText(String.valueOf(total));
                views.onlineTitle.setText(String.valueOf(total));
                TextHolder holder = new TextHolder();
                // Holder fields: text is the viewer id, subtitle the picture URL, hint the name.
                // removeViewer matches on text.
                holder.text = viewer.id;
                holder.subtitle = viewer.getProfilePicUrl();
                holder.hint = viewer.name;
                if (joined) {
                    viewers.add(holder);
                } else {
                    removeViewer(holder);
                }
                viewersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The guests now in seats and the waiting requests; accepting stops at the seat count.
     */
    @Override
    public void onWaitingList(final ArrayList<? extends Viewer> requests) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Seated guests are rebuilt from sessions, with the map key set as each guest's
                // stream id.
                ArrayList<Viewer> guests = new ArrayList<>();
                for (Map.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
                    if (entry.getValue().isGuest()) {
                        Viewer guest = entry.getValue().toSessionInfo();
                        guest.streamId = entry.getKey();
                        guests.add(guest);
                    }
                }
                // A copy, so removals made in the dialog do not change the caller's list.
                final ArrayList<Viewer> waiting = new ArrayList<Viewer>(requests);
                GuestRequesterDialog dialog = new GuestRequesterDialog();
                dialog.guests = guests;
                dialog.waitingList = waiting;
                dialog.guestActionHandler = new GuestRequestAdapter.GuestActionListener() {
                    @Override
                    public void onDelete(Viewer sender, int position, Object... extra) {
                        signalingClient.sendWaitingListAction(roomName, sender.streamId, InviteDecision.declined);
                        removeRequest(waiting, position, extra);
                    }

                    @Override
                    public void onAccept(Viewer sender, int position, Object... extra) {
                        // sessions includes the admin's own entry. If getSeatCount() is 4 and
                        // three guests are seated, the size is 4 and accepting is refused.
                        if (sessions.size() >= castType.getSeatCount()) {
                            AppUtils.showToastRes(R.string.str_toast_guest_lim_reached);
                            return;
                        }
                        signalingClient.sendWaitingListAction(roomName, sender.streamId, InviteDecision.accepted);
                        removeRequest(waiting, position, extra);
                    }
                };
                dialog.participantListener = viewerClickListener;
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });
    }

    /**
     * extra[0] is expected to be the dialog's adapter. A bad index or a missing or different extra
     * is logged, and the list may already have lost the row.
     */
    private static void removeRequest(ArrayList<Viewer> waiting, int position, Object... extra) {
        try {
            waiting.remove(position);
            ((RecyclerView.Adapter<?>) extra[0]).notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJoinRequest(String requestStreamId, String requestUserId, final String requestUserName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a toast; the request itself is answered from the waiting list opened by the
                // guest icon.
                AppUtils.showToast(AppUtils.getStringSafe(R.string.str_toast_received_join_req) + " " + requestUserName);
            }
        });
    }

    @Override
    public void onChatMessage(final Comment comment) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                addChatMessage(comment);
            }
        });
    }

    @Override
    public void onLikeMessage(String userid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each colour component is random in 0 to 254.
                views.heartLayout.addHeart(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
            }
        });
    }

    @Override
    public void onGiftReceived(final JSONObject giftData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Gift2 gift = Gift2.fromJson2(giftData);
                // Adds credit amount times count: a 10-credit gift sent 3 times adds 30 coins.
                App.getLiveSession().setReceivedCoins(App.getLiveSession().getReceivedCoins() + gift.getCreditAmount() * gift.counter);
                AppUtils.showToast(gift.getDescription());
                views.giftAnimLayout.addAvatarByUrl(gift.getAvatarUrl());
            }
        });
    }

    @Override
    public void onVideoStatusChanged(final String videoStreamId, final boolean showAvatar) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VideoSeatSession session = sessions.get(videoStreamId);
                if (session != null) {
                    // Switches that seat between its avatar and its video, as the signalled status
                    // says.
                    session.showAvatarOrVideo(showAvatar);
                }
            }
        });
    }

    @Override
    public void onVideoToggled(boolean isOn, Object... args) {
        // Reports the video state under the admin's own stream id.
        signalingClient.sendVideoStatus(roomName, isOn, activeStreamId);
    }

    /**
     * The server refused the broadcast: every seat is torn down and the room left.
     */
    @Override
    public void onDisconnected(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set first, so an ICE connection reached later keeps the denial message on
                // screen.
                broadcastDenied = true;
                views.setBottomMessage(AppUtils.getStringSafe(R.string.broadcastDeny));
                closeAllSessions();
                views.seatView.clearGroup(views.seatView.adminLayout);
                // The room is left and the socket closed only while it is still connected.
                if (signalingClient != null && signalingClient.isConnected()) {
                    signalingClient.leaveRoom(roomName);
                    signalingClient.disconnectWebSocket();
                }
            }
        });
    }

    @Override
    public void onError(final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Messages of ToastableException are toasted and socket errors show the no-server
                // message; other errors show nothing.
                if (error instanceof ToastableException) {
                    AppUtils.showToast(error.getMessage());
                } else if (error instanceof SocketTimeoutException || error instanceof SocketException) {
                    views.setBottomMessage(AppUtils.getStringSafe(R.string.noSocketServer));
                }
            }
        });
    }

    @Override
    public void onUnknownMessage(String message) {
    }

    @Override
    public void onInviteToJoin() {
    }

    @Override
    public void onRequestResult(boolean isAccepted) {
    }

    @Override
    public void onNoPresenter() {
    }

    @Override
    public void onPeerConnectionError(String error) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription sessionDescription, ConnectionInfo connectionInfo) {
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, ConnectionInfo connectionInfo) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel, ConnectionInfo connectionInfo) {
    }

    @Override
    public void onBufferedAmountChange(long previousAmount, ConnectionInfo connectionInfo, DataChannel dataChannel) {
    }

    @Override
    public void onStateChanged(ConnectionInfo connectionInfo, DataChannel dataChannel) {
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer, ConnectionInfo connectionInfo, DataChannel dataChannel) {
    }

    /**
     * Opens the system chooser with the link as plain text and an empty subject.
     */
    public final void shareLink(String link) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * The screen's views and their clicks.
     */
    public class AdminViews {
        public final MultiSeatView seatView;
        public final ImageView authorPic;
        public final TextView presenterText, onlineTitle, userCountText, statusText, stopButton, sendButton;
        public final TextView shareIcon, infoIcon, guestIcon;
        public final TextView commentInput;
        public final View commentLayout, controlsLayout, likeIcon;
        public final ToggleButton cameraToggle, soundToggle;
        public final RecyclerView viewersRecycler;
        public final LinearLayout chatLine;
        public final HeartLayout heartLayout;
        public final GiftAnimLayout giftAnimLayout;

        public AdminViews() {
            // The layout follows castType, which onCreate sets before AdminViews is built.
            seatView = MultiSeatView.inflateSeatLayout(MultiSeatM2MAdminActivity.this, castType);
            seatView.attachToGroup((RelativeLayout) findViewById(R.id.layoutSeats));
            authorPic = findViewById(R.id.imgAuthorPic);
            presenterText = findViewById(R.id.txtPresenter);
            onlineTitle = findViewById(R.id.txtTitleUserOnline);
            userCountText = findViewById(R.id.txtUserCount);
            statusText = findViewById(R.id.txtStatus);
            stopButton = findViewById(R.id.btnStop);
            sendButton = findViewById(R.id.sendBtn);
            shareIcon = findViewById(R.id.shareIcon);
            infoIcon = findViewById(R.id.infoIcon);
            guestIcon = findViewById(R.id.guestIcon);
            commentInput = findViewById(R.id.edt_comment);
            commentLayout = findViewById(R.id.edtLay);
            controlsLayout = findViewById(R.id.layoutBottomControls);
            likeIcon = findViewById(R.id.heart_icon);
            cameraToggle = findViewById(R.id.tglCamera);
            soundToggle = findViewById(R.id.tglSound);
            viewersRecycler = findViewById(R.id.viewsRecycler);
            chatLine = findViewById(R.id.myLine);
            heartLayout = findViewById(R.id.heart_layout);
            giftAnimLayout = findViewById(R.id.giftAnimLayout);

            viewersRecycler.setLayoutManager(new LinearLayoutManager(MultiSeatM2MAdminActivity.this, LinearLayoutManager.HORIZONTAL, false));
            viewersRecycler.setHasFixedSize(true);
            // The adapter shares the static viewers list, so onParticipantChanged only needs to
            // notify it.
            viewersRecycler.setAdapter(viewersAdapter);

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmStop();
                }
            });
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Incremented before sending, so the third tap sends "3".
                    likeCount++;
                    sendAction(BroadcastActionRequest.ActionType.LIKE);
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!commentAllowed) {
                        return;
                    }
                    // The check is on the raw text; sendAction trims it later.
                    if (commentInput.getText().toString().isEmpty()) {
                        AppUtils.showToastRes(R.string.str_toast_enter_mess);
                        return;
                    }
                    // Cleared before the request and set again by sendComment, by onError, or by
                    // the next chat message shown.
                    commentAllowed = false;
                    commentText = commentInput.getText().toString();
                    sendAction(BroadcastActionRequest.ActionType.COMMENTS);
                }
            });
            guestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signalingClient != null) {
                        // The server's answer arrives in onWaitingList, which opens the guest
                        // dialog.
                        signalingClient.getWaitingList(roomName);
                    }
                }
            });
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLink(UrlResolver.resolveShareLink(streamId));
                }
            });
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadCastMoreDialog dialog = BroadCastMoreDialog.newInstance("Presenter", streamId, "online");
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            });
            cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ignored before the own peer exists, though the toggle's checked state still
                    // changes.
                    if (currentPeer() == null) {
                        return;
                    }
                    currentPeer().toggleCamera();
                    // frontCamera follows the switched camera, so the mirroring below matches it.
                    frontCamera = !frontCamera;
                    if (currentSession().renderer != null) {
                        currentSession().renderer.setMirror(frontCamera);
                    }
                }
            });
            soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switches the own peer's audio; before the peer exists the tap has no effect.
                    if (currentPeer() != null) {
                        currentPeer().toggleAudio();
                    }
                }
            });
        }

        public void setStatusText(String text) {
            // Null or empty hides the status line; any other text shows it.
            if (text == null || text.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(text);
            }
        }

        /**
         * A message hides the bottom controls and shows the text; null restores them.
         */
        public void setBottomMessage(String message) {
            controlsLayout.setVisibility(message == null || message.isEmpty() ? View.VISIBLE : View.GONE);
            setStatusText(message);
        }
    }
}
