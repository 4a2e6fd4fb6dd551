/*
 * Handles taps on the settings menu by the tapped row's "type": the row is marked selected in
 * menuAdapter first, then news, pms and coupon open a web view titled with the row's "list" text,
 * and the other known types call the matching SettingsActivity method. A type matching no branch
 * is only selected.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsActivity activity;

	SettingsItemClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		activity.menuAdapter.select(position);

		String type = (String) activity.menuAdapter.getItemMap(position).get("type");

		// The three feed types differ only in the API page they load; both boolean flags are true
		// for each.
		if (type.equals("news")) {
			activity.openWebView((String) activity.menuAdapter.getItemMap(position).get("list"),
					"https://api2.appvendor.example/API5.0/news_feed.php", true, true);

		} else if (type.equals("pms")) {
			activity.openWebView((String) activity.menuAdapter.getItemMap(position).get("list"),
					"https://api2.appvendor.example/API5.0/push_feed.php", true, true);

		} else if (type.equals("coupon")) {
			activity.openWebView((String) activity.menuAdapter.getItemMap(position).get("list"),
					"https://api2.appvendor.example/API5.0/app_coupon.php", true, true);

		} else if (type.equals("cscenter")) {
			// ACTION_DIAL only opens the dialer with the row's "call" number filled in; the user
			// still places the call.
			final Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + activity.menuAdapter.getItemMap(position).get("call")));
			activity.startActivity(intent);
		} else if (type.equals("login")) {
			activity.openLogin();
		} else if (type.equals("logout")) {
			activity.logout();
		} else if (type.equals("push")) {
			activity.openNotiSettings();
		} else if (type.equals("lock")) {
			activity.toggleLock(position);
		} else if (type.equals("link")) {
			activity.openLink((String) activity.menuAdapter.getItemMap(position).get("link"));
		} else if (type.equals("version")) {
			activity.checkForUpdate();
		}
	}
}
