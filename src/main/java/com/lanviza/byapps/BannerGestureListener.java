package com.lanviza.byapps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Flips the lock screen banners: a swipe to the left shows the next one, to the right the previous
 * one. Mostly vertical flings are left alone. A tap opens the app on the shown banner's link.
 */
class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {

	final LockScreenActivity activity;

	BannerGestureListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	// The touch is taken from its start, or no fling would follow.
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}

		if (dx < 0) {
			activity.bannerFlipper.setInAnimation(activity, R.anim.slide_in_right);
			activity.bannerFlipper.setOutAnimation(activity, R.anim.slide_out_left);
			activity.bannerFlipper.showNext();
		} else {
			activity.bannerFlipper.setInAnimation(activity, android.R.anim.slide_in_left);
			activity.bannerFlipper.setOutAnimation(activity, R.anim.slide_out_right);
			activity.bannerFlipper.showPrevious();
		}
		activity.currentIndex = activity.bannerFlipper.getDisplayedChild();
		return true;
	}

	// Opens the app as the apps button does, with the banner link that MainActivity credits.
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		View shown = activity.bannerFlipper.getChildAt(activity.currentIndex);
		if (shown == null) {
			return false;
		}
		activity.openApp("byapps://bannerLink?" + shown.getTag());
		return true;
	}
}
