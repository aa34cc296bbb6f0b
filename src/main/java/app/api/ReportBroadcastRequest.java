/*
 * Reports a broadcast with a POST, sending its id and the description text beside the auth keys.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To report a broadcast to the admin
 */
public class ReportBroadcastRequest extends BaseApiCall {

	public String broadcastId;
	public String description;

	public ReportBroadcastRequest(String broadcastId, String description) {
		url = "https://api.example/lumen/public/broadcast/report";
		this.broadcastId = broadcastId;
		this.description = description;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		// The helper is given "userid" here rather than "user_id", so keep that spelling.
		ParamUtils.putAuthParams(params, "userid", "access_token");

		params.put("broadcast_id", broadcastId);
		// The description is passed unchanged, so a null description stays null in the map.
		params.put("description", description);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
