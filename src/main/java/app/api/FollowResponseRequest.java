/*
 * Answers a follow request with a POST. The constructor stores the current user as connect_id and
 * the other user as follower_id, and the chosen ResponseStatus is sent as its number.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To respond to a follow request
 */
public class FollowResponseRequest extends BaseApiCall {

	public String connectId;
	public String followerId;
	public ResponseStatus status;

	/**
	 * Accept is sent as "1" and Decline as "0".
	 */
	public enum ResponseStatus {
		Accept(1), Decline(0);
		public final int value;

		private ResponseStatus(final int status) {
			this.value = status;
		}
	}

	public FollowResponseRequest(String currentUserId, String otherUserId, ResponseStatus status) {
		url = "https://api.example/lumen/public/admin/postresponsestatus";
		connectId = currentUserId;
		followerId = otherUserId;
		this.status = status;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "userid", "access_token");

		params.put("connect_id", connectId);
		params.put("follower_id", followerId);
		// status must be set, because a null status throws when its value is read.
		params.put("status", status.value + "");
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
