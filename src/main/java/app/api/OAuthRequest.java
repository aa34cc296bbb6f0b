/*
 * Logs a user in through a social provider with a POST. getParams cleans the provider's profile
 * fields and reads the device token from the app session at that point. The no-argument
 * constructor leaves every field for the caller to set, with the provider defaulting to facebook.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import app.listener.SocialProvider;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To log in through a social provider, Facebook by default
 */
public class OAuthRequest extends BaseApiCall {

	public SocialProvider authType = SocialProvider.facebook;
	public String authId;
	public String firstName;
	public String lastName;
	public String username;
	public String email;
	public String state, country;
	public String profilePic;

	public OAuthRequest(String authId, SocialProvider type,
	                    String firstName, String lastName, String username,
	                    String email, String state, String country,
	                    String profilePic) {

		url = "https://api.example/lumen/public/user/oauth";
		method = HttpMethod.post;

		this.authId = authId;
		this.authType = type;
		this.firstName = firstName;
		this.lastName = lastName;
		this.username = username;
		this.email = email;
		this.state = state;
		this.country = country;
		this.profilePic = profilePic;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("auth_id", authId);
		// A null provider falls back to facebook, and the enum constant's name is what is sent.
		params.put("auth_type", (authType == null ? SocialProvider.facebook : authType).name());
		// A first or last name that is null, empty, or the literal text "null" in any letter case
		// is sent as an empty string.
		params.put("first_name", firstName == null || firstName.isEmpty() || firstName.equalsIgnoreCase("null") ? "" : firstName);
		params.put("last_name", lastName == null || lastName.isEmpty() || lastName.equalsIgnoreCase("null") ? "" : lastName);
		// Spaces are removed from the username, so "a b" goes as "ab", and a null username becomes
		// empty.
		params.put("username", username != null ? username.replace(" ", "") : "");
		params.put("email", email);
		params.put("state", state != null ? state : "");
		params.put("country", country != null ? country : "");
		params.put("profile_pic", profilePic != null ? profilePic : "");
		params.put("device_token", App.getSession().getDeviceToken());
		params.put("device_type", "android");

		return params;
	}

	public OAuthRequest() {
		url = "https://api.example/lumen/public/user/oauth";
		method = HttpMethod.post;
	}
}
