/*
 * Holds one received gift as read from a server JSON object. fromJson copies each known key only
 * when present, leaving absent text fields null. Numeric fields are read as text and parsed; a
 * missing or unparsable value leaves them at 0. The getters replace null text with "" for display
 * code.
 */
package app.wallet;

import org.json.JSONObject;

public class ReceivedGiftItem {
	String purchaseId;
	String giftId;
	String senderId;
	String receiverId;
	String broadcastId;
	String sentDate;
	int giftCredit;
	String purchaseStatus;
	String senderUserName;
	String senderEmail;
	String senderFirstName;
	String senderLastName;
	String senderPic;
	int sentCount;
	int totalCoins;

	/**
	 * Not set by fromJson, so every parsed item starts unselected.
	 */
	public boolean selected = false;

	/**
	 * Always returns an item, never null; even a null jsonObject only trips the outer catch and
	 * yields an item with every field at its default.
	 */
	public final static ReceivedGiftItem fromJson(JSONObject jsonObject) {
		ReceivedGiftItem item = new ReceivedGiftItem();
		// A getString failure here abandons every field after it, but the fields read so far stay
		// set on the returned item.
		try {
			item.purchaseId = jsonObject.has("gift_purchase_id") ? jsonObject.getString("gift_purchase_id") : null;
			item.giftId = jsonObject.has("gift_id") ? jsonObject.getString("gift_id") : null;
			item.senderId = jsonObject.has("gift_sender_id") ? jsonObject.getString("gift_sender_id") : null;
			item.receiverId = jsonObject.has("gift_receiver_id") ? jsonObject.getString("gift_receiver_id") : null;
			item.broadcastId = jsonObject.has("broadcast_id") ? jsonObject.getString("broadcast_id") : null;
			item.sentDate = jsonObject.has("send_date") ? jsonObject.getString("send_date") : null;
			String str = jsonObject.has("gift_credit") ? jsonObject.getString("gift_credit") : null;
			// A missing key leaves str null, and Integer.parseInt(null) throws, so giftCredit
			// stays 0; a value such as "12" gives 12, while "abc" also leaves 0.
			try{
				item.giftCredit = Integer.parseInt(str);
			}catch (Exception e){
				e.printStackTrace();
			}
			item.purchaseStatus = jsonObject.has("gift_purchase_status") ? jsonObject.getString("gift_purchase_status") : null;
			item.senderUserName = jsonObject.has("sender_username") ? jsonObject.getString("sender_username") : null;
			item.senderEmail = jsonObject.has("sender_email") ? jsonObject.getString("sender_email") : null;
			item.senderFirstName = jsonObject.has("sender_firstname") ? jsonObject.getString("sender_firstname") : null;
			item.senderLastName = jsonObject.has("sender_lastname") ? jsonObject.getString("sender_lastname") : null;
			item.senderPic = jsonObject.has("profile_pic") ? jsonObject.getString("profile_pic") : null;
			// str is reused for the next numeric key; each parse has its own catch, so one bad
			// number does not affect the others.
			str = jsonObject.has("sent_count") ? jsonObject.getString("sent_count") : null;
			try{
				item.sentCount = Integer.parseInt(str);
			}catch (Exception e){
				e.printStackTrace();
			}
			str = jsonObject.has("total_coins") ? jsonObject.getString("total_coins") : null;
			try{
				item.totalCoins = Integer.parseInt(str);
			}catch (Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

    public String getSentDate(){
        // Null becomes "" so callers can test isEmpty and set text without a null check.
        return sentDate == null ? "" : sentDate;
    }

	@Override
	public String toString() {
		return "ReceivedGiftItem{" +
				"purchaseId='" + purchaseId + '\'' +
				", giftId='" + giftId + '\'' +
				", senderId='" + senderId + '\'' +
				", receiverId='" + receiverId + '\'' +
				", broadcastId='" + broadcastId + '\'' +
				", sentDate='" + sentDate + '\'' +
				", giftCredit=" + giftCredit +
				", purchaseStatus='" + purchaseStatus + '\'' +
				", senderUserName='" + senderUserName + '\'' +
				", senderEmail='" + senderEmail + '\'' +
				", senderFirstName='" + senderFirstName + '\'' +
				", senderLastName='" + senderLastName + '\'' +
				", senderPic='" + senderPic + '\'' +
				", sentCount=" + sentCount +
				", totalCoins=" + totalCoins +
				", selected=" + selected +
				'}';
	}

    public String getSenderUserName() {
        // Same null-to-empty rule as getSentDate; the adapter relies on it to hide a blank name.
        return senderUserName == null ? "" : senderUserName;
    }
}
