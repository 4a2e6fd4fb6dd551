package com.lanviza.byapps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Shows the time, am/pm and date on the lock screen. Runs on the Timer's thread, so the views are
 * set on the UI thread; once the lock screen is left the task cancels itself.
 */
class ClockUpdateTask extends TimerTask {

	final LockScreenActivity activity;

	ClockUpdateTask(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isActive || activity.isFinishing()) {
			cancel();
			return;
		}

		Date now = new Date();
		Locale locale = Locale.getDefault();
		final String time = new SimpleDateFormat("h:mm", locale).format(now);
		final String ampm = new SimpleDateFormat("a", locale).format(now);
		final String date = new SimpleDateFormat(
				android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMMdEEEE"), locale).format(now);

		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.timeDisplay.setText(time);
				activity.ampmDisplay.setText(ampm);
				activity.dateDisplay.setText(date);
			}
		});
	}
}
