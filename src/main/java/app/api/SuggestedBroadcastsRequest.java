/*
 * Fetches suggested broadcasts one page at a time with a GET.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get a list of all suggested broadcasts
 */
public class SuggestedBroadcastsRequest extends BaseApiCall {

	public String pageNumber;

	public SuggestedBroadcastsRequest(String pageNumber) {
		url = "https://api.example/lumen/public/broadcast/suggested";
		this.pageNumber = pageNumber;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("page_no", pageNumber);
		// Only the user id is taken from the app session, at call time, and no access token is
		// sent.
		params.put("user_id", App.getSession().getUserId());
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
