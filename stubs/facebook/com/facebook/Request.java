/*
 * Stand-in for the Facebook SDK 3 Graph API request (see Session): the /me request answers the
 * signed-in account of an open session.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main thread.
     */
    public void executeAsync() {
        final String account = session.isOpened() ? Session.getSignedInAccount() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphUser user = account == null ? null : new GraphUser() {
                    public String getUsername() {
                        return account;
                    }
                };
                callback.onCompleted(user, new Response(account == null ? "no open session" : null));
            }
        });
    }
}
