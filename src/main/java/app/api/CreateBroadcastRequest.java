/*
 * Creates a broadcast with a POST. The main constructor takes visibility, location, name, invitee
 * and group, while presenterType and tagId are public fields the caller sets afterwards. The
 * no-argument constructor leaves every field for the caller to assign. getParams fills defaults
 * for unset values and reads the user id and token from the app session when it runs.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.listener.CallType;
import app.listener.Visibility;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To create a broadcast
 */

public class CreateBroadcastRequest extends BaseApiCall {

	public CallType presenterType;
	public Visibility broadcastType;
	public String broadcastName;
	public String latitude, longitude;
	public String inviteUserId;
	public String groupId, tagId;

	public CreateBroadcastRequest(Visibility broadcastType,
	                              String latitude, String longitude,
	                              String broadcastName, String inviteUserId, String groupId) {
		url = "https://api.example/lumen/public/broadcast/aebroadcast";
		this.broadcastType = broadcastType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.broadcastName = broadcastName;
		this.inviteUserId = inviteUserId;
		this.groupId = groupId;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		// Neither constructor sets presenterType, so unless the caller assigns it,
		// CallType.singleVideo's value is sent.
		params.put("presenter_type", (presenterType == null ? CallType.singleVideo : presenterType).value);
		params.put("user_id", App.getSession().getUserId());
		params.put("access_token", App.getSession().getAccessToken());
		// Missing coordinates go out as empty strings, not null.
		params.put("lat", latitude == null ? "" : latitude);
		params.put("long", longitude == null ? "" : longitude);
		params.put("type", broadcastType != null ? broadcastType.value : "");
		params.put("broadcast_name", broadcastName);
		params.put("invite_user_id", inviteUserId);
		params.put("group_id", groupId);
		// Without a tag id, "0" is sent.
		params.put("tag_id", tagId == null ? "0" : tagId);
		return params;
	}

	public CreateBroadcastRequest() {
		url = "https://api.example/lumen/public/broadcast/aebroadcast";
		method = HttpMethod.post;
	}
}
