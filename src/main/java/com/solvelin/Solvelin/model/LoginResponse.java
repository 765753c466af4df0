package com.solvelin.Solvelin.model;

/**
 * Answer to a login or password reset; a successful login carries the auth token.
 */
public class LoginResponse {

    private boolean success;

    private String authToken;

    public boolean isSuccess() {
        return success;
    }

    public String getAuthToken() {
        return authToken;
    }
}
