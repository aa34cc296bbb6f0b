/*
 * Describes the GET call for one page of the user's transactions, sending the session's user id
 * and access token along with the page number as page_no.
 */
package app.wallet;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class TransactionListRequest extends BaseApiCall {
    public int page;

    public TransactionListRequest(int page) {
        url = "https://backend.example/lumen/public/user/transactionlist";
        method = HttpMethod.get;
        this.page = page;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        // The page is sent as its decimal string, for example 3 becomes "3".
        params.put("page_no", String.valueOf(page));

        return params;
    }

}
