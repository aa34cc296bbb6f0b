/*
 * Maps notification kinds to the type strings in notification JSON and parses those strings back,
 * falling back to unknown.
 */
package app.listener;

public enum NotifType {
    unknown("unknown"),
    receivedFollowReq("request_sent"),
    followed("follow"),
    acceptedFollowReq("request_accept"),
    addedInGroup("add_group"),
    startedBroadcast("start_broadcast"),
    giftReceived("gift_send"),
    withdrawApproved("withdraw_approve"),
    withdrawCancelled("withdraw_cancel");

    public final String value;

    NotifType(String value) {
        this.value = value;
    }

    public static NotifType fromValue(String typeValue) {
        // Checks null first so the later calls can't fail on it. Null maps to receivedFollowReq
        // rather than unknown, and matches ignore case, so "FOLLOW" gives followed.
        if (typeValue == null || typeValue.equalsIgnoreCase(receivedFollowReq.value))
            return receivedFollowReq;
        else if (typeValue.equalsIgnoreCase(followed.value))
            return followed;
        else if (typeValue.equalsIgnoreCase(acceptedFollowReq.value))
            return acceptedFollowReq;
        else if (typeValue.equalsIgnoreCase(addedInGroup.value))
            return addedInGroup;
        else if (typeValue.equalsIgnoreCase(startedBroadcast.value))
            return startedBroadcast;
        else if (typeValue.equalsIgnoreCase(giftReceived.value))
            return giftReceived;
        else if (typeValue.equalsIgnoreCase(withdrawApproved.value))
            return withdrawApproved;
        else if (typeValue.equalsIgnoreCase(withdrawCancelled.value))
            return withdrawCancelled;
        else{
            // Reached for empty or unlisted text, and also for "unknown" itself, since no branch
            // tests it.
            return unknown;
        }
    }
}
