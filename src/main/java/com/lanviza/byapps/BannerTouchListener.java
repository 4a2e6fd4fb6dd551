package com.lanviza.byapps;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the banner flipper to the lock screen's gesture detector.
 */
class BannerTouchListener implements View.OnTouchListener {

	final LockScreenActivity activity;

	BannerTouchListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
