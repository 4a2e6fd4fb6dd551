/*
 * Saves the not-today choice first, then closes every activity when apiUrl contains the app-finish
 * popup path, or only the banner otherwise.
 */
package com.lanviza.byapps;

import android.view.View;

class PopBannerCloseClickListener implements View.OnClickListener {

	final PopBannerActivity activity;

	PopBannerCloseClickListener(PopBannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveNotToday();

		if (activity.apiUrl
				.contains("/API5.0/app_finish_popup.php")) {
			activity.closeAllActivities();

		} else {
			activity.closeBanner();
		}
	}

}
