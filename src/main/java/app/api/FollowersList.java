/*
 * Fetches one page of a member's followers with a GET request. All four values come from the
 * constructor, and getParams adds them after the credential keys handed to ParamUtils. BaseApiCall
 * then turns the map into a query string.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class FollowersList extends BaseApiCall {
    public String memberId;
    public String username;
    public String pageNo;
    public String record;

    public FollowersList(String memberId,String username,String pageNo,String record){
        this.url = "https://streaming.example/lumen/public/user/followers_list";
        this.memberId = memberId;
        this.username = username;
        this.pageNo = pageNo;
        this.record = record;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map =new HashMap<>();
        ParamUtils.putAuthParams(map, "user_id", "access_token");
        map.put("member_id",this.memberId);
        map.put("username",this.username);
        map.put("page_no",this.pageNo);
        map.put("record",this.record);
        return map;
    }

    /**
     * Delegates to BaseApiCall.toString. For this GET call that shows the method and the built URL
     * with every parameter, and leaves out the separate params block.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
