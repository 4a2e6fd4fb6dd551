package com.lanviza.byapps;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Follows the app's activities: counts the started ones (BACKGROUND when none is left,
 * RETURNED_TO_FOREGROUND when one starts again, FOREGROUND once that one pauses), keeps the one in
 * front, and while one is in front applies the orientation and watches the rotation setting.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	final ByappsApplication application;

	ActivityLifecycleTracker(ByappsApplication application) {
		this.application = application;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		application.startedActivityCount++;
		if (application.startedActivityCount == 1 && application.lifecycleState == LifecycleState.BACKGROUND) {
			application.lifecycleState = LifecycleState.RETURNED_TO_FOREGROUND;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		application.currentActivity = activity;
		AppUtils.applyScreenOrientation(activity);
		activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, application.settingsObserver);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		activity.getContentResolver().unregisterContentObserver(application.settingsObserver);
		if (application.lifecycleState == LifecycleState.RETURNED_TO_FOREGROUND) {
			application.lifecycleState = LifecycleState.FOREGROUND;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		application.startedActivityCount--;
		if (application.startedActivityCount == 0) {
			application.lifecycleState = LifecycleState.BACKGROUND;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
