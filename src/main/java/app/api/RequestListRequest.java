/*
 * Fetches one page of the request list with a GET. The only parameter besides the auth keys is the
 * page number, passed as the string given to the constructor.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get a list of all requests
 */
public class RequestListRequest extends BaseApiCall {

	public String pageNumber;

	public RequestListRequest(String pageNumber) {
		url = "https://api.example/lumen/public/admin/getrequestlist";
		this.pageNumber = pageNumber;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		params.put("page_no", pageNumber);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
