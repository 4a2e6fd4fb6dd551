/*
 * Click listener bound to a SettingsActivity. It keeps the activity it was built with and leaves
 * the reward list itself to openRewardList.
 */
package com.lanviza.byapps;

import android.view.View;

class PointClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	PointClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any click opens the reward list.
		activity.openRewardList();

	}

}
