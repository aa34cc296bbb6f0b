/*
 * Runs the live-broadcast screen on which the local user publishes camera video over WebRTC and
 * watches other participants' streams. A signaling socket client drives the flow. On connect, a
 * viewer joins the room, and an admin or guest asks for a session. The session id that comes back
 * becomes activeStreamId, and a local peer is built for it; its offer goes out through createRoom
 * and its answer returns in onPresenterResponse. Every other stream gets its own receive-side
 * VideoSeatSession in the sessions map, keyed by stream id, and goes through connectRoom and
 * onViewerResponse instead. Signaling callbacks that touch views post their work to mainHandler,
 * while likes, comments and stop requests travel as BroadcastActionRequest calls.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.StringEscapeUtils;

import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;
import app.dramedex.signaling.InviteDecision;
import app.dramedex.signaling.DramedexListener;
import app.dramedex.signaling.DramedexM2MClient;
import app.dramedex.signaling.Role;
import app.api.BroadcastActionRequest;
import app.api.base.Callback;
import app.broadcast.setup.DramedexPresenterInviteHandler;
import app.broadcast.setup.DramedexPresenterResponseHandler;
import app.broadcast.setup.VideoSeatSession;
import app.live.ui.BroadCastMoreDialog;
import app.live.ui.GuestRequesterDialog;
import app.live.ui.ProfileSheetFragment;
import app.gift.Gift2;
import app.broadcast.lists.GuestRequestAdapter;
import app.broadcast.lists.ViewersAdapter;
import app.listener.CallType;
import app.listener.ValueCallback;
import app.model.TextHolder;
import app.util.AppUtils;
import app.util.HeadsetReceiver;
import app.util.KeyboardHelper;
import app.util.LocaleContextWrapper;
import app.rtc.client.config.ClientConfig;
import app.util.UrlResolver;
import app.util.UserPrefs;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.GiftAnimLayout;
import com.golive.android.R;

import dramedex.wrapper.webrtc.peer.DramedexPeer;
import dramedex.wrapper.webrtc.peer.PeerConfig;
import dramedex.wrapper.webrtc.peer.ConnectionInfo;
import dramedex.wrapper.webrtc.peer.NetworkMonitor;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import tyrantgit.widget.HeartLayout;

/**
 * The activity is its own WebRTC peer listener, signaling listener, network listener and
 * video-toggle callback, so every peer, socket and network event is handled in this class.
 */
