// Stand-in for the Facebook SDK's access token: the token of the account that the run or test
// signs in with setCurrentAccessToken.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token, applicationId, userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() { return token; }
    public String getApplicationId() { return applicationId; }
    public String getUserId() { return userId; }
}
