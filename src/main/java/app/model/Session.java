/*
 * Holds a session token with its expiry and user identifier.
 */
package app.model;

public class Session {
    public String token, expiry, userId;

    public String getToken() {
        return token;
    }
}
