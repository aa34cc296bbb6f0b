/*
 * Runs the viewer side of a one-to-many broadcast room. onCreate reads the intent extras, fetches
 * broadcast details, connects the signalling client and chooses between live-room mode and
 * media-url mode, where a recorded stream plays from mediaUrl and only chat, likes and views use
 * the socket. Signalling callbacks drive a chain of peer setup: socket connect joins the room,
 * session info posts PeerSetupTask for the own seat, and stream notices post StreamIdTask for
 * other seats. The resulting offers, answers and ICE candidates are relayed through sessionClient.
 * Seats live in peers, keyed by stream id, and REST actions go through sendAction.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.BroadcastActionRequest;
import app.api.BroadcastDetailsRequest;
import app.api.base.Callback;
import app.broadcast.setup.DramedexViewerRequestClick;
import app.broadcast.setup.DramedexViewerResponseHandler;
import app.broadcast.setup.VideoSeatSession;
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

import com.squareup.picasso.RequestCreator;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

import app.rtc.client.config.ClientConfig;
import dramedex.wrapper.webrtc.peer.PeerConfig;
import dramedex.wrapper.webrtc.peer.ConnectionInfo;
import dramedex.wrapper.webrtc.peer.DramedexPeer;

import im.ene.toro.exoplayer2.ExoVideoView;
import im.ene.toro.exoplayer2.PlayerCallback;

import java.io.IOException;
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
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import tyrantgit.widget.HeartLayout;

/**
 * Viewer screen for a Dramedex one-to-many room. It either joins a live room over the signalling
 * socket, or plays a recorded stream from mediaUrl while it still joins that room's chat and
 * likes. All callbacks from sessionClient are posted to handler before they touch views.
 */
