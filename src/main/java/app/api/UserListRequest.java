/*
 * Lists users by keyword and page with a GET, beside the auth keys.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get a list of all the users
 */
public class UserListRequest extends BaseApiCall {

	public String keyword;
	public String pageNumber;

	public UserListRequest(String keyword, String sort, String pageNumber) {
		url = "https://api.example/lumen/public/user/user_list";
		this.keyword = keyword;
		this.pageNumber = pageNumber;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		params.put("keyword", keyword);
		// The sort key is always sent empty here, whatever sort string the constructor received.
		// SortedUserListRequest puts Latest or Trending under the same key as a number.
		params.put("sort", "");
		params.put("page_no", pageNumber);

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
