/*
 * Lists channels by keyword and page with a GET. Unlike most requests in this package, getParams
 * adds no auth or session values, only the two strings given to the constructor.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class ChannelsRequest extends BaseApiCall {
	public String keyword;
	public String pageNumber;

	public ChannelsRequest(String keyword, String pageNumber) {
		url = "https://api.example/lumen/public/broadcast/channels";
		this.keyword = keyword;
		this.pageNumber = pageNumber;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("keyword", keyword);
		params.put("page_no", pageNumber);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
