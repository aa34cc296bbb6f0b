package app.util;

/**
 * Builds the image, recording and share addresses of users and broadcasts. The stand-in server
 * (stubs/) serves each of them from the files it stores; App sends the placeholder host to the
 * server setting.
 */
public class UrlResolver {
    public static final String MEDIA_BASE = "https://media.example/uploads/";

    /** A user's current avatar. */
    public static String resolveAvatarUrl(String userId) {
        return MEDIA_BASE + "profile/" + userId + ".png";
    }

    /** The thumbnail uploaded for a broadcast under the broadcast id. */
    public static String resolveThumbnailUrl(String broadcastId) {
        return MEDIA_BASE + "broadcast/" + broadcastId + ".png";
    }

    /** The recording of a finished broadcast. */
    public static String resolveRecordingUrl(String broadcastId) {
        return MEDIA_BASE + "recording/" + broadcastId + ".mp4";
    }

    /** The link shared for a broadcast. */
    public static String resolveShareLink(String broadcastId) {
        return "https://streaming.example/broadcast/" + broadcastId;
    }
}
