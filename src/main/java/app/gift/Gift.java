/*
 * Holds one gift read from the server's JSON, with display fallbacks for absent fields and a
 * smaller JSON form that GiftSendSheet sends with each gift signal. The same object also carries
 * list state: whether it is selected and its place in the loaded list.
 */
package app.gift;

import org.json.JSONObject;

public class Gift {
    public String giftId;
    public String giftName;
    public String imageUrl;
    public String credit;
    public String status;
    public String createdAt;

    /**
     * Changed by the list's selection handling and never read from or written to JSON.
     */
    public boolean selected = false;
    /**
     * Position in the server's result array, set by GiftSendSheet.loadGifts.
     */
    public int index;

    /**
     * Absent keys become empty strings; if a read throws, it is logged and the fields read so far
     * are kept, so a Gift is always returned.
     */
    public static final Gift fromJson(final JSONObject object) {
        final Gift gift = new Gift();
        try {
            gift.giftId = object.has("gift_id") ? object.getString("gift_id") : "";
            gift.giftName = object.has("gift_name") ? object.getString("gift_name") : "";
            gift.credit = object.has("gift_credit") ? object.getString("gift_credit") : "";
            gift.imageUrl = object.has("gift_image_url") ? object.getString("gift_image_url") : "";
            gift.status = object.has("gift_status") ? object.getString("gift_status") : "";
            gift.createdAt = object.has("gift_created") ? object.getString("gift_created") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gift;
    }

    public String getCredit() {
        return credit == null ? "0" : credit;
    }

    public String getImageUrl() {
        return imageUrl == null ? "no-url-found" : imageUrl;
    }

    public String getName() {
        return giftName == null ? "" : giftName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Writes only id, name, image and credit, using the fallbacks below, with the image under
     * gift_image and the credit as an int.
     */
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("gift_id", giftId != null ? giftId : "");
            object.put("gift_name", getName());
            object.put("gift_image", getImageUrl());
            object.put("gift_credit", getCreditAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;

    }

    /**
     * Credit "25" gives 25, while null, "" or "abc" give 0.
     */
    public int getCreditAmount() {
        try {
            return Integer.parseInt(getCredit());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Gift{" +
                "id='" + giftId + '\'' +
                ", name='" + giftName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", credit='" + credit + '\'' +
                ", status='" + status + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

}
