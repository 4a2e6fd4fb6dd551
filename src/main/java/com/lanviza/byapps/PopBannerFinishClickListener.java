/*
 * Closes every activity when apiUrl contains the app-finish popup path, otherwise only the banner;
 * unlike the close button, it saves no not-today choice.
 */
package com.lanviza.byapps;

import android.view.View;

class PopBannerFinishClickListener implements View.OnClickListener {

	final PopBannerActivity activity;

	PopBannerFinishClickListener(PopBannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.apiUrl
				.contains("/API5.0/app_finish_popup.php")) {
			activity.closeAllActivities();

		} else {
			activity.closeBanner();
		}
	}

}
