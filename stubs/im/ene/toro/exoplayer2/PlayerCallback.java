// Stand-in for Toro's (im.ene.toro2 ext-exoplayer2) player callback, which no registry serves.
package im.ene.toro.exoplayer2;

/**
 * Player events. States follow ExoPlayer: 1 idle, 2 buffering, 3 ready, 4 ended.
 */
public interface PlayerCallback {

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    /** Returns true when the error was handled. */
    boolean onPlayerError(Exception error);
}
