/*
 * Adapts a BaseApiCall to Volley's StringRequest, taking its headers from the call and supplying
 * the body parameters.
 */
package app.api.base;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class VolleyApiRequest extends StringRequest {
    public final BaseApiCall apiCall;

    public VolleyApiRequest(BaseApiCall apiCall, int volleyMethod, String url, Response.Listener successListener, Response.ErrorListener errorListener) {
        super(volleyMethod, url, successListener, errorListener);
        this.apiCall = apiCall;
    }

    @Override
    public Map<String, String> getHeaders() {
        return apiCall.getHeaders();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        // Only POST and PUT send the call's parameters, with language, as the body. Other methods
        // send an empty map. A GET already carries its parameters in the query string from
        // buildUrl.
        if (apiCall.method == HttpMethod.post || apiCall.method == HttpMethod.put) {
            params = apiCall.getParamsWithLanguage();
        }
        return params;
    }
}
