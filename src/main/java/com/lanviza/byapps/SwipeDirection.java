/*
 * Maps an angle in degrees, counted counterclockwise from the positive x axis, to one of four
 * 90-degree sectors. Each range includes only its lower bound, so 45 is up and 135 is left; any
 * angle outside 0 to 360 falls to left.
 */
package com.lanviza.byapps;

public enum SwipeDirection {
	up, down, left, right;

	public static SwipeDirection fromAngle(final double angle) {
		if (inRange(angle, 45, 135)) {
			return SwipeDirection.up;
		} else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
			return SwipeDirection.right;
		} else if (inRange(angle, 225, 315)) {
			return SwipeDirection.down;
		} else {
			return SwipeDirection.left;
		}

	}

	private static boolean inRange(final double angle, final float init,
			final float end) {
		return angle >= init && angle < end;
	}
}
