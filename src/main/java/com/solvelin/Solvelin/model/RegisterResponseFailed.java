/*
 * Maps a failed-registration body whose "email" and "password" keys each carry an array of error
 * messages, as read by Gson. failCause turns those messages into a single Cause.
 */
package com.solvelin.Solvelin.model;

import com.google.gson.annotations.SerializedName;

public class RegisterResponseFailed implements RegisterResponse {

    @SerializedName("email")
    private String[] emailError;

    @SerializedName("password")
    private String[] passwordError;

    /**
     * Returns only the first email message; a missing or empty array gives null.
     */
    public String getEmail() {
        return emailError != null && emailError.length > 0 ? emailError[0] : null;
    }

    public String getPassword() {
        return passwordError != null && passwordError.length > 0 ? passwordError[0] : null;
    }

    /**
     * Email errors take priority, and only an array with exactly one message is classified. For
     * example, email ["is invalid"] gives InvalidEmail even when password errors exist, while two
     * email messages skip to the password check. A single password message starting with "is too
     * short" gives PasswordTooSimple, and no classifiable array gives NoCause.
     */
    @Override
    public Cause failCause() {
        return (emailError != null && emailError.length == 1) ?
                ("has already been taken".equals(emailError[0]) ? Cause.DuplicateEmail :
                        "is invalid".equals(emailError[0]) ? Cause.InvalidEmail :
                                Cause.Email) :
                ((passwordError != null && passwordError.length == 1) ?
                        ((passwordError[0] != null && passwordError[0].startsWith("is too short")) ?
                                Cause.PasswordTooSimple :
                                Cause.Password) :
                        Cause.NoCause);
    }
}
