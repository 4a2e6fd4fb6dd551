/*
 * Application object that initializes Firebase, creates notification channels on API 26 and later,
 * and registers an ActivityLifecycleTracker built on itself. Its fields hold process-wide state
 * that other classes read, such as the lifecycle state, the count of started activities and the
 * current activity.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.app.Application;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.FirebaseApp;

public class ByappsApplication extends Application {

	LifecycleState lifecycleState = LifecycleState.FOREGROUND;
	int startedActivityCount = 0;
	
	Activity currentActivity;

	public int displayRotation = 0;
	public String notiSettingsJson = "";
	public String tracks = "";
	public static Boolean appEnabled = true;

	ContentObserver settingsObserver = new OrientationObserver(
			this, new Handler());
	
	public boolean isReturnedToForeground ( ) 
	{
	      return this.lifecycleState.ordinal() == LifecycleState.RETURNED_TO_FOREGROUND.ordinal();   
	      
	}
	
	/**
	 * True only when startedActivityCount is exactly 1. With 0 or with 2 or more started
	 * activities it returns false.
	 */
	public boolean isLastActivityStopping ( ) {       
		   return this.startedActivityCount - 1 == 0;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		FirebaseApp.initializeApp(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppUtils.createNotificationChannels(this, true, true, true);
		}
		this.registerActivityLifecycleCallbacks(
		  new ActivityLifecycleTracker(this));
		
	}
		    
}
