/*
 * Signs a user in with a POST of username, password and device details. Null credentials are sent
 * as empty strings rather than left out. The device token is read from the session when getParams
 * runs, so it must already be stored there.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class Login extends BaseApiCall {
    public String username;
    public String password;

    public Login(String username, String password) {

        this.url = "https://streaming.example/lumen/public/user/login";
        this.username = username;
        this.password = password;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("username", username == null ? "" : username);
        map.put("password", password == null ? "" : password);
        map.put("device_token", App.getSession().getDeviceToken());
        map.put("device_type", "android");
        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
