/*
 * Builds the parameters for a paged block-list call sent as a POST. The constructor sets the
 * inherited url and method fields, and each getParams call fills a new map with the auth keys and
 * the page number.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class BlockListRequest extends BaseApiCall {

	public String pageNumber;

	public BlockListRequest(String pageNumber) {
		url = "https://api.example/lumen/public/user/block_list";
		this.pageNumber = pageNumber;
		method = HttpMethod.post;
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
