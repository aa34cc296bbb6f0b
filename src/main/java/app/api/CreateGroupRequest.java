/*
 * Sends a group's name, type, user ids and group id with a POST, beside the auth keys.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class CreateGroupRequest extends BaseApiCall {

	/**
	 * The constant's name itself is sent, so renaming a constant changes the type value the server
	 * receives.
	 */
	public enum GroupType {
		followers, users
	}

	public GroupType groupType;
	public String groupName;
	public String userIds;
	public String groupId;

	public CreateGroupRequest(String groupName, GroupType groupType, String userIds, String groupId) {
		url = "https://api.example/lumen/public/broadcast/aegroup";
		this.groupName = groupName;
		this.groupType = groupType;
		this.userIds = userIds;
		this.groupId = groupId;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");
		// The name is trimmed and each remaining space is replaced by %20, so " My Group " becomes
		// "My%20Group". A null name throws here.
		params.put("group_name", groupName.trim().replaceAll(" ", "%20"));
		params.put("type", groupType.name() + "");
		params.put("user_ids", userIds);
		params.put("group_id", groupId);

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
