/*
 * Turns pushed message data into system notifications and follow-up actions, and also holds small
 * shared helpers for preferences, dates, URLs, colors, screen orientation and AES.
 * showPushNotification is the centre: it reads fields from a Firebase RemoteMessage or from a
 * reminder Intent, mutes alerts during quiet hours via isInQuietHours, keeps badge counters in an
 * app-private preferences file, and builds the notification. On Android O and later it posts to
 * channels that createNotificationChannels recreates on every call; on older versions it sets
 * alert defaults on the notification itself. After posting, it may schedule a reminder alarm that
 * calls back into the same method, open a message or screen-off popup, or start a delayed banner.
 */
package com.lanviza.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members. The NewApi lint suppression applies to the whole class, so each newer
 * API call relies on its own SDK_INT check or on its caller: createNotificationChannels is called
 * only under an Android O check, and isChannelEnabled only through isNotificationEnabled's Android
 * O check.
 */
@SuppressLint("NewApi")
public class AppUtils {

	public static final Boolean useTestServer = false;

	public static final Boolean badgeEnabled = true;
    public static final Boolean logEnabled = false;
    
    public static final Boolean pushEnabled = true;
    public static final Boolean reminderEnabled = true;
    public static final Boolean bannerEnabled = true;
    /**
     * Read by getAutoLoginSetting only while no "auto_login" value has been saved.
     */
    public static final Boolean defaultAutoLogin = true;
    public static final Boolean debugDisabled = false;
    public static final Boolean bottomMenuAniDefault = false;

	private static final String SECRET_KEY = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";
	/**
	 * Shared, mutable IV passed unchanged to both encryptAes and decryptAes; text only decrypts if
	 * this array holds the same 16 bytes as when it was encrypted.
	 */
	public static byte[] aesIv = new byte[16];

