/*
 * Participant watching a stream: id, display name, stream id and profile picture URL, with parsing
 * from JSON.
 */
package app.room;

import org.json.JSONObject;

public class Viewer {
	public String id;
	public String name;
	public String streamId;
	public String profilePicUrl;

	public String getProfilePicUrl() {
		return profilePicUrl != null && profilePicUrl.length() > 8
				? profilePicUrl
				: "no-image-url";
	}

	public Viewer(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Viewer{");
		sb.append("id='").append(id).append('\'');
		sb.append("streamId='").append(streamId).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", profilePic='").append(getProfilePicUrl()).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public static Viewer fromJson(String json) {
		Viewer viewer = null;
		try {
			JSONObject value = new JSONObject(json);
			// Returns null if "userID" or "userName" is absent; streamId and profilePicUrl are
			// never read here.
			viewer = new Viewer(
					value.getString("userID"), value.getString("userName"));
		} catch (Exception ignored) {}
		return viewer;
	}

	public Viewer() {}
}
