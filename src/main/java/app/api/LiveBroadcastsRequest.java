/*
 * Fetches the live broadcasts with a GET. Its only parameters are the auth keys, put into a new
 * map on each getParams call, with no page number.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get a list of all the live broadcasts
 */
public class LiveBroadcastsRequest extends BaseApiCall {

	public LiveBroadcastsRequest() {
		url = "https://api.example/lumen/public/broadcast/live";
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
