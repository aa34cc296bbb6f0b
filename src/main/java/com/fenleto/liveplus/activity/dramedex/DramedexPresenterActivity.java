/*
 * Runs the presenter side of a live video broadcast: a camera preview with audience and title
 * pickers, then a WebRTC send session announced over a signaling socket, with viewer counts,
 * comments and likes drawn on top. The start button sends a create-broadcast request whose
 * response supplies the broadcast id; a snapshot is then taken and uploaded, and only a successful
 * upload calls startBroadcast, which builds the DramedexPeer and connects DramedexClient. Once the
 * socket opens the peer produces an SDP offer, sent once as a createroom message, and the
 * presenter answer from signaling is fed back into the peer. A live flag in UserPrefs ("yes",
 * "group", "stop", "no") lets onCreate and onResume skip the setup screen and rejoin a running
 * broadcast. Teardown of peer, renderer and camera goes through releaseResources, onDestroy and
 * the surface callbacks.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.graphics.ImageFormat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import app.api.BroadcastActionRequest;
import app.api.BroadcastActionRequest.ActionType;
import app.api.CreateBroadcastRequest;
import app.api.ImageUploadRequest;
import app.api.base.Callback;
import app.broadcast.setup.PresenterVisibilityListener;
import app.live.ui.BroadCastMoreDialog;
import app.model.TextHolder;
import app.listener.Visibility;
import app.dialog.CastAudienceDialog;
import android.app.Dialog;
import app.util.AppUtils;
import app.util.LocaleContextWrapper;
import app.util.UserPrefs;
import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;
import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import org.webrtc.SurfaceViewRenderer;

import app.rtc.client.config.ClientConfig;
import dramedex.wrapper.webrtc.peer.PeerConfig;
import dramedex.wrapper.webrtc.peer.DramedexPeer;
import dramedex.wrapper.webrtc.peer.ConnectionInfo;
import app.dramedex.DramedexClient;
import app.dramedex.DramedexListener;

import tyrantgit.widget.HeartLayout;

/**
 * The activity is its own listener for shutter, picture, location, preview surface, peer,
 * signaling and click callbacks, so all of them share the fields below; signaling and peer
 * callbacks can arrive off the main thread and reach views by posting to uiHandler.
 */