	/**
	 * Rounds half up for positive input: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int dpToPx(Context context, float dps) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (dps * scale + 0.5f);
		return pixels;
	}

	/**
	 * On Android M and later the color is resolved against the context's theme, so theme-dependent
	 * color resources can differ from the pre-M result.
	 */
	public static int getColorCompat(Context context, int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getResources().getColor(resId, context.getTheme());
		} else {
			return context.getResources().getColor(resId);
		}
	}

	/**
	 * Uses contains() so that a stored false is kept apart from a missing key; only the missing
	 * case falls back to defaultAutoLogin.
	 */
	public static Boolean getAutoLoginSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		Boolean value = AppUtils.defaultAutoLogin;
		return prefs.contains("auto_login") ? prefs.getBoolean("auto_login", false) : value;
	}
	
	/**
	 * Every branch ends with the same value: the Japanese and Chinese locales set an empty string,
	 * which the final check replaces with the fallback URL, and that fallback matches the Korean
	 * URL.
	 */
	public static String getBaseUrl() {
		
		String _baseUrl = "";
		
		if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
			_baseUrl = "";
		}
		
		if (Locale.getDefault().equals(Locale.CHINA) || Locale.getDefault().equals(Locale.CHINESE)) {
			_baseUrl = "";
		}
		
		if (Locale.getDefault().equals(Locale.TAIWAN) || Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
			_baseUrl = "";
		}
		
		if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
			_baseUrl = "http://m.storefront.example";
		}
		
		if (_baseUrl.equals("")) {
			_baseUrl = "http://m.storefront.example";
		}

		return _baseUrl;
	}
	
	/**
	 * Adds expires seconds to the current time and formats the result in GMT with US month and day
	 * names. For example, 3600 yields a string one hour ahead, ending in "GMT".
	 */
	public static String formatExpiresDate(int expires) {
		Date now = new Date();
		now.setTime(now.getTime() + 1000L * expires);
		DateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(now);
	}

	/**
	 * Reads from the default shared preferences that savePreferenceString writes to. Any value
	 * containing the text "expires" is removed synchronously and reported as empty, so a caller
	 * never gets that value back twice.
	 */
	public static String getStoredValue(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		String s = preferences.getString(key, "");
		if (s.contains("expires")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();
			s = "";
		}
		return s;
	}

	/**
	 * Returns null when the parameter is absent.
	 */
	public static String getQueryParam(String url, String name) {
		Uri uri = Uri.parse(url);
		String value = uri.getQueryParameter(name);
		return value;
	}

	/**
	 * Matches class names as substrings of the component string, so any activity whose name
	 * contains one of these names is locked to portrait.
	 */
	public static void applyScreenOrientation(Activity activity) {

		final String cls = activity.getComponentName().toString();

		if (cls.contains("SplashActivity") || 
				cls.contains("PopBannerActivity") || 
				cls.contains("PopBannerActivity") || 
				cls.contains("PushBannerActivity") || 
				cls.contains("ShowMSGActivity") || 
				cls.contains("LockScreenActivity")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {

			if (AppUtils.isAutoRotationOn(activity)) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else {
				// Maps the value kept on the application as 0 to portrait, 1 to landscape, 2 to
				// reverse portrait and 3 to reverse landscape. Any other value leaves the current
				// requested orientation unchanged.
				int count = ((ByappsApplication) activity.getApplication()).displayRotation;
				if (count == 0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (count == 2) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else if (count == 1) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if (count == 3) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}

		}
	}

	/**
	 * Exactly one source is read: remoteMessage if it is non-null, otherwise intent. If both are
	 * null every field stays empty, and the method still posts a notification titled with the app
	 * name.
	 */
	public static void showPushNotification(Context context, com.google.firebase.messaging.RemoteMessage remoteMessage, 
			Intent intent, Bitmap bitmap) {

		String title = "";
		String notice_title = "";
		String msg = "";
		String msg_type = "";
		String popup = "";
		String image_url = "";
		String short_cut = "";
		String text_color = "";
		String msg_idx = "";
		int set_time_count = 0;

		// Every key except set_time_count must be present in the data map, because toString() is
		// called on each lookup.
		if (remoteMessage != null) {
			title = remoteMessage.getData().get("title").toString();
			notice_title = remoteMessage.getData().get("notice_title").toString();
			msg = remoteMessage.getData().get("msg").toString();
			msg_type = remoteMessage.getData().get("msg_type").toString();
			popup = remoteMessage.getData().get("popup").toString();
			image_url = remoteMessage.getData().get("image_url").toString();
			short_cut = remoteMessage.getData().get("short_cut").toString();
			text_color = remoteMessage.getData().get("text_color").toString();
			msg_idx = remoteMessage.getData().get("msg_idx").toString();
			set_time_count = remoteMessage.getData().containsKey("set_time_count") ? 
					Integer.parseInt(remoteMessage.getData().get("set_time_count").toString()) : 0;
		}
		else if (intent != null) {
			// Intent extras come from the reminder alarm built further down. getInt returns 0 when
			// set_time_count is missing, and msg_type, short_cut and text_color must be non-null
			// for the string checks that follow.
			final Bundle extras = intent.getExtras();
			title = extras.getString("title");
			notice_title = extras.getString("notice_title");
			msg = extras.getString("msg");
			msg_type = extras.getString("msg_type");
			popup = extras.getString("popup");
			image_url = extras.getString("image_url");
			short_cut = extras.getString("short_cut");
			text_color = extras.getString("text_color");
			msg_idx = extras.getString("msg_idx");

			set_time_count = extras.getInt("set_time_count");
		}

		Boolean isPushAlarm = false;
		// A "_reminder" suffix marks a re-delivery from the alarm scheduled below. The suffix is
		// stripped so the type checks match the original type, and isPushAlarm later skips badge
		// counting and cancels the earlier notification.
		if (msg_type.contains("_reminder")) {
			msg_type = msg_type.replace("_reminder", "");
			isPushAlarm = true;
		}

		if (msg_type.equals("retarget")) {
			// A retarget link gets the count appended: a short_cut of /item with count 3 becomes
			// /item?rtn=3. An empty short_cut stays empty.
			if (!short_cut.equals("")) {
				short_cut = short_cut + "?rtn=" + set_time_count;
			}
		}

		if (title == null) {
			title = context.getString(R.string.app_name);
		}

		String[] color_arr = null;
		if (!text_color.equals("")) {
			// The expected format is "textHex|backgroundHex". Both parts are parsed later whenever
			// text_color is non-empty, so a value without "|" fails at color_arr[1].
			color_arr = text_color.split(Pattern.quote("|"));
		}

		// Collapsed text defaults to msg. notice_title replaces it only when there is a picture,
		// or when no custom colors are set.
		String bannerAlert = msg;
		if (notice_title != null && !notice_title.equals("")) {
			if (bitmap != null || text_color.equals("")) {
				bannerAlert = notice_title;
			}
		}
		
		SharedPreferences prefs = context.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);

		//표준모드 모바일푸시 수신 설정 값
		Boolean vibration = prefs.getBoolean("ps1", false);     // 진동 : ON/OFF
		// Preference keys ps1 to ps4 feed the vibration, sound, light and screen-off popup
		// switches; each is off when unset.
		Boolean sound = prefs.getBoolean("ps2", false);         // 음성 : ON/OFF
		Boolean light = prefs.getBoolean("ps3", false);         // 라이트 : ON/OFF
		Boolean popupWhenScreenOff = prefs.getBoolean("ps4", false); // 잠금 : ON/OFF

		//푸시 에티켓 설정
		//푸시 적용시간 설정
		Boolean isEtiquetteOn = prefs.getBoolean("ps_etiquette", true); // 에티켓 : ON/OFF
		// Both switches are on when unset. Etiquette gates the quiet-hour mute and the reminder
		// shift, and reminderMode gates the "R_" and "P" popup actions.
		Boolean reminderMode = prefs.getBoolean("ps_reminder", true);   // 리마인드 : 사용/미설정
		
		// Fixed quiet window crossing midnight. An empty target time makes isInQuietHours test the
		// current time, and a hit turns off all four alert switches for this message.
		String preset = "21:00~08:00";

		if (isEtiquetteOn) {
			if (!preset.equals("")) {
				String[] startEndArr = preset.split(Pattern.quote("~"));
				if (AppUtils.isInQuietHours(startEndArr[0], startEndArr[1], "")) {
					vibration = false;
					sound = false;
					light = false;
					popupWhenScreenOff = false;
				}
			}
		}

		// If vibration is off but sound is on while the ringer is in vibrate mode, sound is
		// dropped as well, so the message arrives silent.
		if (!vibration && sound) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
				sound = false;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are recreated with the current switches on every message. Android keeps the
			// sound, vibration and light settings of a channel once it exists, so later calls
			// mostly refresh names and descriptions.
			createNotificationChannels(context, vibration, sound, light);
		}

		int notificationNumber = 0;

		// Badge counting applies only to ordinary messages. The push counter is incremented and
		// committed, then added to the news and coupon counters; for example 2 + 1 + 0 gives a
		// badge of 3 after this message.
		if (!msg_type.equals("retarget") && 
				!msg_type.equals("popbanner") && 
				!isPushAlarm) {

			int pushCnt = prefs.getInt("badge_push", 0);
			int newsCnt = prefs.getInt("badge_news", 0);
			int couponCnt = prefs.getInt("badge_coupon", 0);

			pushCnt++;

			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("badge_push", pushCnt);
			edit.commit();

			notificationNumber = pushCnt + newsCnt + couponCnt;
		}
		
		Intent il = new Intent(context, MainActivity.class);
		il.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		il.putExtra("openurl", short_cut);
		il.putExtra("openType", msg_type);
		il.putExtra("pushCheckIdx", msg_idx);
		
		// The id is the MMddHH digits of the current time, so ordinary messages in the same hour
		// share an id and each one replaces the previous notification. Retarget and popbanner
		// always reuse ids 2 and 3.
		int notiId = getHourlyNotificationId();
		
		if (msg_type.equals("retarget")) {
			notiId = 2;
		}
		else if (msg_type.equals("popbanner")) {
			notiId = 3;
		}
		
		// The notification id is also the request code, so FLAG_UPDATE_CURRENT overwrites the
		// extras of an earlier PendingIntent with the same id rather than keeping both.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
				notiId, il, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		if (isPushAlarm) {
			try {
				// The tag is the notiId the earlier message was shown under, so the first
				// reminder's notification is removed before the new one is posted. On the
				// remoteMessage path intent may be null; that throws, and the exception is
				// swallowed.
				int alarmTag = intent.getExtras().getInt("reminder_tag");
				cancelNotification(context, alarmTag);
			}
			catch (Exception ex) {}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Only retarget messages use their own channel; everything else, including reminders,
			// posts to "message".
			String channelId = "message";
			
			if (msg_type.equals("retarget")) {
				channelId = msg_type;
			}
			
			Notification.Builder mBuilder = new Notification.Builder(context, channelId);
			mBuilder.setLargeIcon(bm)
			.setSmallIcon(R.drawable.ic_badge)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(bannerAlert)
			.setAutoCancel(true)
			.setNumber(notificationNumber)
			.setWhen(System.currentTimeMillis())
			.setShowWhen(true)
			.setContentIntent(contentIntent)
			.setOnlyAlertOnce(false);

			if (!text_color.equals("")) { //푸시 올인 대응

				RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.noti_style);

				mBuilder.setCustomContentView(customView);

				// Subtracting 0x1000000 from a six-digit hex value sets alpha to 0xFF: "ff0000" is
				// 16711680, minus 16777216 gives -65536, which is 0xFFFF0000, opaque red.
				int mColor = Integer.parseInt(color_arr[0], 16) - 16777216;
				int mBg = Integer.parseInt(color_arr[1], 16) - 16777216;

				customView.setTextColor(R.id.push_from, mColor);
				customView.setTextColor(R.id.push_time, mColor);
				customView.setTextColor(R.id.push_title, mColor);
				customView.setTextColor(R.id.push_message, mColor);
				customView.setInt(R.id.push_pannel, "setBackgroundColor", mBg);

				customView.setTextViewText(R.id.push_from, context.getString(R.string.app_name));
				customView.setTextViewText(R.id.push_time, AppUtils.getCurrentTimeLabel());
				customView.setTextViewText(R.id.push_title, title);

				// With a picture, the collapsed view hides the message and icon, shows the image
				// with the banner text, and a separate expanded layout carries the full msg.
				if (bitmap != null) {

					customView.setViewVisibility(R.id.push_message, View.GONE);
					customView.setViewVisibility(R.id.push_icon, View.GONE);
					customView.setViewVisibility(R.id.push_img,  View.VISIBLE);
					customView.setImageViewBitmap(R.id.push_img, bitmap);
					customView.setTextColor(R.id.push_notice, mColor);
					customView.setViewVisibility(R.id.push_notice,  View.VISIBLE);
					customView.setTextViewText(R.id.push_notice, bannerAlert);

					RemoteViews bigCustomView = new RemoteViews(context.getPackageName(), R.layout.noti_big_style);
					mBuilder.setCustomBigContentView(bigCustomView);
					bigCustomView.setTextColor(R.id.push_from, mColor);
					bigCustomView.setTextColor(R.id.push_time, mColor);
					bigCustomView.setTextColor(R.id.push_title, mColor);
					bigCustomView.setTextColor(R.id.push_message, mColor);
					bigCustomView.setInt(R.id.push_pannel, "setBackgroundColor", mBg);
					bigCustomView.setTextViewText(R.id.push_from, context.getString(R.string.app_name));
					bigCustomView.setTextViewText(R.id.push_time, AppUtils.getCurrentTimeLabel());
					bigCustomView.setTextViewText(R.id.push_title, title);
					bigCustomView.setTextViewText(R.id.push_message, msg);
					bigCustomView.setImageViewBitmap(R.id.push_img, bitmap);
				}
				else {
					customView.setViewVisibility(R.id.push_message, View.VISIBLE);
					customView.setViewVisibility(R.id.push_icon, View.VISIBLE);
					customView.setViewVisibility(R.id.push_img,  View.GONE);
					customView.setViewVisibility(R.id.push_notice,  View.GONE);
					customView.setTextViewText(R.id.push_message, msg);
				}
			}
			else {

				// Without custom colors, the built-in picture or big-text style is used. The
				// big-text summary here is the app name, whereas the pre-O branch uses
				// bannerAlert.
				if (bitmap != null) { //Big Picture 형식
					Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
					bigPictureStyle.setBigContentTitle(title)
					.setSummaryText(msg)
					.bigPicture(bitmap);

					mBuilder.setStyle(bigPictureStyle);
				}
				else { //Big Text 형식
					
					Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
					bigTextStyle.setSummaryText(context.getString(R.string.app_name))
					.setBigContentTitle(title)
					.bigText(msg);

					mBuilder.setStyle(bigTextStyle);
				}
			}

			Notification notification = mBuilder.build();

			NotificationManager mNotifyMgr = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mNotifyMgr.notify(notiId, notification);
		}
		else {
			
			android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
			// Before channels existed, the maximum priority is set on the builder itself to get
			// heads-up display.
			mBuilder.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MAX);
			mBuilder.setLargeIcon(bm)
			.setSmallIcon(R.drawable.ic_badge)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(bannerAlert)
			.setAutoCancel(true)
			.setContentIntent(contentIntent);

			if (!text_color.equals("")) { //푸시 올인 대응

				RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.noti_style);

				mBuilder.setCustomContentView(customView);

				int mColor = Integer.parseInt(color_arr[0], 16) - 16777216;
				int mBg = Integer.parseInt(color_arr[1], 16) - 16777216;

				customView.setTextColor(R.id.push_from, mColor);
				customView.setTextColor(R.id.push_time, mColor);
				customView.setTextColor(R.id.push_title, mColor);
				customView.setTextColor(R.id.push_message, mColor);
				customView.setInt(R.id.push_pannel, "setBackgroundColor", mBg);

				customView.setTextViewText(R.id.push_from, context.getString(R.string.app_name));
				customView.setTextViewText(R.id.push_time, AppUtils.getCurrentTimeLabel());
				customView.setTextViewText(R.id.push_title, title);

				if (bitmap != null) {

					customView.setViewVisibility(R.id.push_message, View.GONE);
					customView.setViewVisibility(R.id.push_icon, View.GONE);
					customView.setViewVisibility(R.id.push_img,  View.VISIBLE);
					customView.setImageViewBitmap(R.id.push_img, bitmap);
					customView.setTextColor(R.id.push_notice, mColor);
					customView.setViewVisibility(R.id.push_notice,  View.VISIBLE);
					customView.setTextViewText(R.id.push_notice, bannerAlert);

					RemoteViews bigCustomView = new RemoteViews(context.getPackageName(), R.layout.noti_big_style);
					mBuilder.setCustomBigContentView(bigCustomView);
					bigCustomView.setTextColor(R.id.push_from, mColor);
					bigCustomView.setTextColor(R.id.push_time, mColor);
					bigCustomView.setTextColor(R.id.push_title, mColor);
					bigCustomView.setTextColor(R.id.push_message, mColor);
					bigCustomView.setInt(R.id.push_pannel, "setBackgroundColor", mBg);
					bigCustomView.setTextViewText(R.id.push_from, context.getString(R.string.app_name));
					bigCustomView.setTextViewText(R.id.push_time, AppUtils.getCurrentTimeLabel());
					bigCustomView.setTextViewText(R.id.push_title, title);
					bigCustomView.setTextViewText(R.id.push_message, msg);
					bigCustomView.setImageViewBitmap(R.id.push_img, bitmap);
				}
				else {
					customView.setTextViewText(R.id.push_message, msg);
				}
			}
			else {

				if (bitmap != null) { //Big Picture 형식
					android.support.v4.app.NotificationCompat.BigPictureStyle bigPictureStyle = new android.support.v4.app.NotificationCompat.BigPictureStyle();
					bigPictureStyle.setBigContentTitle(title)
					.setSummaryText(msg)
					.bigPicture(bitmap);

					mBuilder.setStyle(bigPictureStyle);
				}
				else { //Big Text 형식
					android.support.v4.app.NotificationCompat.BigTextStyle notiStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();

					notiStyle.setSummaryText(bannerAlert);
					notiStyle.setBigContentTitle(title);
					notiStyle.bigText(msg);
					mBuilder.setStyle(notiStyle);
				}
			}

			Notification notification = mBuilder.build();
			
			// Below Android O, the vibration, sound and light switches become notification
			// defaults, with a green LED blinking 500 ms on and 500 ms off; on O and later the
			// channel carries these settings instead.
			if (vibration) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			if (sound) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (light) {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.ledARGB = Color.GREEN;
				notification.ledOnMS = 500;
				notification.ledOffMS = 500;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
			
			NotificationManager mNotifyMgr = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotifyMgr.notify(notiId, notification);
		}

		if (!msg_type.equals("retarget") && 
				!msg_type.equals("popbanner") && 
				!isPushAlarm) {

			String packageName = context.getPackageName();
			// Sends the summed badge count as a broadcast to launchers that listen for this
			// action, naming MainActivity as the target class.
			Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badgeIntent.putExtra("badge_count", notificationNumber);
			badgeIntent.putExtra("badge_count_package_name", packageName);
			badgeIntent.putExtra("badge_count_class_name", packageName +".MainActivity");
			context.sendBroadcast(badgeIntent);
		}

		//반딧불이, 리마인드 알람
		if (popup.contains("R_") && reminderMode) {
			popup = popup.replace("R_", "");

			if (!popup.equals("") && 
					popup.matches("^[0-9]*$")) {

				AlarmManager mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

				Intent rePush = new Intent(context, NotiReceiver.class);
				rePush.putExtra("title", title);
				rePush.putExtra("notice_title", bannerAlert);
				rePush.putExtra("msg", msg);
				// The scheduled intent loops back into this method through the receiver. The
				// "_reminder" suffix, the empty popup and reminder_tag ensure it does not
				// reschedule itself and that it cancels this notification.
				rePush.putExtra("msg_type", msg_type +"_reminder");
				rePush.putExtra("msg_idx", msg_idx);
				rePush.putExtra("image_url", image_url);
				rePush.putExtra("short_cut", short_cut);
				rePush.putExtra("text_color", text_color);
				rePush.putExtra("popup", "");
				rePush.putExtra("reminder_tag", notiId);

				// A fixed request code with FLAG_CANCEL_CURRENT means at most one pending
				// reminder; a newer message replaces an older pending one.
				PendingIntent aIntent = PendingIntent.getBroadcast(context, 1, rePush, PendingIntent.FLAG_CANCEL_CURRENT);

				long currentTimestamp = System.currentTimeMillis();
				// popup holds minutes, for example "R_30" gives 30 × 60000 = 1,800,000 ms.
				long extraTimestamp = Integer.parseInt(popup) * 60000;

				long aMillis = (currentTimestamp + extraTimestamp);

				// A reminder that falls in the 21:00–08:00 window moves to the same calendar day
				// at 20:50 if it lands between 21:00 and 23:59, otherwise to 08:10. For example,
				// 23:50 plus 30 minutes gives 00:20, which moves to 08:10 that morning.
				if (isEtiquetteOn) {

					Date aDate = new Date(aMillis);
					SimpleDateFormat startFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

					String aAlarmTime = startFormat.format(aDate);

					if (AppUtils.isInQuietHours("21:00", "08:00", aAlarmTime)) { //취침 중 시간 연기
						SimpleDateFormat adjustFormat;

						if (AppUtils.isInQuietHours("21:00", "23:59", aAlarmTime)) {
							// Digits and punctuation in the pattern are literal, so only the date
							// part comes from aDate. The resulting text is in the form
							// Timestamp.valueOf parses.
							adjustFormat = new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault());
						}
						else {
							adjustFormat = new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());
						}

						Timestamp aTimestamp = Timestamp.valueOf(adjustFormat.format(aDate));
						aMillis = aTimestamp.getTime();
					}
				}
				
				// RTC alarms do not wake a sleeping device; the reminder fires when the device
				// next wakes after aMillis.
				mManager.set(AlarmManager.RTC, aMillis, aIntent);
			}
		}

		boolean isScreenOn = false;

		// isInteractive is used from API 20 on, and isScreenOn is used on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			isScreenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isInteractive();
		}
		else {
			isScreenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		}

		// A popup value of "Y" always opens the message activity in a new task. A popup that
		// started with "R_" has already been rewritten to digits, so it never matches here.
		if (popup.equals("Y")) {
			Intent msgActivity = new Intent(context, ShowMSGActivity.class); //메시지 확인
			msgActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			msgActivity.putExtra("msg", msg);
			msgActivity.putExtra("openurl", short_cut);
			msgActivity.putExtra("imgurl", image_url);
			msgActivity.putExtra("openType", msg_type);
			msgActivity.putExtra("pushCheckIdx", msg_idx);

			context.startActivity(msgActivity);
		}

		// This popup depends only on the ps4 switch and the screen state, so it can open together
		// with the "Y" activity.
		if (popupWhenScreenOff && !isScreenOn) {
			Intent pushPopup = new Intent(context, PushPopupActivity.class);
			pushPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			pushPopup.putExtra("msg", msg);
			pushPopup.putExtra("openurl", short_cut);
			pushPopup.putExtra("imgurl", image_url);
			pushPopup.putExtra("openType", msg_type);
			pushPopup.putExtra("pushCheckIdx", msg_idx);

			context.startActivity(pushPopup);
		}

		if (popup.equals("P")) {

			// Before the new banner runs, any running banner service is stopped and notification
			// id 8 is cancelled. Failures are ignored, and the reminder count is reset to 1.
			if (reminderMode) {

				try {
					Intent intentService = new Intent(context, PushBannerService.class); 
					context.stopService(intentService);
					cancelNotification(context, 8);
				} catch(Exception e) {}

				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("push_reminder_count", 1);
				edit.commit();

				// The runnable is posted to the main looper after 2000 ms, so it runs even when
				// this method is called from a background thread.
				new Handler(Looper.getMainLooper()).postDelayed(new PushBannerRunnable(context, msg, short_cut, image_url, msg_type, text_color, msg_idx), 2000);
			}
		}
	}

	/**
	 * A null value is ignored rather than removing the key. commit() writes synchronously before
	 * returning.
	 */
	public static void savePreferenceString(Context context, String key, String value) {

		if (value == null) {
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Creates one group and three channels, "message", "retarget" and "reminder", all in that
	 * group. Creating an existing id again does not throw.
	 */
	public static void createNotificationChannels(Context context, 
			boolean vibration, boolean sound, boolean light) {

		NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		final String channelGroupName = "lanviza";

		CharSequence group_name = context.getString(R.string.settings_menu_push_detail);

		NotificationChannelGroup os_channel_group = new NotificationChannelGroup(channelGroupName, group_name);
		notificationManager.createNotificationChannelGroup(os_channel_group);

		CharSequence channel_name = context.getString(R.string.settings_menu_message);
		int importance = NotificationManager.IMPORTANCE_HIGH;

		// 본 푸시 채널
		NotificationChannel notificationChannel = new NotificationChannel("message", channel_name, importance);
		// The main channel gets a 100/200 ms vibration pattern repeated twice, the default
		// notification sound when sound is on, a red light, and full lock-screen visibility.
		notificationChannel.setDescription(context.getString(R.string.push_agree_txt));
		notificationChannel.setGroup(channelGroupName);

		if (vibration) {
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern( new long[]{100, 200, 100, 200});
		}
		else {
			notificationChannel.enableVibration(false);
		}

		if (sound) {
			notificationChannel.setSound(soundUri, null);
		}

		if (light) {
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
		}
		else {
			notificationChannel.enableLights(false);
		}

		notificationChannel.setShowBadge(true);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		notificationManager.createNotificationChannel(notificationChannel);

		// 동적 리타겟팅
		channel_name = context.getString(R.string.settings_menu_retarget);
		importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel retargetNoti = new NotificationChannel("retarget", channel_name, importance);
		retargetNoti.setDescription(context.getString(R.string.retarget_agree_txt));
		retargetNoti.setGroup(channelGroupName);

		if (vibration) {
			retargetNoti.enableVibration(true);
			// The retarget channel uses three vibration pulses and a blue light, and hides content
			// on the lock screen.
			retargetNoti.setVibrationPattern( new long[]{100, 200, 100, 200, 100, 200});
		}
		else {
			retargetNoti.enableVibration(false);
		}

		if (sound) {
			retargetNoti.setSound(soundUri, null);
		}

		if (light) {
			retargetNoti.enableLights(true);
			retargetNoti.setLightColor(Color.BLUE);
		}
		else {
			retargetNoti.enableLights(false);
		}

		retargetNoti.setShowBadge(true);
		retargetNoti.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		notificationManager.createNotificationChannel(retargetNoti);

		// 리마인드
		channel_name = context.getString(R.string.settings_menu_reminder);
		// The reminder channel has minimum importance, with vibration, lights and badge always off
		// regardless of the switches.
		importance = NotificationManager.IMPORTANCE_MIN;

		NotificationChannel reminderNoti = new NotificationChannel("reminder", channel_name, importance);
		reminderNoti.setDescription(context.getString(R.string.reminder_agree_txt));
		reminderNoti.setGroup(channelGroupName);
		reminderNoti.enableVibration(false);
		reminderNoti.enableLights(false);
		reminderNoti.setShowBadge(false);

		notificationManager.createNotificationChannel(reminderNoti);
	}

	/**
	 * For "text|background" input only the text part is examined. "default", or anything that is
	 * not #RGB, #RRGGBB or #AARRGGBB, is treated as white.
	 */
	public static boolean isLightColor(String mColor){
		boolean isLight = false;

		if (mColor.contains("|")) {
			String[] color_arr = mColor.split(Pattern.quote("|"));
			mColor = color_arr[0];
		}

		Pattern colorPattern = Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
		Matcher colorMatcher = colorPattern.matcher(mColor);

		if(mColor.equals("default") || !colorMatcher.matches()){
			mColor = "#ffffff";
		}

		int mColorGray = Color.parseColor(mColor);

		// Darkness is one minus the weighted luma over 255. White gives 0 and returns false; black
		// gives 1, and pure blue gives 1 - 0.114 = 0.886, both returning true.
		double darkness = 1-(0.299*Color.red(mColorGray)+0.587*Color.green(mColorGray)+0.114*Color.blue(mColorGray))/255;

		if (darkness >= 0.20) {
			isLight = true;
		}
		return isLight;
	}

	/**
	 * Returns false when start or stop is not H:mm or HH:mm, or when the target cannot be parsed.
	 * An empty target means the current time.
	 */
	public static boolean isInQuietHours(String startTime, String stopTime, String targetTime) {

		if (!startTime.matches("^([0-9]|0[0-9]|1?[0-9]|2[0-3]):[0-5]?[0-9]$") || 
				!stopTime.matches("^([0-9]|0[0-9]|1?[0-9]|2[0-3]):[0-5]?[0-9]$")) {
			return false;
		}

		try {
			//Start Time
			java.util.Date quietStartTime;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			quietStartTime = sdf.parse(startTime);

			Calendar calendarStartTime = Calendar.getInstance();
			calendarStartTime.setTime(quietStartTime);

			//Target Time
			java.util.Date currentTime;
			if (targetTime.equals("")) {
				currentTime = new java.util.Date();
				sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				targetTime = sdf.format(currentTime);
			}

			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			currentTime = sdf.parse(targetTime);

			Calendar calendarCurrentTime = Calendar.getInstance();
			calendarCurrentTime.setTime(currentTime);

			//Stop Time
			java.util.Date quietStopTime;
			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			quietStopTime = sdf.parse(stopTime);

			Calendar calendarStopTime = Calendar.getInstance();
			calendarStopTime.setTime(quietStopTime);

			//Time Checking
			if(currentTime.compareTo(quietStopTime) < 0) { //밤 자고 있는 상태
				// All three times are parsed onto the same base day. A target earlier than the
				// stop time is pushed one day forward, so morning hours count as the tail of the
				// previous night.
				calendarCurrentTime.add(Calendar.DATE, 1);
				currentTime = calendarCurrentTime.getTime();
			}

			// When start is before stop (a window within one day), start is pushed forward too, so
			// it lines up with a target that was pushed forward. For example, with 21:00–23:59 and
			// target 22:00, both move forward and the result is true; with target 07:00, start is
			// still later, so the result is false.
			if(quietStartTime.compareTo(quietStopTime) < 0) {
				calendarStartTime.add(Calendar.DATE, 1);
				quietStartTime = calendarStartTime.getTime();
			}

			//Compare
			if(!currentTime.before(quietStartTime)) {
				// For a window crossing midnight, stop is moved to the next day once the target
				// has passed it. With 21:00–08:00, 23:30 is true, 07:00 is true after its one-day
				// shift, and 12:00 is false because it is before 21:00.
				if(currentTime.after(quietStopTime)) {
					calendarStopTime.add(Calendar.DATE, 1);
					quietStopTime = calendarStopTime.getTime();
				}

				if (currentTime.before(quietStopTime))
					return true; // 취침 중 시간
			}

		} catch (ParseException e) {
		}

		return false;
	}

	/**
	 * Produces yyyyMMdd text in the form getDaysSince parses and isLaterThan compares.
	 */
	public static String getTodayDateString() {
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new java.util.Date());
	}

	/**
	 * Returns "1.0" only when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "1.0";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * The fallback domain is kept when the URL cannot be parsed. The host is then shortened to its
	 * registrable part with a leading dot, so "m.example.com" becomes ".example.com".
	 */
	public static String getCookieDomain(String url) {
		String domain = "appbuilder.example";

		try {
			domain = new URL(url).getHost();
		}
		catch (Exception ex) {
		}

		// The tail after the first label may contain only letters, or Korean-style second-level
		// forms like "co.k…" and "x.kr". A host with digits after a dot, such as an IP address,
		// does not match and is returned unchanged, without a leading dot.
		String pattern = "[a-z-0-9]+\\.([a-z]|(co|pe|or|ne|re)\\.([a-z])|([a-z]\\.kr))+$";
		Pattern r = Pattern.compile(pattern);        
		Matcher m = r.matcher(domain);

		if (m.find()) {
			domain = "." + m.group(0);
		}

		return domain.replaceFirst("\\.m\\.", ".");
	}

	/**
	 * Used for reminder tags and for banner id 8; cancelling an id that is not showing does
	 * nothing.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		NotificationManager notifMan = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifMan.cancel(notifyId);
	}

	/**
	 * The per-channel check runs only on Android O and later, and only when notifications are
	 * enabled for the app.
	 */
	public static boolean isNotificationEnabled(Context context, String channelId) {
		boolean notificationsEnabled = android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationsEnabled) {
			notificationsEnabled = isChannelEnabled(context, channelId);
		}
		return notificationsEnabled;
	}

	/**
	 * Compares the strings by character codes and returns true only when oldDate sorts after
	 * newDate. For equal-length yyyyMMdd strings that order is calendar order.
	 */
	public static boolean isLaterThan(String newDate, String oldDate) {
		boolean isLatter = false;

		int result = oldDate.compareTo(newDate);
		if (result > 0){ //Later
			isLatter = true;
		}

		return isLatter;
	}

	/**
	 * Month/day plus a localized AM/PM marker and a 12-hour time, shown in the custom notification
	 * layouts.
	 */
	public static String getCurrentTimeLabel() {
		java.util.Date now = new java.util.Date();
		return new SimpleDateFormat("MM/dd a h:mm", Locale.getDefault()).format(now);
	}

	/**
	 * Uses form encoding, so "a b&c" becomes "a+b%26c". The result is null only if UTF-8 is
	 * unsupported.
	 */
	public static String urlEncode(String value) {
		String encodedString = null;
		try {
			encodedString = URLEncoder.encode(value, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedString;
	}

	/**
	 * Reads the system auto-rotate setting and treats a missing value as off.
	 */
	public static boolean isAutoRotationOn(Context context) {
		return android.provider.Settings.System.getInt(context.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * getNotificationChannel returns null for an id that was never created, so
	 * createNotificationChannels must have run first or getImportance throws.
	 */
	public static boolean isChannelEnabled(Context context, String channelId) {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

		return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}

	/**
	 * Parses the MMddHH digits as an int, so leading zeros drop: "070915" becomes 70915. The
	 * result always fits in six digits.
	 */
	public static int getHourlyNotificationId() {
		java.util.Date now = new java.util.Date();
		SimpleDateFormat sd = new SimpleDateFormat("MMddHH", Locale.KOREA);
		int notiId = Integer.parseInt(sd.format(now));
		return notiId;
	}

	/**
	 * On Android N and later the legacy mode is passed explicitly.
	 */
	public static Spanned fromHtmlCompat(String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(text);
		}
	}

	/**
	 * Encrypts with AES/CBC/PKCS5Padding using the UTF-8 bytes of SECRET_KEY and the shared aesIv.
	 * The key bytes must be 16, 24 or 32 long, or init throws InvalidKeyException.
	 */
	@SuppressLint("TrulyRandom")
	public static String encryptAes(String plantext) throws UnsupportedEncodingException,
	InvalidAlgorithmParameterException,
	InvalidKeyException,
	NoSuchAlgorithmException,
	BadPaddingException,
	IllegalBlockSizeException,
	NoSuchPaddingException {

		byte[] clean = plantext.getBytes("UTF-8");

		IvParameterSpec ivParams = new IvParameterSpec(AppUtils.aesIv);
		SecretKeySpec keySpec = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);

		byte[] encryptedValue = cipher.doFinal(clean);
		// Base64.DEFAULT inserts line breaks every 76 characters and adds a trailing newline;
		// decryptAes accepts that form.
		String base64 = Base64.encodeToString(encryptedValue, Base64.DEFAULT);

		return base64;
	}

	/**
	 * Reverses encryptAes only when the key and aesIv match. Wrong input fails with
	 * BadPaddingException or IllegalBlockSizeException rather than returning garbage in most
	 * cases.
	 */
	public static String decryptAes(String encryptedValue) throws UnsupportedEncodingException,
	InvalidAlgorithmParameterException,
	InvalidKeyException,
	NoSuchAlgorithmException,
	BadPaddingException,
	IllegalBlockSizeException,
	NoSuchPaddingException {

		byte[] enc = android.util.Base64.decode(encryptedValue, android.util.Base64.DEFAULT);

		IvParameterSpec ivParams = new IvParameterSpec(AppUtils.aesIv);
		SecretKeySpec keySpec = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);

		String decrypedValue = new String(cipher.doFinal(enc), "UTF-8");
		return decrypedValue;
	}

	public static int getDaysSince(String currentDateString) {
		int days = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		java.util.Date currentDate = null;
		try {
			// If parsing fails, currentDate stays null and the next line throws a
			// NullPointerException.
			currentDate = sdf.parse(currentDateString);
		} catch (Exception ex) {
		}

		long current = currentDate.getTime();
		long difference = System.currentTimeMillis() - current;

		// Truncating integer division counts whole 24-hour spans since local midnight of the given
		// day: 36 hours later gives 1. A future date gives 0 or a negative number.
		days = (int)(difference / (1000 * 60 * 60 * 24));
		return days;
	}
}
