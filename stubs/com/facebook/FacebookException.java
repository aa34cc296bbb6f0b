// Stand-in for the Facebook SDK (sign-in service; no Facebook here): its exception.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
