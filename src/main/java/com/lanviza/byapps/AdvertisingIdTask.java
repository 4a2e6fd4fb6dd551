/*
 * Reads the advertising id on a background thread and stores it in the app's private preferences
 * on the main thread. doInBackground calls fetchAdvertisingId, and AsyncTask passes its string to
 * onPostExecute, where saveAdvertisingId writes it under app_gaid. Any of the three caught
 * failures, or limited tracking, yields an empty string, which is not saved, so an id stored
 * earlier stays in place.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdvertisingIdTask extends AsyncTask {
    final MainActivity activity;

    AdvertisingIdTask(MainActivity activity) {
        this.activity = activity;
    }

    protected String fetchAdvertisingId(String... urls) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This blocking call must not run on the main thread, so it is made from
            // doInBackground; it uses the static application context, not the activity.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.appContext);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        // An empty id is returned when ad tracking is limited or the id is unavailable
        String advertisingId = "";
        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
            advertisingId = adInfo.getId();
        }

        return advertisingId;
    }

    protected void saveAdvertisingId(String advertisingId) {
        // Skipping the empty case keeps any app_gaid stored earlier instead of overwriting it with
        // nothing.
        if (!advertisingId.equals("")) {
            SharedPreferences pref = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("app_gaid", advertisingId);
            // commit writes synchronously and returns whether the write succeeded.
            editor.commit();
        }
    }

    @Override
    protected Object doInBackground(Object... urls) {
        return fetchAdvertisingId((String[]) urls);
    }

    @Override
    protected void onPostExecute(Object result) {
        saveAdvertisingId((String) result);
    }
}
