/*
 * Covers the lock screen path end to end: the boot receiver starts LockScreenService only when two
 * preferences allow it, the service opens LockScreenActivity when the screen goes off and no call
 * is in the way, and the activity shows a clock and banners from the stored lockjson and saved
 * images. showLockScreen stores a banner list and one saved image before building the activity;
 * touch and drag feed it synthetic events for swipes and drops. Further tests call LockJsonLoader
 * against the loopback server and bind OpenUDID_service directly.
 */
package com.lanviza.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * PNG bytes from Base64 text, written as the saved banner file and served as the downloaded
	 * banner image.
	 */
	static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
	/**
	 * Two banners, idx 7 and 8, each with an image URL; tests append more entries to it.
	 */
	static final String LOCKJSON = "{\"banner\":[{\"idx\":\"7\",\"banner\":\"https://img.example/b0.png\"},"
			+ "{\"idx\":\"8\",\"banner\":\"https://img.example/b1.png\"}]}";

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		LoopbackServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Unlike LaunchTest.waitFor this one asserts nothing at the end, so callers check the
		// state themselves.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	// boot starts the service only when the lock screen is allowed (server) and switched on (user)
	@Test
	public void bootStartsServiceWhenAllowedAndOn() {
		LockScreenReceiver receiver = new LockScreenReceiver();
		// Allowed by the server but switched off by the user: boot must not start the service.
		prefs.edit().putBoolean("lockScreen", true).putBoolean("lockEnable", false).commit();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean("lockEnable", true).commit();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
	}

	// the started service opens the lock screen when the screen goes off, not over a call screen, not after it is destroyed
	@Test
	public void screenOffOpensLockScreen() {
		org.robolectric.android.controller.ServiceController<LockScreenService> service =
				Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);

		// The isAlive broadcast alone never opens the lock screen.
		app.sendBroadcast(new Intent("com.androidhuman.action.isAlive"));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// The phone process in front counts as a call screen, so screen off is ignored.
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo("com.android.phone", 1, null);
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(java.util.Collections.singletonList(front));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// The front process is renamed so that only the audio mode below can keep the lock screen
		// away.
		front.processName = "com.example.launcher";
		// a call keeps it away too: from API 21 the phone app is not in the process list
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setMode(AudioManager.MODE_IN_CALL);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		audio.setMode(AudioManager.MODE_NORMAL);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
		// The activity is started from the service, not from an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Destroying the service stops it from reacting, so later screen-off broadcasts open
		// nothing.
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	ActivityController<LockScreenActivity> showLockScreen(String lockJson) throws Exception {
		// banner0 marks the first banner as saved and banner0.png is written to the files folder,
		// so exactly one banner shows from a local file and the other loads from its URL.
		prefs.edit().putString("lockjson", lockJson).putString("banner0", "saved").commit();
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "banner0.png"))) {
			out.write(PNG);
		}
		ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
		idle();
		return controller;
	}

	static void touch(View view, int action, float x, float y, long time) {
		// downTime 0 and metaState 0; only the event time changes between calls, which the swipe
		// detection reads.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void drag(View button, View target) {
		int[] from = new int[2];
		int[] to = new int[2];
		button.getLocationOnScreen(from);
		target.getLocationOnScreen(to);
		// Drop point is the centre of the target in screen coordinates; the press starts at the
		// button's centre, and move and up come 10 ms apart.
		float x = to[0] + target.getWidth() / 2f;
		float y = to[1] + target.getHeight() / 2f;
		touch(button, MotionEvent.ACTION_DOWN, from[0] + button.getWidth() / 2f, from[1] + button.getHeight() / 2f, 0);
		touch(button, MotionEvent.ACTION_MOVE, x, y, 10);
		touch(button, MotionEvent.ACTION_UP, x, y, 20);
	}

	// clock, banners (saved image first, else URL), swipes, back ignored, drag to unlock
	@Test
	public void lockScreenShowsClockBannersAndUnlocks() throws Exception {
		ActivityController<LockScreenActivity> controller = showLockScreen(LOCKJSON);
		final LockScreenActivity activity = controller.get();

		assertEquals(2, activity.bannerFlipper.getChildCount());
		int local = 0;
		for (int i = 0; i < 2; i++) {
			View child = activity.bannerFlipper.getChildAt(i);
			if (!(child instanceof NetworkImageView)) {
				local++;
				assertNotNull(((ImageView) child).getDrawable());
			}
		}
		assertEquals(1, local);

		waitFor(() -> activity.timeDisplay.getText().length() > 0);
		assertTrue(activity.timeDisplay.getText().toString().matches("\\d{1,2}:\\d\\d"));
		assertTrue(activity.ampmDisplay.getText().length() > 0);
		assertTrue(activity.dateDisplay.getText().length() > 0);

		long t = SystemClock.uptimeMillis();
		View flipper = activity.bannerFlipper;
		// A leftward swipe from x 250 to 50 over 40 ms shows child 1; the mirrored swipe from 50
		// to 250 returns to child 0.
		touch(flipper, MotionEvent.ACTION_DOWN, 250, 100, t);
		touch(flipper, MotionEvent.ACTION_MOVE, 150, 102, t + 20);
		touch(flipper, MotionEvent.ACTION_UP, 50, 104, t + 40);
		assertEquals(1, activity.bannerFlipper.getDisplayedChild());
		touch(flipper, MotionEvent.ACTION_DOWN, 50, 100, t + 100);
		touch(flipper, MotionEvent.ACTION_MOVE, 150, 102, t + 120);
		touch(flipper, MotionEvent.ACTION_UP, 250, 104, t + 140);
		assertEquals(0, activity.bannerFlipper.getDisplayedChild());

		// Back is consumed: onKeyDown returns true and the activity stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());

		// Both drop targets have been laid out and have widths, so a drop on them can be
		// hit-tested.
		assertTrue(activity.isReady);
		assertTrue(activity.unlockButton.getWidth() > 0 && activity.appsButton.getWidth() > 0);
		drag(activity.dragButton, activity.unlockButton);
		assertTrue(activity.isFinishing());
		// Unlocking only finishes the activity and starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// once closed, its clock stops
		controller.pause().stop().destroy();
		// clockTimer is read by reflection; java.util.Timer throws IllegalStateException on
		// schedule once cancelled, which proves destroy stopped it.
		java.util.Timer clock = org.robolectric.util.ReflectionHelpers.getField(activity, "clockTimer");
		org.junit.Assert.assertThrows(IllegalStateException.class, () -> clock.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 0));
	}

	// dropped on apps the app opens; dropped on neither the button goes back and nothing happens
	@Test
	public void dragToAppsOpensAppAndElsewhereReturns() throws Exception {
		LockScreenActivity activity = showLockScreen(LOCKJSON).get();
		View button = activity.dragButton;
		float homeX = button.getX();
		float homeY = button.getY();

		// Dropped on the flipper, neither target: the button returns to within half a pixel of its
		// start and nothing closes.
		drag(button, activity.bannerFlipper);
		assertFalse(activity.isFinishing());
		assertEquals(homeX, button.getX(), 0.5f);
		assertEquals(homeY, button.getY(), 0.5f);

		drag(button, activity.appsButton);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// a tap on the banner on show opens the app on that banner's link, whose point the main
	// screen posts; banners with neither image nor URL take no place in the flipper
	@Test
	public void bannerTapOpensAppOnItsLink() throws Exception {
		// A main activity is built first so that watchPosts can record what its web view posts
		// when it receives the banner's intent.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		java.util.List<String> posted = SettingsLoginTest.watchPosts(main.get().webView);
		// The two appended banners have an empty image, so the flipper still holds only the two
		// from LOCKJSON.
		LockScreenActivity activity = showLockScreen(LOCKJSON.replace("]}",
				",{\"idx\":\"5\",\"banner\":\"\"},{\"idx\":\"6\",\"banner\":\"\"}]}")).get();
		long t = SystemClock.uptimeMillis();
		View flipper = activity.bannerFlipper;
		// A swipe moves to child 1, then a down and up at the same point 50 ms apart count as a
		// tap on it.
		touch(flipper, MotionEvent.ACTION_DOWN, 250, 100, t);
		touch(flipper, MotionEvent.ACTION_MOVE, 150, 102, t + 20);
		touch(flipper, MotionEvent.ACTION_UP, 50, 104, t + 40);
		touch(flipper, MotionEvent.ACTION_DOWN, 100, 100, t + 100);
		touch(flipper, MotionEvent.ACTION_UP, 100, 100, t + 150);

		// Which idx sits at position 1 depends on the flipper order: a network image view there is
		// the URL banner, idx 8, otherwise idx 7.
		String idx = activity.bannerFlipper.getChildAt(1) instanceof NetworkImageView ? "8" : "7";
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("byapps://bannerLink?" + idx, opened.getStringExtra("openurl"));
		assertTrue(activity.isFinishing());
		// Handing the intent to the main screen makes it post check_banner_point ending in rid set
		// to the tapped idx.
		main.newIntent(opened);
		String post = posted.get(posted.size() - 1);
		assertTrue(post.startsWith("https://api2.appservice.example/API5.0/check_banner_point.php?") && post.endsWith("&rid=" + idx));
	}

	// LockJsonLoader stores the list and the images; a reply that is no list leaves the stored one
	@Test
	public void loaderStoresBannerListAndImages() throws Exception {
		// "oops" is no banner list, so the stored lockjson must stay; the sleep and idle give the
		// reply time to be handled after the request is seen.
		LoopbackServer.reply("/API5.0/lock_banner.php", "oops");
		prefs.edit().putString("app_uid", "uid-1").putString("lockjson", "{\"banner\":[]}").putString("banner0", "old").commit();
		LockJsonLoader.load(app);
		waitFor(() -> LoopbackServer.lastRequest("/lock_banner.php") != null);
		Thread.sleep(200);
		idle();
		assertEquals("{\"banner\":[]}", prefs.getString("lockjson", ""));

		LoopbackServer.reply("/API5.0/lock_banner.php", LOCKJSON);
		// Now the list is valid and b0.png is served, so banner0 becomes the saved file's .png
		// name and banner0.png appears in the files folder.
		LoopbackServer.reply("/b0.png", PNG);
		LockJsonLoader.load(app);
		waitFor(() -> prefs.getString("banner0", "").endsWith(".png"));
		assertEquals(LOCKJSON, prefs.getString("lockjson", ""));
		assertTrue(new File(app.getFilesDir(), "banner0.png").exists());
		// Element 0 is the host and element 2 the parameters, which carry op=lock_banner and the
		// stored app_uid.
		String[] request = LoopbackServer.lastRequest("/lock_banner.php");
		assertEquals("api2.appservice.example", request[0]);
		assertTrue(request[2].contains("op=lock_banner") && request[2].contains("app_uid=uid-1"));
	}

	// another app binding org.OpenUDID.GETUDID gets its number echoed and the stored UDID
	@Test
	public void openUdidServiceAnswersWithStoredId() throws Exception {
		Intent intent = new Intent("org.OpenUDID.GETUDID");
		// The manifest must register the service for this action and export it, or other apps
		// could not bind it.
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
		assertEquals(OpenUDID_service.class.getName(), found.get(0).serviceInfo.name);
		assertTrue(found.get(0).serviceInfo.exported);

		app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit().putString("openudid", "udid-42").commit();
		IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get().onBind(intent);
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The binder echoes the number written first and then the stored UDID, so 1234 comes back
		// before udid-42.
		data.writeInt(1234);
		binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		assertEquals(1234, reply.readInt());
		assertEquals("udid-42", reply.readString());
	}
}
