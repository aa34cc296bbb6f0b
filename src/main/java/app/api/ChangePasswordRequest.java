/*
 * Changes the password with a POST, sending the old and new password strings unchanged beside the
 * auth keys.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To change the password
 */
public class ChangePasswordRequest extends BaseApiCall {
	public String oldPassword, newPassword;

	public ChangePasswordRequest(String oldPassword, String newPassword) {
		url = "https://api.example/lumen/public/user/change_password";
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();
		// The helper is given "userid" here, while most requests in this package pass "user_id",
		// so keep this spelling as it is.
		ParamUtils.putAuthParams(params, "userid", "access_token");
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);
		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
