/*
 * Runs the home-screen search with a GET. It sends the keyword and page along with fixed values
 * for hashtag, type and is_home_search.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To search from the home screen
 */
public class HomeSearchRequest extends BaseApiCall {

	public String pageNumber, keyword;

	public HomeSearchRequest(String keyword, String pageNumber) {
		url = "https://api.example/lumen/public/broadcast/home";
		this.pageNumber = pageNumber;
		this.keyword = keyword;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		// The user id is read from the app session when getParams runs, and no access token is
		// added.
		params.put("user_id", App.getSession().getUserId());
		params.put("keyword", keyword);
		params.put("hashtag", "");
		params.put("type", "1");
		params.put("is_home_search", "1");
		params.put("page_no", pageNumber);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
