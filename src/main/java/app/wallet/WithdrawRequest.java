/*
 * Describes the POST call that asks to withdraw coins. getParams has ParamUtils add the auth
 * values under the user_id and access_token keys, and adds the amount as withdraw_coins.
 */
package app.wallet;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class WithdrawRequest extends BaseApiCall {

    public String amount;

    /**
     * The amount is stored and later sent as the exact string given.
     */
    public WithdrawRequest(String amount) {
        url = "https://backend.example/lumen/public/user/sendwithdrawreq";
        method = HttpMethod.post;
        this.amount = amount;
    }


    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        ParamUtils.putAuthParams(params, "user_id", "access_token");
        params.put("withdraw_coins", amount);

        return params;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
