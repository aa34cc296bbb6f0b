package dramedex.wrapper.webrtc.peer;

/**
 * How a DramedexPeer renders, which codecs and bandwidths it asks for, the capture format and the
 * camera it starts with.
 */
public class PeerConfig {

    public enum MediaMode {
        NATIVE, OPENGLES
    }

    public enum AudioCodec {
        OPUS, ISAC
    }

    public enum VideoCodec {
        VP8, H264
    }

    public enum CameraFacing {
        FRONT, BACK
    }

    /**
     * Capture size, image format (android.graphics.ImageFormat) and frame rate.
     */
    public static class VideoParams {
        public final int width;
        public final int height;
        public final int imageFormat;
        public final double frameRate;

        public VideoParams(int width, int height, int imageFormat, double frameRate) {
            this.width = width;
            this.height = height;
            this.imageFormat = imageFormat;
            this.frameRate = frameRate;
        }

        /**
         * Called once by the screens before they build configs; the capture formats need no
         * set-up here.
         */
        public static void init() {
        }
    }

    public final MediaMode mediaMode;
    public final AudioCodec audioCodec;
    public final int audioBandwidth;
    public final VideoCodec videoCodec;
    public final int videoBandwidth;
    public final VideoParams videoParams;
    public CameraFacing cameraFacing;

    public PeerConfig(MediaMode mediaMode, AudioCodec audioCodec, int audioBandwidth, VideoCodec videoCodec,
                      int videoBandwidth, VideoParams videoParams, CameraFacing cameraFacing) {
        this.mediaMode = mediaMode;
        this.audioCodec = audioCodec;
        this.audioBandwidth = audioBandwidth;
        this.videoCodec = videoCodec;
        this.videoBandwidth = videoBandwidth;
        this.videoParams = videoParams;
        this.cameraFacing = cameraFacing;
    }
}
