/*
 * Sends one action on a broadcast as a POST, chosen by ActionType, whose number becomes the
 * action_type parameter. The constructor stores the broadcast id, the comment text and the like
 * count, and getParams puts all of them in every request, whatever the action.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To perform actions on a broadcast like delete, stop the broadcast etc.
 */
public class BroadcastActionRequest extends BaseApiCall {
	public ActionType actionType;
	public String broadcastId;
	public String description;
	public String likeCount;

	/**
	 * Each constant carries the number sent to the server, so LIKE goes out as "4" through
	 * String.valueOf.
	 */
	public enum ActionType {
		DELETE(1),
		STOP(2),
		IS_LIVE(3),
		LIKE(4),
		COMMENTS(5),
		VIEWS(6);

		private ActionType(final int type) {
			this.value = type;
		}

		public final int value;
	}

	public BroadcastActionRequest(ActionType actionType, String broadcastId, String description, String likeCount) {
		url = "https://api.example/lumen/public/broadcast/actionbt";
		this.broadcastId = broadcastId;
		this.description = description;
		this.likeCount = likeCount;
		this.actionType = actionType;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> params = new HashMap<>();

		ParamUtils.putAuthParams(params, "user_id", "access_token");

		// 1 - delete
		// 2 - stop
		// 3 - is live
		// 4 - like
		// 5 - comments
		// 6 - views
		params.put("action_type", String.valueOf(actionType.value));

		// The comment text and like count are sent for every action type, so a delete still
		// carries both keys, with null values if the caller passed null.
		params.put("cmt_desc", description);
		params.put("like_count", likeCount);
		params.put("broadcast_id", broadcastId);

		return params;
	}

}
