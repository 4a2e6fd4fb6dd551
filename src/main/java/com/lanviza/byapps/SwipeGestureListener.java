/*
 * Turns each fling into a SwipeDirection from the gesture's first and last touch points and
 * returns whatever the owning SwipeTouchListener's onSwipe returns. Velocities are ignored, so
 * only the endpoints decide the direction.
 */
package com.lanviza.byapps;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	final SwipeTouchListener swipeHandler;

	SwipeGestureListener(SwipeTouchListener swipeHandler) {
		this.swipeHandler = swipeHandler;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		float x1 = e1.getX();
		float y1 = e1.getY();

		float x2 = e2.getX();
		float y2 = e2.getY();

		SwipeDirection direction = swipeHandler.getSwipeDirection(x1,
				y1, x2, y2);
		return swipeHandler.onSwipe(direction);
	}
}
