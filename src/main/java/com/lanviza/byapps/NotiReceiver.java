/*
 * Handles broadcast intents that carry push extras, including those it schedules for itself
 * through AlarmManager. Reminder and pop-banner types are shown only when push and reminders are
 * both enabled. All other types take the retarget path, which reports the delivery to the server
 * and shows the notification, either at once or after Volley loads its image. The retarget path
 * then reads a stored schedule from preferences and, while a step remains, sets an alarm that
 * delivers a new retarget intent back to this receiver with the step counter advanced. The chain
 * ends when the schedule runs out.
 */
package com.lanviza.byapps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		// A msg_type extra is required, because the contains checks below are called on it.
		String type = extras.getString("msg_type");

		// pushEnable defaults to off while each per-category switch defaults to on, so nothing is
		// shown until push as a whole has been enabled.
		SharedPreferences sf = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		Boolean pushEnable = sf.getBoolean("pushEnable", false);
		Boolean psRetarget = sf.getBoolean("ps_retarget", true);
		Boolean psReminder = sf.getBoolean("ps_reminder", true);
		Boolean psEtiquette = sf.getBoolean("ps_etiquette", true);

		// Matching is by substring, so any type containing "_reminder" or "popbanner" takes this
		// branch. Every other type, including the "retarget" type the alarm below sends, takes the
		// else branch.
		if(type.contains("_reminder") || type.contains("popbanner")) {
			if(pushEnable && psReminder) {
				String imageUrl = extras.getString("image_url");
				if (imageUrl != null && !imageUrl.equals("")) {
					NotiImageListener notiImageListener = new NotiImageListener(this, context, intent);
					NotiFailureListener notiFailureListener = new NotiFailureListener(this, context, intent);
					// A max width and height of 0 make Volley decode the bitmap at full size. Each
					// listener gets this receiver, the context and the original intent.
					ImageRequest notiImageRequest = new ImageRequest(imageUrl, notiImageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, notiFailureListener);
					VolleyHelper.getInstance(context).getRequestQueue().add(notiImageRequest);
				} else {
					AppUtils.showPushNotification(context, null, intent, null);
				}
			}
		} else {
			if(pushEnable && psRetarget) {
				// The count is 0 on a first delivery. The alarm intent built below carries the
				// step it has reached.
				int set_time_count = intent.getIntExtra("set_time_count", 0);
				String imageUrl = extras.getString("image_url");

				String app_uid = sf.getString("app_uid", "");
				// The server report uses the step count as received, before the increment below.
				requestPushCheck(context, set_time_count, app_uid);

				if (imageUrl != null && !imageUrl.equals("")) {
					NotiBigImageListener notiBigImageListener = new NotiBigImageListener(this, context, intent);
					NotiErrorListener notiErrorListener = new NotiErrorListener(this, context, intent);
					ImageRequest notiImageRequest = new ImageRequest(imageUrl, notiBigImageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, notiErrorListener);
					VolleyHelper.getInstance(context).getRequestQueue().add(notiImageRequest);
				} else {
					AppUtils.showPushNotification(context, null, intent, null);
				}

				// The stored JSON holds "title" and "time" strings with one entry per step. A
				// field that is missing or empty stays "", and then nothing is scheduled.
				String retarget_set_data = sf.getString("retarget_set_data", "");
				if (!retarget_set_data.equals("")) {
					String push_title = "";
					String push_time = "";
					String push_img = "";
					String push_text_color = "";
					String push_popup = "";
					try {
						JSONObject info = new JSONObject(retarget_set_data);
						if (info.has("title")) {
							if (!info.getString("title").equals("")) {
								push_title = info.getString("title");
							}
						}
						if (info.has("time")) {
							if (!info.getString("time").equals("")) {
								push_time = info.getString("time");
							}
						}
						if (info.has("img")) {
							if (!info.getString("img").equals("")) {
								push_img = info.getString("img");
							}
						}
						if (info.has("text_color")) {
							if (!info.getString("text_color").equals("")) {
								push_text_color = info.getString("text_color");
							}
						}
						if (info.has("popup")) {
							if (!info.getString("popup").equals("")) {
								push_popup = info.getString("popup");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!push_title.equals("") && !push_time.equals("")) {
						// Worked example: time "3:24" and title "A|B" on a first delivery (count
						// 0) give count 1, set_time 3 and title "A". The next delivery gives count
						// 2, 24 hours and "B". A third finds no third entry, leaves set_time at 0
						// and removes the schedule. Each time entry must be an integer string for
						// parseInt.
						String[] push_time_set = push_time.split(Pattern.quote(":"));
						int set_time = 0;
						set_time_count++;
						if (push_time_set.length >= set_time_count) {
							set_time = Integer.parseInt(push_time_set[set_time_count - 1]);
						}
						if (set_time > 0) {
							String s_title = push_title;
							// With fewer titles than times, the whole unsplit title string is
							// used.
							String[] push_title_set = push_title.split(Pattern.quote("|"));
							if (push_title_set.length >= set_time_count) {
								s_title = push_title_set[set_time_count - 1];
							}
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							Intent intentRetarget = new Intent(context, NotiReceiver.class);

							intentRetarget.putExtra("title", context.getString(R.string.app_name));
							intentRetarget.putExtra("notice_title", "");
							intentRetarget.putExtra("msg", s_title);
							intentRetarget.putExtra("msg_type", "retarget");
							intentRetarget.putExtra("msg_idx", "");
							intentRetarget.putExtra("set_time_count", set_time_count);
							intentRetarget.putExtra("image_url", push_img);
							intentRetarget.putExtra("short_cut", "https://api2.byapps.co.kr/API5.0/app_retarget_cart.php");
							intentRetarget.putExtra("text_color", push_text_color);
							intentRetarget.putExtra("popup", push_popup);

							// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending
							// intent for this receiver with the same code, so only the newest step
							// stays scheduled.
							PendingIntent pendingIntentRetarget = PendingIntent.getBroadcast(context, 0, intentRetarget, PendingIntent.FLAG_CANCEL_CURRENT);

							// Computed in long. For example, 3 hours gives 10,800,000 ms.
							long time = System.currentTimeMillis() + (set_time * 60 * 60 * 1000L);

							// With etiquette on, only the clock time of the computed fire time is
							// tested against the 21:00 to 08:00 window by AppUtils.isInQuietHours.
							// The date is kept as it is.
							if (psEtiquette) {
								Date d = new Date(time);
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
								String ts = sdf.format(d);

								if (AppUtils.isInQuietHours("21:00", "08:00", ts)) {
									// The digits after the date pattern are literals, so
									// formatting keeps the date of d and replaces its time. A fire
									// time of 02:00 becomes 08:10 that day, and 22:30 becomes
									// 20:50 that day. Timestamp.valueOf then parses the result.
									SimpleDateFormat adjustFormat = new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());
									if (AppUtils.isInQuietHours("21:00", "23:59", ts)) {
										adjustFormat = new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault());
									}
									time = Timestamp.valueOf(adjustFormat.format(d)).getTime();
								}
							}
							// RTC does not wake the device, so the alarm can fire late if the
							// device is asleep.
							alarmManager.set(AlarmManager.RTC, time, pendingIntentRetarget);
						} else {
							// No time entry remains for this step, so the schedule is dropped.
							// Later retarget deliveries then find no data and stop chaining.
							SharedPreferences.Editor editor = sf.edit();
							editor.remove("retarget_set_data");
							editor.commit();
						}
					}
				}
			}
		}
	}

	/**
	 * Posts app_uid, the language code and the step count to the push check endpoint.
	 * NotiTextListener gets the reply and NotiIgnoreErrorListener gets failures.
	 */
	private void requestPushCheck(final Context context, int set_time_count, String app_uid) {

		String languageToLoad = Locale.getDefault().getLanguage();

		RetargetPushRequest request = new RetargetPushRequest(this, Request.Method.POST, "https://api2.byapps.co.kr/API5.0/push_checker.php", new NotiTextListener(this), new NotiIgnoreErrorListener(this), app_uid, context, languageToLoad, set_time_count);
		VolleyHelper.getInstance(context).getRequestQueue().add(request);
	}
}
