/*
 * Updates one notification with a POST, sending the id given to the constructor as
 * notification_id. Unlike Notifications, its parameters go in the request body through
 * VolleyApiRequest rather than in the URL.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationsUpdate extends BaseApiCall {
    public String notificationId;

    public NotificationsUpdate(String notificationId){
        this.url = "https://streaming.example/lumen/public/user/notifications_update";
        this.notificationId = notificationId;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        ParamUtils.putAuthParams(map ,"user_id" ,"access_token");
        map.put("notification_id", this.notificationId);
        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
