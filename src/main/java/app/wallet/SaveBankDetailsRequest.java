/*
 * Describes the POST call that saves a user's payout details. The constructor fixes the endpoint
 * and method and stores the fields, and getParams turns them into request parameters when the base
 * call runs.
 */
package app.wallet;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SaveBankDetailsRequest extends BaseApiCall {

    public String bankName, holderName, accountNumber, routingNumber, ifscCode, branchCode, paypalEmail;
    public int type;

    /**
     * All eight values are stored whatever the type, and each is sent under its own key. type
     * travels as its decimal string, for example 2 becomes "2".
     */
    public SaveBankDetailsRequest(int type, String bankName, String holderName, String accountNumber, String routingNumber, String ifscCode, String branchCode, String paypalEmail) {
        url = "https://backend.example/lumen/public/user/savebankdetails";
        method = HttpMethod.post;
        this.type = type;
        this.bankName = bankName;
        this.holderName = holderName;
        this.accountNumber = accountNumber;
        this.routingNumber = routingNumber;
        this.ifscCode = ifscCode;
        this.branchCode = branchCode;
        this.paypalEmail = paypalEmail;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The user id and access token are read from the session each time getParams runs, so they
        // reflect the session at send time rather than at construction.
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        params.put("type", String.valueOf(type));
        params.put("bank_name", bankName);
        params.put("holder_name", holderName);
        params.put("account_number", accountNumber);
        params.put("routing_number", routingNumber);
        params.put("ifsc_code", ifscCode);
        params.put("branch_code", branchCode);
        params.put("paypal_email", paypalEmail);

        return params;
    }
}
