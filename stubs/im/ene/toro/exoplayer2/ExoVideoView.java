// Stand-in for Toro's (im.ene.toro2 ext-exoplayer2) ExoVideoView, which no registry serves.
// A plain view: it plays nothing and draws no frames, but walks through the player states
// (buffering, ready, ended) and reports them to the PlayerCallback, so the replay screens run.
package im.ene.toro.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExoVideoView extends FrameLayout {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerCallback playerCallback;
    private Uri media;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public ExoVideoView(Context context) {
        super(context);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMedia(Uri uri) {
        media = uri;
        prepared = false;
        playbackState = STATE_IDLE;
    }

    public Uri getMedia() {
        return media;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /** Prepares the media; with autoPlay it starts once ready. */
    public void preparePlayer(boolean autoPlay) {
        if (media == null) {
            final Exception error = new IllegalStateException("No media set");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerCallback != null) playerCallback.onPlayerError(error);
                }
            });
            return;
        }
        prepared = true;
        playWhenReady = autoPlay;
        report(STATE_BUFFERING);
        report(STATE_READY);
        // Nothing plays, so the state goes to ended at once, while a real player gets there only
        // when the media finishes.
        if (autoPlay) report(STATE_ENDED);
    }

    public void start() {
        if (!prepared) {
            preparePlayer(true);
            return;
        }
        if (playWhenReady && playbackState != STATE_ENDED) return;
        playWhenReady = true;
        report(STATE_READY);
        report(STATE_ENDED);
    }

    public void stop() {
        playWhenReady = false;
        if (prepared) report(STATE_IDLE);
        prepared = false;
    }

    public void releasePlayer() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playWhenReady = false;
        playbackState = STATE_IDLE;
    }

    private void report(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playbackState = state;
                if (playerCallback != null) playerCallback.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
