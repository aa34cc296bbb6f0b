// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        // Shows only the error, unlike the SDK's fuller text.
        return "{GraphResponse error: " + error + "}";
    }
}
