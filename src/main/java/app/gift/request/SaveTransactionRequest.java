/*
 * Describes a POST that records a purchase of a package. It sends the session credentials, the
 * product identifier and the transaction details.
 */
package app.gift.request;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SaveTransactionRequest extends BaseApiCall {
    public String packageId, productIdentifier, transactionDetail;

    public SaveTransactionRequest(String packageId, String productIdentifier, String transactionDetail) {
        url="https://backend.example/lumen/public/user/savetransaction";
        method= HttpMethod.post;
        this.packageId=packageId;
        this.productIdentifier=productIdentifier;
        this.transactionDetail=transactionDetail;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", App.getSession().getUserId());
        params.put("access_token", App.getSession().getAccessToken());
        // Null fields are sent as empty strings, so every key is present in each request.
        params.put("package_id",packageId==null?"":packageId);
        params.put("product_identifier",productIdentifier==null?"":productIdentifier);
        params.put("transaction_detail",transactionDetail==null?"":transactionDetail);
        // The status is fixed as completed, so this request cannot record any other state.
        params.put("transaction_status","completed");
        return params;
    }
}
