package com.lanviza.byapps;

import android.view.View;

/**
 * The page's own button on the login screen (byappsBtn): opens its byappsLink in the main web view
 * and closes the login screen.
 */
class CustomButtonClickListener implements View.OnClickListener {

	final LoginActivity activity;
	private final String url;

	CustomButtonClickListener(LoginActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (url != null && !url.equals("")) {
			((MainActivity) MainActivity.appContext).handleUrlScheme(url);
		}
		activity.finishWithAnimation();
	}

}
