/*
 * Feeds every touch on the view to a GestureDetector that reports flings back through
 * getSwipeDirection and onSwipe, which returns false here.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
	public final GestureDetector gestureDetector;

	public SwipeTouchListener(final Context context) {
		gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
	}

	public SwipeDirection getSwipeDirection(final float x1, final float y1,
			final float x2, final float y2) {
		return SwipeDirection.fromAngle(this.computeAngle(x1, y1, x2, y2));
	}

	public double computeAngle(final float x1, final float y1, final float x2,
			final float y2) {
		// y1 - y2 flips screen y so up is positive; adding π and then 180 degrees adds a full
		// turn, and the modulo leaves the atan2 angle in 0 to 360. E.g. (0,10) to (10,0): 45 +
		// 360, mod 360 = 45, read as up.
		double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
		return (rad * 180 / Math.PI + 180) % 360;
	}

	public boolean onSwipe(final SwipeDirection direction) {
		return false;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		return gestureDetector.onTouchEvent(motionEvent);
	}
}
