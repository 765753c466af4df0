/*
 * Stand-in for the Facebook SDK 3 UiLifecycleHelper (see Session): it hands the activity's callback
 * to the sessions that the activity's LoginButton opens. The other lifecycle calls have nothing to do
 * without the real service.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public class UiLifecycleHelper {

    private static final Map<Context, Session.StatusCallback> callbacks = new WeakHashMap<Context, Session.StatusCallback>();

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    static Session.StatusCallback getCallback(Context context) {
        return callbacks.get(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        callbacks.put(activity, callback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
