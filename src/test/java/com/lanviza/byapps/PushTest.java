/*
 * Robolectric tests that drive the app's push handling from a data message down to what the user
 * sees: notifications, the badge broadcast, reminder and retarget alarms, the message and
 * lock-screen pop-ups, still and GIF banners, the banner service, and the AppUtils quiet-hour and
 * cookie-date rules. setUp starts LoopbackServer once and clears it for each test, so every HTTP
 * report and image fetch is answered locally and recorded as host, path and form body. The tests
 * share one preferences file, the static ByappsApplication.appEnabled flag and the screen's
 * interactive state, and setUp and tearDown reset these. Work that finishes on background threads
 * is awaited with waitFor, which polls the condition while idling the main looper.
 */
package com.lanviza.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Image bytes decoded with flags 0; tests serve them through LoopbackServer.reply so that
	 * image loads succeed.
	 */
	static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
	static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0);
	/**
	 * Expected openurl for most messages, because push() sets it as the short_cut field.
	 */
	static final String LINK = "https://m.storefront.example/product/7";

	Application app;
	SharedPreferences prefs;
	NotificationManager nm;
	/**
	 * Shadow of nm, used to read the notifications posted since the last cancelAll.
	 */
	ShadowNotificationManager notes;

	@Before
	public void setUp() throws Exception {
		// start() returns at once after the first call in this JVM, so only reset() clears the
		// replies and recorded requests left by the previous test.
		LoopbackServer.start();
		LoopbackServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the service, receivers and activities read pushEnable
		// and app_uid as soon as the test starts.
		prefs.edit().putBoolean("pushEnable", true).putString("app_uid", "U1").commit();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notes = shadowOf(nm);
		// A static flag outlives each test; the banner service test sets it to false.
		ByappsApplication.appEnabled = true;
	}

	@After
	public void tearDown() {
		ByappsApplication.appEnabled = true;
		// Restores the screen state that the pop-up test turns off, so later pushes do not take
		// the dark-screen path.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
	}

	/**
	 * Polls at most 100 times with a 50 ms sleep, about 5 seconds, and never fails on a timeout;
	 * the assertion after the call reports the failure instead.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			// Running queued main-thread tasks on each round lets results posted back from worker
			// threads land before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A data message as FCM hands it over, on its own worker thread: every field the app reads, then the overrides. */
	void push(String... kv) throws Exception {
		Map<String, String> data = new HashMap<>();
		// Defaults for every field the app reads; kv pairs are written afterwards and override
		// them. A null value, as in push("push_back", null), is stored, because HashMap accepts
		// nulls.
		String[] base = {"title", "Shop", "notice_title", "", "msg", "Hello", "msg_type", "push", "popup", "",
				"image_url", "", "short_cut", LINK, "text_color", "", "msg_idx", "42", "push_back", "N"};
		for (int i = 0; i < base.length; i += 2) data.put(base[i], base[i + 1]);
		// kv must hold key-value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
		MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
		Exception[] failure = new Exception[1];
		// onMessageReceived runs on its own thread, as on a device. The exception is carried out
		// in a one-element array because it would otherwise be lost with the thread.
		Thread fcm = new Thread(() -> {
			try { service.onMessageReceived(new RemoteMessage(data)); } catch (Exception e) { failure[0] = e; }
		});
		fcm.start();
		// join() makes the synchronous part of the handling finish before the caller asserts;
		// image downloads and reports still need waitFor.
		fcm.join();
		if (failure[0] != null) throw failure[0];
	}

	Notification posted() {
		List<Notification> all = notes.getAllNotifications();
		// Returns the most recently posted notification, or null when none are posted.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	ScheduledAlarm alarm() {
		// Throws IndexOutOfBoundsException when no alarm is scheduled.
		return alarms().get(alarms().size() - 1);
	}

	static long at(LocalDateTime t) {
		// Converts in the default zone, the same zone the app schedules in, so expected trigger
		// times can be compared exactly.
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	MainActivity launchMain() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// A condition that is never true makes waitFor run its full five seconds, giving the
		// launch's background work time to settle.
		waitFor(() -> false);
		return main;
	}

	// notification, badge, receipt report (push_back=Y) and the R_n reminder alarm
	@Test
	public void dataMessageShowsNotificationCountsBadgeReportsAndSchedulesReminder() throws Exception {
		// The test turns this setting off before checking an exact five-minute reminder window;
		// the quiet-hours test further down leaves it at its stored value.
		prefs.edit().putBoolean("ps_etiquette", false).commit();
		long before = System.currentTimeMillis();
		// R_5 asks for a reminder in 5 minutes, that is 300000 ms, which gives the window checked
		// below: from before + 300000 to the current time + 300000.
		push("popup", "R_5", "push_back", "Y");

		Notification n = posted();
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(LINK, open.getStringExtra("openurl"));
		assertEquals("42", open.getStringExtra("pushCheckIdx"));
		// One push on an empty counter gives a badge of 1, and the same count is broadcast in the
		// badge intent.
		assertEquals(1, prefs.getInt("badge_push", 0));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
				"android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction()) && b.getIntExtra("badge_count", 0) == 1));

		ScheduledAlarm reminder = alarm();
		assertTrue(reminder.triggerAtTime >= before + 300000 && reminder.triggerAtTime <= System.currentTimeMillis() + 300000);
		Intent again = shadowOf(reminder.operation).getSavedIntent();
		assertEquals("push_reminder", again.getStringExtra("msg_type"));

		// The receipt is sent from a background thread, so the test waits for it; index 2 of the
		// record is the form body.
		waitFor(() -> LoopbackServer.lastRequest("/API5.0/push_checker.php") != null);
		String body = LoopbackServer.lastRequest("/API5.0/push_checker.php")[2];
		assertTrue(body, body.contains("app_op=rvc") && body.contains("msg_idx=42") && body.contains("app_uid=U1"));

		// a message without push_back is shown all the same
		nm.cancelAll();
		// Overrides "N" with null, so the message arrives with no push_back value.
		push("push_back", null);
		assertNotNull(posted());
	}

	// big picture when the image loads, plain text when it fails, custom view for text_color
	@Test
	public void notificationFormFollowsImageAndColours() throws Exception {
		LoopbackServer.reply("/img/p.png", PNG);
		// LoopbackServer answers any host, so only the path /img/p.png has to match the reply set
		// above.
		push("image_url", "https://img.example/img/p.png");
		waitFor(() -> posted() != null);
		assertEquals(Notification.BigPictureStyle.class.getName(), posted().extras.getString(Notification.EXTRA_TEMPLATE));

		nm.cancelAll();
		// An unparsable URL makes the image load fail, and the notification falls back to the
		// big-text style.
		push("image_url", "not a url");
		waitFor(() -> posted() != null);
		assertEquals(Notification.BigTextStyle.class.getName(), posted().extras.getString(Notification.EXTRA_TEMPLATE));

		// No cancelAll first; posted() still returns this message because it is the newest one.
		push("text_color", "ff0000|00ff00");
		// Inflates the RemoteViews into a throwaway parent so the colours can be read. The first
		// half of text_color colours the title and the second half the panel background.
		View custom = posted().contentView.apply(app, new FrameLayout(app));
		TextView title = custom.findViewById(R.id.push_title);
		assertEquals("Shop", title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(Color.GREEN, ((ColorDrawable) custom.findViewById(R.id.push_pannel).getBackground()).getColor());
	}

	// popup Y shows the message pop-up, a dark screen the lock-screen pop-up, P the push banner
	// service; with pushEnable off nothing shows
	@Test
	public void popupFieldChoosesThePopup() throws Exception {
		// ps4 is set to true before the pop-up paths are tested.
		prefs.edit().putBoolean("ps_etiquette", false).putBoolean("ps4", true).commit();
		push("popup", "Y");
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowMSGActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(LINK, shown.getStringExtra("openurl"));
		// Only one activity is started for popup Y.
		assertNull(shadowOf(app).getNextStartedActivity());

		// With the screen off, popup P starts the lock-screen pop-up and counts the first
		// reminder.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		push("popup", "P");
		assertEquals(PushPopupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, prefs.getInt("push_reminder_count", 0));
		// Advances the main looper's clock by 2 seconds so the delayed start of the banner service
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushBannerService.class.getName(), service.getComponent().getClassName());
		assertEquals("Hello", service.getStringExtra("msg"));
		assertEquals("42", service.getStringExtra("pushCheckIdx"));

		nm.cancelAll();
		// With pushEnable false, the same popup Y message posts no notification and starts no
		// activity.
		prefs.edit().putBoolean("pushEnable", false).commit();
		push("popup", "Y");
		assertNull(posted());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// the message pop-up's "check now" reaches the main screen, which opens the pushed URL and
	// sends the push check
	@Test
	public void messagePopupOpensMainScreenWithPushedUrl() throws Exception {
		Intent intent = new Intent(app, ShowMSGActivity.class).putExtra("msg", "Hello").putExtra("openurl", LINK)
				.putExtra("imgurl", "").putExtra("openType", "push").putExtra("pushCheckIdx", "42");
		ShowMSGActivity popup = Robolectric.buildActivity(ShowMSGActivity.class, intent).setup().get();
		assertTrue(popup.dialog.isShowing());
		// button1 is the dialog's positive button, the "check now" action.
		popup.dialog.findViewById(android.R.id.button1).performClick();
		assertTrue(popup.isFinishing());
		Intent open = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// The main screen is built from the exact intent the pop-up started, so the test covers
		// the hand-off from the pop-up to the page load and the push check.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		waitFor(() -> LINK.equals(shadowOf(main.webView).getLastLoadedUrl())
				&& LoopbackServer.lastRequest("/API5.0/push_checker.php") != null);
		assertEquals(LINK, shadowOf(main.webView).getLastLoadedUrl());
		assertTrue(LoopbackServer.lastRequest("/API5.0/push_checker.php")[2].contains("msg_idx=42"));
	}

	// a token refresh subscribes the notice topics and saves the device id
	@Test
	public void tokenRefreshSubscribesTopicsAndSavesDeviceId() throws Exception {
		// The main screen is launched and allowed to settle before the stored id and topics are
		// removed.
		launchMain();
		prefs.edit().remove("device_id").commit();
		// Removing the topics first means the assertions below can only pass if the refresh writes
		// them again.
		app.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE).edit().remove("topics").commit();

		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

		// The saved device id must equal the current token.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("device_id", ""));
		Set<String> topics = app.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE).getStringSet("topics", null);
		assertTrue(topics.contains("byapps-notice-lanviza"));
		assertTrue(topics.contains("byapps-notice-lanviza-" + Locale.getDefault().getLanguage()));
	}

	// a reminder alarm replaces its first notification and counts no badge
	@Test
	public void reminderAlarmShowsTheReminder() {
		// Posts a notification under the id the reminder carries in reminder_tag, so the test can
		// see the reminder cancel it.
		nm.notify(77, new Notification());
		Intent reminder = new Intent(app, NotiReceiver.class).putExtra("title", "Shop").putExtra("notice_title", "")
				.putExtra("msg", "Still there?").putExtra("msg_type", "push_reminder").putExtra("msg_idx", "42")
				.putExtra("image_url", "").putExtra("short_cut", LINK).putExtra("text_color", "")
				.putExtra("popup", "").putExtra("reminder_tag", 77);
		new NotiReceiver().onReceive(app, reminder);

		assertNull(notes.getNotification(77));
		assertEquals("Still there?", posted().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Reminders leave the badge counter untouched.
		assertEquals(0, prefs.getInt("badge_push", 0));
	}

	// a retarget step reports, notifies and schedules the next step (moved out of quiet
	// hours); the last step drops the plan
	@Test
	public void retargetStepReportsNotifiesAndSchedulesNext() throws Exception {
		LocalDateTime now = LocalDateTime.now();
		// Picks an offset that puts now + hours inside the 03:00 hour: at 10:xx, (27 - 10) % 24 =
		// 17, giving 03:xx the next day; at 03:xx the remainder is 0, so 24 is used and the time
		// lands at 03:xx tomorrow.
		int hours = (27 - now.getHour()) % 24 == 0 ? 24 : (27 - now.getHour()) % 24;
		// The plan holds two pipe-separated step titles. The time field ends with the hour offset
		// computed above, which the alarm assertion below depends on.
		prefs.edit().putString("retarget_set_data", "{\"title\":\"Step one|Step two\",\"time\":\"1:" + hours
				+ "\",\"img\":\"\",\"text_color\":\"\",\"popup\":\"\"}").commit();
		Intent step = new Intent(app, NotiReceiver.class).putExtra("title", "Shop").putExtra("notice_title", "")
				.putExtra("msg", "Step one").putExtra("msg_type", "retarget").putExtra("msg_idx", "")
				.putExtra("set_time_count", 1).putExtra("image_url", "")
				.putExtra("short_cut", "https://api2.appservice.example/API5.0/app_retarget_cart.php")
				.putExtra("text_color", "").putExtra("popup", "");
		new NotiReceiver().onReceive(app, step);

		// The retarget notification is posted under id 2, and its link has rtn set to the step
		// number, which is 1 here.
		Intent open = shadowOf(notes.getNotification(2).contentIntent).getSavedIntent();
		assertEquals("https://api2.appservice.example/API5.0/app_retarget_cart.php?rtn=1", open.getStringExtra("openurl"));
		ScheduledAlarm next = alarm();
		Intent nextStep = shadowOf(next.operation).getSavedIntent();
		// The next alarm carries step 2 and the second title from the plan.
		assertEquals(2, nextStep.getIntExtra("set_time_count", 0));
		assertEquals("Step two", nextStep.getStringExtra("msg"));
		// the step lands at 03:xx, inside the quiet hours, so it is moved to 08:10 that day
		LocalDateTime target = now.plusHours(hours);
		assertEquals(at(target.toLocalDate().atTime(8, 10)), next.triggerAtTime);
		waitFor(() -> LoopbackServer.lastRequest("/API5.0/push_checker.php") != null);
		String body = LoopbackServer.lastRequest("/API5.0/push_checker.php")[2];
		// The report names the retarget operation and the step that was sent.
		assertTrue(body, body.contains("app_op=retarget_push") && body.contains("send_no=1"));

		// Running the last step removes the stored plan and schedules nothing more, so the count
		// stays at the single alarm from step one.
		new NotiReceiver().onReceive(app, nextStep);
		assertFalse(prefs.contains("retarget_set_data"));
		assertEquals(1, alarms().size());

		// the cart page it opens sets a cookie whose expiry is an HTTP date, in English on a Korean device
		Locale locale = Locale.getDefault();
		// With a Korean default locale, the expiry string must still parse with a US-locale HTTP
		// date pattern.
		Locale.setDefault(Locale.KOREA);
		try {
			long expires = new java.text.SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US)
					.parse(AppUtils.formatExpiresDate(86400 * 30)).getTime();
			assertTrue(expires > System.currentTimeMillis() + 86400000L * 29);
		} finally {
			Locale.setDefault(locale);
		}
	}

	// a still banner; tapping it logs the click and opens its link in the main screen
	@Test
	public void popBannerTapLogsAndOpensLinkInMainScreen() throws Exception {
		// The main screen has to exist already, because the banner opens its link in that screen's
		// web view.
		MainActivity main = launchMain();
		LoopbackServer.reply("/img/b.png", PNG);
		Intent intent = new Intent(app, PopBannerActivity.class).putExtra("openidx", "9").putExtra("openurl", LINK)
				.putExtra("imgurl", "https://img.example/img/b.png")
				.putExtra("apiurl", "https://api2.appservice.example/API5.0/app_start_popup.php");
		PopBannerActivity banner = Robolectric.buildActivity(PopBannerActivity.class, intent).setup().get();
		// A PNG image shows in the still image view and hides the GIF view.
		assertEquals(View.VISIBLE, banner.bannerImage.getVisibility());
		assertEquals(View.GONE, banner.gifImage.getVisibility());

		banner.bannerImage.performClick();
		assertTrue(banner.isFinishing());
		waitFor(() -> LoopbackServer.lastRequest("/API5.0/app_start_popup.php") != null);
		// The click log is posted to apiurl with the banner's openidx as idx.
		assertTrue(LoopbackServer.lastRequest("/API5.0/app_start_popup.php")[2].contains("idx=9"));
		waitFor(() -> LINK.equals(shadowOf(main.webView).getLastLoadedUrl()));
		assertEquals(LINK, shadowOf(main.webView).getLastLoadedUrl());
	}

	// a GIF banner plays in the GIF view, one that cannot be fetched falls back to the plain view;
	// "not today" is stored per banner kind and the finish pop-up quits
	@Test
	public void gifBannerAndNotToday() throws Exception {
		LoopbackServer.reply("/img/a.gif", GIF);
		Intent intent = new Intent(app, PopBannerActivity.class).putExtra("openidx", "9").putExtra("openurl", LINK)
				.putExtra("imgurl", "https://img.example/img/a.gif").putExtra("apiurl", "");
		PopBannerActivity banner = Robolectric.buildActivity(PopBannerActivity.class, intent).setup().get();
		// The GIF view is chosen as soon as the activity is created, before the image arrives.
		assertEquals(View.VISIBLE, banner.gifImage.getVisibility());
		// the 1x1 GIF takes the place of the 48x48 placeholder
		waitFor(() -> banner.gifImage.getDrawable().getIntrinsicWidth() == 1);
		assertEquals(1, banner.gifImage.getDrawable().getIntrinsicWidth());

		// With an empty apiurl, "not today" is stored under notToday.
		banner.findViewById(R.id.closeTodayBtn).performClick();
		assertEquals(AppUtils.getTodayDateString(), prefs.getString("notToday", ""));
		assertTrue(banner.isFinishing());

		// The same intent is reused. A relative name cannot be fetched, and the finish pop-up URL
		// makes "not today" be stored under notToday_rp.
		intent.putExtra("imgurl", "missing.gif")
				.putExtra("apiurl", "https://api2.appservice.example/API5.0/app_finish_popup.php");
		PopBannerActivity quit = Robolectric.buildActivity(PopBannerActivity.class, intent).setup().get();
		// The fallback to the still image view happens after the failed fetch, so the test waits
		// for it.
		waitFor(() -> quit.bannerImage.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, quit.gifImage.getVisibility());
		quit.findViewById(R.id.closeTodayBtn).performClick();
		assertEquals(AppUtils.getTodayDateString(), prefs.getString("notToday_rp", ""));
		assertTrue(quit.isFinishing());
	}

	// the banner service's notification stops it; screen-on while away shows the banner
	@Test
	public void pushBannerServiceShowsBannerOnScreenOnAndStops() {
		Intent start = new Intent(app, PushBannerService.class).putExtra("msg", "Come back").putExtra("openurl", LINK)
				.putExtra("imgurl", "").putExtra("openType", "popbanner").putExtra("textColor", "")
				.putExtra("pushCheckIdx", "5");
		// Creates the service and delivers the start intent with start id 1.
		PushBannerService service = Robolectric.buildService(PushBannerService.class, start).create().startCommand(0, 1).get();
		Notification n = shadowOf(service).getLastForegroundNotification();
		// The service runs in the foreground with notification id 8.
		assertEquals(8, shadowOf(service).getLastForegroundNotificationId());

		// While appEnabled is true, a screen-on broadcast starts no banner.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		ByappsApplication.appEnabled = false;
		// With appEnabled false, screen-on starts the banner activity with the message and check
		// index that the service was given.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		Intent banner = shadowOf(app).getNextStartedActivity();
		assertEquals(PushBannerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("Come back", banner.getStringExtra("msg"));
		assertEquals("5", banner.getStringExtra("pushCheckIdx"));

		// The foreground notification's first action carries the stop intent. Feeding it back with
		// start id 2 stops the service and removes notification 8.
		Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		service.onStartCommand(stop, 0, 2);
		assertEquals(PushBannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(notes.getNotification(8));
	}

	// the banner opens the main screen; the second banner stops the service; colours apply
	@Test
	public void pushBannerOpensMainAndStopsAfterSecond() {
		// A count of 1 makes this the second banner shown; the first build raises it to 2 and does
		// not yet stop the service.
		prefs.edit().putInt("push_reminder_count", 1).commit();
		Intent intent = new Intent(app, PushBannerActivity.class).putExtra("msg", "Come back").putExtra("openurl", LINK)
				.putExtra("imgurl", "").putExtra("openType", "popbanner").putExtra("textColor", "ffffff|000000")
				.putExtra("pushCheckIdx", "5");
		PushBannerActivity first = Robolectric.buildActivity(PushBannerActivity.class, intent).setup().get();
		assertEquals(2, prefs.getInt("push_reminder_count", 0));
		assertNull(shadowOf(app).getNextStoppedService());
		// textColor "ffffff|000000" gives white message text on a black banner body.
		assertEquals(Color.WHITE, ((TextView) first.findViewById(R.id.msg)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) first.findViewById(R.id.banner_body).getBackground()).getColor());

		first.findViewById(R.id.banner_body).performClick();
		Intent main = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(LINK, main.getStringExtra("openurl"));
		assertTrue(first.isFinishing());

		// Building again with the count at 2 stops the banner service and removes the counter.
		Robolectric.buildActivity(PushBannerActivity.class, intent).setup();
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertFalse(prefs.contains("push_reminder_count"));
	}

	// Rule: quiet hours run from 21:00 over midnight to 08:00
	@Test
	public void quietHoursSpanMidnight() {
		for (String t : new String[] {"21:00", "23:30", "00:00", "02:00", "07:59"}) {
			// The window starts at 21:00 inclusive, wraps past midnight and ends before 08:00.
			assertTrue(t, AppUtils.isInQuietHours("21:00", "08:00", t));
		}
		for (String t : new String[] {"08:00", "12:00", "20:59"}) {
			assertFalse(t, AppUtils.isInQuietHours("21:00", "08:00", t));
		}
		// A window that stays on one day matches only the times inside it.
		assertTrue(AppUtils.isInQuietHours("21:00", "23:59", "23:30"));
		assertFalse(AppUtils.isInQuietHours("21:00", "23:59", "02:00"));
		// A start hour of 25 matches nothing.
		assertFalse(AppUtils.isInQuietHours("25:00", "08:00", "02:00"));
	}

	// Rule: a reminder due in the quiet hours moves to 20:50 before midnight, else to 08:10
	@Test
	public void reminderDueInQuietHoursIsMoved() throws Exception {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime three = now.toLocalDate().atTime(3, 0);
		LocalDateTime late = now.toLocalDate().atTime(22, 30);
		// Each target is moved to the next day if it is not after now, so both reminders lie in
		// the future.
		if (!three.isAfter(now)) three = three.plusDays(1);
		if (!late.isAfter(now)) late = late.plusDays(1);

		long morning = at(three.toLocalDate().atTime(8, 10));
		long evening = at(late.toLocalDate().atTime(20, 50));
		// toMinutes truncates, so the reminder falls at 02:59 or 03:00, inside quiet hours, and is
		// moved to 08:10 on that date.
		push("popup", "R_" + Duration.between(now, three).toMinutes());
		assertTrue(alarms().stream().anyMatch(a -> a.triggerAtTime == morning));
		// Likewise 22:29 or 22:30, before midnight, is moved to 20:50 on that same date.
		push("popup", "R_" + Duration.between(now, late).toMinutes());
		assertTrue(alarms().stream().anyMatch(a -> a.triggerAtTime == evening));
	}
}
