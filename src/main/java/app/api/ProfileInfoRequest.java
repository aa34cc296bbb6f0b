/*
 * Fetches a member's profile with a GET, sending the member id beside the auth keys.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To get profile info
 */
public class ProfileInfoRequest extends BaseApiCall {

	public String memberId;

	public ProfileInfoRequest(String memberId) {
		url = "https://api.example/lumen/public/user/profileinfo";
		this.memberId = memberId;
		method = HttpMethod.get;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		// The helper is given "userid" here rather than "user_id", so keep that spelling.
		ParamUtils.putAuthParams(params, "userid", "access_token");

		params.put("member_id", memberId);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
