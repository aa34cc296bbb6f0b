/*
 * Registers a new user with a POST. The constructor stores the profile and credentials. getParams
 * sends each of them, turning any null into an empty string, then adds the device token from the
 * app session and a fixed device type.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Use - To register a new user
 */
public class RegisterRequest extends BaseApiCall {
	public String firstName;
	public String lastName;
	public String username;
	public String password;
	public String email;
	public String state, country;
	public String profilePic;

	public RegisterRequest(String firstName, String lastName, String username,
	                       String password, String email, String state,
	                       String country, String profilePic) {
		url = "https://api.example/lumen/public/user/register";
		method = HttpMethod.post;

		this.firstName = firstName;
		this.lastName = lastName;
		this.username = username;
		this.password = password;
		this.email = email;
		this.state = state;
		this.country = country;
		this.profilePic = profilePic;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();

		// Every key is always present, and a missing value is sent as an empty string rather than
		// left out or sent as null.
		params.put("first_name", firstName != null ? firstName : "");
		params.put("last_name", lastName != null ? lastName : "");
		params.put("username", username != null ? username : "");
		params.put("password", password != null ? password : "");
		params.put("email", email != null ? email : "");
		params.put("state", state != null ? state : "");
		params.put("country", country != null ? country : "");
		params.put("profile_pic", profilePic != null ? profilePic : "");
		// The device token is read at call time and is not defaulted like the fields above, so it
		// goes out as whatever the session returns.
		params.put("device_token", App.getSession().getDeviceToken());
		params.put("device_type", "android");

		return params;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
