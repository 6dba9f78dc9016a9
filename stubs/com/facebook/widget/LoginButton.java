// Stand-in for the Facebook SDK 3.x LoginButton: a button that opens the active session (signs in) when clicked.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> Session.openActiveSession((Activity) getContext(), true, null));
	}
}
