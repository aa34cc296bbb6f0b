/*
 * Lists the active participants of a broadcast, one page at a time, with a GET.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get active participants in a broadcast
 */
public class ParticipantsRequest extends BaseApiCall {

	public String pageNumber;
	public String broadcastId;

	public ParticipantsRequest(String broadcastId, String pageNumber) {
		url = "https://api.example/lumen/public/broadcast/participants";
		this.pageNumber = pageNumber;
		this.broadcastId = broadcastId;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		// The user id and token are read from the app session each time getParams runs, so they
		// match the session when the request is sent, not when it was constructed.
		params.put("user_id", App.getSession().getUserId());
		params.put("access_token", App.getSession().getAccessToken());
		params.put("broadcast_id", broadcastId);
		params.put("page_no", pageNumber);
		return params;
	}
}
