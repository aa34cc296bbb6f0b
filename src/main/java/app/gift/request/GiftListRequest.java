/*
 * Describes a GET call for the gift list that sends the session's user id and access token plus an
 * optional page and keyword.
 */
package app.gift.request;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class GiftListRequest extends BaseApiCall {
    public int page=0;
    public String keyword;

    public GiftListRequest(String keyword) {
        url = "https://backend.example/lumen/public/user/giftlists";
        method = HttpMethod.get;
        this.keyword=keyword;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        // The constructor leaves page at 0, so page_no is omitted unless a caller sets page above
        // 0.
        if(page>0)params.put("page_no", String.valueOf(page<=0?1:page));
        // A null keyword omits the parameter, while an empty string is still sent.
        if(keyword!=null)params.put("keyword",keyword==null?"":keyword);
        return params;
    }
}
