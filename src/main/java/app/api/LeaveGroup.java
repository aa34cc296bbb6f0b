/*
 * Removes the current user from a group with a POST. The credential keys and group_id travel in
 * the form body that VolleyApiRequest builds, while the URL carries no query string.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class LeaveGroup extends BaseApiCall {
    public String groupId;
    public LeaveGroup(String groupId){
        this.url = "https://streaming.example/lumen/public/broadcast/leftgroup";
        this.groupId = groupId;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        ParamUtils.putAuthParams(map, "user_id", "access_token");
        map.put("group_id",this.groupId);

        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
