/*
 * Stand-in for the Facebook SDK 3 sign-in service, which can't be had here: no account is signed in
 * unless a test's own call gives one with setSignedInAccount. It asks no server.
 */
package com.facebook;

import android.content.Context;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private static String signedInAccount;

    private final StatusCallback callback;
    private SessionState state = SessionState.CREATED;

    private Session(StatusCallback callback) {
        this.callback = callback;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * The user name of the account that signs in from now on, or null for none.
     */
    public static void setSignedInAccount(String username) {
        signedInAccount = username;
    }

    static String getSignedInAccount() {
        return signedInAccount;
    }

    /**
     * A new active session, opened when an account is signed in; its states go to the callback of
     * the context's UiLifecycleHelper.
     */
    public static void openActiveSession(Context context) {
        activeSession = new Session(UiLifecycleHelper.getCallback(context));
        activeSession.setState(signedInAccount != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState state) {
        this.state = state;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }
}
