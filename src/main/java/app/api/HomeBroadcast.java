/*
 * Searches the home broadcast feed with a GET by keyword, hashtag and result type, one page at a
 * time. getParams sends only the session user id, with no access token, and BroadcastType turns
 * the chosen category into the string code the server receives.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class HomeBroadcast extends BaseApiCall {
    public String keyword;
    public String hashtag;
    public BroadcastType type;
    public String pageNo;

    public HomeBroadcast(String keyword,String hashtag, BroadcastType type,String pageNo){
        this.url = "https://streaming.example/lumen/public/broadcast/home";
        this.keyword = keyword;
        this.hashtag = hashtag;
        this.type=type;
        this.pageNo =pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        map.put("user_id", App.getSession().getUserId());
        map.put("keyword",this.keyword);
        map.put("hashtag",this.hashtag);
        // A null type falls back to liveBroadcast, so the request sends "3" when no type was
        // given. A people search sends "2".
        map.put("type",(type==null? BroadcastType.liveBroadcast:type).value);
        map.put("page_no",this.pageNo);

        return map;

    }

    @Override
    public String toString() {
        return super.toString();
    }

    public enum BroadcastType{
        broadcast("1"),
        people("2"),
        liveBroadcast("3");

        public final String value;

        BroadcastType(String i) {
            this.value = i;
        }

    }
}
