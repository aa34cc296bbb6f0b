/*
 * Describes a GET call for gifts the user has received, paged and ordered by the given order
 * string.
 */
package app.gift.request;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class ReceivedGiftListRequest extends BaseApiCall {
    public int page=0;
    public String order;

    public ReceivedGiftListRequest(int page,String order) {
        url = "https://backend.example/lumen/public/user/receivedgiftlists";
        method = HttpMethod.get;
        this.page=page;
        this.order=order;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        // page_no is sent only for pages above 0.
        if(page>0)params.put("page_no", String.valueOf(page<=0?1:page));
        // order is always sent, and a null order becomes an empty string.
        params.put("order",order==null?"":order);
        return params;
    }
}
