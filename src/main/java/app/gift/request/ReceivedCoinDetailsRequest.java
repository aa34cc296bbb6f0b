/*
 * Describes a GET call for details of the coins the signed-in user has received. The only
 * parameters are the session's user id and access token.
 */
package app.gift.request;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class ReceivedCoinDetailsRequest extends BaseApiCall {
    public ReceivedCoinDetailsRequest() {
        url = "https://backend.example/lumen/public/user/receivedcoindetails";
        method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
         return params;
    }
}
