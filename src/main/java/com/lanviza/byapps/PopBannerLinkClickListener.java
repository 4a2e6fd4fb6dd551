/*
 * Opens url through openFromMain only when both url and the activity's apiUrl are non-empty; if
 * either is empty, openLink runs without url.
 */
package com.lanviza.byapps;

import android.view.View;

class PopBannerLinkClickListener implements View.OnClickListener {

	private final String url;
	final PopBannerActivity activity;

	PopBannerLinkClickListener(PopBannerActivity activity, final String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (!url.equals("") && !activity.apiUrl.equals("")) {
			activity.openFromMain(url);
		} else {
			activity.openLink();
		}

	}

}
