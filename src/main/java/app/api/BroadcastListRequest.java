package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get a list of broadcasts based on an option like featured, recent, suggested, etc. as well as another member
 */
public class BroadcastListRequest extends BaseApiCall {

	public enum ListingType {
		/**
		 * The value field is sent, from Mybroadcast 1 through Group 6, so the numbers must stay
		 * fixed if constants are reordered.
		 */
		Mybroadcast(1), Suggestion(2), Recent(3), Live(4), Featured(5), Group(6);

		ListingType(int value) {
			this.value = value;
		}

		public final int value;
	}

	public ListingType listingType;
	public String memberId;
	public String keyword;
	public String pageNumber;

	/**
	 * @param username unused, an empty username is always sent
	 */
	public BroadcastListRequest(String memberId, String username, String keyword, ListingType type, String pageNumber) {
		url = "https://api.example/lumen/public/broadcast/listing";
		this.memberId = memberId;
		this.keyword = keyword;
		this.listingType = type;
		this.pageNumber = pageNumber;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		params.put("member_id", memberId);
		params.put("username", "");
		params.put("type", listingType.value + "");
		params.put("keyword", keyword);
		// broadcast_id is always sent empty, like username; listingType must be non-null.
		params.put("broadcast_id", "");
		params.put("page_no", pageNumber);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
