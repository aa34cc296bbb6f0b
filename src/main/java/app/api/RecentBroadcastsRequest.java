/*
 * Fetches a member's recent broadcasts one page at a time with a GET. The constructor takes the
 * page number before the member id, and both are strings, so swapped arguments still compile and
 * are sent under the wrong keys.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get list of a users recent broadcasts
 */

public class RecentBroadcastsRequest extends BaseApiCall {

	public String pageNumber;
	public String memberId;

	public RecentBroadcastsRequest(String pageNumber, String memberId) {
		url = "https://api.example/lumen/public/broadcast/myrecentbt";
		this.pageNumber = pageNumber;
		this.memberId = memberId;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		params.put("page_no", pageNumber);
		params.put("member_id", memberId);

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
