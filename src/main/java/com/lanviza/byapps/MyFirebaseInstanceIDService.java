/*
 * On each instance token refresh, reads the new Firebase token, subscribes to a general notice
 * topic and to one suffixed with the default language code, then passes the token to
 * MainActivity.saveDeviceId.
 */
package com.lanviza.byapps;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

public class MyFirebaseInstanceIDService extends com.google.firebase.iid.FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {

		String languageToLoad  = Locale.getDefault().getLanguage();

		try {
			String token = FirebaseInstanceId.getInstance().getToken();
			com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-lanviza");
			com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-lanviza-" + languageToLoad);

			((MainActivity) MainActivity.appContext).saveDeviceId(token);
		} catch(Exception e) {

		}
	}

}
