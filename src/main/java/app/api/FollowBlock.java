/*
 * Builds a POST request that follows, blocks, unfollows or unblocks another member. memberId and
 * action are public fields that must be set before the call is executed, because getParams reads
 * them along with the session's user id and access token.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class FollowBlock extends BaseApiCall {
    public String memberId;
    public FollowAction action;

    public FollowBlock(){
        this.url = "https://streaming.example/lumen/public/user/follow_unfollow_block";
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        map.put("user_id", App.getSession().getUserId());
        map.put("access_token", App.getSession().getAccessToken());
        // Sends the action's numeric code as text, so Block becomes "2". A null action throws
        // here.
        map.put("type", action.value+"");
        map.put("member_id", memberId);
        return map;
    }


    public enum FollowAction{
        Follw(1),
        Block(2),
        UnFollow(3),
        UnBlock(4);

        public final int value;

        FollowAction(int i) {
            this.value = i;
        }
    }
}
