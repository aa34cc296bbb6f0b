/*
 * Fetches one page of the members a user follows with a GET request. The member id, username and
 * page number come from the constructor and are sent beside the credential keys given to
 * ParamUtils and the language code that BaseApiCall adds.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class FollowingList extends BaseApiCall {
    public String memberId;
    public String username;
    public String pageNo;

    public FollowingList(String memberId,String username,String pageNo){
        this.url = "https://streaming.example/lumen/public/user/following_list";
        this.memberId = memberId;
        this.username = username;
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        // Unlike FollowersList, this call sends no record parameter.
        Map<String,String> map =new HashMap<>();
        ParamUtils.putAuthParams(map, "user_id", "access_token");
        map.put("member_id",this.memberId);
        map.put("username",this.username);
        map.put("page_no",this.pageNo);

        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
