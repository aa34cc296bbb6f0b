package app.api.base;

import c.b.b.l_2;
import c.b.b.p.i_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts a BaseApiCall to the request queue. Headers and body parameters are read from the call
 * each time they are asked for.
 */
public class VolleyApiRequest extends i_2 {
    public final BaseApiCall apiCall;

    public VolleyApiRequest(BaseApiCall apiCall, int volleyMethod, String url, l_2.b_2 successListener, l_2.a_2 errorListener) {
        super(volleyMethod, url, successListener, errorListener);
        this.apiCall = apiCall;
    }

    @Override
    public Map<String, String> d() {
        return apiCall.getHeaders();
    }

    @Override
    public Map<String, String> e() {
        Map<String, String> params = new HashMap<>();

        // Only POST and PUT carry body parameters. GET has them in the URL already, and DELETE and
        // HEAD get an empty map.
        if (apiCall.method == HttpMethod.post || apiCall.method == HttpMethod.put) {
            params = apiCall.getParamsWithLanguage();
        }
        return params;
    }
}
