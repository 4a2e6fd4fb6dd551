/*
 * Answers every binder transaction from the service's "openudid_prefs" preferences, whatever the
 * code and flags. It echoes back the first int read from the request parcel, then writes the
 * stored "openudid" string, or null when none is stored, and always reports the transaction
 * handled.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

class OpenUdidBinder extends Binder {

	final OpenUDID_service service;

	OpenUdidBinder(OpenUDID_service service) {
		this.service = service;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data,
			final Parcel reply, final int flags) {
		final SharedPreferences preferences = service.getSharedPreferences(
				"openudid_prefs", Context.MODE_PRIVATE);

		reply.writeInt(data.readInt());
		reply.writeString(preferences.getString("openudid", null));

		return true;
	}

}
