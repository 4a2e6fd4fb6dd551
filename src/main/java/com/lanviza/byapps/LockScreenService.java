package com.lanviza.byapps;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

public class LockScreenService extends Service {

	// True while a call is on or the phone or contacts app is in the foreground
	static boolean isCallAppForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // From API 21 getRunningAppProcesses holds only this app's own processes, so a call is
        // seen through the audio mode first; then only the first entry is checked, and it must be
        // foreground. Earlier versions use the top task. Matching is by substring, so any name
        // containing either package counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() != AudioManager.MODE_NORMAL) {
	            return true;
	        }
	        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
	        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = procInfos.get(0);
	        if(runningAppProcessInfo != null && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            if (runningAppProcessInfo.processName.contains("com.android.phone") || runningAppProcessInfo.processName.contains("com.android.contacts")) {
	                return true;
	            } 
	        } 
	        
        } else {
	        ComponentName topActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;
	        
	        if(topActivity.toString().contains("com.android.phone") || topActivity.toString().contains("com.android.contacts")) {
	            return true;
	
	        } 
        }
        
        return false;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// Only screen-off acts here. The other action in the filter is received but ignored.
        	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
        		
            	// The lock screen opens only when this is false (not exactly one started activity)
            	// and no call is on and no phone or contacts app is in front.
            	boolean isActive = ((ByappsApplication) getApplicationContext()).isLastActivityStopping();
            	
            	if (!isActive && !isCallAppForeground(context)) {
            		Intent i = new Intent(context, LockScreenActivity.class);
            		i.putExtra("finish", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // NEW_TASK is required to start an activity from a service context.
                    // REORDER_TO_FRONT brings an existing instance forward.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
            	}
            	
        	}
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.androidhuman.action.isAlive");
        
        filter.setPriority(20150123);
        
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(screenReceiver != null)
            unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

}
