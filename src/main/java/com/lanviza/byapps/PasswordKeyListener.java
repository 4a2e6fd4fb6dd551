package com.lanviza.byapps;

import android.view.KeyEvent;
import android.view.View;

/**
 * The enter key in the password field logs in like the login button.
 */
class PasswordKeyListener implements View.OnKeyListener {

	final LoginActivity activity;

	PasswordKeyListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.attemptLogin();
			}
			return true;
		}
		return false;
	}

}
