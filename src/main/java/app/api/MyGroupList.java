/*
 * Fetches one page of groups with a GET, reading the user id, access token and username directly
 * from the session.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class MyGroupList extends BaseApiCall {
    public String pageNo;

    public MyGroupList(String pageNo){
        this.url = "https://streaming.example/lumen/public/broadcast/mygroup";
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        map.put("user_id", App.getSession().getUserId());
        map.put("access_token",App.getSession().getAccessToken());
        map.put("username",App.getSession().getUserName());
        map.put("page_no",this.pageNo);
        // GroupList with mine set hits the same endpoint but sends an empty type, whereas this
        // call sends "all".
        map.put("type","all");
        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