public class DramedexM2MPresenterActivity extends AppCompatActivity
        implements DramedexPeer.PeerListener,
        DramedexListener,
        NetworkMonitor.Listener,VideoSeatSession.VideoToggleCallback{
    /**
     * Static, so one list backs viewersAdapter for the whole process; onCreate clears it, and
     * onParticipantChanged adds and removes entries on the main thread.
     */
    public static ArrayList<TextHolder> viewers = new ArrayList<>();
    public String userName;
    public String userId;
    public String roomName;
    public Role castRole;
    public CallType castType;
    /**
     * Static and replaced by each onCreate and by the mobile-data reconnect in onNetworkChanged;
     * leaveRoomAndFinish and every callback read whichever client was assigned last.
     */
    public static DramedexM2MClient socketClient;
    public ClientConfig connection;
    /**
     * Holds one VideoSeatSession per stream id: this user's own publishing session under
     * activeStreamId, plus one receive session per remote stream. Entries are added only after
     * their peer is built.
     */
    public HashMap<String, VideoSeatSession> sessions;
    public PresenterViews views;
    public String roomKey;
    public String commentText = "";

    public ImageView authorPic;
    public TextView presenterName;
    public RecyclerView viewersRecycler;
    /**
     * Set by the share icon just before the chooser opens; onStop reads it to keep the activity
     * alive while the chooser covers it, then resets it.
     */
    public static boolean shareInProgress;
    /**
     * True when onActivityResult arrives for request code 100 while a share was in progress; in
     * onStop it forces finish even though shareInProgress is set.
     */
    public static boolean shareResultPending;
    public int likeCount = 0;
    public boolean frontCamera = true;
    /**
     * Own stream id, taken from onSessionInfo. Comparing against it tells an own offer
     * (createRoom) from a remote one (connectRoom) and lets onRemoteStreamAdded skip the own
     * connection.
     */
    public String activeStreamId;
    public static int viewerCount = 0;
    public int animDuration = 8000; // Animation Duration for Comment
    public Random random = new Random();
    public Handler mainHandler;
    /**
     * Gate against double-sending comments. The send button clears it, and it reopens on empty
     * input, on a failed request, after sendComment succeeds, on any incoming chat message, and on
     * a mobile-data reconnect.
     */
    public boolean commentAllowed = true;
    /**
     * Makes the first onNetworkChanged after the receiver is registered only pick a quality
     * preset, skipping the reconnect or error branch; it is set back to true after a cancelled
     * share and in onStop's share path.
     */
    public boolean firstNetworkEvent = true;
    public View infoLayout;
    public DramedexM2MPresenterActivity selfRef;
    public NetworkMonitor networkReceiver;
    /**
     * Opens a profile sheet for a tapped viewer whose text (the viewer id stored by
     * onParticipantChanged) is non-empty. It is used by the viewer strip and by the guest dialog
     * in onWaitingList.
     */
    public final ValueCallback<TextHolder> viewerClickListener = new PresenterHost() {
        @Override
        public void onValue(Object item, int position, Object[] extra) {

            TextHolder holder = (TextHolder) item;

            if(!TextUtils.isEmpty(holder.getNonNullText()))
            {
                ProfileSheetFragment sheetFragment = ProfileSheetFragment.newInstance(holder, castRole);
                // Inside this anonymous PresenterHost, this is the host object, not the activity;
                // the two handlers reach the screen through its outer field.
                sheetFragment.confirmListener = new DramedexPresenterResponseHandler(this);
                sheetFragment.setListener(new DramedexPresenterInviteHandler(this, holder));
                sheetFragment.show(getSupportFragmentManager(), sheetFragment.getTag());
            }
        }
    };
    /** The profile sheet's host: the sheet handlers reach this screen through outer. */
    public abstract class PresenterHost implements ValueCallback {
        /**
         * Captured when the host is constructed, so it always refers to the activity instance that
         * created viewerClickListener.
         */
        public final DramedexM2MPresenterActivity outer = DramedexM2MPresenterActivity.this;
    }
    /**
     * Built during field initialization, before onCreate, around the static viewers list; clearing
     * that list in onCreate keeps the same object, so the adapter keeps seeing the live data.
     */
    public ViewersAdapter viewersAdapter = new ViewersAdapter(viewers, viewerClickListener);
    /**
     * Set when a join request is accepted. The next successful onPresenterResponse then skips
     * joinRoom, since the user already joined as a viewer, and clears the flag.
     */
    public boolean joinPending = false;
    /**
     * Headset broadcast receiver: registered in onStart, unregistered in onStop, and briefly
     * unregistered while a remote stream is attached in onRemoteStreamAdded.
     */
    public HeadsetReceiver audioManager = null;
    /**
     * Set once in onDisconnected; afterwards onIceStatusChanged no longer clears the status line
     * or brings the bottom controls back.
     */
    public boolean broadcastDenied;

    /**
     * PeerConfig.VideoParams.init() runs before any peer config is built. The role, room and user
     * values set here are defaults that onCreate replaces with intent extras and preferences.
     */
    public DramedexM2MPresenterActivity() {
        PeerConfig.VideoParams.init();
        this.castRole = Role.admin;
        this.roomName = "roomName_123";
        this.userId = "1234";
        this.sessions = new HashMap<>();
        this.broadcastDenied = false;
    }

    /**
     * Intent that opens the presenter screen as room admin.
     */
    public static Intent newIntent(Context context, String roomName, String userId, String userName, CallType castType, boolean frontCamera) {
        // The extra keys must match what onCreate reads: "userID" is capitalized, castType is
        // stored by its value string, and the role by its enum name so that Role.parse can read it
        // back.
        Intent intent = new Intent(context, DramedexM2MPresenterActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("userID", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("role", Role.admin.name());
        intent.putExtra("frontCam", frontCamera);
        intent.putExtra("castType", castType.value);
        return intent;
    }

    /**
     * Leaves the room (when connected to the signaling client) and closes the screen.
     */
    public static void leaveRoomAndFinish(DramedexM2MPresenterActivity activity) {
        // Reads the static client, so it leaves the room through the most recent connection;
        // finish runs even when no client exists.
        DramedexM2MClient client = socketClient;
        if (client != null) {
            client.leaveRoom(activity.roomName);
        }
        activity.finish();
    }

    /**
     * Inflater to Set View
     *
     * @return inflated View
     */
    public final View inflateCommentView(String userName, String userComment, String pic) {

        // The row is inflated without a parent, so its layout params are set here: full width and
        // content height, before it is added to the comment column.
        LayoutInflater inflater = LayoutInflater.from(DramedexM2MPresenterActivity.this);
        View viewRowItem = inflater.inflate(R.layout.viewer_chat_repeat_item, null, false);
        RecyclerView.LayoutParams RepeatParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        viewRowItem.setLayoutParams(RepeatParams);

        TextView userCmntName = (TextView) viewRowItem.findViewById(R.id.txtTitle);
        TextView commentTextView = (TextView) viewRowItem.findViewById(R.id.txtContent);
        ImageView imgChatUser = (ImageView) viewRowItem.findViewById(R.id.imgChatUser);

        userCmntName.setText(userName);
        commentTextView.setText(userComment);
        // Picasso loads the author picture with ic_avatar as both placeholder and error image,
        // scaled to fit and center-cropped, and no completion callback is registered.
        RequestCreator picasso = App.getImageLoader().load(pic);
        picasso.placeholder(R.drawable.ic_avatar);
        picasso.error(R.drawable.ic_avatar);
        picasso.fit();
        picasso.centerCrop();
        picasso.into(imgChatUser, null);

        return viewRowItem;
    }

    /**
     * Returns the peer of the session under activeStreamId. If that id has no session, reading its
     * peer throws a NullPointerException, which is caught so the method returns null; before
     * onSessionInfo it returns null as well.
     */
    public final DramedexPeer getCurrentPeer() {

        try {
            if (sessions != null && activeStreamId != null) {
                VideoSeatSession session = sessions.get(activeStreamId);
                return session.peer;
            }
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Same lookup as getCurrentPeer without the catch; callers get the session itself, or null
     * before activeStreamId is set or when no entry matches.
     */
    private VideoSeatSession getCurrentSession() {
        if (sessions != null && activeStreamId != null) {
            return sessions.get(activeStreamId);
        }
        return null;
    }

    /**
     * Fades Out the comments
     *
     * @param context - Context
     * @param view    - View to animate Out
     */
    public static void animateOutView(DramedexM2MPresenterActivity context, View view) {


        // Static entry point used from the chat CountDownTimer; the fade itself is in fadeOut.
        context.fadeOut(view);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // On API 24 and above, the base context is wrapped with the language code saved in
        // UserPrefs, so resources resolve in that locale; older versions keep the unwrapped
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UserPrefs prefs = UserPrefs.getInstance(newBase);
            Context wrappedContext = LocaleContextWrapper.wrap(newBase, prefs.getLanguage().code);
            newBase = wrappedContext;
        }
        super.attachBaseContext(newBase);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Network manager
        this.networkReceiver = new NetworkMonitor(this);
        this.networkReceiver.listener = this;
        this.audioManager = new HeadsetReceiver(this);

        selfRef = this;

        // Static flag reset because a previous instance may have left it set.
        shareInProgress = false;
        // Every extra has a fallback, so the screen still opens without extras; with no extras it
        // runs as admin of room "admin", with castType singleVideo and the front camera.
        this.roomName = getIntent().hasExtra("roomName") ? getIntent().getStringExtra("roomName") : "admin";
        this.userId = getIntent().hasExtra("userID") ? getIntent().getStringExtra("userID") : "KurentoM2MActivity";
        this.userName = getIntent().hasExtra("userName") ? getIntent().getStringExtra("userName") : "KurentoM2MActivity";
        this.frontCamera = getIntent().hasExtra("frontCam") ? getIntent().getBooleanExtra("frontCam", true) : true;
        this.castType = CallType.fromValue(getIntent().hasExtra("castType") ? getIntent().getStringExtra("castType") : CallType.singleVideo.value);
        this.castRole = Role.parse(getIntent().hasExtra("role") ? getIntent().getStringExtra("role") : Role.admin.name());
        String logMessage = "roomName: " + this.roomName + " userId:" + this.userId + " userName:" + this.userName + " castRole:" + this.castRole.name() + " castType:" + this.castType.name() + " isFrontCameraOpened:" + this.frontCamera;
        mainHandler = new Handler();

        // Only the viewer role is locked to portrait; admin and guest keep the orientation the
        // manifest allows.
        if (this.castRole == Role.viewer) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_dramedex_m2m_presenter);
        AppUtils.updateSecurityProvider(this);


        // The static list and count still hold the previous broadcast's audience, so both are
        // reset before the adapter is attached.
        viewers.clear();
        viewerCount = 0;

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        infoLayout = findViewById(R.id.layoutInfo);
        authorPic = findViewById(R.id.imgAuthorPic);
        presenterName = findViewById(R.id.txtPresenter);
        viewersRecycler = findViewById(R.id.viewsRecycler);
        // A horizontal strip of viewer avatars; setHasFixedSize tells the RecyclerView that
        // adapter changes will not resize it.
        viewersRecycler.setLayoutManager(new LinearLayoutManager(DramedexM2MPresenterActivity.this, LinearLayoutManager.HORIZONTAL, false));
        viewersRecycler.setHasFixedSize(true);
        viewersRecycler.setAdapter(viewersAdapter);

        // The profile image load is wrapped so that any exception from the loader or preferences
        // leaves the placeholder and does not abort onCreate.
        presenterName.setText(App.getLiveSession().getUserName());
        try {
            RequestCreator imageRequest = App.getImageLoader().load(UserPrefs.getInstance(this).getProfileImage());
            imageRequest.error(R.drawable.ic_avatar);
            imageRequest.placeholder(R.drawable.ic_avatar);
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.into(authorPic, null);
        } catch (Exception ex) {

        }

        // PresenterViews looks up its views with findViewById, so it must be created after
        // setContentView; its click listeners read roomKey and socketClient only when tapped.
        views = new PresenterViews(this);
        views.sendButton.setTypeface(App.getFonts().getPoppins());
        views.statusText.setTypeface(App.getFonts().getPoppins());
        views.commentInput.setTypeface(App.getFonts().getPoppins());
        views.onlineTitleText.setTypeface(App.getFonts().getPoppins());
        views.cameraToggle.setTypeface(App.getFonts().getPoppins());
        views.soundToggle.setTypeface(App.getFonts().getPoppins());
        // A non-empty bottom message hides the bottom controls and shows the text; the controls
        // come back when onIceStatusChanged clears the message.
        views.setBottomMessage(AppUtils.getStringSafe(R.string.pleaseWait));

        // The room name doubles as the key sent with like, comment and stop actions and as the
        // source of the share link.
        roomKey = roomName;
        AnimationUtils.loadAnimation(DramedexM2MPresenterActivity.this, R.anim.slid_out_down);
        AnimationUtils.loadAnimation(DramedexM2MPresenterActivity.this, R.anim.slid_up_dialog);

        // Replaces the userID extra read above, so signaling calls use the logged-in user's id
        // from preferences.
        userId = UserPrefs.getInstance(this).getUserId();

        views.heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is raised before sending, so the request carries the running total as
                // a string: the first tap sends "1", the third "3".
                likeCount = likeCount + 1;
                sendAction(BroadcastActionRequest.ActionType.LIKE);

            }
        });
        //Comment view
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the gate first means taps during the pending request do nothing. An
                // empty field reopens it at once; whitespace-only text passes this check and is
                // trimmed later in sendAction.
                if (commentAllowed == true) {

                    commentAllowed = false;

                    if (!views.commentInput.getText().toString().equalsIgnoreCase("")) {
                        commentText = views.commentInput.getText().toString();
                        sendAction(BroadcastActionRequest.ActionType.COMMENTS);

                    } else {
                        AppUtils.showToastRes(R.string.str_toast_enter_mess);
                        commentAllowed = true;
                    }

                }
            }
        });
        // A fresh ClientConfig and socket client with this activity as listener; once the socket
        // connects, the flow continues in onCommunicationChanged.
        this.connection = new ClientConfig();
        this.connection.initialize();
        this.socketClient = new DramedexM2MClient(this.connection, "wss://live.example:3000/one2many", this);
        this.socketClient.connectWebSocket();


        //Stop Broadcasting button

        views.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A viewer leaves at once and clears the shared live-session state; admins and
                // guests are asked to confirm first.
                if (castRole == Role.viewer)
                {
                    leaveRoomAndFinish(DramedexM2MPresenterActivity.this);
                    App.getLiveSession().setLive("no");
                    App.getLiveSession().setBroadcastId(null);
                    App.getLiveSession().setAdminCastType(null);
                }
                else
                {
                    AlertDialog.Builder builder=new AlertDialog.Builder(DramedexM2MPresenterActivity.this);
                    builder.setMessage(AppUtils.getStringSafe(R.string.str_end_broadcast));
                    builder.setPositiveButton(AppUtils.getStringSafe(R.string.str_logout_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int action) {
                            // Static layout on the home screen, hidden only if that screen has
                            // created it.
                            RelativeLayout resumeLayout = HomeActivity.resumeLayout;
                            if(resumeLayout != null) {
                                resumeLayout.setVisibility(View.GONE);
                            }
                            // The admin only sends STOP here; leaving the room and finishing
                            // happen in the request's onSuccess through stopBroadcast. A guest
                            // leaves directly.
                            if(castRole == Role.admin) {
                                sendAction(BroadcastActionRequest.ActionType.STOP);
                            }
                            else {
                                leaveRoomAndFinish(DramedexM2MPresenterActivity.this);
                            }
                        }
                    });

                    // The negative button does nothing beyond the dialog dismissing itself.
                    builder.setNegativeButton(R.string.str_logout_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int action) {

                        }
                    });

                    builder.show();
                }
            }
        });

        KeyboardHelper helper = KeyboardHelper.create(this);

        // While the keyboard is open, the five side controls are hidden to make room for typing
        // and are shown again when it closes.
        helper.attachTo(views.bottomLayout, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardOpened(Rect visibleBounds, Rect originalBounds) {

                views.shareIcon.setVisibility(View.GONE);
                views.guestIcon.setVisibility(View.GONE);
                views.infoIcon.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.soundToggle.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardClosed(Rect originalBounds) {
                views.shareIcon.setVisibility(View.VISIBLE);
                views.guestIcon.setVisibility(View.VISIBLE);
                views.infoIcon.setVisibility(View.VISIBLE);
                views.cameraToggle.setVisibility(View.VISIBLE);
                views.soundToggle.setVisibility(View.VISIBLE);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Peers and renderers are released before the socket is closed, and the socket is
        // disconnected only if it is still connected.
        this.closeAllSessions();
        if (this.socketClient != null) {
            if (this.socketClient.isConnected())
                this.socketClient.disconnectWebSocket();
        }
    }

    public final void closeAllSessions()
    {
        // Each session is closed in its own try, so a failure in one is printed and the loop still
        // closes the rest; entries stay in the map.
        for (Map.Entry<String, VideoSeatSession> pair : this.sessions.entrySet()) {
            try {
                VideoSeatSession currentSession = pair.getValue();
                currentSession.closePeer();
                currentSession.releaseRenderer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the stop button, so it gets the same leave, or confirm-then-stop,
        // behaviour.
        views.stopButton.callOnClick();
    }




    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Runs after the server accepts STOP: toast, leave the room, finish, then mark the user as not
     * live and clear the broadcast id and cast type.
     */
    public void stopBroadcast() {
        AppUtils.showToastRes(R.string.str_toast_stop_broadcast);
        if (socketClient != null) {
            socketClient.leaveRoom(roomName);
        }
        finish();
        App.getLiveSession().setLive("no");
        App.getLiveSession().setBroadcastId(null);
        App.getLiveSession().setAdminCastType(null);
    }

    /**
     * Fades a view from fully opaque to transparent over animDuration milliseconds; fill-after is
     * not set, and the chat timer removes the view itself.
     */
    public final void fadeOut(View view) {
        final float STARTING_ALPHA = 1.0f;
        final float FADE_OUT_ALPHA = 0.0f;
        AlphaAnimation alphaAnim = new AlphaAnimation(STARTING_ALPHA,
                FADE_OUT_ALPHA);
        alphaAnim.setDuration(animDuration);
        view.startAnimation(alphaAnim);
    }


    /**
     * A single request type carries all three actions: the comment is trimmed and Java-escaped
     * (onChatMessage unescapes it), and likeCount is sent as a decimal string. One callback then
     * branches on the action's value.
     */
    public void sendAction(final BroadcastActionRequest.ActionType actionType) {
        BroadcastActionRequest request = new BroadcastActionRequest(actionType, roomKey, StringEscapeUtils.escapeJava(commentText.trim()), String.valueOf(likeCount));

        request.execute(new Callback() {
            @Override
            public void onSuccess(final String response) {
                // A like only shows a confirmation toast; nothing is drawn locally until a like
                // message comes back through onLikeMessage.
                if (actionType.value == BroadcastActionRequest.ActionType.LIKE.value) {
                    AppUtils.showToastRes(R.string.str_toast_like_message);
                } else if (actionType.value == BroadcastActionRequest.ActionType.COMMENTS.value) {
                    // commentText is cleared before sendComment, which builds the outgoing message
                    // from the input field, not from this field.
                    commentText = "";
                    sendComment(response);

                } else if (actionType.value == BroadcastActionRequest.ActionType.STOP.value) {
                    // Flags the home screen to refresh before this screen stops and finishes.
                    HomeActivity.pendingFragmentRefresh = true;
                    stopBroadcast();
                }

            }

            @Override
            public void onError(Exception exception) {
                // A failed comment reopens the gate so the user can retry, and a failed STOP keeps
                // the screen open with an error toast; a failed like is silent.
                if (actionType.value == BroadcastActionRequest.ActionType.COMMENTS.value) {
                    commentAllowed = true;
                } else if (actionType.value == BroadcastActionRequest.ActionType.STOP.value) {
                    AppUtils.showToastRes(R.string.connection_error);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }
        });
    }

    /**
     * Request code 100 is what onActivityResult checks to recognise the share chooser's result.
     */
    public final void shareLink(String txtLink) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, txtLink);

        startActivityForResult(Intent.createChooser(shareIntent, "Share link!"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // True only for a share result that arrives while a share is still marked in progress.
        shareResultPending = shareInProgress && requestCode == 100;

        // A cancelled chooser resets all three share flags and also re-arms firstNetworkEvent.
        if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            shareInProgress = false;
            firstNetworkEvent = true;
            shareResultPending = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Registering Network manager
        if (this.networkReceiver != null) {
            // The monitor is registered through its own context for connectivity-change
            // broadcasts, paired with the unregister in onStop.
            IntentFilter networkStateFilter = new IntentFilter();
            networkStateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.networkReceiver.context.registerReceiver(this.networkReceiver, networkStateFilter);
        }

        if(this.audioManager != null) {
            this.audioManager.register();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen finishes it, unless the stop comes from this screen's share chooser.
        // Trace: tapping share sets shareInProgress, the chooser covers the screen, and onStop
        // runs with shareResultPending still false, so the flags are reset and the activity
        // survives; pressing Home with no share in progress finishes it.
        if(!shareInProgress || shareResultPending) {
            finish();
        }
        else {
            shareInProgress = false;
            firstNetworkEvent = true;
            shareResultPending = false;
        }



        // Unregisters the same two receivers registered in onStart.
        if (this.networkReceiver != null) {
            this.networkReceiver.context.unregisterReceiver(this.networkReceiver);
        }

        if (this.audioManager != null) {
            this.audioManager.unregister();
        }
    }

    /**
     * Only a log string is built; the peer connection error itself is not acted on here.
     */
    @Override
    public void onPeerConnectionError(String streamId) {
        String logMessage = "onPeerConnectionError: " + streamId;
    }

    @Override
    public void onSessionInfo(final String sessionId) {
        String logMessage = "onSessionIdReceived :" + sessionId;
        // The server has given this client a session id for its own stream. The setup is posted to
        // the main thread because it adds render views to layouts.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoSeatSession currentSession = sessions.get(sessionId);
                DramedexPeer peer = null;
                if(currentSession != null) {
                    peer = currentSession.peer;
                }
                // The id is stored both on the client and as activeStreamId, so later offers for
                // it become createRoom and getCurrentPeer can find it.
                socketClient.sessionId = sessionId;
                activeStreamId = sessionId;


                // A new local session is built only when none with a peer exists; a repeated id
                // reuses the stored peer and just restarts it below.
                if(peer == null)
                {
                    currentSession = new VideoSeatSession(sessionId, userId, userName, castRole, true, true);
                    org.webrtc.EglBase.Context baseContext = currentSession.eglBase.getEglBaseContext();
                    // Resolution depends on role: admin captures 960x720 into the full-screen
                    // admin frame, and any other role 360x240 into a 100x130 dp tile with 2 dp
                    // margins.
                    int reqWidth = castRole == Role.admin ? 960 : 360;
                    int reqHeight = castRole == Role.admin ? 720 : 240;
                    if(castRole == Role.admin) {
                        views.adminLayout.removeAllViews();
                        views.adminLayout.addView(currentSession.createRenderView(DramedexM2MPresenterActivity.this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                    else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(100), AppUtils.dpToPx(130));
                        params.setMargins(AppUtils.dpToPx(2),AppUtils.dpToPx(2),AppUtils.dpToPx(2),AppUtils.dpToPx(2));
                        views.guestsLayout.addView(currentSession.inflateView(DramedexM2MPresenterActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                socketClient.leaveRoomAsGuest(roomName, sessionId);
                            }
                        },selfRef),params);
                    }
                    // The renderer is reinitialised after its view is attached and before the peer
                    // that draws into it is created.
                    currentSession.reinitRenderer();
                    PeerConfig.MediaMode mediaMode = PeerConfig.MediaMode.NATIVE;
                    PeerConfig.AudioCodec audioCodec = PeerConfig.AudioCodec.OPUS;
                    PeerConfig.VideoCodec videoCodec = PeerConfig.VideoCodec.H264;
                    PeerConfig.VideoParams videoParams = new PeerConfig.VideoParams(reqWidth, reqHeight, ImageFormat.NV21, 30.0d);
                    PeerConfig.CameraFacing cameraFacing = frontCamera ? PeerConfig.CameraFacing.FRONT : PeerConfig.CameraFacing.BACK;
                    PeerConfig config = new PeerConfig(mediaMode, audioCodec, 0, videoCodec, 0, videoParams, cameraFacing);
                    DramedexPeer rtcPeer = new DramedexPeer(config, DramedexM2MPresenterActivity.this, currentSession.renderer, baseContext, DramedexM2MPresenterActivity.this);
                    // The preview is mirrored only for the front camera; the camera toggle flips
                    // this along with frontCamera.
                    currentSession.renderer.setMirror(frontCamera);
                    currentSession.peer = rtcPeer;
                    // The session enters the map only once its peer exists, so lookups by stream
                    // id find complete sessions.
                    sessions.put(sessionId, currentSession);
                }
                // initConnection with true for the own stream; the resulting offer reaches
                // onLocalSdpOfferGenerated, which sends createRoom because the id equals
                // activeStreamId.
                currentSession.peer.start();
                currentSession.peer.initConnection(sessionId, true);
            }
        });

    }

    @Override
    public void onNetworkChanged(boolean isMobileData, NetworkMonitor.NetworkType connectionType, NetworkInfo info) {
        // Selects a quality preset by the network type's ordinal: 2 is high, 3 low and 4 medium;
        // every other ordinal, including 5 and 6, applies the default.
        switch (connectionType.ordinal()) {
            case 2: {
                App.applyHighQuality();
                break;
            }
            case 3: {
                App.applyLowQuality();
                break;
            }
            case 4:
                App.applyMediumQuality();
                break;
            case 5:
                App.applyDefaultQuality();
                break;
            case 6: {
                App.applyDefaultQuality();
                break;
            }
            default:App.applyDefaultQuality();break;
        }

        // Reconnects only on mobile data while the preferences say the user is live, and not on
        // the first event after registration. All peers are closed, the socket is dropped, the
        // comment gate and joinPending are reset, and a fresh client starts the connect flow
        // again.
        if (isMobileData && UserPrefs.getInstance(this).getLive().equalsIgnoreCase("yes") && !firstNetworkEvent) {
            this.closeAllSessions();
            if (this.socketClient != null) {
                if (this.socketClient.isConnected())
                    this.socketClient.disconnectWebSocket();
            }
            this.commentAllowed = true;
            this.joinPending = false;
            this.connection = new ClientConfig();
            this.connection.initialize();
            this.socketClient = new DramedexM2MClient(this.connection, "wss://live.example:3000/one2many", this);
            this.socketClient.connectWebSocket();

        } else {
            // Any later event that skips the reconnect, such as a change to a non-mobile network,
            // shows "Connection Error" over the controls and closes every session without
            // reconnecting.
            if (!firstNetworkEvent) {
                views.setBottomMessage("Connection Error");
                this.closeAllSessions();
            }
        }
        // Cleared after every call, so only the first event after registering, or after a share
        // reset, is treated as initial.
        firstNetworkEvent = false;


    }

    @Override
    public void onCommunicationChanged(boolean isConnected) {
        String logMessage = "onSocket isConnected: " + isConnected;
        // Once connected, a viewer joins as audience, while an admin or guest asks for a session,
        // which comes back through onSessionInfo.
        if (isConnected) {
            if (castRole == Role.viewer) {
                this.socketClient.joinRoom(this.roomName, userId, userName);
            } else {
                this.socketClient.getSession();
            }
        } else {
            // A lost connection closes every peer and renderer; the map and the layouts are left
            // as they are.
            closeAllSessions();
        }
    }

    @Override
    public void onCommunicationStopped(final boolean isActive, final String streamId, final Role role) {

        // Posted to the main thread because it removes tiles from the guest layout.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Only non-admin streams are torn down here: their peer closed, renderer released,
                // tile removed and map entry dropped. A stop for an admin stream is ignored, and
                // an active notice asks for a new session.
                if (!isActive) {
                    if (role != Role.admin) {
                        VideoSeatSession currentSession = sessions.get(streamId);

                        if (currentSession != null) {
                            currentSession.closePeer();
                            currentSession.releaseRenderer();
                            views.guestsLayout.removeView(currentSession.rootView);
                            sessions.remove(streamId);
                            try {
                                // If the stopped stream was this user's own guest stream, the user
                                // falls back to viewer; the catch covers a null streamId.
                                if (streamId.equalsIgnoreCase(activeStreamId)) {
                                    castRole = Role.viewer;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    socketClient.getSession();
                }
            }
        });

    }

    @Override
    public void onDisconnected(final String error) {
        // Treated as the broadcast being denied: the denial flag is set and the denial text shown,
        // every session's media and tile is released, the own session again, both layouts are
        // cleared, the info and bottom bars are hidden, the live state is cleared, and the room is
        // left.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastDenied = true;
                String logMessage = "onBroadcastDenied: " + error;
                views.setBottomMessage(AppUtils.getStringSafe(R.string.broadcastDeny));
                try {
                    for (HashMap.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
                        try {
                            entry.getValue().closePeer();
                            entry.getValue().releaseRenderer();
                            views.guestsLayout.removeView(entry.getValue().rootView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The own session is also an entry in the map, so it is released here a second
                    // time; the outer try keeps a failure in either pass from skipping the
                    // live-state reset below.
                    if (getCurrentSession() != null) {
                        getCurrentSession().closePeer();
                        getCurrentSession().releaseRenderer();
                    }
                    views.adminLayout.removeAllViews();
                    views.guestsLayout.removeAllViews();
                    infoLayout.setVisibility(View.GONE);
                    views.bottomLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                App.getLiveSession().setLive("no");
                App.getLiveSession().setBroadcastId(null);
                App.getLiveSession().setAdminCastType(null);
                // Leave and disconnect are sent only over a socket that is still connected.
                if (socketClient != null && socketClient.isConnected()) {
                    socketClient.leaveRoom(roomName);
                    socketClient.disconnectWebSocket();
                }
            }
        });
    }

    @Override
    public void onError(final Exception error) {
        String logMessage = "onRoomError: " + error.getMessage();
        // Errors are shown on the main thread, with the action chosen by exception type; types not
        // matched below are not shown.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Server messages mentioning presenter or viewer replace the bottom controls with
                // the text; other server messages only toast.
                if (error instanceof  ToastableException) {
                    if (error.getMessage().contains("presenter") || error.getMessage().contains("viewer")) {
                        views.setBottomMessage(error.getMessage());
                    } else {
                        AppUtils.showToast(error.getMessage());
                    }
                } else if (error instanceof SocketTimeoutException) {
                    views.setBottomMessage(AppUtils.getStringSafe(R.string.noSocketServer));
                } else if (error instanceof SocketException) {
                    views.setBottomMessage(AppUtils.getStringSafe(R.string.noSocketServer));
                }
            }
        });

    }

    @Override
    public void onUnknownMessage(String message) {
    }

    @Override
    public void onViewerResponse(AnswerResponse result, String sessionId) {
        String logMessage = "onViewerResponse: " + result.toString();
        // Answer to a connectRoom offer for a remote stream; unknown stream ids, or sessions
        // without a peer, are ignored.
        VideoSeatSession currentSession = this.sessions.get(sessionId);
        if (currentSession == null) {
            return;
        }
        DramedexPeer rtcPeer = currentSession.peer;
        if (rtcPeer == null) {
            return;
        }

        // On an error, the peer is stopped only if it was started, then reset, and the answer is
        // not applied.
        if (result.error != null) {
            if (rtcPeer.started) {
                rtcPeer.stopPeer();
            }
            rtcPeer.reset();
            return;
        }

        // A successful answer completes this stream's negotiation on its own peer.
        rtcPeer.processAnswer(result.answer, sessionId);
    }


    @Override
    public void onParticipantChanged(final boolean isJoined, final Viewer viewer, final int totalViewers) {
        String logMessage = "onViewersAction" + " isJoined:" + isJoined + " viewer: " + viewer.toString() + " totalViewers:" + viewerCount;
        // The static count is updated on the calling thread; the views are updated in the posted
        // task.
        viewerCount = totalViewers;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                views.sendButton.setEnabled(true);
                views.userCountText.setText("" + totalViewers);
                String onlineTitle = "" + viewerCount;
                views.onlineTitleText.setText(onlineTitle);
                views.onlineTitleText.setText(onlineTitle);

                // A join appends a holder with text set to the viewer id, subtitle to the picture
                // URL and hint to the name. Joins are not de-duplicated, so the same id joining
                // twice appears twice.
                if (isJoined) {
                    TextHolder holder = new TextHolder();

                    holder.text = viewer.id;
                    holder.subtitle = viewer.getProfilePicUrl();
                    holder.hint = viewer.name;
                    viewers.add(holder);
                    viewersAdapter.notifyDataSetChanged();
                } else {
                    // For a leave, only the id matters: removeViewer drops every entry whose text
                    // matches it.
                    TextHolder holder = new TextHolder();

                    holder.text = viewer.id;
                    holder.subtitle = viewer.getProfilePicUrl();
                    holder.hint = viewer.name;
                    removeViewer(holder);
                    viewersAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public synchronized void removeViewer(TextHolder holder) {

        try
        {
            // Walking backwards keeps indices valid while removing. Example: [A, B, A] minus A
            // removes index 2, keeps B at 1, then removes index 0, leaving [B]. Matching ignores
            // case, and any exception is swallowed.
            for (int i = viewers.size() - 1; i >= 0; i--) {
                TextHolder viewer = viewers.get(i);
                if (viewer.getNonNullText().equalsIgnoreCase(holder.getNonNullText())) {
                    viewers.remove(i);
                }
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onPresenterResponse(AnswerResponse message, String connectionId) {
        // Answer to this user's createRoom offer. An error stops the own peer if it was started
        // and resets it; success applies the answer.
        if (message.error != null) {
            String logMessage = "onPresenterResponse: error:" + message.error;
            if (getCurrentPeer() != null) {
                if (getCurrentPeer().started) {
                    getCurrentPeer().stopPeer();
                }
                getCurrentPeer().reset();
            }
            return;
        }

        // getCurrentPeer is called again here; it is looked up by activeStreamId, not by
        // connectionId.
        getCurrentPeer().processAnswer(message.answer, connectionId);

        // Admin trace: session, offer, createRoom, this answer, then joinRoom. A promoted guest
        // joined earlier as a viewer, so joinPending skips joinRoom once and is cleared.
        if (!this.joinPending) {
            this.socketClient.joinRoom(this.roomName, userId, userName);
        } else {
            this.joinPending = false;
        }

    }

    @Override
    public void onConnectionError(final String streamId, final Role role) {
        // Acts only when the stream id maps to a known session; otherwise the error is only
        // logged.
        final VideoSeatSession session = sessions.get(streamId);
        String logMessage = "onConnectionError streamId: " + streamId + " role: " + role.name() + "  session: " + session;
        if (session != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For an admin-role error, the own session (not the looked-up one) is
                    // released, the admin frame cleared and the error shown. Other roles release
                    // the looked-up session and drop its tile, keeping its map entry.
                    if (role == Role.admin) {
                        try {
                            getCurrentSession().closePeer();
                            getCurrentSession().releaseRenderer();
                            views.adminLayout.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        views.setBottomMessage(AppUtils.getStringSafe(R.string.connection_error));
                    } else {
                        session.closePeer();
                        session.releaseRenderer();
                        try {
                            views.guestsLayout.removeView(session.rootView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onNoPresenter() {
    }

    @Override
    public void onInviteToJoin() {
    }

    @Override
    public void onIceCandidate(RoomCandidate candidate, String callbackId) {
        // Remote candidates are routed by their stream id to that session's peer; candidates for
        // unknown streams are dropped.
        if (candidate != null) {
            VideoSeatSession currentSession = this.sessions.get(candidate.getStreamId());
            if (currentSession == null) {
                String logMessage = "onRemoteIceCandidate: peer not found for streamID: " + candidate.getStreamId();
                return;
            }
            currentSession.peer.addIceCandidate(candidate, callbackId);
        }
    }


    @Override
    public void onPresenterIceCandidate(IceCandidate candidate, String streamId) {
        // Presenter candidates always go to the own peer under activeStreamId; the streamId
        // argument is not used.
        if (candidate != null)
            this.getCurrentPeer().addIceCandidate(candidate, activeStreamId);
    }

    @Override
    public void onChatMessage(final Comment message) {

        String logMessage = "onCommentMessage  " + message;
        // Each comment is shown on the main thread as a row in the comment column, and any
        // incoming message reopens the local comment gate.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final View commentView = inflateCommentView(message.getDisplayName(), StringEscapeUtils.unescapeJava(message.getText()), message.getAuthorPic());
                views.commentLine.addView(commentView);
                commentAllowed = true;
                CountDownTimer countDownTimer;
                // A 10-second timer with 1-second ticks. Integer division makes the fade start on
                // the tick that lands between 5999 and 5000 ms left (for example 5400 / 1000 = 5),
                // and onFinish removes the row.
                countDownTimer = new CountDownTimer(10 * 1000, 1000) {

                    @Override
                    public void onTick(long millisecondsUntilDone) {
                        // start fading out when five seconds are left
                        if (millisecondsUntilDone / 1000 == 5) {
                            animateOutView(DramedexM2MPresenterActivity.this, commentView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        views.commentLine.removeView(commentView);
                    }

                }.start();
            }
        });
    }

    @Override
    public void onLikeMessage(String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each channel is drawn from 0 to 254, since nextInt's bound is exclusive, giving
                // each heart a random colour.
                int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                views.heartLayout.addHeart(color);
            }
        });

    }

    @Override
    public void onJoinRequest(String userid, String username, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A localized prefix plus a space, followed by the server's message, shown as a
                // toast.
                StringBuilder builder = new StringBuilder();
                builder.append(AppUtils.getStringSafe(R.string.str_toast_received_join_req)).append(" ");
                AppUtils.showToast(builder.append(message).toString());
            }
        });

    }

    @Override
    public void onRequestResult(boolean isAccepted) {
        String logMessage = "adminActionOnJoinRequest  accepted: " + isAccepted;
        // Only acceptance acts: the user becomes a guest, joinPending is set, and a new session is
        // requested so that onSessionInfo builds the own guest tile and peer. A refusal changes
        // nothing.
        if (isAccepted) {
            this.castRole = Role.guest;
            this.joinPending = true;
            this.socketClient.getSession();
        }
    }

    @Override
    public void onWaitingList(final ArrayList<? extends Viewer> requests) {

        String logMessage = "onWaitingListReceived map: " + this.sessions.toString();

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the admin sees the dialog; for other roles the list is ignored.
                if (castRole == Role.admin) {
                    // Current guests are built from sessions flagged as guests, each tagged with
                    // its map key as streamId so that actions can address it.
                    ArrayList<Viewer> guests = new ArrayList<>();
                    for (Map.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
                        String key = entry.getKey();
                        VideoSeatSession value = entry.getValue();
                        if (value.isGuest()) {
                            Viewer infoGuest = value.toSessionInfo();
                            infoGuest.streamId = key;
                            guests.add(infoGuest);
                        }

                    }
                    // Both actions send a decision for the sender's stream, then remove the row
                    // from requests. The dialog holds the same list object, so the row removal
                    // through the adapter passed as extra[0] keeps list and adapter in step.
                    GuestRequestAdapter.GuestActionListener actionListener = new GuestRequestAdapter.GuestActionListener() {
                        @Override
                        public void onDelete(Viewer sender, int position, Object... extra) {
                            if (socketClient != null) {
                                socketClient.sendWaitingListAction(roomName, sender.streamId, InviteDecision.declined);
                            }
                            try {
                                // extra[0] is expected to be the dialog's GuestRequestAdapter; a
                                // missing or wrong extra is caught after the decline has already
                                // been sent.
                                RecyclerView.Adapter holder = (GuestRequestAdapter) extra[0];
                                requests.remove(position);
                                holder.notifyItemRangeRemoved(position, 1);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAccept(Viewer sender, int position, Object... extra) {
                            // The map size counts the admin's own session as well. With a seat
                            // count of 3, four sessions (admin plus three guests) refuse the
                            // accept, while three sessions let it through.
                            if (sessions.size() > castType.getSeatCount()) {
                                AppUtils.showToastRes(R.string.str_toast_guest_lim_reached);
                            }
                            else {
                                if (socketClient != null) {
                                    socketClient.sendWaitingListAction(roomName, sender.streamId, InviteDecision.accepted);
                                }

                                try {
                                    RecyclerView.Adapter holder = (GuestRequestAdapter) extra[0];
                                    requests.remove(position);
                                    holder.notifyItemRangeRemoved(position, 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    // waitingList is the incoming list cast to ArrayList<Viewer>, so the dialog
                    // and the listeners above share one list.
                    GuestRequesterDialog dialog = new GuestRequesterDialog();
                    dialog.guests = guests;
                    dialog.waitingList = (ArrayList<Viewer>) requests;
                    dialog.guestActionHandler = actionListener;
                    dialog.participantListener = viewerClickListener;
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            }
        });
    }

    @Override
    public void onStreamReceived(final String streamId, final Role role, final String userId, final String userName, boolean sdpRequest) {
        String logMessage = "onStreamIdReturned SessionId:" + streamId + " castRole: " + role.name() + " userId:" + userId + " userName:" + userName;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An admin or guest without its own peer yet asks for a session and drops this
                // announcement, so publishing is set up before any remote stream is received.
                if (castRole == Role.admin || castRole == Role.guest) {
                    if (getCurrentPeer() == null) {
                        socketClient.getSession();
                        return;
                    }

                }
                // A new receive session is made per unseen stream id. An admin stream fills the
                // admin frame; any other stream gets a 100x130 dp tile whose click asks the server
                // to remove that guest.
                VideoSeatSession currentSession = sessions.get(streamId);
                if (currentSession == null) {
                    currentSession = new VideoSeatSession(streamId, userId, userName, role, false, true);
                    if(role == Role.admin) {
                        views.adminLayout.removeAllViews();
                        views.adminLayout.addView(currentSession.createRenderView(DramedexM2MPresenterActivity.this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                    else {
                        int width = AppUtils.dpToPx(100);
                        int height = AppUtils.dpToPx(130);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        params.setMargins(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2));
                        views.guestsLayout.addView(currentSession.inflateView(DramedexM2MPresenterActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                socketClient.leaveRoomAsGuest(roomName, streamId);
                            }
                        }, selfRef), params);
                    }
                    // If the newly created session has no renderer after its view is built, no
                    // peer is made for it and it is not stored.
                    if(currentSession.renderer == null) {
                        return;
                    }
                }
                org.webrtc.EglBase.Context baseContext = currentSession.eglBase.getEglBaseContext();

                DramedexPeer rtcPeer = currentSession.peer;
                // Receive peers use 640x480 at 30 fps; an existing peer for the stream is reused
                // without rebuilding.
                if (rtcPeer == null) {

                    PeerConfig.MediaMode mediaMode = PeerConfig.MediaMode.NATIVE;
                    PeerConfig.AudioCodec audioCodec = PeerConfig.AudioCodec.OPUS;
                    PeerConfig.VideoCodec videoCodec = PeerConfig.VideoCodec.H264;
                    PeerConfig.VideoParams videoParams = new PeerConfig.VideoParams(640, 480, ImageFormat.NV21, 30.0d);
                    PeerConfig.CameraFacing cameraFacing = frontCamera ? PeerConfig.CameraFacing.FRONT : PeerConfig.CameraFacing.BACK;
                    PeerConfig config = new PeerConfig(mediaMode, audioCodec, 0, videoCodec, 0, videoParams, cameraFacing);
                    rtcPeer = new DramedexPeer(config, DramedexM2MPresenterActivity.this, currentSession.renderer, baseContext, DramedexM2MPresenterActivity.this);
                    currentSession.peer = rtcPeer;
                    sessions.put(streamId, currentSession);
                }
                // initConnection with false; the offer goes through connectRoom, because the id
                // differs from activeStreamId, and its answer returns in onViewerResponse.
                rtcPeer.start();
                rtcPeer.initConnection(streamId, false);
            }
        });

    }

    @Override
    public void onVideoStatusChanged(final String streamId, final boolean isOn) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Switches the tile between avatar and video; a stream id with no session
                    // throws inside the try and is printed.
                    sessions.get(streamId).showAvatarOrVideo(isOn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRemoteStreamAdded(final MediaStream stream, ConnectionInfo connection) {
        String logMessage = "onRemoteStreamAdded connectionID:" + connection.connectionId + " localConnectionId:" + this.activeStreamId;
        // The own connection's stream is skipped, so only remote streams are attached.
        if (this.activeStreamId != null && this.activeStreamId.equalsIgnoreCase(connection.connectionId)) {
            return;
        }

        final MediaStream remoteStream = stream;

        // Looked up on the calling thread; the renderer work below is posted to the main thread.
        final VideoSeatSession session = sessions.get(connection.connectionId);
        String sessionMessage = "onRemoteStreamAdded session: " + session.toString();
        if (session.peer != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String logMessage = "onRemoteStreamAdded stop local media & attach remote renderer " + session.toString();
                    try {
                        // release followed by init resets the renderer on the session's EGL
                        // context before the remote stream is bound to it.
                        if(session.renderer != null) {
                            session.renderer.release();
                            session.renderer.init(session.eglBase.getEglBaseContext(), null);

                            // The session's local media is stopped before the remote stream is
                            // attached to the same renderer.
                            session.peer.stopPeer();

                            // The headset receiver is unregistered while the remote stream is
                            // attached and registered again right after.
                            if(audioManager != null)
                            {
                                audioManager.unregister();
                            }

                            session.peer.renderBinder.attachRemoteStream(session.renderer, remoteStream);

                            if(audioManager != null)
                            {
                                audioManager.register();
                            }

                        }
                    } catch (Exception e) {
                        String errorMessage = "onRemoteStreamAdded: " + e.getMessage();
                    }

                }
            });
        }
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, ConnectionInfo connection) {

    }

    @Override
    public void onLocalIceCandidate(IceCandidate iceCandidate, ConnectionInfo connection) {
        // Each local candidate is tagged with its connection id and room name, so the server can
        // route it to the matching stream.
        RoomCandidate roomCandidate = new RoomCandidate(connection.connectionId, this.roomName, iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex);
        this.socketClient.sendIceCandidate(roomCandidate);
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer, ConnectionInfo connection, DataChannel channel) {
    }

    @Override
    public void onLocalSdpOfferGenerated(SessionDescription localSdpOffer, ConnectionInfo connection) {
        String logMessage = "onLocalSdpOfferGenerated ConnectionId:" + connection.connectionId;
        if (this.socketClient != null) {
            // The own stream's offer creates or publishes to the room with the current role; an
            // offer for any other stream connects to that stream by its connection id.
            if (connection.connectionId.equalsIgnoreCase(this.activeStreamId))
                this.socketClient.createRoom(this.roomName, localSdpOffer.description, this.userId, this.userName, this.castRole);
            else
                this.socketClient.connectRoom(this.roomName, this.userId, this.userName, connection.connectionId, localSdpOffer.description);
        }

    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription localSdpAnswer, ConnectionInfo connection) {

    }

    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState newState, ConnectionInfo connection) {
        String logMessage = "onIceStatusChanged :" + newState.name();
        // The bottom controls come back and the status line is cleared only on CONNECTED or
        // COMPLETED, and only if the broadcast was not denied.
        if (!broadcastDenied && (newState == PeerConnection.IceConnectionState.COMPLETED || newState == PeerConnection.IceConnectionState.CONNECTED)) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  views.setBottomMessage(null);
                }
            });
        }

    }

    @Override
    public void onBufferedAmountChange(long previousAmount, ConnectionInfo connection, DataChannel channel) {

    }

    @Override
    public void onStateChanged(ConnectionInfo connection, DataChannel channel) {
        String logMessage = "onStateChanged :" + channel.state().name();

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onDataChannel(DataChannel channel, ConnectionInfo connection) {
    }

    /**
     * Inner, non-static class, so its listeners read the activity's fields (socketClient, roomKey,
     * frontCamera) at click time; all lookups assume setContentView has already run.
     */
    public class PresenterViews {
        public LinearLayout commentLine;
        public HeartLayout heartLayout;
        public TextView sendButton;
        public CompatEditText commentInput;
        public final RelativeLayout bottomControlsLayout;
        public final TextView userCountText;
        public final CompatImageView heartIcon;
        public final TextView statusText;
        public final TextView stopButton;
        public final TextView onlineTitleText;
        public final LinearLayout guestsLayout;
        public final FrameLayout adminLayout;

        public final TextView shareIcon;
        public final TextView guestIcon;
        public final TextView infoIcon;
        public final ToggleButton cameraToggle;
        public final ToggleButton soundToggle;
        public final GiftAnimLayout giftAnimLayout;

        public final View bottomLayout;

        /**
         * Each findViewById result is cast to the type expected in the activity layout; a missing
         * id leaves a null field.
         */
        public PresenterViews(DramedexM2MPresenterActivity activity) {
            this.giftAnimLayout=(GiftAnimLayout) activity.findViewById(R.id.giftAnimLayout);
            this.guestsLayout=(LinearLayout) activity.findViewById(R.id.layoutSingleVideoGuests);
            this.adminLayout=(FrameLayout) activity.findViewById(R.id.layoutAdmin);;

            this.shareIcon=(TextView) activity.findViewById(R.id.shareIcon);
            this.guestIcon=(TextView)activity.findViewById(R.id.guestIcon);
            this.infoIcon=(TextView)activity.findViewById(R.id.infoIcon);

            this.heartLayout=(HeartLayout)activity.findViewById(R.id.heart_layout);
            this.sendButton = (TextView) activity.findViewById(R.id.sendBtn);
            this.commentInput = (CompatEditText) activity.findViewById(R.id.edt_comment);
            final RelativeLayout renderViewLayout = (RelativeLayout) activity.findViewById(R.id.renderViewLay);

            this.heartIcon = (CompatImageView) activity.findViewById(R.id.heart_icon);
            this.stopButton = (TextView) activity.findViewById(R.id.btnStop);
            this.statusText = (TextView) activity.findViewById(R.id.txtStatus);
            this.cameraToggle = (ToggleButton) activity.findViewById(R.id.tglCamera);
            this.soundToggle = (ToggleButton) activity.findViewById(R.id.tglSound);
            this.bottomLayout=activity.findViewById(R.id.bottomLay);
            this.userCountText = (TextView) activity.findViewById(R.id.txtUserCount);
            this.onlineTitleText=(TextView) activity.findViewById(R.id.txtTitleUserOnline);
            this.bottomControlsLayout=(RelativeLayout) activity.findViewById(R.id.layoutBottomControls);
            this.commentLine=(LinearLayout)activity.findViewById(R.id.myLine);
            // Asks the server for the waiting list; the reply opens the guest dialog through
            // onWaitingList.
            this.guestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(socketClient != null)
                    {
                        socketClient.getWaitingList(roomName);
                    }
                }
            });



            this.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before the chooser opens, so the onStop it causes keeps the activity
                    // alive.
                    shareInProgress = true;

                    if (roomKey.startsWith("http://")) {
                        String[] roomKeyParts = roomKey.split(",");
                        String data = roomKeyParts[1];
                        shareLink(UrlResolver.resolveShareLink(data));
                    } else {
                        shareLink(UrlResolver.resolveShareLink(roomKey));
                    }
                }
            });

            this.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the broadcast details dialog with the room key and fixed role and
                    // status labels.
                    BroadCastMoreDialog dialog = BroadCastMoreDialog.newInstance("Presenter", roomKey, "online");
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            });

            // isChecked is not read: each change flips the camera and frontCamera, and the mirror
            // follows. With no own peer yet, the button changes state but the camera and
            // frontCamera stay as they are.
            this.cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (getCurrentPeer() != null) {

                            getCurrentPeer().toggleCamera();
                            frontCamera = !frontCamera;
                            if(getCurrentSession().renderer != null) {
                                getCurrentSession().renderer.setMirror(frontCamera);
                            }


                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            this.soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (getCurrentPeer() != null) {

                            // Like the camera toggle, each change flips audio on the own peer
                            // regardless of the checked state.
                            getCurrentPeer().toggleAudio();


                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        /**
         * A null or empty text hides the status line; any other text shows it.
         */
        public void setStatusText(String text) {
            if(text == null || text.isEmpty()) {
                statusText.setVisibility(View.GONE);
            }
            else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(text);
            }
        }

        /**
         * The bottom controls and the status line are mutually exclusive: a message hides the
         * controls and shows the text, and null or empty does the reverse.
         */
        public void setBottomMessage(String message) {
            if (message == null || message.isEmpty()) {
                bottomControlsLayout.setVisibility(View.VISIBLE);
                setStatusText(null);
            } else {
                bottomControlsLayout.setVisibility(View.GONE);
                setStatusText(message);
            }
        }
    }

    @Override
    public void onVideoToggled(boolean isOn, Object... extra) {
        String logMessage = "onVideoToggleClicked enabled:" + isOn;

        // Reports this user's own video state for activeStreamId, so other clients can switch its
        // tile in onVideoStatusChanged.
        socketClient.sendVideoStatus(roomName, isOn, activeStreamId);

    }

    /**
     * The gift's credit times its count is added to the received coins, as the server books it.
     */
    @Override
    public void onGiftReceived(final JSONObject payload) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The payload is parsed on the main thread, along with the coin update and
                // animation below.
                Gift2 gift = Gift2.fromJson2(payload);


                // Example: a gift with credit 5 and counter 3 adds 15 to the stored received coins
                // before the toast and the avatar animation.
                App.getLiveSession().setReceivedCoins(App.getLiveSession().getReceivedCoins() + gift.getCreditAmount() * gift.counter);
                AppUtils.showToast(gift.getDescription());

                views.giftAnimLayout.addAvatarByUrl(gift.getImageUrl());
            }
        });
    }

    public void sendComment(String response)
    {
        boolean status;
        Comment comment = null;
        try {
            // Runs after the comment request succeeds; the reply must hold "status" and, on
            // success, "comment_id", or a JSONException is printed and the gate stays closed.
            JSONObject statusResponse = new JSONObject(response);
            // "true" matches case-insensitively; any other status skips the send and leaves
            // commentAllowed false until a chat message or a reconnect reopens it.
            status = statusResponse.getString("status").equalsIgnoreCase("true");
            if (status)
            {
                comment=new Comment();
                // Text is read from the input field as typed, not the trimmed and escaped copy
                // that sendAction sent to the server.
                comment.text = views.commentInput.getText().toString();
                comment.authorPic = UserPrefs.getInstance(DramedexM2MPresenterActivity.this).getProfileImage();
                comment.broadcastId = roomName;
                comment.commentId = statusResponse.getString("comment_id");
                comment.createdAt = getResources().getString(R.string.str_presenter_just_now);
                comment.userId = UserPrefs.getInstance(DramedexM2MPresenterActivity.this).getUserId();
                comment.username = UserPrefs.getInstance(DramedexM2MPresenterActivity.this).getUserName();

                try {
                    socketClient.sendMessage(comment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the field, hiding the keyboard and reopening the gate happen even if
                // the socket send above failed.
                views.commentInput.setText("");
                AppUtils.hideKeyboard(views.commentInput);
                commentAllowed = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
