/*
 * Deletes a broadcast group by id with a POST. Because the method is POST, BaseApiCall leaves the
 * URL bare, and VolleyApiRequest sends the credential keys, group_id and language as form
 * parameters in the body.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class GroupDelete extends BaseApiCall {
    public String groupId;

    public GroupDelete(String groupId){
        this.url = "https://streaming.example/lumen/public/broadcast/group_delete";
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
