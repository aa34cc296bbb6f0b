/*
 * Fetches one page of the user's notifications with a GET. The credential keys, page_no and the
 * language code all end up in the query string built by BaseApiCall.buildUrl.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class Notifications extends BaseApiCall {
    public String pageNo;

    public Notifications(String pageNo){
        this.url = "https://streaming.example/lumen/public/user/notifications";
        this.pageNo =pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        ParamUtils.putAuthParams(map,"user_id" , "access_token");
        map.put("page_no",this.pageNo);
        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
