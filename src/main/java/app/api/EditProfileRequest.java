/*
 * Updates the profile with a POST. Unlike the session-based requests, the user id and token are
 * passed to the constructor and put in the map directly, along with the name, state and country.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To edit the profile
 */
public class EditProfileRequest extends BaseApiCall {

	public String userId;
	public String accessToken;
	public String firstName, lastName, state, country, profilePic;

	public EditProfileRequest(String userId, String accessToken, String firstName, String lastName, String state, String country, String profilePic) {
		url = "https://api.example/lumen/public/user/edit_profile";
		this.userId = userId;
		this.accessToken = accessToken;
		this.firstName = firstName;
		this.lastName = lastName;
		this.state = state;
		this.country = country;
		this.profilePic = profilePic;
		method = HttpMethod.post;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("userid", userId);
		params.put("access_token", accessToken);
		params.put("first_name", firstName);
		params.put("last_name", lastName);
		params.put("state", state);
		params.put("country", country);

		// The picture key is added only for a non-empty value, so an empty string leaves it out of
		// the map. profilePic must not be null, because equalsIgnoreCase is called on it.
		if (!profilePic.equalsIgnoreCase(""))
			params.put("profile_pic", profilePic);

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
