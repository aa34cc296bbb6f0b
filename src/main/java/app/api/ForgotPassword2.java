/*
 * Requests a password reset with a POST carrying only the email address given to the constructor.
 * Unlike most calls here it adds no user id or access token, so only the email and the language
 * code reach the server.
 */
package app.api;

import app.api.base.BaseApiCall;
import app.api.base.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class ForgotPassword2 extends BaseApiCall {
    public String email;

    public ForgotPassword2(String email){

        this.url = "https://streaming.example/lumen/public/user/forgotpassword";
        this.email = email;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> map = new HashMap<>();
        map.put("email",this.email);

        return map;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
