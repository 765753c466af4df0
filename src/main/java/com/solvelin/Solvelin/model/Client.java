package com.solvelin.Solvelin.model;

/**
 * The server's answer on whether this version of the app may be used.
 */
public class Client {

    private boolean blocked;

    private String message;

    public boolean isBlocked() {
        return blocked;
    }

    public String getMessage() {
        return message;
    }
}