public class DramedexM2MViewerActivity
    extends AppCompatActivity
    implements DramedexPeer.PeerListener, DramedexListener, VideoSeatSession.VideoToggleCallback
{

    /**
     * Starts as the "viewsCount" intent extra, or "0" when it is absent, and is shown in
     * onlineTitle during onCreate. loadBroadcastInfo and onParticipantChanged later write newer
     * counts straight to onlineTitle without updating this field.
     */
    public String viewsCount;
    /**
     * Holds the raw intent extra until onCreate splits it in media-url mode, so that afterwards it
     * is only the id after the comma. It is the id used for every BroadcastActionRequest and for
     * the offline-room socket calls.
     */
    public String broadcastId;
    public Random random = new Random();
    public String mediaUrl = "";
    public boolean isOffline = false;
    public String initialRoomId;
    public String userId;
    public String userName = "";
    /**
     * default role
     */
    public Role role = Role.viewer;
    public CallType castType;
    /**
     * Seats keyed by stream or connection id. The own seat sits under localStreamId and other
     * participants' seats under their stream ids. PeerSetupTask and StreamIdTask add entries on
     * the handler thread. releasePeers closes seats but leaves them in the map; only guest removal
     * in onCommunicationStopped deletes an entry.
     */
    public HashMap<String, VideoSeatSession> peers = new HashMap<>();
    public ClientConfig mediaHelper;
    public ViewerControls ui;
    /**
     * Session id of this user's own peer, set by PeerSetupTask and null until the first session
     * info arrives. Offers, ICE status and remote-stream callbacks compare connection ids against
     * it to tell the own connection from remote ones.
     */
    public String localStreamId;
    /**
     * Set once the broadcast or a guest stream ends without Dramedex stopping the session. From
     * then on an ICE CONNECTED event no longer clears the status text.
     */
    public boolean streamEnded = false;
    /**
     * Set when a guest join is accepted or an invite is taken. onPresenterResponse reads it: while
     * false it calls joinRoom after applying the answer; while true it only resets the flag, so an
     * accepted guest does not join a second time.
     */
    public boolean joinAccepted = false;
    /**
     * onCreate overwrites this with broadcastId, and with the id part in media-url mode. It names
     * the room in every live socket call, in ICE candidates and in leave requests.
     */
    public String roomName = "roomName_123";
    public String presenterId = "", presenterName = "";
    /**
     * The random suffix is drawn once when the class is initialised, so all instances in one
     * process share the same tag.
     */
    public static final String logTag = "Viewer" + new Random().nextInt(1000);
    /**
     * Only onDestroy writes this in the code here. sendAction's DELETE branch reads it to choose
     * between relaunching HomeActivity in a cleared task and flagging BroadcastListFragment for a
     * reload.
     */
    public static boolean isActive = false;
    /**
     * Shared by viewersAdapter and by GuestToLiveDialog.participantListener, so tapping a viewer
     * in either list opens the same profile sheet.
     */
    public final ValueCallback<TextHolder> viewerListener = new ViewerHost();
    /**
     * Opens a ProfileSheetFragment for a tapped viewer only when the holder's text, which is the
     * viewer id, is non-empty. It passes the activity's current role, and the sheet's confirm
     * results go to a DramedexViewerResponseHandler built around this host. actionType and extras
     * are ignored.
     */
    public class ViewerHost implements ValueCallback<TextHolder>
    {
        /**
         * Public handle on the enclosing activity for objects that are given this host.
         */
        public final DramedexM2MViewerActivity outer = DramedexM2MViewerActivity.this;
        @Override
        public void onValue(TextHolder textHolder, int actionType, Object[] extras)
        {
            if(!TextUtils.isEmpty(textHolder.getNonNullText())){

                ProfileSheetFragment profileSheetFragment = ProfileSheetFragment.newInstance(textHolder,role);
                profileSheetFragment.confirmListener = new DramedexViewerResponseHandler(this);
                profileSheetFragment.show(getSupportFragmentManager(),profileSheetFragment.getTag());

            }
        }
    };

    /**
     * Static, so both lists outlive a single activity instance. onCreate clears viewerList and
     * resets totalViewers but leaves chatMessages as it is. The adapters wrap these same list
     * objects, so changing a list and then notifying its adapter updates the screen.
     */
    public static ArrayList<TextHolder> viewerList = new ArrayList<>();
    public static ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * Built during field initialisation, before onCreate, over the static viewerList.
     * ViewerControls attaches it to the horizontal viewers strip.
     */
    public ViewersAdapter viewersAdapter = new ViewersAdapter(viewerList, viewerListener);
    /**
     * Displayed heart count. loadBroadcastInfo seeds it from the server's like_count, and each
     * heart tap adds one.
     */
    public int likes = 0;
    public Handler handler;
    public boolean isPresenter = false;
    public ChatRepeatAdapter chatAdapter;
    public String commentText = "";
    /**
     * Length in milliseconds of fadeOut's alpha animation. showChatComment starts the fade about
     * five seconds before it removes the line, so with 8000 ms the line disappears at roughly 1 -
     * 5/8 = 0.375 alpha.
     */
    public int animationDuration = 8000;
    /**
     * Blocks repeat sends while a comment request is pending. It is cleared by the send button and
     * restored on empty input, on REST success or failure, and whenever any chat comment is shown.
     */
    public boolean canComment = true;
    /**
     * Set by onInviteToJoin. When the GuestToLiveDialog join button is pressed, true means the
     * user becomes a guest at once; false means a join request is sent to the presenter instead.
     */
    public boolean inviteReceived;
    /**
     * Counts only this session's heart taps and is not seeded from the server. Every
     * BroadcastActionRequest carries it as a string, so after three taps a VIEWS or COMMENTS
     * request also sends "3".
     */
    public int likeCount;
    public RecyclerView.LayoutManager chatLayoutManager;
    public BroadCastInfo broadcastInfo;
    /**
     * Gate for the delete dialog. showDeleteDialog clears it, and closing the dialog or the end of
     * a DELETE request restores it.
     */
    public boolean canDelete = true;
    /**
     * A HeadsetReceiver. register() is called when a remote stream is attached in
     * onRemoteStreamAdded, and unregister() is called in onStop.
     */
    public HeadsetReceiver chatTimer = null;
    /**
     * Set to this in onCreate and handed to the seat views that PeerSetupTask and StreamIdTask
     * inflate.
     */
    public DramedexM2MViewerActivity activityRef;
    /**
     * Static, and replaced by a new client in each onCreate. PeerRequestListener and
     * StreamRequestListener reach it through the class. onDestroy disconnects it and removes this
     * activity from its listeners.
     */
    public static DramedexM2MClient sessionClient;
    /**
     * Static copy of the latest participant count from onParticipantChanged; onCreate resets it to
     * 0.
     */
    public static int totalViewers = 0;

    /**
     * Runs PeerConfig.VideoParams.init() each time the activity is instantiated, before any peer
     * configuration is built in onCreate or the setup tasks.
     */
    public DramedexM2MViewerActivity()
    {
        PeerConfig.VideoParams.init();
    }

    public static void releasePeersOf(DramedexM2MViewerActivity dramedexM2MViewerActivity)
    {
        dramedexM2MViewerActivity.releasePeers();
    }
    /**
     * True for a non-null, non-empty mediaUrl, for example after onCreate split the raw extra
     * "X,abc" into mediaUrl "X". Across the class this picks the offline socket calls over the
     * live ones.
     */
    public final boolean hasMediaUrl()
    {
        return (mediaUrl != null && !mediaUrl.equalsIgnoreCase(""));
    }

    private static boolean hasMediaUrlOf(DramedexM2MViewerActivity dramedexM2MViewerActivity)
    {
        return dramedexM2MViewerActivity.hasMediaUrl();
    }

    /**
     * Each channel comes from nextInt(255), so it ranges over 0..254. The colour is used for the
     * floating hearts of own taps and of remote likes.
     */
    private static int randomColorOf(DramedexM2MViewerActivity dramedexM2MViewerActivity)
    {
        return Color.rgb(dramedexM2MViewerActivity.random.nextInt(255), dramedexM2MViewerActivity.random.nextInt(255), dramedexM2MViewerActivity.random.nextInt(255));
    }
    /**
     * Static accessor used by onCreate to put the initial count into onlineTitle.
     */
    private static String getViewsCountOf(DramedexM2MViewerActivity dramedexM2MViewerActivity)
    {
        return dramedexM2MViewerActivity.viewsCount;
    }
    /**
     * Show broadcast delete confirm dialog
     */
    public void showDeleteDialog()
    {

        // Cleared before the dialog appears, so the delete icon ignores taps until the dialog is
        // cancelled or dismissed or the DELETE request ends.
        canDelete = false;
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.dialog_broadcast_del_confirmation);
        // Full-screen window with a transparent background, so only the dialog layout's own
        // content is drawn over the stream.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                canDelete = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                canDelete = true;
            }
        });
        dialog.show();
        TextView yesBtn, noBtn;
        yesBtn = (CompatTextView) dialog.findViewById(R.id.btn_yes);
        noBtn = (CompatTextView) dialog.findViewById(R.id.btn_no);
        // Dismissing first runs the dismiss listener, which restores canDelete. A successful
        // DELETE then finishes the activity in sendAction.
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                sendAction(BroadcastActionRequest.ActionType.DELETE);
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase)
    {
        // On API 24 and later the base context is wrapped with the user's saved language code, so
        // resources resolve in that locale. Older versions keep the base context unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            String lang = UserPrefs.getInstance(newBase).getLanguage().code;
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, lang));
        }
        else
        {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onPeerConnectionError(String s)
    {
        String logmsg = "onPeerConnectionError: " + s;
    }

    /**
     * Handles the REST reply to a COMMENTS action. When status is "true" it builds a Comment from
     * the text still in the input box, the user prefs and the server's comment_id, and relays it
     * over the socket: sendMessage in live mode, sendOfflineMessage in media-url mode. Any other
     * status leaves the input text in place, and a JSONException is only printed. sendAction has
     * already set canComment before calling this.
     */
    public void onCommentResponse(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");

            if(status.equalsIgnoreCase("true"))
            {
                Comment comment = new Comment();
                comment.text = ui.commentInput.getText().toString();
                comment.authorPic = UserPrefs.getInstance(this).getProfileImage();
                comment.broadcastId = roomName;
                comment.commentId = jsonObject.getString("comment_id");
                // createdAt is the localised "just now" string rather than a server timestamp,
                // since the comment was only just accepted.
                String createdAt = getResources().getString(R.string.str_presenter_just_now);
                comment.createdAt = createdAt;
                comment.userId = UserPrefs.getInstance(this).getUserId();
                comment.username = UserPrefs.getInstance(this).getUserName();
                if(!hasMediaUrl()){
                    sessionClient.sendMessage(comment);
                }

                else{
                    sessionClient.sendOfflineMessage(comment);
                }
                // The input is cleared only after the comment has been built, because comment.text
                // reads it above.
                ui.commentInput.setText("");
                AppUtils.hideKeyboard(ui.commentInput);
                canComment = true;

            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();

        }

    }

    /**
     * The flag is set at once on the callback thread. The toast is posted to the handler and shown
     * once if any seat belongs to an admin; break stops after the first match.
     */
    @Override
    public void onInviteToJoin()
    {
        inviteReceived = true;
        if(peers != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for(Map.Entry<String, VideoSeatSession> videoSeatSessionEntry : peers.entrySet())
                    {
                        if(videoSeatSessionEntry.getValue().isAdmin())
                        {
                            AppUtils.showToastRes(R.string.str_toast_has_guest_invite);
                            break;
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onBackPressed()
    {
        // Routes Back through the stop button, so the same leave-room and finish path runs.
        // super.onBackPressed is not called, so finishing depends on that listener.
        ui.stopButton.callOnClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dramedex_m2m_viewer);
        activityRef = this;
        chatTimer = new HeadsetReceiver(DramedexM2MViewerActivity.this);
        AppUtils.updateSecurityProvider(this);
        handler = new Handler();
        userId = UserPrefs.getInstance(this).getUserId();
        userName = UserPrefs.getInstance(this).getUserName();
        // viewerList is static and would otherwise still hold entries from a previous viewer
        // screen.
        viewerList.clear();
        totalViewers = 0;

        if(getIntent().hasExtra("broad_cast_id"))
        {
            broadcastId = getIntent().getStringExtra("broad_cast_id");
        }
        else
        {
            broadcastId = "";
        }
        // In media-url mode both still hold the raw "url,id" string here. roomName and broadcastId
        // are narrowed below, but initialRoomId keeps the raw form.
        initialRoomId = roomName = broadcastId;

        if(getIntent().hasExtra("presenterID"))
        {
            presenterId = getIntent().getStringExtra("presenterID");
        }
        else
        {
            presenterId = "";
        }
        if(getIntent().hasExtra("presenterName"))
        {
            presenterName = getIntent().getStringExtra("presenterName");
        }
        else
        {
            presenterName = "";
        }
        if(getIntent().hasExtra("viewsCount"))
        {
            viewsCount = getIntent().getStringExtra("viewsCount");
        }
        else
        {
            viewsCount = "0";
        }

        // The cast type falls back to singleVideo when the extra is missing. It is later passed to
        // the gift sheet.
        if(getIntent().hasExtra("castType"))
        {
            castType = CallType.fromValue(getIntent().getStringExtra("castType"));
        }
        else
        {
            castType = CallType.fromValue(CallType.singleVideo.value);
        }
        // get broadcast details
        loadBroadcastInfo();

        String log = "roomName: " + broadcastId + " userId: " + userId + " presenter: ID " + presenterId + " name: " + presenterName + " castType: " + castType.name();
        // Case-insensitive match of the presenter id against the signed-in user. It decides
        // whether the delete, report, heart and gift controls are shown.
        isPresenter = presenterId.equalsIgnoreCase(userId);
        isOffline = !broadcastId.startsWith("https://") && !broadcastId.startsWith("http://");
        // ViewerControls must come after setContentView, because its field initialiser looks up
        // views, and after isPresenter and isOffline, because its constructor reads them to set
        // visibility.
        ui = new ViewerControls(DramedexM2MViewerActivity.this);
        mediaHelper = new ClientConfig();
        mediaHelper.initialize();
        // Each onCreate replaces the static client, and this activity becomes its listener. The
        // actual join happens later in onCommunicationChanged, once the socket reports that it is
        // connected.
        sessionClient = new DramedexM2MClient(mediaHelper, "wss://media.example:3000/one2many", this);
        sessionClient.connectWebSocket();

        if(isOffline){
            ui.setAdminLayoutVisible(true);
        }
        else
        {
            // Expects the raw extra in the form url,id, since urlAndRoom[1] needs a comma. For
            // "X,abc123" this gives mediaUrl "X" and broadcastId and roomName "abc123".
            String[] urlAndRoom = broadcastId.split(",");
            mediaUrl = urlAndRoom[0];
            broadcastId = urlAndRoom[1];
            roomName = broadcastId;
            ui.setAdminLayoutVisible(false);
            ui.offlineVideo.setMedia(Uri.parse(mediaUrl));
            // The ui object receives player state changes and uses them to show or hide the
            // progress spinner.
            ui.offlineVideo.setPlayerCallback(ui);
            ui.offlineVideo.preparePlayer(true);
            ui.offlineVideo.start();
            sendAction(BroadcastActionRequest.ActionType.IS_LIVE);
        }
        // Both modes register a view with the server. The success branch in sendAction does
        // nothing further for VIEWS.
        sendAction(BroadcastActionRequest.ActionType.VIEWS);
        // Media-url mode passes null, which hides the status line. Live mode shows "please wait"
        // until onIceStatusChanged sees CONNECTED and clears it.
        ui.showStatus(hasMediaUrlOf(ui.getActivity()) ? null : AppUtils.getStringSafe(R.string.pleaseWait));
        // presenter name and avatar
        ui.getActivity().ui.presenterAvatar.setOnClickListener(new DramedexViewerRequestClick(ui));
        // The avatar URL is resolved from presenterId. Loader failures are ignored, and the
        // placeholder and error drawables cover images that are slow or missing.
        try
        {
            RequestCreator requestAvatar = App.getImageLoader().load(UrlResolver.resolveAvatarUrl(ui.getActivity().presenterId));
            requestAvatar.placeholder(R.drawable.ic_avatar);
            requestAvatar.error(R.drawable.ic_avatar);
            requestAvatar.fit();
            requestAvatar.centerCrop();
            requestAvatar.into(ui.getActivity().ui.presenterAvatar, null);
        }
        catch(Exception e)
        {
            // do nothing, can't load image
        }
        ui.presenterText.setText(ui.getActivity().presenterName);
        ui.onlineTitle.setText(getViewsCountOf(ui.getActivity()));
        // The guest/invite entry, which opens the waiting list, is offered only in live-room mode.
        ui.guestIcon.setVisibility(hasMediaUrl() ? View.GONE : View.VISIBLE);
        // canComment is cleared first, so further taps are ignored until the REST call ends.
        // Non-empty text is copied into commentText, which sendAction trims and escapes. Empty
        // text shows a toast and re-enables sending straight away.
        ui.sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(canComment)
                {
                    canComment = false;
                    if(!ui.commentInput.getText().toString().equalsIgnoreCase(""))
                    {
                        commentText = ui.commentInput.getText().toString();
                        sendAction(BroadcastActionRequest.ActionType.COMMENTS);
                        hasMediaUrl();
                    }
                    else
                    {
                        AppUtils.showToastRes(R.string.str_toast_enter_mess);
                        canComment = true;
                    }
                }
            }
        });
        // The report sheet receives broadcastId, which holds only the id in media-url mode because
        // onCreate has already split it.
        ui.reportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReportBottomSheet reportBottomSheet = ReportBottomSheet.newInstance(broadcastId);
                reportBottomSheet.show(getSupportFragmentManager(),reportBottomSheet.getTag());
            }
        });
        // Live mode closes every seat and leaves the room by roomName. Media-url mode leaves the
        // offline room by broadcastId. Errors are printed, and finish() runs in either case.
        ui.stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try{// release peers
                    if(!hasMediaUrlOf(DramedexM2MViewerActivity.this)){
                        releasePeersOf(DramedexM2MViewerActivity.this);
                        if(sessionClient != null)
                        {
                            sessionClient.leaveRoom(roomName);
                        }
                    }
                    else{
                        sessionClient.leaveOfflineRoom( broadcastId);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
        ui.heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        // Touching the admin area or the player counts as a heart tap. It fires for every touch
        // event delivered to the view, and returns false so the view still handles the touch
        // itself.
        View.OnTouchListener motionListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ui.heartIcon.callOnClick();
                return false;
            }
        };
        ui.adminLayout.setOnTouchListener(motionListener);
        ui.offlineVideo.setOnTouchListener(motionListener);
        // likes drives the count on screen, while likeCount is the session total sent with
        // requests. The socket relay happens only after the LIKE request succeeds.
        ui.heartIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                likes++;
                ui.setLikeCount(likes);
                ui.heartLayout.addHeart(randomColorOf(DramedexM2MViewerActivity.this));
                likeCount++;
                sendAction(BroadcastActionRequest.ActionType.LIKE);
            }

        });

        // While the keyboard is open the action row is hidden so the comment box stays visible. On
        // close the visibility is worked out again from the same rules as the ViewerControls
        // constructor, not restored from saved states.
        KeyboardHelper.create(DramedexM2MViewerActivity.this).attachTo(ui.commentLayout, new KeyboardHelper.KeyboardListener()
        {
            @Override
            public void onKeyboardOpened(Rect oldBounds, Rect newBounds)
            {
                // hide below controls
                ui.shareIcon.setVisibility(View.GONE);
                ui.infoIcon.setVisibility(View.GONE);
                ui.reportButton.setVisibility(View.GONE);
                ui.heartIcon.setVisibility(View.GONE);
                ui.guestIcon.setVisibility(View.GONE);
                ui.deleteIcon.setVisibility(View.GONE);
                ui.giftIcon.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardClosed(Rect bounds)
            {
                // show back
                ui.shareIcon.setVisibility(View.VISIBLE);
                ui.infoIcon.setVisibility(View.VISIBLE);
                ui.guestIcon.setVisibility(hasMediaUrl() ? View.GONE : View.VISIBLE);
                ui.reportButton.setVisibility(isPresenter ? View.GONE : View.VISIBLE);
                ui.heartIcon.setVisibility(isPresenter ? View.GONE : View.VISIBLE);
                // The gift icon is shown only to non-presenters when isOffline is true.
                ui.giftIcon.setVisibility(isPresenter || !isOffline ? View.GONE : View.VISIBLE);
                ui.deleteIcon.setVisibility(isPresenter ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Stops and releases the player, closes the seats, disconnects the socket if it is connected
     * and unregisters this listener. A single try covers all of it, so an exception in one step
     * means the steps after it do not run.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isActive = false;
        try
        {
            if(ui != null && ui.offlineVideo != null){
                ui.offlineVideo.stop();
                ui.offlineVideo.releasePlayer();
            }

            releasePeers();
            if(sessionClient != null && sessionClient.isConnected())
            {
                sessionClient.disconnectWebSocket();
            }
            if(sessionClient != null)
            {
                sessionClient.listeners.remove(this);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Pairs with the register() call made when a remote stream is attached; the receiver is
        // not registered again when the activity restarts.
        if (chatTimer != null){
            chatTimer.unregister();
        }

    }

    /**
     * Picks the id after the comma when there is one; otherwise the split has no index 1 and the
     * catch falls back to the whole value. For example "X,abc" gives "abc", and "abc" also gives
     * "abc". onCreate calls this before its own split, so both forms have to be handled here.
     */
    public void loadBroadcastInfo(){
        String broadcastSplitID;
        try{
            String[] urlAndRoom = broadcastId.split(",");
            broadcastSplitID = urlAndRoom[1];
        } catch (Exception e){
            broadcastSplitID = broadcastId;
        }

        BroadcastDetailsRequest request = new BroadcastDetailsRequest(broadcastSplitID);
        request.execute(new Callback()
        {

            @Override
            public void onSuccess(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the first element of the "result" array is read.
                    jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);

                    // An existing broadcastInfo is reused and overwritten. Missing keys are set to
                    // null rather than left unchanged.
                    if(broadcastInfo == null)
                    {
                        broadcastInfo = new BroadCastInfo();
                    }
                    broadcastInfo.setBroadcastId(jsonObject.has("broadcast_id") ? jsonObject.getString("broadcast_id") : null);
                    broadcastInfo.setBroadcastName(jsonObject.has("broadcast_name") ? jsonObject.getString("broadcast_name") : null);
                    broadcastInfo.broadcastStatus = jsonObject.has("broadcast_status") ? jsonObject.getString("broadcast_status") : null;
                    broadcastInfo.authorId = jsonObject.has("author_id") ? jsonObject.getString("author_id") : null;
                    broadcastInfo.authorName = jsonObject.has("author_name") ? jsonObject.getString("author_name") : null;
                    broadcastInfo.authorPic = jsonObject.has("author_pic") ? jsonObject.getString("author_pic") : null;
                    broadcastInfo.setAuthorCountry(jsonObject.has("author_country") ? jsonObject.getString("author_country") : null);
                    broadcastInfo.setLatitude(jsonObject.has("latitude") ? jsonObject.getString("latitude") : null);
                    broadcastInfo.setLongitude(jsonObject.has("longitude") ? jsonObject.getString("longitude") : null);
                    broadcastInfo.likeCount = jsonObject.has("like_count") ? jsonObject.getString("like_count") : null;
                    broadcastInfo.setIsLike(jsonObject.has("is_like") ? jsonObject.getString("is_like") : null);
                    broadcastInfo.viewerCount = jsonObject.has("viewer_count") ? jsonObject.getString("viewer_count") : null;
                    broadcastInfo.setCreatedAt(jsonObject.has("created_at") ? jsonObject.getString("created_at") : null);
                    broadcastInfo.isFollow = jsonObject.has("is_follow") ? jsonObject.getString("is_follow") : null;
                    broadcastInfo.isBlock = jsonObject.has("is_block") ? jsonObject.getString("is_block") : null;
                    broadcastInfo.isRequested = jsonObject.has("is_requested") ? jsonObject.getString("is_requested") : null;
                    broadcastInfo.isFollowButton = jsonObject.has("is_follow_button") ? jsonObject.getString("is_follow_button") : null;
                    // Replaces any taps already counted in likes with the server count, converted
                    // by BroadCastInfo.getLikeCount.
                    likes = broadcastInfo.getLikeCount();
                    // ui is created in onCreate after this request has started, so this check
                    // covers a reply that arrives before ViewerControls exists.
                    if(ui != null)
                    {
                        ui.setLikeCount(likes);
                        if(!broadcastInfo.getViewerCount().isEmpty())
                        {
                            ui.onlineTitle.setText(broadcastInfo.getViewerCount());
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Loading changes and errors are ignored. On failure the screen keeps the values taken
            // from the intent.
            @Override
            public void onLoadingChanged(boolean loading)
            {

            }

            @Override
            public void onError(Exception e)
            {

            }
        });
    }
    /**
     * Closes each seat's peer and then releases its renderer. Exceptions are swallowed per seat,
     * so one failing seat does not stop the rest. Entries stay in peers.
     */
    public final void releasePeers()
    {
        for(Map.Entry<String, VideoSeatSession> videoSeatSessionEntry : peers.entrySet())
        {
            try
            {
                VideoSeatSession videoSeatSession = videoSeatSessionEntry.getValue();
                videoSeatSession.closePeer();
                videoSeatSession.releaseRenderer();
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Returns the own seat's peer. Before PeerSetupTask has run, localStreamId is null, peers.get
     * returns null, reading .peer throws, and the catch returns null.
     */
    public final DramedexPeer getCurrentMedia()
    {
        try
        {
            return (peers == null) ? null : peers.get(localStreamId).peer;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    private static void showChatCommentOf(DramedexM2MViewerActivity dramedexM2MViewerActivity,
        Comment comment)
    {
        dramedexM2MViewerActivity.showChatComment(comment);
    }

    /**
     * Same lookup as getCurrentMedia but returns the whole own seat, or null when none exists.
     */
    private static VideoSeatSession getCurrentPeerOf(DramedexM2MViewerActivity dramedexM2MViewerActivity)
    {
        return dramedexM2MViewerActivity.peers == null ? null : dramedexM2MViewerActivity.peers.get(dramedexM2MViewerActivity.localStreamId);
    }

    @Override
    public void onRemoteStreamAdded(final MediaStream event, ConnectionInfo connection)
    {
        String logmsg = "onRemoteStreamAdded connectionID:" + connection.connectionId + " localConnectionId:" + localStreamId;
        try
        {
            // Only streams on other connections are attached here; the own publishing connection
            // is skipped.
            if(localStreamId == null || !localStreamId.equalsIgnoreCase(connection.connectionId))
            {
                // A missing seat makes toString throw, and the outer catch prints it.
                final VideoSeatSession seat = peers.get(connection.connectionId);
                String sessionLog = "onRemoteStreamAdded session: " + seat.toString();
                if(seat.peer != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String attachLog = "onRemoteStreamAdded stop local media & attach remote renderer " + seat.toString();
                            try
                            {
                                // The renderer is released and then initialised again on the
                                // seat's EGL context before the remote stream is bound to it.
                                // stopPeer runs before attachRemoteStream, and any exception in
                                // this block is swallowed.
                                if(seat.renderer != null)
                                {
                                    // release renderer
                                    seat.renderer.release();
                                    seat.renderer.init(seat.eglBase.getEglBaseContext(), null);
                                    seat.peer.stopPeer();
                                    seat.peer.renderBinder.attachRemoteStream(seat.renderer, event);
                                    chatTimer.register();
                                }
                            }
                            catch(Exception e)
                            {
                            }
                        }
                    });
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionInfo(String s)
    {
        String logmsg = "onSessionIdReceived :" + s;
        // The session id s becomes the own stream id once PeerSetupTask runs on the handler and
        // builds or restarts the own seat.
        handler.post(new PeerSetupTask(this, s));
    }

    /**
     * Fades the view from full to zero alpha over animationDuration. The view is not removed here;
     * showChatComment's timer does that.
     */
    public final void fadeOut(View like)
    {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(animationDuration);
        like.startAnimation(fade);
    }

    /**
     * Builds the extras that onCreate reads. roomName is either a plain room id or "url,id" for a
     * recorded stream.
     */
    public static Intent createIntent(Context context, String roomName, String presenterId, String presenterName, String viewsCount, CallType callType)
    {
        Intent intent = new Intent(context, DramedexM2MViewerActivity.class);
        intent.putExtra("broad_cast_id", roomName);
        intent.putExtra("presenterID", presenterId);
        intent.putExtra("presenterName", presenterName);
        intent.putExtra("viewsCount", viewsCount);
        intent.putExtra("castType", callType.value);
        return intent;
    }

    @Override
    public void onVideoToggled(boolean enabled, Object... args)
    {
        String logmsg = "onVideoToggleClicked enabled:" + enabled;
        // Relays the own camera state to the room under localStreamId. Other clients learn of it
        // through onVideoStatusChanged.
        sessionClient.sendVideoStatus(roomName, enabled, localStreamId);
    }

    @Override
    public void onLocalSdpOfferGenerated(SessionDescription description,ConnectionInfo connection)
    {
        String logmsg = "onLocalSdpOfferGenerated ConnectionId:" + connection.connectionId;
        if(sessionClient != null)
        {
            // The own connection's offer creates the room with the current role, which is how an
            // admin or accepted guest publishes. An offer for any other connection id asks to
            // receive that stream through connectRoom.
            if(connection.connectionId.equalsIgnoreCase(localStreamId))
            { // local - create room
                sessionClient.createRoom(roomName, description.description, userId, userName, role);
            }
            else
            {
                sessionClient.connectRoom(roomName, userId, userName, connection.connectionId, description.description);
            }
        }
    }

    @Override
    public void onCommunicationChanged(boolean isConnected)
    {
        String logmsg = "onSocketConnected " + isConnected;
        // On connect it joins the live or the offline room, depending on mediaUrl. On disconnect
        // it closes all seats directly on the callback thread, without posting to the handler.
        if(isConnected)
        {
            if(!hasMediaUrl()){
                sessionClient.joinRoom(roomName, userId, userName);
            }
            else{
                sessionClient.joinOfflineRoom(roomName);
            }
        }
        else
        {
            releasePeers();
        }
    }

    @Override
    public void onError(final Exception error)
    {
        String logmsg = "onRoomError: " + error.getMessage();
        // Only the status update is posted to the handler.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // ToastableException is tested first. A message starting with "No" shows the
                // localised no-presenter text; any other message is shown as it is.
                if(error instanceof ToastableException)
                {
                    error.getMessage().contains("Communication error");
                    if(error.getMessage().startsWith("No"))

                    {
                        ui.showStatus(AppUtils.getStringSafe(R.string.noPresenter));
                    }
                    else
                    {
                        ui.showStatus(error.getMessage());
                    }
                }
                else if(error instanceof SocketTimeoutException)
                {
                    ui.showStatus(AppUtils.getStringSafe(R.string.noSocketServer));
                }
                else if(error instanceof SocketException)
                {
                    ui.showStatus(AppUtils.getStringSafe(R.string.noSocketServer));
                }
                else if(error instanceof IOException)
                {
                    ui.showStatus(AppUtils.getStringSafe(R.string.connection_error));
                    releasePeersOf(DramedexM2MViewerActivity.this);
                }

            }
        });

        // Runs at once for every error, so the activity finishes even though the posted status
        // text is only applied afterwards.
        finish();

    }
    @Override
    public void onLocalIceCandidate(IceCandidate iceCandidate,ConnectionInfo connection)
    {
        // The candidate is tagged with the connection id and room so the server can route it to
        // the matching peer.
        RoomCandidate candidate = new RoomCandidate(connection.connectionId, roomName, iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex);
        sessionClient.sendIceCandidate(candidate);
    }

    @Override
    public void onPresenterIceCandidate(IceCandidate candidate, String streamId)
    {
        // Always routes to the own peer under localStreamId, whatever streamId names.
        if(candidate != null)
        {
            getCurrentMedia().addIceCandidate(candidate, localStreamId);
        }
    }

    /**
     * Handles the answer for a seat created to receive another participant's stream. An unknown
     * seat or a seat without a peer is ignored. An error stops the peer if it has started and
     * resets it; otherwise the answer is applied to that peer.
     */
    @Override
    public void onViewerResponse(AnswerResponse response, String streamId)
    {
        String logmsg = "onViewerResponse: " + response.toString();
        final VideoSeatSession seat = peers.get(streamId);
        if(seat == null)
        {
            return;
        }
        DramedexPeer peerMedia = seat.peer;
        if(peerMedia == null)
        {
            return;
        }
        // error occurred, close peer
        if(response.error != null)
        {
            if(peerMedia.started)
            {
                peerMedia.stopPeer();
            }
            peerMedia.reset();
            return;
        }
        peerMedia.processAnswer(response.answer, streamId);
    }

    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState iceConnectionState, ConnectionInfo connection)
    {
        String logmsg = "onIceStatusChanged :" + iceConnectionState.name();
        // Clears the "please wait" status once any connection reaches CONNECTED, unless the stream
        // has already ended.
        if(!streamEnded && iceConnectionState == PeerConnection.IceConnectionState.CONNECTED)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ui.setStatusText(null);
                }
            });
        }
    }

    @Override
    public void onStateChanged(ConnectionInfo connectionId,DataChannel channel)
    {
        String logmsg = "onStateChanged :" + channel.state().name();
    }

    @Override
    public void onConnectionError(final String streamId, final Role role)
    {
        final VideoSeatSession session = peers.get(streamId);
        String logmsg = "onConnectionError streamId: " + streamId + " role: " + role.name() + "  session: " + session;
        // Nothing happens for an unknown stream id.
        if(session != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // For an admin stream the own seat from getCurrentPeerOf is closed, not the
                    // session looked up above, and a connection error is shown. For other roles
                    // that session is closed, and if it is the own stream the user falls back to
                    // viewer.
                    if(role == Role.admin)
                    {
                        try
                        {
                            getCurrentPeerOf(DramedexM2MViewerActivity.this).closePeer();
                            getCurrentPeerOf(DramedexM2MViewerActivity.this).releaseRenderer();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        ui.showStatus(AppUtils.getStringSafe(R.string.connection_error));

                    }
                    else
                    {
                        session.closePeer();
                        session.releaseRenderer();
                        if(streamId.equalsIgnoreCase(localStreamId))
                        {
                            DramedexM2MViewerActivity.this.role = Role.viewer;
                        }
                    }

                }
            });
        }

    }

    @Override
    public void onUnknownMessage(String unknownMsg)
    {
        String logmsg = "onRoomResponse: " + unknownMsg;
    }

    /*room's viewers*/
    @Override
    public void onParticipantChanged(final boolean isJoined, final Viewer viewer, final int viewers)
    {
        String logmsg = "onViewersAction isJoined:" + isJoined + " viewer: " + viewer.toString() + " totalViewers:" + totalViewers;
        // The static count is updated straight away. The list changes run on the handler: a join
        // appends a TextHolder (text = id, subtitle = picture URL, hint = name), so repeated joins
        // add duplicates. A leave removes every entry whose id matches, ignoring case. Any
        // participant change also re-enables the send button.
        totalViewers = viewers;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ui.sendButton.setEnabled(true);
                ui.onlineTitle.setText(String.valueOf(viewers));

                if(isJoined)
                {
                    TextHolder textHolder = new TextHolder();
                    textHolder.text = viewer.id;
                    textHolder.subtitle = viewer.getProfilePicUrl();
                    textHolder.hint = viewer.name;
                    viewerList.add(textHolder);
                    viewersAdapter.notifyDataSetChanged();
                }
                else
                {
                    TextHolder textHolder = new TextHolder();
                    textHolder.text = viewer.id;
                    textHolder.subtitle = viewer.getProfilePicUrl();
                    textHolder.hint = viewer.name;
                    removeViewerEntry(textHolder);
                    viewersAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * When Dramedex did not stop the session, the broadcast or a guest ended. When Dramedex did stop
     * it, a fresh session is requested so the peers are set up again.
     */
    @Override
    public void onCommunicationStopped(final boolean isDramedexStoppedCommnunication, final String localStreamId, final Role role)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isDramedexStoppedCommnunication)
                {
                    streamEnded = true;
                    // Admin end: the server is asked whether the broadcast is still live. status
                    // true with is_live true shows a connection error; status true with is_live
                    // false shows thanks and flags HomeActivity for a refresh; any other reply
                    // shows nothing.
                    if(role == Role.admin)
                    {
                        BroadcastActionRequest request = new BroadcastActionRequest(BroadcastActionRequest.ActionType.IS_LIVE, broadcastId, "", "0");
                        request.execute(new Callback()
                        {
                            @Override
                            public void onSuccess(String response)
                            {
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean status = jsonObject.has("status") ? jsonObject.getString("status").equalsIgnoreCase("true") : false;
                                    boolean isOneLived = jsonObject.has("is_live") ? jsonObject.getString("is_live").equalsIgnoreCase("true") : false;
                                    if(status && isOneLived)
                                    {
                                        ui.setStatusText(AppUtils.getStringSafe(R.string.connection_error));
                                    }
                                    else if(status && !isOneLived)
                                    {
                                        HomeActivity.pendingFragmentRefresh = true;
                                        ui.setStatusText(AppUtils.getStringSafe(R.string.thank_you));
                                    }
                                }
                                catch(Exception e){}
                            }
                            @Override
                            public void onLoadingChanged(boolean loading)
                            {
                                // When loading finishes, every seat is closed and its view
                                // removed, whether the request succeeded or failed. The entries
                                // stay in peers.
                                if(!loading)
                                {
                                    try
                                    {
                                        for(Map.Entry<String, VideoSeatSession> videoSeatSessionEntry : peers.entrySet())
                                        {
                                            try
                                            {
                                                videoSeatSessionEntry.getValue().closePeer();
                                                videoSeatSessionEntry.getValue().releaseRenderer();
                                                if(videoSeatSessionEntry.getValue().isAdmin())
                                                {
                                                    ui.adminLayout.removeView(videoSeatSessionEntry.getValue().rootView);
                                                }
                                                else
                                                {
                                                    ui.guestsLayout.removeView(videoSeatSessionEntry.getValue().rootView);
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        getCurrentPeerOf(DramedexM2MViewerActivity.this).closePeer();
                                        getCurrentPeerOf(DramedexM2MViewerActivity.this).releaseRenderer();
                                        ui.adminLayout.removeAllViews();
                                        ui.guestsLayout.removeAllViews();
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e)
                            {

                            }
                        });
                    }
                    else
                    { // remove guest
                        // The parameter localStreamId hides the field; it names the guest stream
                        // that ended, and the field is reached below as
                        // DramedexM2MViewerActivity.this.localStreamId.
                        final VideoSeatSession seat = peers.get(localStreamId);
                        if(seat != null)
                        {
                            // release renderer
                            seat.closePeer();
                            seat.releaseRenderer();
                            ui.guestsLayout.removeView(seat.rootView);
                            // Unlike the admin path, the guest seat is also removed from peers, so
                            // the same stream id can be set up again later.
                            peers.remove(localStreamId);
                            try
                            {
                                if(localStreamId.equalsIgnoreCase(DramedexM2MViewerActivity.this.localStreamId))
                                {
                                    DramedexM2MViewerActivity.this.role = Role.viewer;
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else
                {
                    // When Dramedex stopped the session, a new one is requested. Its answer
                    // arrives in onSessionInfo, which rebuilds the own seat through PeerSetupTask.
                    sessionClient.getSession();
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final RoomCandidate candidate, String streamId)
    {
        if(candidate != null)
        {
            // The seat is found by the candidate's own stream id, while streamId is only passed on
            // to addIceCandidate. Candidates for unknown seats are dropped.
            VideoSeatSession session = peers.get(candidate.getStreamId());
            if(session == null)
            {
                String logmsg = "onRemoteIceCandidate: peer not found for streamID: " + candidate.getStreamId();
                return;
            }

            session.peer.addIceCandidate(candidate, streamId);

        }
    }

    public final void showChatComment(Comment comment)
    {
        // chatMessage holds a copy with the unescaped text and is not added to chatMessages. The
        // row below shows comment.getText() directly.
        Comment chatMessage = new ChatMessage();
        chatMessage.authorPic = comment.getAuthorPic();
        chatMessage.broadcastId = comment.getBroadcastId();
        chatMessage.text = StringEscapeUtils.unescapeJava(comment.getText());
        chatMessage.commentId = comment.getCommentId();
        chatMessage.createdAt = comment.getCreatedAt();
        chatMessage.userId = comment.getUserId();

        String name = comment.getDisplayName();
        String message = comment.getText();
        String profileImagePath = comment.getAuthorPic();

        // Inflated with no parent and given RecyclerView layout params by hand before it is added
        // to the chatLine LinearLayout.
        final View items = LayoutInflater.from(DramedexM2MViewerActivity.this).inflate(R.layout.viewer_chat_repeat_item , null, false);
        items.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView nameTextView = (TextView) items.findViewById(R.id.txtTitle);
        TextView messageTextView = (TextView) items.findViewById(R.id.txtContent);
        ImageView imageView = (ImageView) items.findViewById(R.id.imgChatUser);
        nameTextView.setText(name);
        messageTextView.setText(message);
        RequestCreator requestAvatar = App.getImageLoader().load(profileImagePath);
        requestAvatar.placeholder(R.drawable.ic_avatar);
        requestAvatar.error(R.drawable.ic_avatar);
        requestAvatar.fit();
        requestAvatar.centerCrop();
        requestAvatar.into(imageView, null);
        LinearLayout chatLine = ui.chatLine;
        if(chatLine != null)
        {
            chatLine.addView(items);
        }
        // Any displayed comment, including one from another user, re-enables the send button.
        canComment = true;
        // fade the chat line out after five seconds and remove it after ten
        new CountDownTimer(10000, 1000)
        {

            public void onTick(long millisUntilFinished)
            {
                long sec = millisUntilFinished / 1000;
                // Ticks arrive about once a second, and the fade starts on the tick whose
                // remaining time is between 5000 and 5999 ms, because integer division yields 5
                // only there.
                if(sec == 5)
                {
                    fadeOut(items);
                }
            }

            public void onFinish()
            {
                LinearLayout chatLine = ui.chatLine;
                if(chatLine != null)
                {
                    chatLine.removeView(items);
                }
            }
        }.start();

    }

    /**
     * Handles the answer to the own offer. On error the own peer, if any, is stopped when started
     * and then reset. Otherwise the answer is applied, and joinRoom follows unless joinAccepted is
     * set. For example, an accepted guest reaches this through getSession, PeerSetupTask and
     * createRoom with joinAccepted true, so only the flag is cleared.
     */
    @Override
    public void onPresenterResponse(AnswerResponse response, String streamId)
    {
        if(response.error != null)
        {
            String logmsg = "onPresenterResponse: error:" + response.error;
            if(getCurrentMedia() != null)
            {
                if(getCurrentMedia().started)
                {
                    getCurrentMedia().stopPeer();
                }
                getCurrentMedia().reset();
            }
            return;
        }
        getCurrentMedia().processAnswer(response.answer, streamId);
        if(!joinAccepted)
        {
            sessionClient.joinRoom(roomName, userId, userName);
        }
        else
        {
            joinAccepted = false;
        }
    }


    /**
     * Loops over a copy so that removing from viewerList does not break the iteration. Every entry
     * whose id matches, ignoring case, is removed. It synchronises on this activity, while the
     * list itself is static.
     */
    public synchronized void removeViewerEntry(TextHolder textHolder)
    {
        try
        {
            for (TextHolder entry : new ArrayList<>(viewerList))
            {
                if (entry.getNonNullText().equalsIgnoreCase(textHolder.getNonNullText()))
                {
                    viewerList.remove(entry);
                }
            }
        } catch(Exception e){    }

    }

    @Override
    public void onChatMessage(final Comment comment)
    {
        // Chat rows are built on the handler, because showChatComment inflates and adds views.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showChatCommentOf(DramedexM2MViewerActivity.this, comment);
            }
        });
    }

    @Override
    public void onLikeMessage(final String likedBy)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A like with an empty likedBy is ignored. Remote likes add a floating heart but
                // do not change likes or the displayed count.
                if(!TextUtils.isEmpty(likedBy))
                {
                    ui.heartLayout.addHeart(randomColorOf(DramedexM2MViewerActivity.this));
                }
            }
        });
    }

    @Override
    public void onGiftReceived(JSONObject giftData)
    {
    }

    @Override
    public void onDisconnected(String message)
    {
    }

    @Override
    public void onJoinRequest(final String streamId, final String userId, final String userName)
    {
        // Shows the sender's name after the localised join-request text. No accept or decline
        // action is offered from here.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                StringBuilder builder = new StringBuilder();
                builder.append(AppUtils.getStringSafe(R.string.str_toast_received_join_req));
                builder.append(" ");
                builder.append(userName);
                AppUtils.showToast(builder.toString());
            }
        });
    }
    @Override
    public void onRequestResult(boolean isAccepted)
    {
        String logmsg = "adminActionOnJoinRequest  accepted: " + isAccepted;
        // On acceptance the role changes to guest before getSession, so the PeerSetupTask that
        // follows builds a guest seat and joinAccepted stops onPresenterResponse from joining
        // again. A decline only shows a toast.
        if(isAccepted)
        {
            role = Role.guest;
            joinAccepted = true;
            sessionClient.getSession();
        }
        else
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.showToastRes(R.string.str_toast_req_declined);
                }
            });

        }
    }

    @Override
    public void onNoPresenter()
    {
    }

    @Override
    public void onWaitingList(final ArrayList<? extends Viewer> waitingList)
    {
        String logmsg = "onWaitingListReceived map: " + peers.toString();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Only non-admins get the dialog. It receives the guest seats currently in
                    // peers, each with its stream id, together with the server's waiting list.
                    if(role != Role.admin)
                    {
                        ArrayList<Viewer> activeGuests = new ArrayList<>();
                        for(Map.Entry<String, VideoSeatSession> videoSeatSessionEntry : peers.entrySet())
                        {
                            String streamId = videoSeatSessionEntry.getKey();
                            VideoSeatSession videoSessionRole = videoSeatSessionEntry.getValue();
                            if(videoSessionRole.isGuest())
                            {
                                Viewer sessionInfo = videoSessionRole.toSessionInfo();
                                sessionInfo.streamId = streamId;
                                activeGuests.add(sessionInfo);
                            }
                        }
                        GuestToLiveDialog guestToLiveDialog = GuestToLiveDialog.newInstance(activeGuests, (ArrayList<Viewer>) waitingList, inviteReceived, role, new GuestToLiveDialog.GuestActionListener()
                        {
                            @Override
                            public void onJoin(GuestToLiveDialog dialog, Object... extras)
                            {
                                // With a pending invite the user becomes a guest at once and
                                // requests a session; the flag is cleared so the invite is used
                                // only once. Without one, a join request goes to the presenter,
                                // who answers through onRequestResult.
                                if(inviteReceived)
                                {
                                    inviteReceived = false;
                                    // join room
                                    role = Role.guest;
                                    joinAccepted = true;
                                    sessionClient.getSession();
                                }
                                else
                                {
                                    sessionClient.sendJoinRequest(roomName, userId, userName);
                                    AppUtils.showToastRes(R.string.str_val_request_Sent);
                                }
                                dialog.dismiss();
                            }
                        });

                        guestToLiveDialog.participantListener = viewerListener;
                        guestToLiveDialog.show(getSupportFragmentManager(), guestToLiveDialog.getTag());
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStreamReceived(String streamId, Role role, String userId, String userName, boolean isVideo)
    {
        String logmsg = "onStreamIdReturned SessionId:" + streamId + " castRole: " + role.name() + " userId:" + userId + " userName:" + userName;
        // setup peer
        handler.post(new StreamIdTask(this, streamId, userId, userName, role));

    }

    @Override
    public void onVideoStatusChanged(final String sessionId, final boolean enabled)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An unknown session id makes get return null, and the resulting exception is
                    // printed.
                    peers.get(sessionId).showAvatarOrVideo(enabled);
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                }

            }
        });
    }
    /**
     * Sends one REST action for the room. Only COMMENTS carries text, trimmed and Java-escaped, so
     * `say "hi"` is sent as `say \"hi\"`. Every action carries likeCount. The success branches
     * then relay likes over the socket, finish comment handling, or end the screen after a delete.
     */
    public void sendAction(final BroadcastActionRequest.ActionType type)
    {
        String comment = "";
        if(type == BroadcastActionRequest.ActionType.COMMENTS)
        {
            try
            {
                if(!commentText.trim().equalsIgnoreCase(""))
                {
                    comment = StringEscapeUtils.escapeJava(commentText.trim());
                }
            }
            catch(Exception e){}
        }
        BroadcastActionRequest request = new BroadcastActionRequest(type, broadcastId, comment, String.valueOf(likeCount));
        request.execute(new Callback()
        {
            @Override
            public void onSuccess(String response)
            {
                // Branches compare the enum's value field.
                if(type.value == BroadcastActionRequest.ActionType.LIKE.value)
                {
                    // Live rooms always relay the like over the socket. Media-url rooms relay it
                    // only when sessionClient.isConnected() holds.
                    if(!hasMediaUrlOf(DramedexM2MViewerActivity.this)){
                        sessionClient.sendLikeToRoom(broadcastId,"1", App.getUserPrefs().getUserId());
                    }
                    else{

                        if(sessionClient != null && sessionClient.isConnected()){
                            sessionClient.sendLikeToOfflineRoom(broadcastId,"1", App.getUserPrefs().getUserId());
                        }

                    }

                }
                else if(type.value == BroadcastActionRequest.ActionType.COMMENTS.value)
                {
                    // Both are reset before onCommentResponse runs. onCommentResponse reads the
                    // input box, not commentText.
                    canComment = true;
                    commentText = "";
                    onCommentResponse(response);
                }
                else if(type.value == BroadcastActionRequest.ActionType.IS_LIVE.value)
                {
                    w();
                }
                else if(type.value == BroadcastActionRequest.ActionType.VIEWS.value)
                {
                    // no follow-up for view counts
                }
                else if(type.value == BroadcastActionRequest.ActionType.DELETE.value)
                {
                    canDelete = true;
                    HomeActivity.pendingFragmentRefresh = true;
                    // When isActive is false, HomeActivity is started in a fresh task that clears
                    // the back stack. Otherwise BroadcastListFragment is only flagged to reload.
                    if(!isActive){
                        Intent intent = new Intent(DramedexM2MViewerActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else{
                        BroadcastListFragment.reloadNeeded = true;
                    }
                    finish();
                }

            }

            @Override
            public void onLoadingChanged(boolean loading)
            {

            }

            @Override
            public void onError(Exception e)
            {
                // DELETE failures re-enable the delete icon, COMMENTS failures re-enable sending.
                if(type.value == BroadcastActionRequest.ActionType.DELETE.value)
                {
                    canDelete = true;
                }
                else if(type.value == BroadcastActionRequest.ActionType.COMMENTS.value)
                {
                    canComment = true;
                }
            }
        });
    }
    public void w()
    {
    }

    @Override
    public void onBufferedAmountChange(long amount, ConnectionInfo connection, DataChannel channel)
    {
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer, ConnectionInfo connection, DataChannel channel)
    {
    }

    @Override
    public void onDataChannel(DataChannel channel, ConnectionInfo connection)
    {
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream mediaStream, ConnectionInfo connection)
    {

    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription description, ConnectionInfo connection)
    {
    }

    public void onRoomInfo(String message)
    {
    }

    @Override
    public void onReady()
    {
    }

    /**
     * Holds this screen's views and implements the player's PlayerCallback. All lookups use the
     * activity's findViewById, so it can only be built after setContentView.
     */
    public class ViewerControls
        implements PlayerCallback
    {
        public TextView stopButton;
        public TextView sendButton;
        public TextView statusText;
        public RecyclerView viewersRecycler;
        public LinearLayout guestsLayout;
        public FrameLayout adminLayout;
        public HeartLayout heartLayout;
        public TextView infoIcon, shareIcon, guestIcon, giftIcon;
        public CompatTextView heartIcon, deleteIcon;
        public TextView onlineTitle;
        public ExoVideoView offlineVideo;
        public TextView reportButton;
        public TextView presenterText;
        public ImageView presenterAvatar;
        public LinearLayout chatLine;
        public RecyclerView chatRecycler;
        public View progressLayout;
        public TextView commentInput;
        public View commentLayout;
        { // viewers strip
            // Instance initialisers run before the constructor body, so viewersRecycler is already
            // found when the constructor sets its layout manager and adapter.
            viewersRecycler = (RecyclerView) findViewById(R.id.viewsRecycler);
        }
        public ViewerControls(final DramedexM2MViewerActivity context)
        {
            viewersRecycler.setLayoutManager(new LinearLayoutManager(DramedexM2MViewerActivity.this, RecyclerView.HORIZONTAL, false));
            viewersRecycler.setHasFixedSize(true);
            viewersRecycler.setAdapter(viewersAdapter);
            guestsLayout = (LinearLayout) context.findViewById(R.id.layoutSingleVideoGuests);
            adminLayout = (FrameLayout) context.findViewById(R.id.layoutAdmin);
            infoIcon = (TextView) context.findViewById(R.id.infoIcon);
            shareIcon = (TextView) context.findViewById(R.id.shareIcon);
            guestIcon = (TextView) context.findViewById(R.id.guestIcon);
            giftIcon = (TextView) context.findViewById(R.id.giftIcon);
            presenterText = (TextView) context.findViewById(R.id.txtPresenter);
            presenterAvatar = (ImageView) context.findViewById(R.id.imgAuthorPic);
            RelativeLayout mainProgressLayout = (RelativeLayout) context.findViewById(R.id.progress_lay_main);
            commentInput = (TextView) context.findViewById(R.id.edt_comment);
            sendButton = (TextView) context.findViewById(R.id.sendBtn);
            commentInput.setTypeface(App.getFonts().getPoppins());
            commentLayout = context.findViewById(R.id.edtLay);
            sendButton.setTypeface(App.getFonts().getFontAwesome());
            stopButton = (TextView) context.findViewById(R.id.btnStop);
            reportButton = (TextView) context.findViewById(R.id.btnReport);
            statusText = (TextView) context.findViewById(R.id.txtStatus);
            statusText.setTypeface(App.getFonts().getPoppins());
            progressLayout = context.findViewById(R.id.progress_lay);
            heartIcon = (CompatTextView) context.findViewById(R.id.heartIcon);
            deleteIcon = (CompatTextView) context.findViewById(R.id.deleteIcon);
            onlineTitle = (TextView) context.findViewById(R.id.txtTitleUserOnline);
            chatRecycler = (RecyclerView) context.findViewById(R.id.recycler_view_chat);
            // Assigns the activity's chatLayoutManager and chatAdapter fields, so the chat adapter
            // wraps the static chatMessages list.
            chatLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            chatAdapter = new ChatRepeatAdapter(DramedexM2MViewerActivity.this, chatMessages);
            chatRecycler.setHasFixedSize(true);
            chatRecycler.setLayoutManager(chatLayoutManager);
            chatRecycler.setAdapter(chatAdapter);
            chatLine = (LinearLayout) context.findViewById(R.id.myLine);
            offlineVideo = (ExoVideoView) context.findViewById(R.id.offlineVideo);
            setProgressVisible(false);
            // Presenters get delete but no report or heart. Gifts are shown only to non-presenters
            // when isOffline is true; onKeyboardClosed repeats these rules.
            deleteIcon.setVisibility(isPresenter ? View.VISIBLE : View.GONE);
            reportButton.setVisibility(isPresenter ? View.GONE : View.VISIBLE);
            heartIcon.setVisibility(isPresenter ? View.GONE : View.VISIBLE);
            giftIcon.setVisibility(isPresenter || !isOffline ? View.GONE : View.VISIBLE);
            deleteIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // r u sure to delete ?
                    if(canDelete)
                    {
                        showDeleteDialog();
                    }

                }
            });
            infoIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // isOffline false passes "offline" to BroadCastMoreDialog, and isOffline true
                    // passes "online".
                    if(!isOffline)
                    {
                        BroadCastMoreDialog broadCastMoreDialog = BroadCastMoreDialog.newInstance("Viewer", broadcastId, "offline");
                        broadCastMoreDialog.show(getSupportFragmentManager(), broadCastMoreDialog.getTag());
                    }
                    else
                    {
                        BroadCastMoreDialog broadCastMoreDialog = BroadCastMoreDialog.newInstance("Viewer", broadcastId, "online");
                        broadCastMoreDialog.show(getSupportFragmentManager(), broadCastMoreDialog.getTag());
                    }
                }
            });
            shareIcon.setOnClickListener(new View.OnClickListener()
            { // SharableLink
                @Override
                public void onClick(View v)
                {
                    if(!broadcastId.startsWith("http://"))
                    {
                        shareLink(UrlResolver.resolveShareLink(getActivity().broadcastId));
                    }
                    else
                    {
                        //get id
                        String splitId = broadcastId.split(",")[1];
                        shareLink(UrlResolver.resolveShareLink(splitId));
                    }
                }
            });
            guestIcon.setOnClickListener(new View.OnClickListener()
            { // Invite
                @Override
                public void onClick(View v)
                {
                    if(sessionClient != null)
                    {
                        // Asks the server for the waiting list, which arrives in onWaitingList and
                        // opens the guest dialog.
                        sessionClient.getWaitingList(roomName);
                    }
                }
            });
            giftIcon.setOnClickListener(new View.OnClickListener()
            { // send gifts
                @Override
                public void onClick(View v)
                {
                    // The gift sheet gets all seats, the own seat (null when none) and the static
                    // client.
                    GiftSendSheet sendGiftSheet = GiftSendSheet.newInstance(presenterId, broadcastId, castType, peers,getCurrentPeerOf(DramedexM2MViewerActivity.this),sessionClient);
                    sendGiftSheet.show(getSupportFragmentManager(), sendGiftSheet.getTag());
                }
            });
        }
        @Override
        public void onPlayerStateChanged(boolean showMessage, int action)
        {
            // action 2 shows progress when showMessage is true and hides it otherwise; 3 hides it
            // when true and shows it otherwise; 4 only hides it when true. Action 1 and any other
            // value leave the progress view unchanged.
            switch(action)
            {
                case 1:
                {

                    break;
                }
                case 2:
                {
                    if(!showMessage){
                        setProgressVisible(false);
                    }
                    else
                    {
                        setProgressVisible(true);
                    }

                    break;
                }
                case 3:
                {
                    if(showMessage)
                    {
                        setProgressVisible(false);
                    }
                    else{
                        setProgressVisible(true);
                    }
                    break;
                }
                case 4:
                {
                    if(showMessage)
                    {
                        setProgressVisible(false);
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onPlayerError(Exception e)
        {
            String logmsg = "error :" + e;
            return false;
        }

        /**
         * The seat layouts and the recorded-stream player are mutually exclusive: true shows the
         * seats, false shows the player.
         */
        public void setAdminLayoutVisible(boolean visible)
        {
            guestsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            adminLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            offlineVideo.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        public void showStatus(String status)
        {
            // Blank text is treated as none, so "  " hides the status line, just like null.
            if(status != null && !status.trim().isEmpty())
            {
                setStatusText(status);
            }
            else
            {
                setStatusText(null);
            }
        }
        public void setStatusText(String statusText_)
        {
            // Only null or "" hides the line here; whitespace-only text is shown, unlike in
            // showStatus.
            if(statusText_ == null || statusText_.isEmpty())
            {
                statusText.setVisibility(View.GONE);
            }
            else
            {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(statusText_);
            }

        }
        public DramedexM2MViewerActivity getActivity()
        {
            return DramedexM2MViewerActivity.this;
        }
        /**
         * Writes the heart glyph, a space and the count; for example 3 gives the glyph followed by
         * " 3". A count of 0 or below leaves only the glyph and the space.
         */
        public void setLikeCount(int count)
        {
            if(heartIcon == null) return;
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtils.getStringSafe(R.string.fa_heart));
            builder.append(" ");
            builder.append(count > 0 ? (Object) count : "");
            heartIcon.setText(builder.toString());
        }
        private void shareLink(String linkToShare)
        {
            // Plain-text share through the system chooser. FLAG_ACTIVITY_NEW_DOCUMENT opens the
            // chosen target as a separate document task.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            share.putExtra(Intent.EXTRA_SUBJECT, "");
            share.putExtra(Intent.EXTRA_TEXT, linkToShare);
            startActivity(Intent.createChooser(share, "Share link!"));
        }
        public void setProgressVisible(boolean visible)
        {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


}
