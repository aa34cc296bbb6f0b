/*
 * Describes a POST that sends a gift to one or more receivers during a broadcast. Callers fill the
 * public fields before the parameters are built.
 */
package app.gift.request;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SendGiftRequest extends BaseApiCall {
    public String receiverIds, giftId, broadcastId;

    /**
     * Only the address and method are set here; receivers, gift, broadcast and count are assigned
     * through fields afterwards.
     */
    public SendGiftRequest() {
        url="https://backend.example/lumen/public/user/sendgift";
        this.method= HttpMethod.post;
    }

    /**
     * A negative count reads as 0.
     */
    public int getSentCount() {
        return sentCount<=0?0:sentCount;
    }

    public int sentCount;

    @Override
    public Map<String, String> getParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        params.put("receiver_ids",receiverIds==null?"":receiverIds);
        params.put("gift_id",giftId==null?"":giftId);
        // A count of 0 or less is sent as an empty string, and a count of 3 is sent as "3".
        params.put("sent_count",getSentCount()>0?String.valueOf(getSentCount()):"");
        // broadcast_id is put as given, without the null-to-empty mapping used for the other
        // fields.
        params.put("broadcast_id",broadcastId);
        params.put("transaction_status","completed");
        return params;
    }
}