public class DramedexPresenterActivity extends AppCompatActivity implements Camera.ShutterCallback, Camera.PictureCallback, LocationListener,
        SurfaceHolder.Callback, DramedexPeer.PeerListener,
        DramedexListener, View.OnClickListener {
    /**
     * Static, so the signaling client outlives this instance; startBroadcast replaces it, and
     * stopBroadcast, onDisconnected and onDestroy check it for null before use.
     */
    public static DramedexClient roomClient;

    /**
     * Viewers currently in the room, as TextHolder entries whose text is the viewer id, subtitle
     * the picture URL and hint the name; static, cleared in onCreate and edited by onUserChanged
     * on the main thread.
     */
    public static ArrayList<TextHolder> viewers = new ArrayList<TextHolder>();
    /**
     * Labels from the audience dialog; visibility ordinal 1 displays option2Label and ordinal 2
     * displays option1Label.
     */
    public static String option1Label;
    public static String option2Label;
    /**
     * Group chosen for the audience, sent with the create request; reset to empty in onCreate and
     * again once the create request succeeds.
     */
    public static String groupId = "";
    public static String groupName = "";
    /**
     * Total viewers last reported by signaling, shown in onlineTitleText.
     */
    public static int viewerCount = 0;
    /**
     * One-shot opt-out from onPause's finish: the next pause clears it and keeps the activity, and
     * every later pause finishes it again.
     */
    public static boolean skipFinishOnPause = false;

    /**
     * Capture at 640 by 480 in YUV_420_888 at 24 frames per second, used through mediaConfig.
     */
    public PeerConfig.VideoParams videoCapture = new PeerConfig.VideoParams(640, 480, ImageFormat.YUV_420_888, 24.0);
    /**
     * Media settings for every DramedexPeer built here; it starts with FRONT facing, and
     * startBroadcast and restartSession switch it to BACK when useFrontCamera is false.
     */
    public PeerConfig mediaConfig = new PeerConfig(
            PeerConfig.MediaMode.OPENGLES,
            PeerConfig.AudioCodec.OPUS,
            0,
            PeerConfig.VideoCodec.H264,
            0,
            videoCapture,
            PeerConfig.CameraFacing.FRONT
    );

    /**
     * Context of eglBase, created in onCreate and shared by the renderer and each DramedexPeer;
     * eglBase itself is released last in onDestroy.
     */
    public EglBase.Context eglBaseContext;
    private EglBase eglBase;
    public ClientConfig signalingSocket;
    public DramedexPeer peerClient;
    /**
     * Created with the activity on the main thread, so runnables posted here from socket or peer
     * threads run where views may be touched.
     */
    public Handler uiHandler = new Handler();
    /**
     * Set by the first onLocalSdpOfferGenerated; once true, later offers from this instance are
     * not sent.
     */
    public boolean offerSent = false;
    /**
     * Overwritten with broadcastId in onCreate and again when the broadcast id is known; used as
     * the room name in leave, offer and candidate messages.
     */
    public String roomName = "roomName_123";
    /**
     * Overwritten in onCreate with the stored user id and passed to initConnection when the socket
     * opens.
     */
    public String userName = "1234";
    /**
     * Which camera the preview uses; flipped by tapping previewImage or double-tapping the
     * preview, and read again when the session starts.
     */
    public boolean useFrontCamera = true;

    public String broadcastId;
    /**
     * Legacy preview camera, open only while the setup preview runs; most release sites sit in try
     * blocks so a camera that is already null is tolerated.
     */
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public LocationManager locationManager;
    /**
     * Decimal strings of the last known position, null until a location arrives; passed to the
     * create request as they stand.
     */
    public String latitude;
    public String longitude;
    public String groupNameExtra;
    public String groupIdExtra;
    public PresenterViews views;
    public Dialog progressDialog;
    /**
     * Assigned only in onDataChannel.
     */
    public DataChannel dataChannel;
    public Visibility audienceVisibility;
    public RequestQueue requestQueue;

    /**
     * Gate against double sending: the send button clears it, and it becomes true again on empty
     * input, a failed request, a status other than "true", or after the comment is shown.
     */
    public boolean commentEnabled = true;
    /**
     * Cumulative likes by this presenter; each heart tap adds one before sending, and every action
     * request carries the current total.
     */
    public int likeCount = 0;
    /**
     * Length of the comment fade; since the 10 s comment timer starts the fade with about 5 s
     * left, a view is removed roughly 5 s into this 8 s fade, at about 37 percent opacity.
     */
    public int fadeDurationMs = 8000;
    public Random random = new Random();
    /**
     * Pending comment text, captured from the input when sending and cleared once the COMMENTS
     * request succeeds; every action request sends it trimmed and Java-escaped.
     */
    public String commentText = "";


    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Asks the fused provider for a cached last location first; a failed task or a null result
        // falls back to network-provider updates with a 200 ms minimum interval and 1 m minimum
        // distance, and onLocationChanged unregisters after the first fix, so the fallback yields
        // one reading.
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        try {
            Task<Location> task = client.getLastLocation();
            task.addOnFailureListener(DramedexPresenterActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Same fallback as the null-location case below, taken when the last-location
                    // task fails.
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 1, DramedexPresenterActivity.this);
                }
            });
            task.addOnSuccessListener(DramedexPresenterActivity.this, new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    // A null location means no cached fix exists, so live updates are requested
                    // instead.
                    Location location = (Location) o;
                    if (location != null) {
                        double lat = location.getLatitude();
                        double longi = location.getLongitude();
                        latitude = String.valueOf(lat);
                        longitude = String.valueOf(longi);
                    } else {
                        try {
                            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 1, DramedexPresenterActivity.this);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Starts the live session. The renderer is initialised before DramedexPeer is given it.
         * The session exists before the socket connects, so onOpen finds a non-null peerClient and
         * can join. Reached from a successful snapshot upload, or straight from onCreate when the
         * live flag is "yes". Any exception ends in a toast and nothing started so far is undone.
         */
        public void startBroadcast() {
            try {
                views.presenterRenderer.init(eglBaseContext, null);
                // Marking the broadcast live lets a later onCreate rejoin it directly with the
                // stored broadcast id instead of showing setup again.
                UserPrefs.getInstance(this).setLive("yes");
                if (HomeActivity.resumeLayout != null) {
                    HomeActivity.resumeLayout.setVisibility(View.GONE);
                }

                // Facing is taken from the preview choice once, when the peer is built.
                if (!useFrontCamera) {
                    mediaConfig.cameraFacing = PeerConfig.CameraFacing.BACK;
                }
                peerClient = new DramedexPeer(mediaConfig, this, views.presenterRenderer, eglBaseContext, this);
                peerClient.start();

                try {
                    // The preview camera is released only after the peer has started; if it was
                    // already released, the null dereference is caught and printed.
                    camera.release();
                    camera = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A fresh signaling config and client are built on every start; the client calls
                // back into this activity as its DramedexListener, so onOpen, onPresenterResponse
                // and the callbacks below begin after connectWebSocket.
                signalingSocket = new ClientConfig();
                signalingSocket.initialize();
                roomClient = new DramedexClient(signalingSocket, "wss://stream.example:3000/one2many", this);
                roomClient.connectWebSocket();
            } catch (Exception e) {

                AppUtils.showToastRes(R.string.txtCantStart);
            }
        }

        /**
         * Used by onResume for the "stop" flag. Unlike startBroadcast it neither re-inits the
         * renderer nor reconnects signaling; it only builds and starts a fresh DramedexPeer.
         */
        public void restartSession() {
            UserPrefs.getInstance(this).setLive("yes");

            if (!useFrontCamera) {
                mediaConfig.cameraFacing = PeerConfig.CameraFacing.BACK;
            }
            // Only the peer is rebuilt here, reusing the renderer and EGL context from the earlier
            // start; initConnection is called solely from onOpen.
            peerClient = new DramedexPeer(mediaConfig, this, views.presenterRenderer, eglBaseContext, this);
            peerClient.start();
        }

        @Override
        public void attachBaseContext(Context newBase) {

            // Language wrapping is applied only from API 24; on older versions the context is used
            // as given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newBase = LocaleContextWrapper.wrap(newBase, UserPrefs.getInstance(newBase).getLanguage().code);
            }

            super.attachBaseContext(newBase);
        }

        @Override
        public void onError(final Exception error) {
            new StringBuilder("onRoomError: ").append(error.getMessage()).toString();
            // Errors may be reported from the socket thread, so handling is posted: a
            // ToastableException whose message mentions presenter or viewer becomes the banner,
            // which hides the bottom controls; other toastable messages become toasts; socket
            // timeouts and other socket errors show the same no-server banner; any other exception
            // shows nothing.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error instanceof ToastableException) {
                        if (error.getMessage().contains("presenter") || error.getMessage().contains("viewer")) {
                            views.setBannerText(error.getMessage());
                        } else {
                            AppUtils.showToast(error.getMessage());
                        }
                    } else if (error instanceof SocketTimeoutException) {
                        views.setBannerText(AppUtils.getStringSafe(R.string.noSocketServer));
                    } else if (error instanceof SocketException) {
                        views.setBannerText(AppUtils.getStringSafe(R.string.noSocketServer));
                    }
                }
            });
        }

        @Override
        public void onPeerConnectionError(String error) {
            String msg = "onPeerConnectionError: " + error;
        }

        @Override
        public void onDisconnected(final String message) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The deny banner is shown first, then the progress dialog is dismissed, the
                    // room is left and the socket closed only when still connected, and finally
                    // peer and renderer are released.
                    views.setBannerText(AppUtils.getStringSafe(R.string.broadcastDeny));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (roomClient != null && roomClient.isConnected()) {
                        roomClient.leaveRoom(roomName);
                        roomClient.disconnectWebSocket();
                    }
                    releaseResources();
                }
            });
        }


        /**
         * Handles the server response to a COMMENTS action; a status other than "true", compared
         * ignoring case, only re-opens sending. The shown text is read from commentInput, which
         * still holds what was sent because the field is cleared only after the comment is
         * broadcast.
         */
        public void showIncomingComment(String s) {
            Comment comment;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(s);

                String status = jsonObject.getString("status");

                if (!status.equalsIgnoreCase("true")) {
                    commentEnabled = true;
                    return;
                }


                comment = new Comment();
                comment.text = views.commentInput.getText().toString();
                comment.authorPic = UserPrefs.getInstance(this).getProfileImage();
                comment.broadcastId = roomName;
                // getString throws JSONException when comment_id is absent, which returns before
                // anything is sent or shown.
                comment.commentId = jsonObject.getString("comment_id");

                comment.createdAt = getResources().getString(R.string.str_presenter_just_now);
                comment.userId = UserPrefs.getInstance(this).getUserId();
                comment.username = UserPrefs.getInstance(this).getUserName();

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


            try {
                // Broadcast to viewers over signaling; a failure is printed and the comment is
                // still shown locally.
                roomClient.sendCommentToRoom(comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            views.commentInput.setText("");
            AppUtils.hideKeyboard(views.commentInput);
            final View commentView = createCommentItem(comment.getDisplayName(), comment.getText(), comment.getAuthorPic());

            views.commentLine.addView(commentView);
            commentEnabled = true;

            // The comment lives 10 s with 1 s ticks; the tick whose whole seconds left equals 5
            // starts the fade and onFinish removes the view. For example, a tick at 5400 ms left
            // gives 5400 / 1000 = 5, so the fade starts about 4.6 s after posting.
            new CountDownTimer(10000, 1000) { // adjust the milli seconds here
                public void onTick(long millisUntilFinished) {
                    if ((millisUntilFinished / 1000) == 5) {
                        fadeOutCommentView(DramedexPresenterActivity.this, commentView);
                    }

                }

                public void onFinish() {
                    views.commentLine.removeView(commentView);
                }
            }.start();
        }

        /**
         * Called with the create-broadcast response: switches from the preview to the render
         * container and takes broadcast_id as both broadcastId and roomName, storing it for
         * rejoining. If broadcast_id is missing, broadcastId keeps its old value and the snapshot
         * still goes ahead. The system stream is muted before the snapshot and onPictureTaken
         * unmutes it.
         */
        public void startBroadcastFromResponse(String response) {
            views.renderContainer.setVisibility(View.VISIBLE);
            views.surfaceContainer.setVisibility(View.GONE);
            try {
                broadcastId = new JSONObject(response).getString("broadcast_id");
                roomName = broadcastId;
                UserPrefs.getInstance(this).setBroadcastId(broadcastId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This activity is both shutter and JPEG callback, with no raw callback;
                // onPictureTaken continues the start chain by uploading the snapshot.
                camera.takePicture(this, null, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosed() {
            // heard on the socket's thread; released on the main thread, where onDestroy releases too,
            // so that the two never run at once
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                }
            });
        }

        @Override
        public void onOpen() {
            // Joins only when startBroadcast or restartSession has already built the peer; a
            // socket that opens with no peer does nothing here.
            if (peerClient != null) {
                peerClient.initConnection(userName, true);
            }
        }

        /**
         * Inflates one chat row without attaching it, fills name and message, and loads the avatar
         * through Picasso with ic_avatar as both placeholder and error image, fitted and
         * center-cropped to the ImageView.
         */
        public final View createCommentItem(String name, String message, String imageUrl) {
            View view = LayoutInflater.from(DramedexPresenterActivity.this).inflate(R.layout.viewer_chat_repeat_item, null, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            TextView user = (TextView) view.findViewById(R.id.txtTitle);
            TextView text = (TextView) view.findViewById(R.id.txtContent);
            ImageView image = (ImageView) view.findViewById(R.id.imgChatUser);

            user.setText(name);
            text.setText(message);
            RequestCreator request = App.getPicasso().load(imageUrl);
            request.placeholder(R.drawable.ic_avatar);
            request.error(R.drawable.ic_avatar);
            request.fit();
            request.centerCrop();
            request.into(image, null);
            return view;
        }

        @Override
        public void onBackPressed() {

            // A GONE preview container means the broadcast screen is showing, so back asks for
            // confirmation; yes hides the home resume bar and sends STOP, whose success ends the
            // broadcast through sendAction. During setup back behaves as usual.
            if (views.surfaceContainer.getVisibility() == View.GONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(AppUtils.getStringSafe(R.string.str_end_broadcast));
                builder.setPositiveButton(AppUtils.getStringSafe(R.string.str_logout_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RelativeLayout layout = HomeActivity.resumeLayout;
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                        }
                        sendAction(BroadcastActionRequest.ActionType.STOP);
                    }
                });
                // No only dismisses the dialog.
                builder.setNegativeButton(R.string.str_logout_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                super.onBackPressed();
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A visible progress layout means the create request is still running, so a second tap
            // only shows a wait toast instead of creating another broadcast.
            case R.id.layoutStartLive:
                boolean progressShowing = this.views.progressLayout.getVisibility() == View.VISIBLE;
                if (progressShowing) {
                    AppUtils.showToastRes(R.string.pleaseWait);
                } else {
                    startLiveBroadcast();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch into landscape is handled: during the setup preview the screen is forced
        // back to portrait, and once live the orientation is left unlocked.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (views.surfaceContainer.getVisibility() == View.VISIBLE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // startBroadcast and restartSession hand this context to DramedexPeer.
        eglBase = EglBase.create();
        eglBaseContext = eglBase.getEglBaseContext();

        setContentView(R.layout.activity_dramedex_presenter);
        AppUtils.updateSecurityProvider(this);

        // Static room state is reset so a new instance does not show viewers, counts or a group
        // from an earlier broadcast.
        viewers.clear();
        viewerCount=0;
        groupId="";
        groupName="";
        // ADJUST_PAN keeps the layout size when the keyboard opens and pans the window so the
        // focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        views = new PresenterViews(this);
        views.sendButton.setTypeface(App.getFonts().getPoppins());
        views.stopButton.setTypeface(App.getFonts().getPoppins());
        views.statusText.setTypeface(App.getFonts().getPoppins());
        views.commentInput.setTypeface(App.getFonts().getPoppins());
        views.onlineTitleText.setTypeface(App.getFonts().getPoppins());
        views.cameraToggle.setTypeface(App.getFonts().getPoppins());
        views.soundToggle.setTypeface(App.getFonts().getPoppins());
        views.navToggle.setTypeface(App.getFonts().getPoppins());
        // Top controls start hidden; the banner set below also hides the bottom controls until
        // onPresenterResponse clears it.
        views.topControls.setVisibility(View.GONE);
        views.setProgressVisible(false);

        views.broadcastNameInput.setTypeface(App.getFonts().getPoppins());
        views.navToggle.setOnCheckedChangeListener(new PresenterVisibilityListener(views));
        views.setBannerText(AppUtils.getStringSafe(R.string.pleaseWait));


        // For a new instance broadcastId is still null here; the live-flag branches below or the
        // create response set the real room name.
        roomName = broadcastId;
        views.audienceText.setText(getResources().getString(R.string.str_presenter_public));
        AnimationUtils.loadAnimation(this, R.anim.slid_out_down);
        AnimationUtils.loadAnimation(this, R.anim.slid_up_dialog);

        // The stored user id becomes the name passed to initConnection.
        userName = UserPrefs.getInstance(this).getUserId();
        views.heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incremented before sending, so the request carries the new total; a third tap
                // sends "3".
                likeCount++;
                sendAction(BroadcastActionRequest.ActionType.LIKE);
            }
        });
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentEnabled is cleared at once so taps during the request do nothing; empty
                // text re-opens it with a toast.
                if (commentEnabled) {
                    commentEnabled = false;

                    if (!views.commentInput.getText().toString().equalsIgnoreCase("")) {
                        commentText = views.commentInput.getText().toString();
                        sendAction(BroadcastActionRequest.ActionType.COMMENTS);
                    } else {
                        AppUtils.showToastRes(R.string.str_toast_enter_mess);
                        commentEnabled = true;
                    }
                }
            }
        });

        // Location lookup starts here so latitude and longitude can be set before the create
        // request reads them.
        startLocationUpdates();
        // The preview camera opens in surfaceCreated once this holder's surface exists and closes
        // in surfaceDestroyed.
        surfaceHolder = views.localSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        views.startLiveLayout.setOnClickListener(this);

        views.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera switch: the open camera is released, the facing flag flipped, and
                // surfaceCreated called directly on the existing holder to open and preview the
                // other camera; the catch covers a camera that is already null.
                try {
                    camera.release();
                    camera = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                useFrontCamera = !useFrontCamera;
                surfaceCreated(views.localSurfaceView.getHolder());
            }
        });
        views.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GestureDetector d = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the touch listener consume ACTION_DOWN, so the
                // rest of the gesture keeps reaching the detector and double taps can be
                // recognised.
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    camera.release();
                    camera = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Double tap performs the same camera switch as tapping previewImage.
                useFrontCamera = !useFrontCamera;
                surfaceCreated(views.localSurfaceView.getHolder());

                return true;
            }


            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);


            }
        });
        final GestureDetector detector = d;

        views.localSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        // Same end-broadcast confirmation as back on the broadcast screen.
        views.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DramedexPresenterActivity.this);
                builder.setMessage(AppUtils.getStringSafe(R.string.str_end_broadcast));
                builder.setPositiveButton(AppUtils.getStringSafe(R.string.str_logout_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RelativeLayout layout = HomeActivity.resumeLayout;
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                        }
                        sendAction(BroadcastActionRequest.ActionType.STOP);
                    }
                });
                builder.setNegativeButton(R.string.str_logout_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();


            }
        });


        // Toggles only forward to the peer, so during setup, with no peer, the button state
        // changes with no effect; the peer is flipped whatever isChecked says.
        views.cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (peerClient != null)
                    peerClient.toggleCamera();
            }
        });

        views.soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (peerClient != null)
                    peerClient.toggleAudio();
            }
        });
        views.broadcastContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's choice is stored for startLiveBroadcast and the title input is
                // shown again; ordinal 0 shows the public label, 1 shows option2Label, 2 shows
                // option1Label, and any other ordinal leaves the text unchanged.
                final CastAudienceDialog dialog = new CastAudienceDialog(DramedexPresenterActivity.this);
                dialog.listener = new CastAudienceDialog.AudienceSelectionListener() {
                    @Override
                    public void onAudienceSelected(Visibility visibility, String groupName, String groupId, String option1Label, String option2Label, String userIds) {
                        audienceVisibility = visibility;
                        DramedexPresenterActivity.groupName = groupName;
                        DramedexPresenterActivity.groupId = groupId;
                        DramedexPresenterActivity.option1Label=option1Label;
                        DramedexPresenterActivity.option2Label=option2Label;
                        views.transitionLayout.setVisibility(View.VISIBLE);
                        views.broadcastNameInput.setVisibility(View.VISIBLE);
                        switch (visibility.ordinal()) {
                            case 0:
                                views.audienceText.setText(R.string.str_presenter_public);
                                break;
                            case 1:
                                views.audienceText.setText(option2Label);
                                break;
                            case 2:
                                views.audienceText.setText(option1Label);
                                break;
                        }

                    }
                };
                dialog.show();
            }
        });
        // A "yes" flag means a broadcast is still marked running, so setup is skipped and
        // startBroadcast runs at once with the stored broadcast id, with no new create request or
        // snapshot. A "group" flag keeps setup but preselects the group from the intent extras;
        // any other value shows the normal setup screen.
        if (UserPrefs.getInstance(DramedexPresenterActivity.this).getLive().equalsIgnoreCase("yes")) {
            views.renderContainer.setVisibility(View.VISIBLE);
            views.surfaceContainer.setVisibility(View.GONE);
            views.transitionLayout.setVisibility(View.GONE);
            views.broadcastNameInput.setVisibility(View.GONE);
            broadcastId = UserPrefs.getInstance(this).getBroadcastId();
            roomName = broadcastId;
            if (HomeActivity.resumeLayout != null) {
                HomeActivity.resumeLayout.setVisibility(View.GONE);
            }
            startBroadcast();
        } else if (UserPrefs.getInstance(this).getLive().equalsIgnoreCase("group")) {
            groupNameExtra = getIntent().getExtras().getString("groupName");
            groupIdExtra = getIntent().getExtras().getString("groupId");
            groupId = groupIdExtra;
            views.audienceText.setText(groupNameExtra);
        }
        views.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more-options dialog receives the current broadcastId, which is null during
                // setup of a new broadcast.
                BroadCastMoreDialog dialog = BroadCastMoreDialog.newInstance("Presenter", broadcastId, "online");
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The "group" flag is reset to "no" on destroy, while "yes" is kept so a later onCreate
        // rejoins.
        if (UserPrefs.getInstance(this).getLive().equalsIgnoreCase("group")) {
            UserPrefs.getInstance(this).setLive("no");
        }
        // Only after the screen has switched to the broadcast view is there a session to tear
        // down: the socket is closed when connected, then peer and renderer are released.
        if (views.surfaceContainer.getVisibility() == View.GONE) {

            if (roomClient != null && roomClient.isConnected()) {
                roomClient.disconnectWebSocket();
            }
            releaseResources();


            try {
                views.presenterRenderer.release();
            } catch (Exception ignore) {
            }
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // The preview camera release runs in every case; when it is already null the exception is
        // caught.
        try {
            camera.release();
            camera = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // eglBase is released after the renderer and peer that used its context.
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // One fix is enough: updates are removed after recording it, ending the fallback started
        // in startLocationUpdates; locationManager is set here because this callback is only
        // registered through it.
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        locationManager.removeUpdates(this);
    }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onPause() {
            super.onPause();
            // Any pause ends the activity unless skipFinishOnPause was set, and the first pause
            // consumes the flag.
            if (skipFinishOnPause) {
                skipFinishOnPause = false;
                return;
            }

            finish();
        }

        @Override
        public void onShutter() {

        }

        @Override
        public void onPictureTaken(byte[] data, Camera arg1) {
            // Both API branches do the same work: decode a downsampled bitmap from the JPEG bytes,
            // rotate it 90 degrees, mirror it first for the front camera, write it as PNG named
            // after broadcastId at the external storage root, then upload. The system stream muted
            // in startBroadcastFromResponse is unmuted at the end.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    Bitmap bitTemp = AppUtils.decodeSampledBitmap(data, 250, 250);

                    Matrix m = new Matrix();


                    // With pre-operations the last one is applied first, so a front-camera point
                    // is mirrored horizontally and then rotated 90 degrees; the back camera is
                    // only rotated. A W by H bitmap comes out H by W.
                    if (useFrontCamera) {
                        m.preRotate(90);
                        m.preScale(-1, 1);
                    } else {
                        m.postRotate(90);
                    }

                    Bitmap bitmap = bitTemp;
                    try {
                        // If the transform fails, the unrotated bitmap is written instead.
                        bitmap = Bitmap.createBitmap(bitTemp, 0, 0, bitTemp.getWidth(), bitTemp.getHeight(), m, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    OutputStream outStream = null;
                    String temp = broadcastId;

                    // The file is named after the broadcast id, so an id of 42 writes 42.png at
                    // the storage root; uploadImage deletes it after a successful upload.
                    String inputPath = Environment.getExternalStorageDirectory() + "/" + temp + ".png";

                    File file = new File(inputPath);

                    try {
                        outStream = new BufferedOutputStream(new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                    try {
                        outStream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // A successful upload starts the live session.
                    uploadImage(file);
                } else {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        Bitmap bitTemp = AppUtils.decodeSampledBitmap(data, 250, 250);

                        Matrix m = new Matrix();


                        if (useFrontCamera) {
                            m.preRotate(90);
                            m.preScale(-1, 1);
                        } else {
                            m.postRotate(90);
                        }

                        Bitmap bitmap = bitTemp;
                        try {
                            bitmap = Bitmap.createBitmap(bitTemp, 0, 0, bitTemp.getWidth(), bitTemp.getHeight(), m, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String temp = broadcastId;

                        String inputPath = Environment.getExternalStorageDirectory() + "/" + temp + ".png";

                        File file = new File(inputPath);

                        OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.close();
                        uploadImage(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // Unmuting sits in its own try so it runs even when the snapshot steps above fail.
            try {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            if (UserPrefs.getInstance(this).getLive().equalsIgnoreCase("stop")) {
                views.renderContainer.setVisibility(View.VISIBLE);
                views.surfaceContainer.setVisibility(View.GONE);
                views.transitionLayout.setVisibility(View.GONE);
                views.broadcastNameInput.setVisibility(View.GONE);
                broadcastId = UserPrefs.getInstance(this).getBroadcastId();
                roomName = broadcastId;
                UserPrefs.getInstance(this).setLive("yes");
                restartSession();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Devices without a camera get a toast and the activity closes.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                try {

                    // With front preferred but no front-facing camera found, camera 0 is opened
                    // instead.
                    if (useFrontCamera) {
                        int frontCameraId = findFrontCameraId();
                        if (frontCameraId == -1) {
                            camera = Camera.open(0);
                        } else {
                            camera = Camera.open(frontCameraId);
                        }
                    } else {
                        camera = Camera.open(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    camera.setPreviewDisplay(holder);

                    // The preview is rotated 90 degrees for the portrait screen, which is why
                    // sizes below are compared as width over height against the container's height
                    // over width.
                    camera.setDisplayOrientation(90);

                    Camera.Parameters parameters = camera.getParameters();

                    // Example: a 1080 by 1920 container gives a target of 1.778; a 640 by 480 size
                    // scores |1.333 - 1.778| = 0.444 and 1280 by 720 scores 0, so 1280 by 720
                    // wins. On a tie the first listed size stays chosen because the test is
                    // strict.
                    double targetRatio = (double) views.surfaceContainer.getHeight()
                            / (double) views.surfaceContainer.getWidth();

                    Camera.Size s = null;
                    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

                    // Pick the preview size whose aspect ratio is closest to the container's
                    if (sizes != null) {
                        double minDiff = Double.MAX_VALUE;
                        double ratio = 0;
                        for (Camera.Size size : sizes) {
                            ratio = size.width / (double) size.height;
                            ratio = ratio - targetRatio;

                            if (Math.abs(ratio) < minDiff) {
                                minDiff = Math.abs(ratio);
                                s = size;
                            }

                        }

                    }
                    // Any exception from here on, including one from a camera that failed to open,
                    // is printed and leaves the preview not started.
                    parameters.setPreviewSize(s.width, s.height);
                    parameters.setZoom(0);
                    camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            AppUtils.showToastRes(R.string.str_toast_no_camera_found);
            finish();
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // The preview is stopped and its callback cleared before release, and the field is nulled
        // so later release attempts see no camera.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();

            camera = null;
        }
    }

    /**
     * Reads the title, defaulting to the user's name followed by " is on live", and the audience,
     * defaulting to public when the dialog was never used, then sends the create request with the
     * current coordinates and group. Success clears the static group fields and hands the response
     * to startBroadcastFromResponse.
     */
    public void startLiveBroadcast() {
        String name = views.broadcastNameInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            name = App.getPrefs().getUserName() + " is on live";
        }
        if(audienceVisibility==null){
            audienceVisibility=Visibility.toPublic;
        }
        CreateBroadcastRequest request = new CreateBroadcastRequest(
                audienceVisibility,
                latitude,
                longitude,
                name,
                groupName,
                groupId);
        request.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                groupId="";
                groupName="";
                startBroadcastFromResponse(response);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // While loading, the progress layout replaces the start, content and transition
                // layouts, which also makes onClick refuse a second start; the orientation is
                // unlocked while the request runs.
                views.progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
                views.startLiveLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                views.broadcastContent.setVisibility(loading ? View.GONE : View.VISIBLE);
                views.transitionLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                if (loading) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


        public void stopBroadcast() {

            AppUtils.showToastRes(R.string.str_toast_stop_broadcast);

            // Leaves the room before releasing the peer; the socket is not closed here, and
            // onDestroy disconnects it when still connected.
            if (roomClient != null) roomClient.leaveRoom(roomName);

            releaseResources();
            finish();
            // The live flag becomes "no" so a later onCreate shows setup instead of rejoining.
            UserPrefs.getInstance(this).setLive("no");
            finish();
        }

        /**
         * May run more than once: the peer is stopped only if started, then reset and dropped, so
         * a second call skips it; renderer release errors are swallowed. Reached from
         * stopBroadcast, onDisconnected, onClosed and onDestroy.
         */
        public final void releaseResources() {
            if (peerClient != null) {
                if (peerClient.started) {
                    peerClient.stopPeer();
                }
                peerClient.reset();
                peerClient = null;
            }
            if (views.presenterRenderer != null) {
                try {
                    views.presenterRenderer.release();
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Returns the index of the first camera reporting front facing, or -1 when none does,
         * which surfaceCreated answers by opening camera 0.
         */
        public int findFrontCameraId() {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    return i;
            }

            return -1;
        }

        /**
         * Static forwarders let anonymous timers and runnables reach the instance helpers through
         * an explicit activity reference.
         */
        public static View buildCommentView(DramedexPresenterActivity instance, String name, String message, String imageUrl) {
            return instance.createCommentItem(name, message, imageUrl);
        }

        public static void fadeOutCommentView(DramedexPresenterActivity instance, final View view) {
            instance.fadeOutView(view);
        }

        @Override
        public void onPresenterResponse(AnswerResponse response, String connectionId) {
            // A presenter rejection stops the peer if started and resets it, but keeps peerClient
            // set. A successful answer goes to the peer with its connection id, and clearing the
            // banner on the main thread brings back the bottom controls hidden since onCreate.
            if (response.error != null) {
                new StringBuilder("onRoomPresenter: error:").append(response.error).toString();
                if (peerClient != null) {
                    if (peerClient.started) {
                        peerClient.stopPeer();
                    }
                    peerClient.reset();
                }
                return;
            }
            peerClient.processAnswer(response.answer, connectionId);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    views.setBannerText(null);
                }
            });
        }

        @Override
        public void onLocalSdpOfferGenerated(SessionDescription offer, ConnectionInfo peerInfo) {
            // Only the first offer becomes a createroom message: the room client is bound to the
            // peer's connection id, then JSON with id "createroom", the room name and the SDP text
            // is sent. Without a room client the flag is still set and the offer is dropped.
            if (!offerSent) {
                offerSent = true;
                if (roomClient != null) {
                    String tempRoom = roomName;
                    String tempOffer = offer.description;
                    roomClient.setRoom(peerInfo.connectionId);
                    try {
                        JSONObject jsOffer = new JSONObject();
                        jsOffer.put("id", "createroom");
                        jsOffer.put("name", tempRoom);
                        jsOffer.put("sdpOffer", tempOffer);
                        roomClient.sendToWebSocket(jsOffer.toString());
                    } catch (JSONException jse) {
                    }
                }
            }
        }

        @Override
        public void onLocalSdpAnswerGenerated(SessionDescription answer, ConnectionInfo peerInfo) {

        }

        @Override
        public void onLocalIceCandidate(IceCandidate iceCandidate, ConnectionInfo peerInfo) {
            new StringBuilder("onIceCandidate ").append(iceCandidate.toString()).toString();

            // Each local candidate goes to signaling tagged with the peer's connection id and the
            // room name, with sdp, sdpMid and sdpMLineIndex copied from the candidate.
            if (roomClient != null) {
                RoomCandidate roomCandidate = new RoomCandidate(peerInfo.connectionId, roomName, iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex);
                roomClient.sendIceCandidate(roomCandidate);
            }
        }

        @Override
        public void onIceStatusChanged(PeerConnection.IceConnectionState state, ConnectionInfo peerInfo) {
            new StringBuilder("onIceStatusChanged :").append(state.name()).toString();
        }

        @Override
        public void onCommunicationChanged(boolean connected) {
        }

        @Override
        public void onDataChannel(final DataChannel channel, ConnectionInfo peerInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataChannel = channel;
                    throw new RuntimeException(new StringBuilder("AppRTC doesn't use data channels, but got: ").append(channel.label()).append(" anyway!").toString());
                }
            });
        }

        @Override
        public void onStateChanged(ConnectionInfo peerInfo, DataChannel channel) {
            new StringBuilder("onStateChanged :").append(channel.state().name()).toString();
        }

        @Override
        public void onRemoteStreamAdded(MediaStream stream, ConnectionInfo peerInfo) {

        }

        @Override
        public void onRemoteStreamRemoved(MediaStream stream, ConnectionInfo peerInfo) {

        }

        @Override
        public void onIceCandidate(IceCandidate candidate, String socketId) {
            // Remote candidates from signaling go to the peer under the sender's socket id; null
            // candidates are ignored.
            if (candidate != null) {
                peerClient.addIceCandidate(candidate, socketId);
                String msg = "onRemoteIceCandidate: " + candidate.toString();
            }
        }

        @Override
        public void onViewerResponse(AnswerResponse description, String connectionId) {

        }

        @Override
        public void onNoPresenter() {

        }

        @Override
        public void onReady() {
        }

        @Override
        public void onUnknownMessage(String message) {

        }

        @Override
        public void onUserChanged(final boolean isJoined, final Viewer viewer, final int totalViewers) {
            String msg = "onViewersAction " +
                    "isJoined:" + isJoined +
                    " viewer: " + viewer.toString() +
                    " totalViewers:" + viewerCount;

            // The static count is updated on the calling thread before the post, so the count view
            // and the title both show totalViewers.
            viewerCount = totalViewers;

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    views.sendButton.setEnabled(true);
                    views.viewerCountText.setText(new StringBuilder("").append(totalViewers).toString());
                    String s = new StringBuilder().append(DramedexPresenterActivity.viewerCount).append("").toString();
                    views.onlineTitleText.setText(s);
                    views.onlineTitleText.setText(s);
                    // Joins append an entry, duplicates included; leaves build a matching holder
                    // only so removeViewer can compare ids.
                    if (isJoined) {
                        TextHolder textHolder = new TextHolder();
                        textHolder.text = viewer.id;
                        textHolder.subtitle = viewer.getProfilePicUrl();
                        textHolder.hint = viewer.name;
                        viewers.add(textHolder);
                    } else {
                        TextHolder textHolder = new TextHolder();
                        textHolder.text = viewer.id;
                        textHolder.subtitle = viewer.getProfilePicUrl();
                        textHolder.hint = viewer.name;
                        removeViewer(textHolder);

                    }

                }
            });
        }

            /**
             * Removes every entry whose getNonNullText equals the given holder's, ignoring case,
             * so all duplicates of a viewer go; removing through the iterator keeps the scan valid
             * while the list shrinks.
             */
            public void removeViewer(TextHolder viewer) {
                Iterator<TextHolder> iterator = viewers.iterator();
                while (iterator.hasNext()) {
                    TextHolder holder = iterator.next();
                    if (holder.getNonNullText().equalsIgnoreCase(viewer.getNonNullText())) {
                        iterator.remove();
                    }
                }
            }


        @Override
        public void onComment(final Comment comment) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Incoming text is Java-unescaped, reversing the escapeJava form sendAction
                    // uses, so a newline sent as backslash and n shows as a line break; the same
                    // 10 s life and fade as a local comment follows.
                    final View commentView = buildCommentView(DramedexPresenterActivity.this, comment.getDisplayName(), StringEscapeUtils.unescapeJava(comment.getText()), comment.getAuthorPic());
                    views.commentLine.addView(commentView);
                    new CountDownTimer(10000, 1000) { // adjust the milli seconds here
                        public void onTick(long millisUntilFinished) {
                            if ((millisUntilFinished / 1000) == 5) {
                                fadeOutCommentView(DramedexPresenterActivity.this, commentView);
                            }

                        }

                        public void onFinish() {
                            views.commentLine.removeView(commentView);
                        }
                    }.start();

                }
            });

        }

        @Override
        public void onLike(String s) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each like shows a heart in a random colour; nextInt(255) gives 0 to 254 per
                    // channel.
                    views.heartLayout.addHeart(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
                }
            });
        }

        public final void fadeOutView(View viewToFadeOut) {
            // Alpha runs from 1 to 0 over fadeDurationMs with no fillAfter; the comment timers
            // remove the view before the 8 s end is reached.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(fadeDurationMs);
            viewToFadeOut.startAnimation(fadeOut);
        }


        /**
         * Every action carries the trimmed pending comment and the cumulative like count. On
         * success LIKE only toasts, COMMENTS clears the pending text and publishes the comment,
         * and every other type, STOP included, ends the broadcast. A failed COMMENTS request
         * re-opens sending; other errors are ignored.
         */
        public void sendAction(final ActionType actionType) {
            // The comment is trimmed and then Java-escaped, so a text of a, newline, b is sent as
            // a, backslash, n, b; likeCount goes as a decimal string.
            BroadcastActionRequest request = new BroadcastActionRequest(actionType, broadcastId, StringEscapeUtils.escapeJava(commentText.trim()), String.valueOf(likeCount));
            request.execute(new Callback() {
                @Override
                public void onSuccess(String response) {
                    if ((actionType.value == BroadcastActionRequest.ActionType.LIKE.value)) {
                        AppUtils.showToastRes(R.string.str_toast_like_message);
                    } else if (actionType.value == ActionType.COMMENTS.value) {
                        commentText = "";
                        showIncomingComment(response);
                    } else {
                        stopBroadcast();
                    }
                }

                @Override
                public void onLoadingChanged(boolean loading) {
                }

                @Override
                public void onError(Exception e) {
                    if (actionType.value == ActionType.COMMENTS.value) {
                        commentEnabled = true;
                    }
                }
            });
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer, ConnectionInfo peerInfo, DataChannel channel) {

        }

        @Override
        public void onBufferedAmountChange(long previousAmount, ConnectionInfo peerInfo, DataChannel channel) {

        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {

        }


    /**
     * Looks up every view once from the host's content view, so it must be built after
     * setContentView; progressLayout is hidden as soon as it is found.
     */
    public static class PresenterViews {

        public final TextView viewerCountText;
        public final ToggleButton navToggle;
        public final RelativeLayout progressLayout;
        public final TextView onlineTitleText;
        public final RelativeLayout bottomControls;
        public final SurfaceViewRenderer presenterRenderer;
        public final RelativeLayout topControls;
        public final ToggleButton soundToggle;
        public final ToggleButton cameraToggle;
        public final TextView statusText;
        public final CompatImageView heartIcon;
        public final TextView stopButton;
        public final RelativeLayout transitionLayout;
        public CompatEditText broadcastNameInput;
        public TextView sendButton;
        public HeartLayout heartLayout;
        public CompatEditText commentInput;
        public RelativeLayout surfaceContainer;
        public SurfaceView localSurfaceView;
        public LinearLayout startLiveLayout;
        public CompatImageView imageView;
        public RelativeLayout broadcastContent;
        public ImageView previewImage;
        public LinearLayout commentLine;
        public RelativeLayout renderContainer;
        public CompatTextView audienceText;
        public CompatTextView menuIcon;

        public PresenterViews(DramedexPresenterActivity host) {
            previewImage = (ImageView) host.findViewById(R.id.img2);

            transitionLayout = (RelativeLayout) host.findViewById(R.id.trans_rela);
            broadcastNameInput = (CompatEditText) host.findViewById(R.id.addBroadCastName);
            heartLayout = (HeartLayout) host.findViewById(R.id.heart_layout);
            sendButton = (TextView) host.findViewById(R.id.sendBtn);
            commentInput = (CompatEditText) host.findViewById(R.id.edt_comment);
            surfaceContainer = (RelativeLayout) host.findViewById(R.id.surfaceViewLay);
            renderContainer = (RelativeLayout) host.findViewById(R.id.renderViewLay);
            localSurfaceView = (SurfaceView) host.findViewById(R.id.surfaceView);
            startLiveLayout = (LinearLayout) host.findViewById(R.id.layoutStartLive);
            heartIcon = (CompatImageView) host.findViewById(R.id.heart_icon);
            stopButton = (TextView) host.findViewById(R.id.btnStop);
            statusText = (TextView) host.findViewById(R.id.txtStatus);
            cameraToggle = (ToggleButton) host.findViewById(R.id.tglCamera);
            soundToggle = (ToggleButton) host.findViewById(R.id.tglSound);
            presenterRenderer = (SurfaceViewRenderer) host.findViewById(R.id.surfacePresenter);
            topControls = (RelativeLayout) host.findViewById(R.id.layoutTopControls);
            viewerCountText = (TextView) host.findViewById(R.id.txtUserCount);
            navToggle = (ToggleButton) host.findViewById(R.id.tglTopControlNav);
            progressLayout = (RelativeLayout) host.findViewById(R.id.progress_lay);
            progressLayout.setVisibility(View.GONE);
            onlineTitleText = (TextView) host.findViewById(R.id.txtTitleUserOnline);
            bottomControls = (RelativeLayout) host.findViewById(R.id.layoutBottomControls);
            imageView = (CompatImageView) host.findViewById(R.id.img);
            broadcastContent = (RelativeLayout) host.findViewById(R.id.layoutBoradcastContent);
            commentLine = (LinearLayout) host.findViewById(R.id.myLine);
            audienceText = (CompatTextView) host.findViewById(R.id.txtAudience);
            menuIcon = (CompatTextView) host.findViewById(R.id.menu_icon);
            menuIcon.setTypeface(App.getFonts().getPoppins());
        }

        /**
         * Null or empty text hides the status line; anything else shows it with that text.
         */
        public void setStatusText(String text) {
            if (text == null || text.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(text);
            }
        }

        /**
         * A non-empty banner hides the bottom controls and shows the text in statusText; null or
         * empty shows the controls again and hides the status line.
         */
        public void setBannerText(String text) {
            if (text == null || text.isEmpty()) {
                bottomControls.setVisibility(View.VISIBLE);
                setStatusText(null);
            } else {
                bottomControls.setVisibility(View.GONE);
                setStatusText(text);
            }
        }

        public void setProgressVisible(boolean visible) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts the snapshot through the shared Volley queue under the part name "broadcast". A
     * response whose status is anything but "false" deletes the local file and calls
     * startBroadcast; a "false" status, unparsable JSON or a network error leaves the broadcast
     * unstarted.
     */
    public void uploadImage(final File file) {

        requestQueue = App.getInstance().getRequestQueue();
        ImageUploadRequest jsObjRequest = new ImageUploadRequest("https://stream.example/lumen/public/fileupload",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String responseString = (String) response;
                        JSONObject completeObject;
                        try {
                            completeObject = new JSONObject(responseString);
                            String status = completeObject.getString("status");
                            if (!status.equalsIgnoreCase("false")) {
                                file.delete();
                                startBroadcast();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, file, "broadcast");
        try {
            requestQueue.add(jsObjRequest);
            // The policy reports a 15 s timeout and a retry count of 10; retry only prints the
            // error and builds a message from the error body when one is present.
            jsObjRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public void retry(VolleyError error) {
                    error.printStackTrace();

                    NetworkResponse networkResponse = error.networkResponse;
                    String jsonString = null;
                    try {
                        jsonString = "The Error upload response " + new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }

                }

                @Override
                public int getCurrentTimeout() {
                    return 15 * 1000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 10;
                }
            });
        } catch (OutOfMemoryError outOfMemoryError) {
            // An OutOfMemoryError while queuing is printed and the upload is abandoned.
            outOfMemoryError.printStackTrace();
        }
    }
}
