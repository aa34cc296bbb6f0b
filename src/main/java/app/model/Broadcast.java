/*
 * Models a broadcast read from server JSON. fromJson and fromJsonArray fill the public fields, and
 * the getters turn null text into empty strings and a null type into singleVideo. toString writes
 * the object back out as JSON text. Parsing keeps whatever fields it filled before any error, so
 * callers should read through the getters rather than the raw fields.
 */
package app.model;

import app.util.UrlResolver;

import app.listener.CallType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Broadcast {
    public String id;
    public String name;
    public String status;
    /**
     * Null until fromJson resolves it, and still null when parsing stops early.
     */
    public CallType presenterType;
    public String authorId;
    public String authorName;
    public String authorPic, authorCountry;
    public int viewerCount, likeCount;
    /**
     * Kept as the raw server text; unlike the other text fields, its getter may return null.
     */
    public String createdAt;
    public String latitude, longitude;

    public String getAuthorName() {
        return (authorName == null) ? "" : authorName;
    }

    public String getId() {
        return (id == null) ? "" : id;
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    public String getStatus() {
        return (status == null) ? "" : status;
    }

    public CallType getPresenterType() {
        return (presenterType == null) ? CallType.singleVideo : presenterType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLatitude() {
        return (latitude == null) ? "" : latitude;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLongitude() {
        return (longitude == null) ? "" : longitude;
    }

    /**
     * Passes the raw id, which may be null, to UrlResolver.resolveRecordingUrl.
     */
    public String getEscapedId() {
        return UrlResolver.resolveRecordingUrl(id);
    }

    public String getAuthorId() {
        return (authorId == null) ? "" : authorId;
    }

    /**
     * True only for a status equal to "live", ignoring case; a missing status counts as not live.
     */
    public boolean isLive() {
        return (status == null ? "" : status).equalsIgnoreCase("live");
    }

    public static Broadcast fromJson(JSONObject json) {
        Broadcast broadcast = new Broadcast();
        String presenterTypeValue  = null;
        // Each key falls back when absent, but a present value of the wrong kind, such as
        // like_count holding "abc", throws and ends parsing here.
        try {
            broadcast.id = json.has("broadcast_id") ? json.getString("broadcast_id") : null;
            broadcast.name = json.has("broadcast_name") ? json.getString("broadcast_name") : null;
            broadcast.status = json.has("broadcast_status") ? json.getString("broadcast_status") : null;
            broadcast.authorId = json.has("author_id") ? json.getString("author_id") : null;
            broadcast.authorName = json.has("author_name") ? json.getString("author_name") : null;
            broadcast.authorPic = json.has("author_pic") ? json.getString("author_pic") : null;
            broadcast.authorCountry = json.has("author_country") ? json.getString("author_country") : null;
            broadcast.latitude = json.has("latitude") ? json.getString("latitude") : null;
            broadcast.longitude = json.has("longitude") ? json.getString("longitude") : null;
            broadcast.likeCount = json.has("like_count") ? json.getInt("like_count") : 0;
            broadcast.viewerCount = json.has("viewer_count") ? json.getInt("viewer_count") : 0;
            broadcast.createdAt = json.has("created_at") ? json.getString("created_at") : null;
            presenterTypeValue = json.has("presenter_type") ? json.getString("presenter_type") : null;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns the partly filled object; presenterType stays null, which getPresenterType
            // reports as singleVideo.
            return broadcast;
        }
        try {
            // CallType.fromValue maps a missing or unknown type, such as null, to singleVideo.
            broadcast.presenterType = CallType.fromValue(presenterTypeValue);
        } catch (Exception e) {}
        return broadcast;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("broadcast_id", getId());
            json.put("broadcast_name", getName());
            json.put("broadcast_status", getStatus());
            // Writes the constant name, for example groupVideo4Seats, rather than its code "4".
            json.put("presenter_type", getPresenterType().name());
            json.put("author_id", getAuthorId());
            json.put("author_name", getAuthorName());
            json.put("author_pic", (authorPic == null ? "" : authorPic));
            json.put("author_country", (authorCountry == null ? "" : authorCountry));
            json.put("latitude", getLatitude());
            json.put("longitude", getLongitude());
            json.put("like_count", getLikeCount());
            json.put("viewer_count", viewerCount);
            // getCreatedAt may return null, and JSONObject.put with a null value leaves the key
            // out.
            json.put("created_at", getCreatedAt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static ArrayList<Broadcast> fromJsonArray(JSONArray broadcastsJson) {
        ArrayList<Broadcast> broadcastList = new ArrayList<>();
        // Converts each element on its own; an element that isn't an object is logged and skipped,
        // so the list can be shorter than the array.
        for (int i = 0; i < broadcastsJson.length(); i++) {
            try {
                broadcastList.add(fromJson(broadcastsJson.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return broadcastList;
    }
}
