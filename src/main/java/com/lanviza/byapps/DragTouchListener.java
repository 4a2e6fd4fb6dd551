package com.lanviza.byapps;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the drag button with the finger. Dropped on the unlock button it closes the lock screen,
 * dropped on the apps button it opens the app; dropped elsewhere it goes back to its place.
 */
class DragTouchListener implements View.OnTouchListener {

	final LockScreenActivity activity;

	DragTouchListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	// True when the screen point lies on the view
	private static boolean isOver(View target, float rawX, float rawY) {
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		Rect bounds = new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
		return bounds.contains((int) rawX, (int) rawY);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!activity.isReady) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Offset between the button's place and the finger, kept while dragging.
			activity.dragX = view.getX() - event.getRawX();
			activity.dragY = view.getY() - event.getRawY();
			activity.isDragging = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (activity.isDragging) {
				view.setX(event.getRawX() + activity.dragX);
				view.setY(event.getRawY() + activity.dragY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!activity.isDragging) {
				return true;
			}
			activity.isDragging = false;
			if (event.getAction() == MotionEvent.ACTION_UP && isOver(activity.unlockButton, event.getRawX(), event.getRawY())) {
				activity.isUnlocked = true;
				activity.isActive = false;
				activity.finish();
			} else if (event.getAction() == MotionEvent.ACTION_UP && isOver(activity.appsButton, event.getRawX(), event.getRawY())) {
				activity.openApp(null);
			} else {
				new DragButtonSetup(activity).run();
			}
			return true;
		default:
			return false;
		}
	}
}
