/*
 * Holds one comment on a broadcast, with getters that swap null fields for placeholder text.
 * toJson builds a flat object from those getter values under snake_case keys. fromJson reads the
 * same keys from a nested "cmt" object of a response.
 */
package app.room;

import android.text.TextUtils;

import org.json.JSONObject;

public class Comment {
    public String authorPic, broadcastId, text, commentId, createdAt, userId, username;

    public String getAuthorPic() {
        // Callers can test for the "pic-not-found" placeholder instead of null.
        return authorPic == null ? "pic-not-found" : authorPic;
    }

    public String getBroadcastId() {
        return broadcastId == null ? "" : broadcastId;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public String getCommentId() {
        return commentId == null ? "": commentId;
    }

    public String getCreatedAt() {
        // An empty string also maps to "Just Now", so a comment without a timestamp reads as new.
        return createdAt == null || createdAt.isEmpty() ? "Just Now" : createdAt;
    }

    public String getDisplayName() {
        // With username "ana" this yields "@ana"; a null or empty username falls back to the
        // created-at text, such as "Just Now".
        return TextUtils.isEmpty(username) ? getCreatedAt() : "@" + (username == null ? "" : username);
    }

    public String getUserId() {
        // "-1" stands for an unknown author id.
        return userId == null ? "-1" : userId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Because getter values are written, a null userId is stored as "-1" and would be read
        // back by fromJson as that string.
        try {
            json.put("cmt_id", getCommentId());
            json.put("user_id", getUserId());
            json.put("author_pic", getAuthorPic());
            json.put("broadcast_id", getBroadcastId());
            json.put("cmt_text", getText());
            json.put("created_at", getCreatedAt());
            json.put("username", username == null ? "" : username);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static Comment fromJson(JSONObject responseObject) {
        Comment comment = new Comment();
        try {
            // Fields are read in order and the first missing key stops the rest, leaving those
            // fields null for the getters to default.
            JSONObject object = responseObject.getJSONObject("cmt");
            comment.commentId = object.getString("cmt_id");
            comment.userId = object.getString("user_id");
            comment.authorPic = object.getString("author_pic");
            comment.broadcastId = object.getString("broadcast_id");
            comment.text = object.getString("cmt_text");
            comment.createdAt = object.getString("created_at");
            comment.username =  object.getString("username");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }
}
