package com.lanviza.byapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the lock screen's banner list and stores it as "lockjson". Each banner's image is saved
 * as files/banner<no>.png, <no> being its place in the list, and the path is stored as
 * "banner<no>"; until then LockScreenActivity shows the banner from its URL.
 */
class LockJsonLoader implements Response.Listener<String>, Response.ErrorListener {

	final Context context;

	LockJsonLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	static void load(Context context) {
		SharedPreferences pref = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String appUidValue = pref.getString("app_uid", "");
		String apUid = pref.getString("byappsID", "");
		String apType = pref.getString("mem_type", "");
		String lang = Locale.getDefault().getLanguage();

		LockJsonLoader loader = new LockJsonLoader(context);
		String apiUrl = "https://api2.appservice.example/API5.0/lock_banner.php";
		LockJsonRequest request = new LockJsonRequest(loader.context, Request.Method.POST, apiUrl, loader, loader, appUidValue, lang, apUid, apType);
		VolleyHelper.getInstance(context).getRequestQueue().add(request);
	}

	// Banner list received: kept only when it parses, each image then fetched and saved
	@Override
	public void onResponse(String response) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONObject(response).getJSONArray("banner");
		} catch (JSONException e) {
			return;
		}

		SharedPreferences.Editor editor = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE).edit();
		editor.putString("lockjson", response);
		// Saved images belong to the old list's places, so none is used until its new one is saved.
		for (int i = 0; i < jsonArray.length(); i++) {
			editor.remove("banner" + i);
		}
		editor.commit();

		RequestQueue queue = VolleyHelper.getInstance(context).getRequestQueue();
		for (int i = 0; i < jsonArray.length(); i++) {
			String url = jsonArray.optJSONObject(i) == null ? "" : jsonArray.optJSONObject(i).optString("banner", "");
			if (!url.equals("")) {
				queue.add(new ImageRequest(url, new BannerImageListener(context, i), 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, this));
			}
		}
	}

	// Error response, ignored: the stored list stays as it was
	@Override
	public void onErrorResponse(VolleyError error) {
	}

	/**
	 * Saves one banner image as files/banner<no>.png and records its path as "banner<no>".
	 */
	static class BannerImageListener implements Response.Listener<Bitmap> {
		final Context context;
		final int bannerNo;

		BannerImageListener(Context context, int bannerNo) {
			this.context = context;
			this.bannerNo = bannerNo;
		}

		@Override
		public void onResponse(Bitmap bitmap) {
			String path = context.getFilesDir().getAbsolutePath() + "/banner" + bannerNo + ".png";
			try {
				OutputStream outputStream = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			SharedPreferences.Editor editor = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE).edit();
			editor.putString("banner" + bannerNo, path);
			editor.commit();
		}
	}
}
