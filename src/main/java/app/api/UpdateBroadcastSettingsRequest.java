/*
 * Updates three broadcast settings with a POST. getParams turns each Boolean given to the
 * constructor into a string and also stores that string in the matching public value field. Those
 * fields are therefore filled only after getParams has run.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To update broadcast settings
 */
public class UpdateBroadcastSettingsRequest extends BaseApiCall {

	public Boolean notify, isPrivate, autoGroupInvite;
	public String notifyValue, privateValue, autoGroupInviteValue;

	public UpdateBroadcastSettingsRequest(Boolean notify, Boolean isPrivate, Boolean autoGroupInvite) {
		url = "https://api.example/lumen/public/user/update_broadcast_settings";
		this.notify = notify;
		this.isPrivate = isPrivate;
		this.autoGroupInvite = autoGroupInvite;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "userid", "access_token");

		// Each flag maps three ways: true to "1", false to "0" and null to "". A null therefore
		// sends the setting as an empty value rather than leaving its key out.
		if (notify == null) notifyValue = "";
		else if (notify) notifyValue = "1";
		else if (!notify) notifyValue = "0";

		params.put("is_notify", notifyValue);

		if (isPrivate == null) privateValue = "";
		else if (isPrivate) privateValue = "1";
		else if (!isPrivate) privateValue = "0";

		params.put("is_private", privateValue);

		if (autoGroupInvite == null) autoGroupInviteValue = "";
		else if (autoGroupInvite) autoGroupInviteValue = "1";
		else if (!autoGroupInvite) autoGroupInviteValue = "0";

		params.put("is_auto_group_invite", autoGroupInviteValue);

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
