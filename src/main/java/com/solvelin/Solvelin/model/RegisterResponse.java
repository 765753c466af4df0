/*
 * Common reply type for a failed registration, reporting the failure as one Cause value.
 */
package com.solvelin.Solvelin.model;

public interface RegisterResponse {

    public enum Cause {
        InvalidEmail,
        DuplicateEmail,
        Email,
        Password,
        PasswordTooSimple,
        NoCause
    }

    Cause failCause();

}
