/*
 * Loads one group's details with a GET to an admin endpoint, sending the credential keys and the
 * group id in the query string.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class GroupView extends BaseApiCall {
    public String groupId;

    public GroupView(String groupId){
        this.url = "https://streaming.example/lumen/public/admin/groupview";
        this.groupId= groupId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        ParamUtils.putAuthParams(map, "user_id", "access_token");
        // The group id goes under the key id here, not group_id as in GroupDelete and LeaveGroup.
        map.put("id",this.groupId);
        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
