/*
 * Lists one page of groups with a GET. The mine flag picks one of two endpoints in the constructor
 * and also decides which extra parameters getParams sends.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class GroupList extends BaseApiCall {
    public String pageNo;
    public boolean mine;

    public GroupList(String pageNo, boolean mine){

        if(mine){
            this.url = "https://streaming.example/lumen/public/broadcast/mygroup";
        }else if(!mine){
            this.url = "https://streaming.example/lumen/public/broadcast/membergroup";
        }

        this.pageNo = pageNo;
        this.mine = mine;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        ParamUtils.putAuthParams(map, "user_id", "access_token");
        map.put("page_no",this.pageNo);
        // Only the mine variant sends the session username together with empty member_id and type
        // values. The other variant sends just the credentials and page_no.
        if(mine){
            map.put("username",App.getSession().getUserName());
            map.put("member_id","");
            map.put("type","");
        }
        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
