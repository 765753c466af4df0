/*
 * Stand-in for the Facebook SDK 3 request response (see Session).
 */
package com.facebook;

public class Response {

    private final String error;

    Response(String error) {
        this.error = error;
    }

    /**
     * Why the request failed, or null.
     */
    public String getError() {
        return error;
    }
}
