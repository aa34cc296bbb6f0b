package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get a list of users based on a sort option and keyword provided
 */
public class SortedUserListRequest extends BaseApiCall {
	public SortOrder sort;
	public String keyword;
	public String pageNumber;

	/**
	 * Wire values are the explicit numbers, not ordinals, so constants can be reordered without
	 * changing what is sent.
	 */
	public enum SortOrder {
		Latest(1), Trending(2);

		public final int value;

		SortOrder(int value) {
			this.value = value;
		}
	}

	/**
	 * @param sort sort order: Latest or Trending
	 */
	public SortedUserListRequest(String keyword, SortOrder sort, String pageNumber) {
		url = "https://api.example/lumen/public/user/user_list";
		this.keyword = keyword;
		this.sort = sort;
		this.pageNumber = pageNumber;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		params.put("keyword", keyword);
		// sort must be non-null here; Latest is sent as "1" and Trending as "2".
		params.put("sort", sort.value + "");
		params.put("page_no", pageNumber);

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
