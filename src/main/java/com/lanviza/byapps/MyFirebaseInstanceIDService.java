package com.lanviza.byapps;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

public class MyFirebaseInstanceIDService extends com.google.firebase.iid.a {

	@Override
	public void a() {

		// The default locale's language code, e.g. "en", is appended to the second string passed
		// below.
		String languageToLoad  = Locale.getDefault().getLanguage();

		try {
			String token = FirebaseInstanceId.a().c();
			com.google.firebase.a.a.a().a("byapps-notice-lanviza");
			com.google.firebase.a.a.a().a("byapps-notice-lanviza-" + languageToLoad);

			((MainActivity) MainActivity.appContext).saveDeviceId(token);
		} catch(Exception e) {

		}
	}

}
