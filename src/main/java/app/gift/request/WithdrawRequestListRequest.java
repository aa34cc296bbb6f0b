/*
 * Describes a paged GET call for the user's withdraw requests that sends the session's user id and
 * access token.
 */
package app.gift.request;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class WithdrawRequestListRequest extends BaseApiCall {
    public int page=0;

    public WithdrawRequestListRequest(int page) {
        url = "https://backend.example/lumen/public/user/withdrawreqlist";
        method = HttpMethod.get;
        this.page=page;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        // A page of 0 or less leaves page_no out, so no page is requested explicitly.
        if(page>0)params.put("page_no", String.valueOf(page<=0?1:page));
        return params;
    }

}
