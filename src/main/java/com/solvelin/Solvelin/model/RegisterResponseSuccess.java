package com.solvelin.Solvelin.model;

/**
 * Answer to an accepted registration: success and the new account's auth token, as a login's.
 */
public class RegisterResponseSuccess extends LoginResponse implements RegisterResponse {

    @Override
    public Cause failCause() {
        return Cause.NoCause;
    }
}
