/*
 * Starts LockScreenService after the device boots, but only when both the lockScreen and
 * lockEnable preferences are true. Both default to false, and any other broadcast action is
 * ignored.
 */
package com.lanviza.byapps;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {     
    	if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
    		
    		SharedPreferences settingpref = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
    		boolean isLockscreen = settingpref.getBoolean("lockScreen", false);
    		boolean isLock = settingpref.getBoolean("lockEnable", false);
    		
    		if (isLockscreen && isLock) {
    			Intent serviceIntent ;
    			
    			// The component name is explicit, for this app's package, so the intent addresses
    			// the service directly.
    			ComponentName comp = new ComponentName( context.getPackageName(), LockScreenService.class.getName()); 
    			serviceIntent=new Intent().setComponent(comp);  

    			
    			context.startService(serviceIntent);
    		}
    	}

    }
}
