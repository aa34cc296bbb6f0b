/*
 * Holds one participant's state in a multi-party video call: identity and role, the WebRTC peer,
 * the renderer for its video and an EGL context created per session. A caller builds either a bare
 * renderer with createRenderView or a full seat view with inflateView, which wires the camera,
 * sound, video and hang-up controls to the peer and to an optional callback. isHorizontal is read
 * only during inflateView, while isViewOnly and allowHangUp set button visibility there and are
 * read again on each renderer tap. peer must be set before the sound, camera or close actions can
 * reach it.
 */
package app.broadcast.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import app.dramedex.signaling.Role;
import app.room.Viewer;
import app.util.UrlResolver;
import dramedex.wrapper.webrtc.peer.DramedexPeer;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class VideoSeatSession {

    public View rootView;
    /**
     * Becomes the root view's tag and the Viewer's streamId.
     */
    public String sessionTag;
    public String userName;
    public String userId;
    public Role role;
    public SurfaceViewRenderer renderer;
    public DramedexPeer peer;
    /**
     * Created once in either constructor and never replaced, so every reinitRenderer call reuses
     * the same EGL context.
     */
    public final EglBase eglBase;
    public View controlsLayout;
    public ToggleButton cameraButton;
    public ToggleButton soundButton;
    public ImageView videoButton;
    public ImageView hangUpButton;
    public ImageView profileImage;
    public LinearLayout buttonsLayout;
    public boolean allowHangUp = false;
    public boolean isViewOnly = false;
    public boolean isHorizontal = false;

    public VideoSeatSession() {
        eglBase = EglBase.create();
    }

    public VideoSeatSession(String sessionTag, String userId, String userName, Role role, boolean allowHangUp, boolean isViewOnly) {
        this.sessionTag = sessionTag;
        this.userName = userName;
        this.userId = userId;
        this.role = role;
        this.allowHangUp = allowHangUp;
        this.isViewOnly = isViewOnly;
        eglBase = EglBase.create();
    }

    public boolean isAdmin() { return role != null && role == Role.admin; }

    public boolean isGuest() { return role != null && role == Role.guest; }

    @SuppressWarnings("WeakerAccess")
    public View createRenderView(Context context) {
        // The renderer itself is the root here, so the control and avatar fields stay null.
        // Methods that touch them throw inside their own try blocks and print the exception.
        rootView = renderer = new SurfaceViewRenderer(context);
        rootView.setTag(sessionTag);
        return rootView;
    }

    /**
     * Any failure during wiring is printed, and whatever rootView holds at that point is returned,
     * possibly a partly wired view.
     */
    public View inflateView(Context context, View.OnClickListener closeClick, final VideoToggleCallback videoToggleCallback) {
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_single_video_guest, null);
            rootView.setTag(sessionTag);
            renderer = (SurfaceViewRenderer) rootView.findViewById(R.id.renderer);
            controlsLayout = rootView.findViewById(R.id.layoutControls);
            cameraButton = (ToggleButton) rootView.findViewById(R.id.tglCamera);
            videoButton = (ImageView) rootView.findViewById(R.id.tglVideo);
            soundButton = (ToggleButton) rootView.findViewById(R.id.tglSound);
            hangUpButton = (ImageView) rootView.findViewById(R.id.imgHanUp);
            buttonsLayout = (LinearLayout) rootView.findViewById(R.id.layoutButtons);
            profileImage = (ImageView) rootView.findViewById(R.id.imgProfile);

            buttonsLayout.setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            try {
                // Avatar load failures are ignored; the placeholder and error drawable cover a
                // slow or failed load.
                final RequestCreator imageRequest = App.getImageLoader().load(UrlResolver.resolveAvatarUrl(userId));
                imageRequest.error(R.drawable.ic_avatar);
                imageRequest.placeholder(R.drawable.ic_avatar);
                imageRequest.fit();
                imageRequest.noFade();
                imageRequest.into(profileImage, null);
            } catch (Exception ignored) { }

            // The seat starts with video visible and the avatar hidden.
            showAvatarOrVideo(false);
            rootView.findViewById(R.id.separator).setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
            videoButton.setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
            // A tag of true means video is showing. The first click computes false, shows the mute
            // icon, passes false to the callback and shows the avatar. The next click computes
            // true and brings the video back; a null tag also counts as false.
            videoButton.setTag(true);

            setControlsVisible(false);
            // Places this renderer's surface above other video surfaces in the window, so a seat
            // drawn over a main video stays visible.
            renderer.setZOrderMediaOverlay(true);

            // Tapping the avatar acts like tapping the renderer, so controls can still be opened
            // while video is hidden.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { renderer.callOnClick(); }
            });

            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setControlsVisible(false);

                    final boolean shouldToggle = !(v.getTag() != null && ((boolean) v.getTag()));
                    videoButton.setTag(shouldToggle);
                    videoButton.setImageResource(shouldToggle ? R.drawable.ic_video_unmute : R.drawable.ic_video_mute);

                    if (videoToggleCallback != null) videoToggleCallback.onVideoToggled(shouldToggle);

                    showAvatarOrVideo(!shouldToggle);
                }
            });

            cameraButton.setVisibility(!isViewOnly ? View.VISIBLE : View.GONE);
            soundButton.setVisibility(!isViewOnly ? View.VISIBLE : View.GONE);
            hangUpButton.setVisibility(isViewOnly || allowHangUp ? View.VISIBLE : View.GONE);

            setControlsVisible(false);

            renderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap reveals controls only for view-only or hang-up-allowed seats; for any
                    // other seat it hides them.
                    setControlsVisible(allowHangUp || isViewOnly);
                }
            });

            controlsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setControlsVisible(false);
                }
            });

            // The checked state is ignored and each change flips the peer's audio, so the button
            // and the peer agree only if they start in the same state. A null peer is printed and
            // skipped.
            soundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setControlsVisible(false);
                    try {
                        peer.toggleAudio();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });

            cameraButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setControlsVisible(false);
                    try {
                        peer.toggleCamera();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });

            // Without a closeClick the hang-up button may still be visible but does nothing.
            if (closeClick != null) hangUpButton.setOnClickListener(closeClick);

        } catch (Exception e) { e.printStackTrace(); }

        return rootView;
    }

    /**
     * Stops the peer only if it was started but resets it every time; a null peer is printed and
     * skipped.
     */
    public void closePeer() {
        try {
            if (peer.started) peer.stopPeer();
            peer.reset();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @SuppressWarnings("WeakerAccess")
    public void reinitRenderer() {
        try {
            releaseRenderer();
            renderer.init(eglBase.getEglBaseContext(), null);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @SuppressWarnings("WeakerAccess")
    public void releaseRenderer() {
        try { renderer.release(); } catch (Exception e) { e.printStackTrace(); }
    }

    public void setControlsVisible(boolean visible) {
        try {
            controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void showAvatarOrVideo(boolean showAvatar) {
        try {
            renderer.setVisibility(showAvatar ? View.GONE : View.VISIBLE);
            profileImage.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * streamId is copied only when sessionTag is set, so Viewer's default stays otherwise; the
     * avatar URL is derived from userId.
     */
    public Viewer toSessionInfo() {
        final Viewer s = new Viewer();
        if (sessionTag != null) s.streamId = sessionTag;
        s.id = userId;
        s.name = userName;
        s.profilePicUrl = UrlResolver.resolveAvatarUrl(s.id);
        return s;
    }

    @Override
    public String toString() {
        return "M2MSession{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", role=" + role +
                ", peerIsNull =" + (peer == null) +
                ", renderer =" + renderer +
                ", rendererTAG =" + (renderer != null ? renderer.getTag() : null) +
                '}';
    }

    /**
     * Receives the value computed in the video button handler: false when the avatar is being
     * shown and true when the video returns.
     */
    public interface VideoToggleCallback {
        void onVideoToggled(boolean showAvatar, Object... args);
    }
}
