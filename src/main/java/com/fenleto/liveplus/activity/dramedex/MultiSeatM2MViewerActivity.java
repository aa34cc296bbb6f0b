/*
 * Shows a live multi-seat video broadcast to a viewer, or, when the broadcast id starts with a
 * URL, plays a recorded video under the same chat, like, gift and share overlay. onCreate reads
 * the intent extras, builds the view holder, replaces the static signaling client and either shows
 * the seat grid or starts the ExoVideoView player. The live path runs in a loop of callbacks:
 * socket connected leads to joinRoom, the server's stream id leads to ViewerSetupTask building a
 * seat and peer, the peer's offer goes out as createRoom or connectRoom, and answers and ICE
 * candidates come back through onPresenterResponse, onViewerResponse and onIceCandidate. Seats
 * live in sessions, keyed by stream id, and localStreamId names this device's own seat. Callbacks
 * that touch views post their work to handler, which onCreate builds on the main thread; the
 * static lists and counters outlive each instance and onCreate resets some of them.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.api.BroadcastActionRequest;
import app.api.BroadcastDetailsRequest;
import app.api.base.Callback;
import app.broadcast.setup.MultiSeatView;
import app.broadcast.setup.MultiSeatViewerRequestClick;
import app.broadcast.setup.MultiSeatViewerResponseHandler;
import app.broadcast.setup.VideoSeatSession;
import app.gift.Gift2;
import app.gift.GiftSendSheet;
import app.broadcast.lists.ChatRepeatAdapter;
import app.broadcast.lists.ViewersAdapter;
import app.listener.CallType;
import app.listener.ValueCallback;
import app.model.BroadCastInfo;
import app.model.ChatMessage;
import app.model.TextHolder;
import app.live.ui.BroadCastMoreDialog;
import app.live.ui.BroadcastListFragment;
import app.live.ui.GuestToLiveDialog;
import app.live.ui.ProfileSheetFragment;
import app.live.ui.ReportBottomSheet;
import app.util.AppUtils;
import app.util.HeadsetReceiver;
import app.util.KeyboardHelper;
import app.util.LocaleContextWrapper;
import app.util.UrlResolver;
import app.util.UserPrefs;
import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;
import app.dramedex.signaling.DramedexListener;
import app.dramedex.signaling.DramedexM2MClient;
import app.dramedex.signaling.Role;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.GiftAnimLayout;
import com.golive.android.R;

import im.ene.toro.exoplayer2.ExoVideoView;
import im.ene.toro.exoplayer2.PlayerCallback;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.rtc.client.config.ClientConfig;
import dramedex.wrapper.webrtc.peer.ConnectionInfo;
import dramedex.wrapper.webrtc.peer.DramedexPeer;
import dramedex.wrapper.webrtc.peer.PeerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import tyrantgit.widget.HeartLayout;

public class MultiSeatM2MViewerActivity extends AppCompatActivity implements DramedexPeer.PeerListener, DramedexListener, VideoSeatSession.VideoToggleCallback {
    public String streamUrl = "";
    /**
     * Built once when the class loads, with a random suffix from 0 to 999 appended, so every
     * instance created in the same process shares one tag.
     */
    public static final String logTag = AppUtils.newBuilder("Viewer").append(new Random().nextInt(1000)).toString();
    /**
     * Set in onCreate by comparing presenterId with the signed-in user id, ignoring case; it
     * decides whether delete is shown and whether report and heart are hidden, both in
     * ActivityViews and when the keyboard closes.
     */
    public boolean isOwner = false;
    /**
     * Starts as viewer, becomes guest when a join request is accepted or an invite is taken, and
     * drops back to viewer when this device's own stream fails or stops; ViewerSetupTask reads it
     * to pick seat placement and video size.
     */
    public Role role = Role.viewer;
    public ClientConfig factory;
    public CallType castType = CallType.groupVideo4Seats;
    public int heartCount = 0;
    /**
     * Static flag read by the DELETE success branch of sendAction to choose between opening
     * HomeActivity and only flagging a list reload; onDestroy resets it to false.
     */
    public static boolean isInBackground = false;
    /**
     * One VideoSeatSession per seat, keyed by the stream id the server gives it. ViewerSetupTask
     * adds this device's own entry; onCommunicationStopped removes a non-admin entry, while
     * closeAllSessions closes peers but leaves the keys in place.
     */
    public HashMap<String, VideoSeatSession> sessions = new HashMap<>();
    /**
     * Static so that SessionRetryListener and StreamRetryListener can reach the client without an
     * activity reference; each onCreate replaces it with a new client that has the new activity as
     * its listener.
     */
    public static DramedexM2MClient signaling;
    /**
     * One-shot flag: set when this device becomes a guest, then consumed by the next
     * onPresenterResponse, which skips its usual joinRoom call and clears the flag.
     */
    public boolean skipNextJoin = false;
    /**
     * Placeholder only; onCreate overwrites it with the broadcast id, or with the part after the
     * comma for a URL-based id, before any signaling call uses it.
     */
    public String roomName = "roomName_123";

    public ActivityViews views;
    public BroadCastInfo broadcastInfo;
    public String broadcastId, presenterId = "", userId, presenterName = "", viewsCount, userName = "";
    /**
     * Keeps the intent value as received, before onCreate splits a URL-based id into stream URL
     * and broadcast id.
     */
    public String broadcastIdCopy;
    public Handler handler;
    public Random random = new Random();
    public HeadsetReceiver lifecycleHelper = null;
    public String localStreamId;
    /**
     * Set to this in onCreate and handed to fadeOutViewOf from the chat timer and to the seat view
     * that ViewerSetupTask inflates.
     */
    public MultiSeatM2MViewerActivity activityRef;
    /**
     * Static backing list of viewersList; onCreate clears it because the list would otherwise keep
     * the viewers of a previous screen.
     */
    public static ArrayList<TextHolder> joinedViewers = new ArrayList<>();
    /**
     * Set by onInviteToJoin and consumed by the join action of the waiting-list dialog, which then
     * takes the guest role directly instead of sending a join request.
     */
    public boolean invited;

    /**
     * Static backing list of chatAdapter, shown in chatRecycler; it is not cleared in onCreate.
     */
    public static ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    public RecyclerView.LayoutManager chatLayoutManager;
    public ChatRepeatAdapter chatAdapter;

    public static int totalViewers = 0;
    /**
     * Incremented by each heart tap and sent, as a string, as the last argument of every
     * BroadcastActionRequest this screen makes.
     */
    public int totalViewersCount;
    /**
     * canSendComment blocks a second send while a comment request is in flight; it is cleared on
     * send and reopened by the request's success or error, by an empty input, and by
     * addChatMessage. isOfflineStream is true when the broadcast id is not a URL.
     */
    public boolean canSendComment = true, isOfflineStream;
    public String commentTextValue = "";
    /**
     * Length of the alpha animation in fadeOut, in milliseconds.
     */
    public int fadeDuration = 8000;
    /**
     * Blocks reopening the delete dialog while it is shown; cancel, dismiss, and the DELETE
     * request's success or error reopen it.
     */
    public boolean canDeleteBroadcast = true;
    /**
     * While false, the first CONNECTED or COMPLETED ICE state clears the status line;
     * onCommunicationStopped sets it once the server reports a stream stopped without user action.
     */
    public boolean iceConnectedOnce = false;

    /**
     * Runs PeerConfig.VideoParams.init() on every construction, before ViewerSetupTask builds any
     * VideoParams for a peer.
     */
    public MultiSeatM2MViewerActivity() {
        PeerConfig.VideoParams.init();
    }

    /**
     * True only after onCreate has split a URL-based id and stored its first part, so it is what
     * switches chat, likes, joining and leaving between the live room and the offline room.
     */
    public final boolean hasStreamUrl() {
        return streamUrl != null && !streamUrl.equalsIgnoreCase("");
    }

    /**
     * Hook run when an IS_LIVE request succeeds; it has no body here.
     */
    public void onLiveStateChanged() {
    }

    /**
     * The cast type travels as its string value; onCreate turns it back with CallType.fromValue
     * and falls back to the singleVideo value when the extra is missing.
     */
    public static Intent newIntent(Context context, String broadcastId, String presenterId, String presenterName, String viewsCount, CallType castType) {
        Intent intent = new Intent(context, MultiSeatM2MViewerActivity.class);
        intent.putExtra("broad_cast_id", broadcastId);
        intent.putExtra("presenterID", presenterId);
        intent.putExtra("presenterName", presenterName);
        intent.putExtra("viewsCount", viewsCount);
        intent.putExtra("castType", castType.value);
        return intent;
    }


    /**
     * On API 24 and above the base context is wrapped with the user's saved language; older
     * versions get the base context unchanged.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context context = newBase;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = LocaleContextWrapper.wrap(newBase, UserPrefs.getInstance(newBase).getLanguage().code);
        }

        super.attachBaseContext(context);
    }

    @Override
    public void onPeerConnectionError(String error) {
        String message = "onPeerConnectionError: " + error;
    }


    /**
     * The server has assigned this device its own stream id; seat and peer setup touch views, so
     * ViewerSetupTask runs on the main thread.
     */
    @Override
    public void onSessionInfo(String streamId) {
        String message = "onSessionIdReceived :" + streamId;
        handler.post(new ViewerSetupTask(this, streamId));
    }


    /**
     * Parses the comment request's reply and, when "status" equals "true" ignoring case, builds a
     * Comment and sends it through the live room, or the offline room when a stream URL is set.
     * For example {"status":"true","comment_id":"42"} sends a comment with id "42" and clears the
     * input; a reply without comment_id throws JSONException, which is printed, and the input
     * keeps its text.
     */
    public void handleCommentResponse(String response) {
        try {
            JSONObject commentObj = new JSONObject(response);
            String status = commentObj.getString("status");
            if (status.equalsIgnoreCase("true")) {

                    Comment comment = new Comment();
                    // The text is taken from the input at reply time, not from commentTextValue,
                    // which sendAction has already cleared before calling here.
                    comment.text = views.commentInput.getText().toString();
                    comment.authorPic = UserPrefs.getInstance(this).getProfileImage();
                    comment.broadcastId = roomName;
                    comment.commentId = commentObj.getString("comment_id");
                    comment.createdAt = getResources().getString(R.string.str_presenter_just_now);
                    comment.userId = UserPrefs.getInstance(this).getUserId();
                    comment.username = UserPrefs.getInstance(this).getUserName();
                        if (!hasStreamUrl()) {
                            signaling.sendMessage(comment);
                        } else {
                            signaling.sendOfflineMessage(comment);
                        }
                    views.commentInput.setText("");
                    AppUtils.hideKeyboard(views.commentInput);
                canSendComment = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the invite, then on the main thread shows a toast if any seated session reports
     * isAdmin; with no sessions nothing is shown.
     */
    @Override
    public void onInviteToJoin() {
        invited = true;
        if (sessions != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean hasGuest = false;
                    for (Map.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
                        if (entry.getValue().isAdmin()) {
                            hasGuest = true;
                            break;
                        }
                    }
                    if (hasGuest) {
                        AppUtils.showToastRes(R.string.str_toast_has_guest_invite);
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Same as pressing the stop button
        views.stopButton.callOnClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the two named orientations change the seat layout; any other value leaves it as it
        // was.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                views.seatView.root.setPortrait(false);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                views.seatView.root.setPortrait(true);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_seat_m2m_viewer);
        activityRef = this;
        lifecycleHelper = new HeadsetReceiver(this);
        AppUtils.updateSecurityProvider(this);
        this.handler = new Handler();
        userId = UserPrefs.getInstance(this).getUserId();
        userName = UserPrefs.getInstance(this).getUserName();
        // These statics outlive the previous instance, so they are reset before this screen fills
        // them again.
        joinedViewers.clear();
        totalViewers = 0;
        // A missing extra gives an empty id, which does not start with a URL scheme and so takes
        // the live-room path.
        broadcastId = getIntent().hasExtra("broad_cast_id") ? getIntent().getStringExtra("broad_cast_id") : "";
        broadcastIdCopy = broadcastId;
         roomName = broadcastId;
        presenterId = getIntent().hasExtra("presenterID") ? getIntent().getStringExtra("presenterID") : "";
        presenterName = getIntent().hasExtra("presenterName") ? getIntent().getStringExtra("presenterName") : "";
        String castTypeValue = getIntent().hasExtra("castType") ? getIntent().getStringExtra("castType") : CallType.singleVideo.value;
        castType = CallType.fromValue(castTypeValue);
        viewsCount = getIntent().hasExtra("viewsCount") ? getIntent().getStringExtra("viewsCount") : "0";
        // Started before views exists; the request's success callback checks views for null and
        // only updates the heart count and viewer count when it is already built.
        loadBroadcastInfo();

        String message = "roomName: " + broadcastId
                + " userId: " + userId
                + " presenter: ID " + presenterId
                + " name: "+ presenterName
                + " castType: " + castType.name();

        // Case-insensitive; an empty presenter id matches only an empty user id.
        isOwner = presenterId.equalsIgnoreCase(userId);
        // A recorded broadcast arrives as "<video url>,<broadcast id>"
        isOfflineStream = !(broadcastId.startsWith("https://") || broadcastId.startsWith("http://"));
        // ActivityViews reads castType, isOwner and isOfflineStream while wiring its icons, so it
        // has to be built after those three are set.
        views = new ActivityViews(this);

        factory = new ClientConfig();
        factory.initialize();
        // The new client replaces the static one and takes this activity as its listener, so
        // socket events arrive at the callbacks below.
        signaling = new DramedexM2MClient(factory, "wss://streaming.example:3000/one2many", this);
        signaling.connectWebSocket();
        if (isOfflineStream) {
            views.seatView.setVisible(true);
            views.offlineVideo.setVisibility(View.GONE);
        } else {
            // Requires the id to hold a comma: for "<video url>,123" the player gets the URL,
            // while broadcastId and roomName both become "123".
            String[] parts = broadcastId.split(",");
            streamUrl = parts[0];
            broadcastId = parts[1];
            roomName = broadcastId;
            views.seatView.setVisible(false);
            views.offlineVideo.setVisibility(View.VISIBLE);
            views.offlineVideo.setMedia(Uri.parse(streamUrl));
            views.offlineVideo.setPlayerCallback(views);
            views.offlineVideo.preparePlayer(true);
            views.offlineVideo.start();
            // Only the recorded path asks whether the broadcast is still live; the VIEWS action
            // below runs for both paths.
            sendAction(BroadcastActionRequest.ActionType.IS_LIVE);

        }
        sendAction(BroadcastActionRequest.ActionType.VIEWS);
        // The live path shows the wait text until ICE first connects; the recorded path clears the
        // status line.
        views.showError(hasStreamUrl() ? null : AppUtils.getStringSafe(R.string.pleaseWait));
        views.authorPic.setOnClickListener(new MultiSeatViewerRequestClick(views));
        // Any failure while resolving or loading the avatar is swallowed, so the screen still
        // opens without it.
        try {
            String userImage = UrlResolver.resolveAvatarUrl(presenterId);
            com.squareup.picasso.RequestCreator imageRequest = App.getImageLoader().load(userImage);
            imageRequest.placeholder(R.drawable.ic_avatar);
            imageRequest.error(R.drawable.ic_avatar);
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.into(views.authorPic, null);
        } catch (Exception ignored) {
        }
        views.presenterText.setText(presenterName);
        views.onlineTitle.setText(viewsCount);
        // Guest seats only exist in the live room, so the guest icon is hidden for a recorded
        // video.
        views.guestIcon.setVisibility(hasStreamUrl() ? View.GONE : View.VISIBLE);
        views.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gate is closed before the request; an empty input reopens it at once with a
                // toast, and otherwise the COMMENTS callbacks in sendAction reopen it.
                if (canSendComment) {

                    canSendComment = false;
                    if (!views.commentInput.getText().toString().equalsIgnoreCase("")){
                        commentTextValue=views.commentInput.getText().toString();
                        sendAction(BroadcastActionRequest.ActionType.COMMENTS);
                        hasStreamUrl();
                    }
                    else {

                        AppUtils.showToastRes(R.string.str_toast_enter_mess);
                        canSendComment=true;

                    }

                }
            }
        });
        views.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportBottomSheet reportBottomSheet = ReportBottomSheet.newInstance(broadcastId);
                reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
            }
        });
        // Stop and back do the same thing: the live path closes every peer and leaves the room,
        // the recorded path leaves the offline room by broadcast id. finish still runs if leaving
        // throws.
        views.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!hasStreamUrl()) {
                        closeAllSessions();
                        if (signaling != null) {
                            signaling.leaveRoom(roomName);
                        }
                    } else {
                        MultiSeatM2MViewerActivity.signaling.leaveOfflineRoom(broadcastId);
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                finish();
            }
        });
        views.heartLayout = findViewById(R.id.heart_layout);
        // Runs for every touch event delivered to the seat grid or the player and counts it as a
        // heart tap; returning false lets the view's own touch handling go on.
        View.OnTouchListener tapClickListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                views.heartIcon.callOnClick();
                return false;
            }
        };
        views.seatView.root.setOnTouchListener(tapClickListener);
        views.offlineVideo.setOnTouchListener(tapClickListener);


        views.heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local count and animation update at once; totalViewersCount rises and the
                // LIKE request carries it, and only its success sends the like to the room.
                heartCount = heartCount + 1;
                views.setHeartCount(heartCount);
                views.heartLayout.addHeart(randomColor(MultiSeatM2MViewerActivity.this));
                totalViewersCount++;
                sendAction(BroadcastActionRequest.ActionType.LIKE);
            }
        });


        // While the keyboard is open every action icon is hidden; on close each is restored by the
        // same rules ActivityViews uses, with the guest icon shown only for the live room.
        KeyboardHelper.create(this).attachTo(views.commentLayout, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardOpened(Rect visibleFrame, Rect decorFrame) {
                views.shareIcon.setVisibility(View.GONE);
                views.infoIcon.setVisibility(View.GONE);
                views.reportButton.setVisibility(View.GONE);
                views.heartIcon.setVisibility(View.GONE);
                views.guestIcon.setVisibility(View.GONE);
                views.giftIcon.setVisibility(View.GONE);
                views.deleteIcon.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardClosed(Rect decorFrame) {
                views.shareIcon.setVisibility(View.VISIBLE);
                views.infoIcon.setVisibility(View.VISIBLE);
                views.guestIcon.setVisibility(hasStreamUrl() ? View.GONE : View.VISIBLE);
                views.reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
                views.heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);
                views.giftIcon.setVisibility(isOfflineStream ? View.VISIBLE : View.GONE);
                views.deleteIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Releases the player, closes every peer, and disconnects the socket, even while it is still
     * connecting; the static socket client no longer holds this screen as a listener.
     * Any exception is printed and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MultiSeatM2MViewerActivity.isInBackground = false;
        try {
            if (views != null && views.offlineVideo != null) {
                views.offlineVideo.stop();
                views.offlineVideo.releasePlayer();
            }
            closeAllSessions();
            if (signaling != null) {
                signaling.disconnectWebSocket();
                signaling.listeners.remove(this);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The headset receiver is registered in onRemoteStreamAdded and dropped here whenever the
     * screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.lifecycleHelper != null)
            this.lifecycleHelper.unregister();
    }

    /**
     * Fetches broadcast details and fills broadcastInfo from the first element of "result",
     * leaving absent keys null. For a URL-based id such as "<video url>,123" the request uses
     * "123"; for a plain id the split has one part, parts[1] throws, and the whole id is used.
     */
    public void loadBroadcastInfo() {
        String broadCastId = broadcastId;
        try {
            String[] parts = broadcastId.split(",");
            broadCastId = parts[1];
        } catch (Exception e) {
        }
        new BroadcastDetailsRequest(broadCastId).execute(new Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // getting JSON array node
                    JSONArray resultsArray = jsonObj.getJSONArray("result");
                    JSONObject item = resultsArray.getJSONObject(0);


                    if (broadcastInfo == null) {
                        broadcastInfo = new BroadCastInfo();
                    }

                    broadcastInfo.setBroadcastId(item.has("broadcast_id") ? item.getString("broadcast_id") : null);
                    broadcastInfo.setBroadcastName(item.has("broadcast_name") ? item.getString("broadcast_name") : null);
                    broadcastInfo.broadcastStatus = (item.has("broadcast_status") ? item.getString("broadcast_status") : null);
                    broadcastInfo.authorId = (item.has("author_id") ? item.getString("author_id") : null);
                    broadcastInfo.authorName = (item.has("author_name") ? item.getString("author_name") : null);
                    broadcastInfo.authorPic = (item.has("author_pic") ? item.getString("author_pic") : null);
                    broadcastInfo.setAuthorCountry(item.has("author_country") ? item.getString("author_country") : null);
                    broadcastInfo.setLatitude(item.has("latitude") ? item.getString("latitude") : null);
                    broadcastInfo.setLongitude(item.has("longitude") ? item.getString("longitude") : null);
                    broadcastInfo.likeCount = (item.has("like_count") ? item.getString("like_count") : null);
                    broadcastInfo.setIsLike(item.has("is_like") ? item.getString("is_like") : null);
                    broadcastInfo.viewerCount = (item.has("viewer_count") ? item.getString("viewer_count") : null);
                    broadcastInfo.setCreatedAt(item.has("created_at") ? item.getString("created_at") : null);
                    broadcastInfo.isFollow = (item.has("is_follow") ? item.getString("is_follow") : null);
                    broadcastInfo.isBlock = (item.has("is_block") ? item.getString("is_block") : null);
                    broadcastInfo.isRequested = (item.has("is_requested") ? item.getString("is_requested") : null);
                    broadcastInfo.isFollowButton = (item.has("is_follow_button") ? item.getString("is_follow_button") : null);

                    // getLikeCount gives the int used as the heart count, which replaces any taps
                    // counted before the reply arrived.
                    heartCount = broadcastInfo.getLikeCount();

                    if (views != null) {
                        views.setHeartCount(heartCount);
                        if (!broadcastInfo.getViewerCount().isEmpty()) {
                            views.onlineTitle.setText(broadcastInfo.getViewerCount());
                        }
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onLoadingChanged(boolean canceled) {

            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * Closes the peer and releases the renderer of each seat; a failure on one seat is ignored so
     * the rest are still closed, and the entries stay in the map.
     */
    public final void closeAllSessions() {
        for (HashMap.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
            try {
                VideoSeatSession session = entry.getValue();
                session.closePeer();
                session.releaseRenderer();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Looks up this device's own peer by localStreamId; it returns null before onSessionInfo, or
     * when no session was stored for that id, since the exception from reading .peer is swallowed.
     */
    public final DramedexPeer currentPeer() {
        DramedexPeer peer = null;
        try {
            if (sessions == null) {
                return null;
            }
            peer = sessions.get(localStreamId).peer;
        } catch (Exception e) {
        }
        return peer;
    }

    /**
     * Streams from this device's own connection are ignored. For any other seat the renderer is
     * released and re-initialised on the main thread, the peer is stopped, the remote stream is
     * bound to the renderer, and the headset receiver is registered; a stream id with no session
     * throws and is printed.
     */
    @Override
    public void onRemoteStreamAdded(final MediaStream stream, final ConnectionInfo connectionInfo) {
        AppUtils.newBuilder("onRemoteStreamAdded connectionID:")
                .append(connectionInfo.connectionId)
                .append(" localConnectionId:")
                .append(localStreamId).toString();
        try {
            if (localStreamId != null && localStreamId.equalsIgnoreCase(connectionInfo.connectionId)) {
                return;
            }
            final VideoSeatSession session = sessions.get(connectionInfo.connectionId);
            String message = "onRemoteStreamAdded session: " + session.toString();
            if (session.peer != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.newBuilder("onRemoteStreamAdded stop local media & attach remote renderer ")
                                .append(session.toString()).toString();
                        try {
                            if (session.renderer != null) {
                                session.renderer.release();
                                session.renderer.init(session.eglBase.getEglBaseContext(), null);
                                session.peer.stopPeer();
                                session.peer.renderBinder.attachRemoteStream(session.renderer, stream);
                                lifecycleHelper.register();
                            }
                        } catch (Exception e) {
                            AppUtils.newBuilder("onRemoteStreamAdded: ")
                                    .append(e.getMessage()).toString();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alpha goes from 1 to 0 over fadeDuration; fillAfter is not set, so the view draws at
     * full alpha again once the animation ends.
     */
    public final void fadeOut(View view) {
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
        fadeOutAnimation.setDuration(fadeDuration);

        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Only COMMENTS carries text: the stored input is trimmed and Java-escaped, so say "hi" is
     * sent as say \"hi\", and addChatMessage unescapes it for display. Every other action sends an
     * empty text.
     */
    public void sendAction(final BroadcastActionRequest.ActionType actionType) {
        String commentText = "";

        if (actionType == BroadcastActionRequest.ActionType.COMMENTS) {
            try {

                if (!commentTextValue.trim().equalsIgnoreCase("")) {
                    commentText = (org.apache.commons.lang3.StringEscapeUtils.escapeJava(commentTextValue.trim()));
                }

            } catch (Exception ignored) {
            }
        }
        new BroadcastActionRequest(actionType, broadcastId, commentText, String.valueOf(totalViewersCount)).execute(new Callback() {
            @Override
            public void onSuccess(String result) {
                if (actionType.value == BroadcastActionRequest.ActionType.LIKE.value) {


                    // The live room is sent the like without a connection check; the offline room
                    // only when the client exists and reports itself connected.
                    if (!hasStreamUrl()) {
                        signaling.sendLikeToRoom(broadcastId, "1", App.getUserPrefs().getUserId());
                    } else {
                        if (signaling != null && signaling.isConnected()) {
                            signaling.sendLikeToOfflineRoom(broadcastId, "1", App.getUserPrefs().getUserId());
                        }
                    }

                } else if (actionType.value == BroadcastActionRequest.ActionType.COMMENTS.value) {
                    canSendComment = true;
                    commentTextValue = "";
                    handleCommentResponse(result);

                } else if (actionType.value == BroadcastActionRequest.ActionType.IS_LIVE.value) {
                    onLiveStateChanged();
                }  else if (actionType.value == BroadcastActionRequest.ActionType.DELETE.value) {
                    // After a delete the home list is flagged for refresh; in the foreground
                    // HomeActivity opens as a fresh task, in the background only the list is
                    // flagged, and this screen finishes either way.
                    canDeleteBroadcast = true;
                    HomeActivity.pendingFragmentRefresh = true;
                    if (!isInBackground) {
                        Intent intent = new Intent(MultiSeatM2MViewerActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        BroadcastListFragment.reloadNeeded = true;
                    }
                    finish();
                } else if (actionType.value == BroadcastActionRequest.ActionType.VIEWS.value) {
                }
            }

            @Override
            public void onError(Exception error) {
                // On error, the delete and comment gates are reopened; other actions are left as
                // they were.
                if (actionType.value == BroadcastActionRequest.ActionType.DELETE.value) {
                    canDeleteBroadcast = true;
                } else if (actionType.value == BroadcastActionRequest.ActionType.COMMENTS.value) {
                    canSendComment = true;
                }
            }

            @Override
            public void onLoadingChanged(boolean canceled) {

            }
        });
    }


    /**
     * Shows a full-screen confirmation with the delete gate closed. "Yes" dismisses first, which
     * reopens the gate through the dismiss listener, and then sends DELETE; "No", back and outside
     * taps only close the dialog.
     */
    public void showDeleteDialog() {
        canDeleteBroadcast = false;
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.dialog_broadcast_del_confirmation);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                canDeleteBroadcast = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canDeleteBroadcast = true;
            }
        });
        dialog.show();



        final CompatTextView btnYes = dialog.findViewById(R.id.btn_yes);
        final CompatTextView btnNo = dialog.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendAction(BroadcastActionRequest.ActionType.DELETE);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reports this device's own seat to the room as video on or off, using localStreamId as the
     * stream.
     */
    @Override
    public void onVideoToggled(boolean isEnabled, Object... objects) {

        signaling.sendVideoStatus(roomName, isEnabled, localStreamId);
    }

    /**
     * The offer for this device's own stream creates or joins the room with the current role; an
     * offer for any other stream asks to connect to that remote stream id.
     */
    @Override
    public void onLocalSdpOfferGenerated(SessionDescription sessionDescription, ConnectionInfo connectionInfo) {
        AppUtils.newBuilder("onLocalSdpOfferGenerated ConnectionId:").append(connectionInfo.connectionId).toString();
        if (signaling != null) {
            if (connectionInfo.connectionId.equalsIgnoreCase(localStreamId)) {
                signaling.createRoom(roomName, sessionDescription.description, userId, userName, role);
            } else {
                signaling.connectRoom(roomName, userId, userName, connectionInfo.connectionId, sessionDescription.description);
            }
        }
    }

    /**
     * On connect the client joins the live room or, with a stream URL, the offline room; on
     * disconnect every seat is closed on the main thread.
     */
    @Override
    public void onCommunicationChanged(boolean status) {
        String message = "onSocketConnected " + status;
        if (status) {
            if (!hasStreamUrl()) {
                signaling.joinRoom(roomName, userId, userName);
            } else {
                signaling.joinOfflineRoom(roomName);
            }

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
     * Maps the failure to a status message on the main thread and finishes the screen at once,
     * before the posted work runs. SocketTimeoutException and SocketException are both IOException
     * subclasses, so they must be tested before the IOException branch, which also closes every
     * seat; other exception types show nothing.
     */
    @Override
    public void onError(final Exception error) {
        AppUtils.newBuilder("onRoomError: ").append(error.getMessage()).toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error instanceof ToastableException) {
                    error.getMessage().contains("Communication error");
                    // A toastable message starting with "No" is shown as the no-presenter text;
                    // any other is shown as it came.
                    if (error.getMessage().startsWith("No")) {
                        views.showError(AppUtils.getStringSafe(R.string.noPresenter));
                    } else {
                        views.showError(error.getMessage());
                    }

                } else if (error instanceof SocketTimeoutException) {
                    views.showError(AppUtils.getStringSafe(R.string.noSocketServer));
                } else if (error instanceof SocketException) {
                    views.showError(AppUtils.getStringSafe(R.string.noSocketServer));
                } else if (error instanceof IOException) {
                    views.showError(AppUtils.getStringSafe(R.string.connection_error));
                    closeAllSessionsOf(MultiSeatM2MViewerActivity.this);
                }
            }
        });
        finish();
    }


    public final ValueCallback<TextHolder> itemClickListener = new MultiSeatViewerHost();
    /**
     * Opens the profile sheet for a tapped viewer, passing the current role; a holder whose text,
     * the user id, is empty is ignored.
     */
    public class MultiSeatViewerHost implements ValueCallback<TextHolder> {
        public final MultiSeatM2MViewerActivity outer = MultiSeatM2MViewerActivity.this;

        @Override
        public void onValue(TextHolder value, int requestCode, Object... args) {
            if (TextUtils.isEmpty(value.getNonNullText())) {
                return;
            }
            ProfileSheetFragment profileSheetFragment = ProfileSheetFragment.newInstance(value, role);
            profileSheetFragment.confirmListener = new MultiSeatViewerResponseHandler(this);
            profileSheetFragment.show(getSupportFragmentManager(), profileSheetFragment.getTag());
        }
    };

    /**
     * Field initialisers run in source order, so itemClickListener is already set when the adapter
     * is built here.
     */
    public ViewersAdapter viewersList = new ViewersAdapter(joinedViewers, itemClickListener);

    /**
     * Each local candidate is sent at once, tagged with its connection id and the room name.
     */
    @Override
    public void onLocalIceCandidate(IceCandidate iceCandidate, ConnectionInfo connectionInfo) {
        RoomCandidate roomCandidate = new RoomCandidate(
                connectionInfo.connectionId,
                roomName,
                iceCandidate.sdp, iceCandidate.sdpMid,
                iceCandidate.sdpMLineIndex
        );
        signaling.sendIceCandidate(roomCandidate);
    }

    /**
     * The candidate goes to this device's own peer, so it needs a session stored under
     * localStreamId.
     */
    @Override
    public void onPresenterIceCandidate(IceCandidate iceCandidate, String message) {
        if (iceCandidate != null) {
            currentPeer().addIceCandidate(iceCandidate, localStreamId);
        }
    }

    /**
     * Handles the answer for a remote seat: an unknown stream or a seat without a peer is ignored,
     * an error stops the peer if it was started and resets it, and otherwise the answer is
     * applied.
     */
    @Override
    public void onViewerResponse(AnswerResponse responseObj, String connectionId) {
        AppUtils.newBuilder("onViewerResponse: ").append(responseObj.toString()).toString();
        VideoSeatSession session = sessions.get(connectionId);
        if (session == null)
            return;
        DramedexPeer peer = session.peer;
        if (peer == null) {
            return;
        }
        if (responseObj.error != null) {
            if (peer.started) {
                peer.stopPeer();
            }
            peer.reset();
            return;
        }
        peer.processAnswer(responseObj.answer, connectionId);

    }

    /**
     * Until iceConnectedOnce is set, the first peer to reach CONNECTED or COMPLETED clears the
     * status line; other states change nothing.
     */
    @Override
    public void onIceStatusChanged(final PeerConnection.IceConnectionState state, ConnectionInfo connectionInfo) {
        AppUtils.newBuilder("onIceStatusChanged :")
                .append(state.name())
                .toString();
        if (!iceConnectedOnce && (state == PeerConnection.IceConnectionState.COMPLETED
                || state == PeerConnection.IceConnectionState.CONNECTED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    views.setStatusText(null);
                }
            });
        }

    }

    @Override
    public void onStateChanged(ConnectionInfo connectionInfo, DataChannel dc) {
        AppUtils.newBuilder("onStateChanged :").append(dc.state().name()).toString();
    }

    @Override
    public void onUnknownMessage(String message) {
    }

    /**
     * An unknown stream is ignored. When the failing stream is the admin's, this device's own seat
     * is closed and a connection error is shown; otherwise that seat is closed, it stays in the
     * map, and if it was this device's own the role goes back to viewer.
     */
    @Override
    public void onConnectionError(final String streamId, final Role role) {
        final VideoSeatSession session = sessions.get(streamId);
        AppUtils
                .newBuilder("onConnectionError streamId: ").append(streamId).append(" role: ")
                .append(role.name())
                .append("  session: ")
                .append(session).toString();
        if (session == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (role == Role.admin) {
                    try {
                        currentSession(MultiSeatM2MViewerActivity.this).closePeer();
                        currentSession(MultiSeatM2MViewerActivity.this).releaseRenderer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    views.showError(AppUtils.getStringSafe(R.string.connection_error));
                } else {
                    session.closePeer();
                    session.releaseRenderer();
                    if (streamId.equalsIgnoreCase(localStreamId)) {
                        MultiSeatM2MViewerActivity.this.role = Role.viewer;
                    }
                }
            }
        });
    }

    /**
     * A stop the user started asks for a new session. Otherwise the flag stops later ICE events
     * from clearing the status; an admin stop checks whether the broadcast is still live, and any
     * other stop closes that seat, clears it from the grid, removes it from the map, and resets
     * the role if it was this device's own.
     */
    @Override
    public void onCommunicationStopped(final boolean userInitiated, final String streamId, final Role role) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userInitiated) {
                    signaling.getSession();
                    return;
                }
                iceConnectedOnce = true;
                if (role == Role.admin) {
                    new BroadcastActionRequest(BroadcastActionRequest.ActionType.IS_LIVE, broadcastId, "", "0").execute(new Callback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);

                                boolean is_success = jsonObj.has("status") && jsonObj.getString("status").equalsIgnoreCase("true");
                                boolean is_live = jsonObj.has("is_live") && jsonObj.getString("is_live").equalsIgnoreCase("true");
                                // Live with status true shows a connection error; not live shows a
                                // thank-you and flags the home list for refresh; a status other
                                // than true changes nothing.
                                if (is_success && is_live) {
                                    views.setStatusText(AppUtils.getStringSafe(R.string.connection_error));
                                } else if (is_success && !is_live) {
                                    HomeActivity.pendingFragmentRefresh = true;
                                    views.setStatusText(AppUtils.getStringSafe(R.string.thank_you));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingChanged(boolean canceled) {
                            // When loading ends without cancel, every seat is closed and cleared,
                            // admin seats by clearing the admin area, and the whole grid is
                            // hidden.
                            if (!canceled) {
                                try {
                                    for (HashMap.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
                                        try {
                                            entry.getValue().closePeer();
                                            entry.getValue().releaseRenderer();
                                            if (entry.getValue().isAdmin()) {
                                                views.seatView.clearGroup(views.seatView.adminLayout);
                                            } else {
                                                views.seatView.clearSeat(entry.getKey());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    views.seatView.root.setVisibility(View.GONE);
                                    VideoSeatSession ownSession = currentSession(MultiSeatM2MViewerActivity.this);
                                    if (ownSession != null) {
                                        ownSession.closePeer();
                                        ownSession.releaseRenderer();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });

                } else {
                    VideoSeatSession session = sessions.get(streamId);
                    if (session != null) {
                        session.closePeer();
                        session.releaseRenderer();
                        views.seatView.clearSeat(streamId);
                        sessions.remove(streamId);
                        try {
                            if (streamId.equalsIgnoreCase(localStreamId)) {
                                MultiSeatM2MViewerActivity.this.role = Role.viewer;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    /**
     * The total is stored in the static counter, then on the main thread the send button is
     * enabled, the count is shown, and the viewer is added to or removed from the strip by id.
     */
    @Override
    public void onParticipantChanged(final boolean isJoined, final Viewer viewer, final int total) {
        String message = "onViewersAction isJoined:" + isJoined
                + " viewer: " + viewer.toString()
                + " totalViewers:" + totalViewers;
        totalViewers = total;
        handler.post(new Runnable() {
            @Override
            public void run() {
                views.sendButton.setEnabled(true);
                String count = String.valueOf(total);
                views.onlineTitle.setText(count);
                if (isJoined) {
                    TextHolder holder = new TextHolder();
                    holder.text = viewer.id;
                    holder.subtitle = viewer.getProfilePicUrl();
                    holder.hint = viewer.name;
                    joinedViewers.add(holder);
                    viewersList.notifyDataSetChanged();

                } else {

                    TextHolder holder = new TextHolder();
                    holder.text = viewer.id;
                    holder.subtitle = viewer.getProfilePicUrl();
                    holder.hint = viewer.name;
                    // removeViewer drops every entry whose id matches, so a viewer added twice is
                    // cleared by a single leave.
                    removeViewer(holder);

                    viewersList.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Remote candidates are routed to the seat named by their stream id; one for a stream with no
     * session is logged and dropped.
     */
    @Override
    public void onIceCandidate(final RoomCandidate roomCandidate, final String message) {
        if (roomCandidate != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    VideoSeatSession session = sessions.get(roomCandidate.getStreamId());
                    if (session == null) {
                        AppUtils
                                .newBuilder("onRemoteIceCandidate: peer not found for streamID: ")
                                .append(roomCandidate.getStreamId())
                                .toString();
                        return;
                    }
                    session.peer.addIceCandidate(roomCandidate, message);
                }
            });
        }
    }

    public static void closeAllSessionsOf(MultiSeatM2MViewerActivity viewerActivity){
        viewerActivity.closeAllSessions();
    }

    public static boolean hasStreamUrlOf(MultiSeatM2MViewerActivity viewerActivity) {
        return viewerActivity.hasStreamUrl();
    }

    /**
     * nextInt(255) returns 0 to 254, so each channel stays below 255; draws of 10, 200 and 254
     * give rgb(10, 200, 254).
     */
    public static int randomColor(MultiSeatM2MViewerActivity viewerActivity) {
        return Color.rgb(viewerActivity.random.nextInt(255), viewerActivity.random.nextInt(255), viewerActivity.random.nextInt(255));
    }

    public static void fadeOutViewOf(MultiSeatM2MViewerActivity viewerActivity, View view){
        viewerActivity.fadeOut(view);
    }

    public static void addChatMessageOf(MultiSeatM2MViewerActivity viewerActivity, Comment comment){
        viewerActivity.addChatMessage(comment);
    }

    /**
     * Returns null when the map is null or has no entry for localStreamId, which includes the time
     * before onSessionInfo sets it.
     */
    public static VideoSeatSession currentSession(MultiSeatM2MViewerActivity viewerActivity) {
        HashMap<String, VideoSeatSession> sessions = viewerActivity.sessions;
        return sessions == null ? null : sessions.get(viewerActivity.localStreamId);
    }


    /**
     * Inflates one chat row with the sender's name, text and avatar, appends it to chatLine, and
     * reopens the comment gate; a ten-second timer then fades the row and removes it.
     */
    public final void addChatMessage(final Comment comment) {
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.authorPic = comment.getAuthorPic();
        chatMessage.broadcastId = comment.getBroadcastId();
        chatMessage.text = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(comment.getText());
        chatMessage.commentId = comment.getCommentId();
        chatMessage.createdAt = comment.getCreatedAt();
        chatMessage.userId = comment.getUserId();
        final String title = comment.getDisplayName();
        final String content = comment.getText();
        final String titleUrl = comment.getAuthorPic();

        LayoutInflater factory = LayoutInflater.from(this);
        final View a = factory.inflate(R.layout.viewer_chat_repeat_item, null, false);
        a.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = a.findViewById(R.id.txtTitle);
        TextView txtContent = a.findViewById(R.id.txtContent);
        ImageView imgTitle = a.findViewById(R.id.imgChatUser);

        txtTitle.setText(title);
        txtContent.setText(content);
        com.squareup.picasso.RequestCreator pImageRequest = App.getImageLoader().load(titleUrl);
        pImageRequest.placeholder(R.drawable.ic_avatar);
        pImageRequest.error(R.drawable.ic_avatar);
        pImageRequest.fit();
        pImageRequest.centerCrop();
        pImageRequest.into(imgTitle, null);

        if (views.chatLine != null) {
            views.chatLine.addView(a);
        }
        canSendComment = true;

        // The message fades out after five seconds and is removed after ten
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division is 5 for any remaining time from 5000 to 5999 ms, for example
                // 5990 / 1000 = 5, so the fade starts about halfway through.
                if (millisUntilFinished / 1000 == 5) {
                    fadeOutViewOf(activityRef, a);
                }
            }

            @Override
            public void onFinish() {
                if (views.chatLine != null) {
                    views.chatLine.removeView(a);
                }
            }
        }.start();
    }


    /**
     * Handles the answer for this device's own stream. An error stops and resets the peer if there
     * is one; success applies the answer and joins the room, unless skipNextJoin is set, in which
     * case the flag is cleared instead. The success path needs a session under localStreamId.
     */
    @Override
    public void onPresenterResponse(AnswerResponse responseObj, String connectionId) {
        if (responseObj.error != null) {
            AppUtils.newBuilder("onPresenterResponse: error:").append(responseObj.error).toString();
            if (currentPeer() != null) {
                if (currentPeer().started) {
                    currentPeer().stopPeer();
                }
                currentPeer().reset();
            }
            return;
        }

        currentPeer().processAnswer(responseObj.answer, connectionId);
        if (!skipNextJoin) {
            signaling.joinRoom(roomName, userId, userName);
        } else {
            skipNextJoin = false;
        }
    }

    /**
     * Iterates over a copy so that entries can be removed from the shared static list during the
     * loop; ids are compared ignoring case.
     */
    public synchronized void removeViewer(TextHolder sessionInfo) {
        try {
            for (TextHolder participant : new ArrayList<>(joinedViewers)) {

                if (participant.getNonNullText().equalsIgnoreCase(sessionInfo.getNonNullText())) {
                    joinedViewers.remove(participant);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onChatMessage(final Comment comment) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                addChatMessageOf(MultiSeatM2MViewerActivity.this, comment);

            }
        });

    }

    /**
     * Any non-empty message type adds one floating heart; the local heart count is left unchanged.
     */
    @Override
    public void onLikeMessage(final String messageType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(messageType)) {
                    views.heartLayout.addHeart(randomColor(MultiSeatM2MViewerActivity.this));
                }
            }
        });

    }

    @Override
    public void onDisconnected(String id) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onJoinRequest(String userId, String streamId, final String userName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append(AppUtils.getStringSafe(R.string.str_toast_received_join_req)).append(" ");
                AppUtils.showToast(msgBuilder.append(userName).toString());
            }
        });

    }

    /**
     * Acceptance makes this device a guest, asks for a session again, and sets skipNextJoin so the
     * next presenter answer does not rejoin; refusal only shows a toast.
     */
    @Override
    public void onRequestResult(boolean status) {
        String message = "adminActionOnJoinRequest  accepted: " + status;

        if (status) {
            role = Role.guest;
            skipNextJoin = true;
            signaling.getSession();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToastRes(R.string.str_toast_req_declined);
                }
            });
        }
    }

    @Override
    public void onNoPresenter() {

    }

    /**
     * For a non-admin, lists the current guest seats together with the waiting list in a dialog.
     * Its join action becomes a guest directly when an invite is pending and clears the invite;
     * otherwise it sends a join request.
     */
    @Override
    public void onWaitingList(final ArrayList<? extends Viewer> waitingList) {
        AppUtils
                .newBuilder("onWaitingListReceived map: ")
                .append(sessions.toString())
                .toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (role != Role.admin) {
                    ArrayList<Viewer> newList = new ArrayList<>();
                    for (HashMap.Entry<String, VideoSeatSession> entry : sessions.entrySet()) {
                        final String streamId = entry.getKey();
                        final VideoSeatSession session = entry.getValue();
                        if (session.isGuest()) {
                            Viewer sessionInfo = session.toSessionInfo();
                            sessionInfo.streamId = streamId;
                            newList.add(sessionInfo);
                        }
                    }
                    GuestToLiveDialog guestToLiveDialog = GuestToLiveDialog.newInstance(newList, (ArrayList<Viewer>) waitingList, invited, role, new GuestToLiveDialog.GuestActionListener() {
                        @Override
                        public void onJoin(GuestToLiveDialog dialog, Object... objects) {
                            if (invited) {
                                invited = false;
                                role = Role.guest;
                                skipNextJoin = true;
                                signaling.getSession();
                            } else {
                                signaling.sendJoinRequest(roomName, userId, userName);
                                AppUtils.showToastRes(R.string.str_val_request_Sent);
                            }
                            dialog.dismiss();
                        }
                    });
                    guestToLiveDialog.participantListener = itemClickListener;
                    guestToLiveDialog.show(getSupportFragmentManager(), guestToLiveDialog.getTag());
                }
            }
        });
    }

    @Override
    public void onStreamReceived(String streamId, Role role, String userId, String userName, boolean isNew) {
        AppUtils.newBuilder("onStreamIdReturned SessionId:").append(streamId).append(" castRole: ")
                .append(role.name())
                .append(" userId:").append(userId)
                .append(" userName:").append(userName).toString();
        // Stream setup is handed to StreamIdTask on the main thread.
        handler.post(new StreamIdTask(this, streamId, userId, userName, role));

    }

    /**
     * Parses the gift, adds its credit amount to the user's coins, shows its description, and
     * animates the sender's avatar.
     */
    @Override
    public void onGiftReceived(final JSONObject data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Gift2 gift = Gift2.fromJson2(data);
                App.getUserPrefs().addCoins(gift.getCreditAmount());
                AppUtils.showToast(gift.getDescription());
                views.giftAnimLayout.addAvatarByUrl(gift.getAvatarUrl());
            }
        });

    }

    /**
     * Switches a seat between avatar and video; a stream id with no session throws inside the try
     * and is only printed.
     */
    @Override
    public void onVideoStatusChanged(final String streamId, final boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    sessions.get(streamId).showAvatarOrVideo(enabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBufferedAmountChange(long previousAmount, ConnectionInfo connectionInfo, DataChannel dataChannel) {

    }

    @Override
    public void onMessage(DataChannel.Buffer buffer, ConnectionInfo connectionInfo, DataChannel dataChannel) {

    }

    @Override
    public void onDataChannel(DataChannel dataChannel, ConnectionInfo connectionInfo) {

    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, ConnectionInfo connectionInfo) {

    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription sessionDescription, ConnectionInfo connectionInfo) {

    }

    /**
     * Holds the screen's views and wires their clicks. Its constructor calls findViewById, so it
     * has to be built after setContentView, and it reads isOwner, isOfflineStream and castType. It
     * also receives the offline player's state changes.
     */
    public class ActivityViews implements PlayerCallback {
        public final ImageView authorPic;
        public final MultiSeatView seatView;
        public final RelativeLayout seatsLayout;
        public final GiftAnimLayout giftAnimLayout;
        public final View progressLayout, commentLayout;
        public final TextView statusText, infoIcon, onlineTitle, guestIcon, giftIcon, shareIcon, stopButton, presenterText;
        public TextView commentInput, sendButton, reportButton;
        public final CompatTextView heartIcon;
        public RecyclerView viewsRecycler, chatRecycler;
        public HeartLayout heartLayout;
        public LinearLayout chatLine;
        public ExoVideoView offlineVideo;
        public final CompatTextView deleteIcon;


        public ActivityViews(MultiSeatM2MViewerActivity outerActivity) {
            // The seat grid is inflated for the cast type and attached into the seats container.
            seatView = MultiSeatView.inflateSeatLayout(outerActivity, castType);
            seatsLayout = findViewById(R.id.layoutSeats);
            giftAnimLayout = (GiftAnimLayout) findViewById(R.id.giftAnimLayout);
            seatView.attachToGroup(seatsLayout);
            viewsRecycler = findViewById(R.id.viewsRecycler);
            viewsRecycler.setLayoutManager(new LinearLayoutManager(MultiSeatM2MViewerActivity.this, LinearLayoutManager.HORIZONTAL, false));
            viewsRecycler.setHasFixedSize(true);
            // viewersList is a field initialiser of the activity, so it already exists when
            // onCreate builds this holder.
            viewsRecycler.setAdapter(viewersList);
            infoIcon = findViewById(R.id.infoIcon);
            shareIcon = findViewById(R.id.shareIcon);
            guestIcon = findViewById(R.id.guestIcon);
            giftIcon = findViewById(R.id.giftIcon);
            ImageView imgAuthorPic = findViewById(R.id.imgAuthorPic);
            this.presenterText = (TextView) findViewById(R.id.txtPresenter);
            authorPic = imgAuthorPic;

            RelativeLayout progressWrapper = findViewById(R.id.progress_lay_main);
            commentInput = findViewById(R.id.edt_comment);
            sendButton = findViewById(R.id.sendBtn);

            commentInput.setTypeface(App.getFonts().getPoppins());
            commentLayout = findViewById(R.id.edtLay);
            sendButton.setTypeface(App.getFonts().getFontAwesome());
            stopButton = findViewById(R.id.btnStop);
            reportButton = findViewById(R.id.btnReport);
            statusText = findViewById(R.id.txtStatus);
            statusText.setTypeface(App.getFonts().getPoppins());
            progressLayout = findViewById(R.id.progress_lay);
            heartIcon = findViewById(R.id.heartIcon);
            deleteIcon = findViewById(R.id.deleteIcon);
            onlineTitle = findViewById(R.id.txtTitleUserOnline);
            chatRecycler = (RecyclerView) findViewById(R.id.recycler_view_chat);

            // The chat list is shown through chatAdapter over the static chatMessages list.
            chatLayoutManager = new LinearLayoutManager(MultiSeatM2MViewerActivity.this, LinearLayoutManager.VERTICAL, false);
            chatAdapter = new ChatRepeatAdapter(MultiSeatM2MViewerActivity.this, chatMessages);

            chatRecycler.setHasFixedSize(true);
            chatRecycler.setLayoutManager(chatLayoutManager);
            chatRecycler.setAdapter(chatAdapter);
            chatLine = (findViewById(R.id.myLine));
            offlineVideo = (ExoVideoView) findViewById(R.id.offlineVideo);

            // Starts with the spinner hidden and applies the same owner and recorded-video
            // visibility rules used when the keyboard closes.
            setLoading(false);
            deleteIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            giftIcon.setVisibility(isOfflineStream ? View.VISIBLE : View.GONE);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canDeleteBroadcast) {
                        showDeleteDialog();
                    }
                }
            });
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes "offline" when the broadcast id was a URL and "online" otherwise.
                    if (!MultiSeatM2MViewerActivity.this.isOfflineStream) {
                        String tag = "Viewer";
                        BroadCastMoreDialog dialog = BroadCastMoreDialog.newInstance(tag, broadcastId, "offline");
                        dialog.show(getSupportFragmentManager(), dialog.getTag());
                    } else {
                        String tag = "Viewer";
                        BroadCastMoreDialog dialog = BroadCastMoreDialog.newInstance(tag, broadcastId, "online");
                        dialog.show(getSupportFragmentManager(), dialog.getTag());
                    }
                }
            });
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a URL-based id onCreate has already cut broadcastId down to the id part,
                    // so the share link is built from it; the other branch takes the part after
                    // the first comma.
                    if (!broadcastId.startsWith("http://")) {
                        shareLink(UrlResolver.resolveShareLink(getOuterActivity().broadcastId));
                    } else {
                        String mViewBroadcastId = getOuterActivity().broadcastId.split(",")[1];
                        shareLink(UrlResolver.resolveShareLink(mViewBroadcastId));
                    }
                }
            });
            // The waiting list arrives later through onWaitingList.
            guestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signaling != null) {
                        signaling.getWaitingList(roomName);
                    }
                }
            });
            giftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The gift sheet gets the seat map, this device's own session, which may be
                    // null, and the static signaling client.
                    GiftSendSheet giftSendSheet = GiftSendSheet.newInstance(presenterId, broadcastId, castType, sessions, currentSession(MultiSeatM2MViewerActivity.this), signaling);
                    giftSendSheet.show(getSupportFragmentManager(), giftSendSheet.getTag());
                }
            });
        }

        public final MultiSeatM2MViewerActivity getOuterActivity() {
            return MultiSeatM2MViewerActivity.this;
        }

        // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 2:
                    // Buffering shows the spinner only while playback is wanted; once ready, a
                    // paused player shows it and a playing one hides it.
                    if (playWhenReady) {
                        views.setLoading(true);
                    } else {
                        views.setLoading(false);
                    }
                    break;
                case 4:
                    if (playWhenReady) {
                        views.setLoading(false);
                    }
                    break;
                case 1:
                    break;
                case 3:
                    if (playWhenReady) {
                        views.setLoading(false);
                    } else {
                        views.setLoading(true);
                    }
                    break;
            }
        }

        /**
         * A null or empty message hides the status line; any other text is shown.
         */
        public void setStatusText(String msg) {
            if (msg == null || msg.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(msg);
            }

        }

        public void showError(String msg) {
            if (msg == null || msg.isEmpty()) {
                setStatusText(null);
            } else {
                setStatusText(msg);
            }

        }

        @Override
        public boolean onPlayerError(Exception error) {
            String message = "error :" + error;
            return false;
        }

        /**
         * Shows the heart glyph followed by the count, or by nothing when the count is 0 or below;
         * 3 gives the glyph, a space and "3".
         */
        public void setHeartCount(int count) {
            if (heartIcon == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtils.getStringSafe(R.string.fa_heart)).append(" ");
            builder.append(count > 0 ? count : "");
            heartIcon.setText(builder.toString());
        }

        /**
         * Opens the system share chooser with the link as plain text and an empty subject.
         */
        public final void shareLink(final String link) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
        }

        public void setLoading(boolean isLoading) {
            progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

    }
}
