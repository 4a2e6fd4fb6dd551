/*
 * A bound service that returns a new OpenUdidBinder wrapping this service on every bind.
 */
package com.lanviza.byapps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {
	
	@Override
	public IBinder onBind(Intent paramIntent) {
		return new OpenUdidBinder(this);
	}
}
