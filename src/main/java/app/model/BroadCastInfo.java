/*
 * Holds one broadcast's details as plain strings, filled through the public fields or the setters.
 * The getters turn a missing broadcast name, author id, author name or viewer count into "" and
 * the like count into an int, so callers can show them without null checks.
 */
package app.model;

/**
 * The details of one broadcast as broadcast/details returns them (every value a string).
 */
public class BroadCastInfo {
    public String broadcastId;
    public String broadcastName;
    public String broadcastStatus;
    public String authorId;
    public String authorName;
    public String authorPic;
    public String authorCountry;
    public String latitude;
    public String longitude;
    public String likeCount;
    public String isLike;
    public String viewerCount;
    public String createdAt;
    public String isFollow;
    public String isBlock;
    public String isRequested;
    public String isFollowButton;

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setBroadcastName(String broadcastName) {
        this.broadcastName = broadcastName;
    }

    public void setAuthorCountry(String authorCountry) {
        this.authorCountry = authorCountry;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getBroadcastName() {
        return broadcastName == null ? "" : broadcastName;
    }

    public String getAuthorId() {
        return authorId == null ? "" : authorId;
    }

    public String getAuthorName() {
        return authorName == null ? "" : authorName;
    }

    /**
     * like_count as a number; 0 when absent or not a number.
     */
    public int getLikeCount() {
        // A null likeCount makes trim() throw, and parseInt throws on text such as "" or "12k";
        // the catch takes both, so " 42 " gives 42 and null gives 0.
        try {
            return Integer.parseInt(likeCount.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike getLikeCount this stays a string, with "" for null.
     */
    public String getViewerCount() {
        return viewerCount == null ? "" : viewerCount;
    }
}
