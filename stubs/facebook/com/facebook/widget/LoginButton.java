/*
 * Stand-in for the Facebook SDK 3 login button (see com.facebook.Session): a click opens a new active
 * session for the activity that shows it.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Session.openActiveSession(getContext());
            }
        });
    }
}
