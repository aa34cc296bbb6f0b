/*
 * Parses one notification record from JSON into public fields. Absent text keys default to empty
 * strings, and the type and presenter strings are resolved through NotifType and CallType.
 */
package app.model;

import app.listener.CallType;
import app.listener.NotifType;

import org.json.JSONObject;

public class NotificationData {
    public String id, title;
    public NotifType type;
    public String objectId, message;
    public String senderId, authorName;
    public String profilePic, createdAt, status;
    /**
     * Starts as singleVideo, so it stays valid even if parsing stops before reaching it.
     */
    public CallType presenterType = CallType.singleVideo;

    public static final NotificationData fromJson(JSONObject json) {
        NotificationData data = new NotificationData();
        try {
            data.id = json.has("notification_id") ? json.getString("notification_id") : "";
            data.title = json.has("title") ? json.getString("title") : "";
            String type = json.has("type") ? json.getString("type") : "";
            // A missing type becomes "", which NotifType.fromValue maps to unknown.
            try {data.type = NotifType.fromValue(type);} catch (Exception ignored) {}
            data.objectId = json.has("object_id") ? json.getString("object_id") : "";
            data.message = json.has("message") ? json.getString("message") : "";
            data.senderId = json.has("sender_id") ? json.getString("sender_id") : "";
            data.authorName = json.has("author_name") ? json.getString("author_name") : "";
            data.profilePic = json.has("profile_pic") ? json.getString("profile_pic") : "";
            data.createdAt = json.has("created_at") ? json.getString("created_at") : "";
            // A missing key passes null, which CallType.fromValue maps to singleVideo.
            String presenterType = json.has("presenter_type") ? json.getString("presenter_type") : null;
            try {data.presenterType = CallType.fromValue(presenterType);} catch (Exception ignored) {}
            data.status = json.has("status") ? json.getString("status") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
