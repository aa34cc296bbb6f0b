/*
 * Asks for one broadcast's details with a GET. The id given to the constructor is put beside the
 * auth keys in a new map on each getParams call.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get broadcast details
 */
public class BroadcastDetailsRequest extends BaseApiCall {


	public String broadcastId;

	public BroadcastDetailsRequest(String broadcastId) {
		url = "https://api.example/lumen/public/broadcast/details";
		this.broadcastId = broadcastId;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		// The id is not checked, so an empty or null id is sent as it is.
		params.put("broadcast_id", broadcastId);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
