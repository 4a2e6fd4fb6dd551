/*
 * Opens a store page for url, then dismisses the settings activity's updateDialog. The value
 * "byapps" opens a fixed web market page; any other value is taken as a package name and appended
 * to a market details URI.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SettingsMarketLinkClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	private final String url;

	SettingsMarketLinkClickListener(SettingsActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {

		if (url.equals("byapps")) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://appvendor.example/market/?id=YOUR_APP_ID"));
			activity.startActivity(intent);
		} else {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + url));
			activity.startActivity(intent);
		}

		activity.updateDialog.dismiss();

	}

}
