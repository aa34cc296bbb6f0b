package app.util;

import com.fenleto.liveplus.App;

import java.util.Map;

/**
 * Puts the signed-in user's id and access token into request parameters under the given keys.
 */
public class ParamUtils {
    public static void putAuthParams(Map<String, String> params, String userIdKey, String tokenKey) {
        params.put(userIdKey, App.getSession().getUserId());
        params.put(tokenKey, App.getSession().getAccessToken());
    }
}
