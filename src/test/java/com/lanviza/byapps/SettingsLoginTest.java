/*
 * Robolectric tests drive the settings list, the notification settings list, the login form and
 * the main activity's resume-time login. Every network call goes to LoopbackServer, which gets a
 * canned reply per path through reply and gives back the last request through lastRequest; the
 * tests search that request's element at index 2 for form parameters. Each test seeds the shared
 * preferences file that the activities read, then builds its activities. Because replies arrive
 * off the main thread, the tests idle the main looper or poll. Wherever a step loads or posts into
 * the main web view, the main activity is launched first.
 */
package com.lanviza.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.Switch;

import java.lang.reflect.Proxy;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginTest {

	static final String CERT_PATH = "/API5.0/login_cert.php";
	static final String SELF_CERT_PATH = "/API5.0/login_cert_self.php";

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		LoopbackServer.start();
		LoopbackServer.reset();
		// Both statics are set back before each test, because they are not rebuilt with the
		// activities. loggedIn decides whether the settings menu shows a login or a logout row,
		// and a leftover redirectUrl changes what the login screen offers.
		SettingsActivity.loggedIn = false;
		LoginActivity.redirectUrl = "";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about five seconds, and idles the looper between
	 * checks so that results posted from background threads get delivered. It returns quietly on
	 * timeout, so callers check afterwards.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static List<String> types(MenuAdapter adapter) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add((String) adapter.getItemMap(i).get("type"));
		}
		return list;
	}

	/**
	 * Finds the first row of the given type and clicks it through the list view, so the activity's
	 * own item click listener runs. The type must be in the menu, since indexOf gives -1
	 * otherwise. Idling afterwards lets toasts and started activities settle.
	 */
	static void clickRow(SettingsActivity activity, String type) {
		int position = types(activity.menuAdapter).indexOf(type);
		ListView list = activity.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static String startedClass(Activity activity) {
		// Returns null when no activity was started or the intent names no component class. Each
		// call takes one intent off the shadow's queue.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	// The main web view's posts (postUrl reaches only its provider): kept as "url?body".
	static List<String> watchPosts(WebView view) throws Exception {
		List<String> posted = new ArrayList<>();
		// The view's private provider is swapped for a dynamic proxy of the hidden WebViewProvider
		// interface, because postUrl goes straight to the provider.
		Object real = ReflectionHelpers.getField(view, "mProvider");
		Class<?> type = Class.forName("android.webkit.WebViewProvider");
		ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					if (method.getName().equals("postUrl")) {
						posted.add(args[0] + "?" + new String((byte[]) args[1], "UTF-8"));
					}
					return method.invoke(real, args);
				}));
		return posted;
	}

	/**
	 * Starts the activity with the launcher intent, as the system would. It then sleeps and idles
	 * twenty times, about one second, so start-up work has run before the test adds its own
	 * preferences or screens.
	 */
	MainActivity launchMain() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
		return main;
	}

	// the rows come from settings_menu/settings_links; call centre dials, push opens the
	// notification settings, the eighth version tap registers a tester
	@Test
	public void settingsListsStoredMenuAndRowsDoTheirJobs() throws Exception {
		// In settings_menu, "{|}" separates entries and "{}" separates a type from its text,
		// giving a news row titled Notice and a cscenter row holding the number. settings_links
		// adds the single link row. badge_news 2 should light the news row's new mark, and
		// pushEnable should check the push switch.
		prefs.edit().putString("settings_menu", "news{}Notice{|}cscenter{}1588-0000")
				.putString("settings_links", "default{|}N{|}Blog{}https://blog.example/shop")
				.putBoolean("pushEnable", true).putBoolean("lockScreen", true).putInt("badge_news", 2)
				.putString("app_uid", "UID1").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		MenuAdapter menu = settings.menuAdapter;
		// Sections bracket each group: the stored rows, then login, push and lock (login because
		// loggedIn is false), then the link, then version. So row 1 is news, row 5 is push and row
		// 8 is the link.
		assertEquals(Arrays.asList("section", "news", "cscenter", "section", "login", "push", "lock",
				"section", "link", "section", "version", "section"), types(menu));
		ListView list = settings.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, menu.getView(1, null, list).findViewById(R.id.listnew).getVisibility());
		assertEquals("blog", menu.getItemMap(8).get("icon"));
		assertTrue(((Switch) menu.getView(5, null, list).findViewById(R.id.listswitch)).isChecked());

		clickRow(settings, "cscenter");
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1588-0000", dial.getDataString());

		clickRow(settings, "push");
		assertEquals(NotiSettingsActivity.class.getName(), startedClass(settings));

		// After seven taps the latest toast says the version is current and nothing has been
		// registered. The eighth tap's request is sent off the main thread, hence the polling.
		for (int i = 0; i < 7; i++) {
			clickRow(settings, "version");
		}
		assertEquals(app.getString(R.string.toast_msg_latest_version), ShadowToast.getTextOfLatestToast());
		assertNull(LoopbackServer.lastRequest("register_tester.php"));
		clickRow(settings, "version");
		waitFor(() -> LoopbackServer.lastRequest("register_tester.php") != null);
		assertTrue(LoopbackServer.lastRequest("register_tester.php")[2].contains("app_uid=UID1"));
	}

	// the lock row switches the lock screen (needs a stored ID), the tester needs push on
	@Test
	public void lockRowNeedsLoginAndVersionTesterNeedsPush() throws Exception {
		prefs.edit().putBoolean("lockScreen", true).putBoolean("pushEnable", false).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickRow(settings, "lock");
		assertEquals(LoginActivity.class.getName(), startedClass(settings));
		assertFalse(prefs.getBoolean("lockEnable", false));

		// Once an ID is stored, the first tap turns lockEnable on, starts LockScreenService and
		// marks the row's "on" value as "1". The next tap turns it off with the disable toast.
		prefs.edit().putString("byappsID", "user").commit();
		clickRow(settings, "lock");
		assertTrue(prefs.getBoolean("lockEnable", false));
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("1", settings.menuAdapter.getItemMap(types(settings.menuAdapter).indexOf("lock")).get("on"));
		clickRow(settings, "lock");
		assertFalse(prefs.getBoolean("lockEnable", true));
		assertEquals(app.getString(R.string.toast_msg_lock_disable), ShadowToast.getTextOfLatestToast());

		// Nine taps pass the eighth, yet with pushEnable false the latest toast asks for push, and
		// after a 300 ms wait no register_tester.php request has arrived.
		for (int i = 0; i < 9; i++) {
			clickRow(settings, "version");
		}
		assertEquals(app.getString(R.string.toast_msg_push_check), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		idle();
		assertNull(LoopbackServer.lastRequest("register_tester.php"));
	}

	// the logout row clears the kept login and opens the shop's logout page in the main web
	// view
	@Test
	public void logoutRowClearsLoginAndLogsOutInMainView() throws Exception {
		MainActivity main = launchMain();
		prefs.edit().putString("byappsID", "user").putString("shop_key", "k").putString("shop_host", "cafe24")
				.putString("shop_logout_url", "https://m.shop.example/exec/front/Member/logout/").commit();
		// Set before the activity is built, so that the menu carries a logout row rather than a
		// login row.
		SettingsActivity.loggedIn = true;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickRow(settings, "logout");
		assertFalse(prefs.contains("byappsID") || prefs.contains("shop_key") || prefs.contains("shop_host"));
		// the shop's host gives way to the app's base host
		String base = new java.net.URL(AppUtils.getBaseUrl()).getHost();
		assertEquals("https://" + base + "/exec/front/Member/logout/", shadowOf(main.webView).getLastLoadedUrl());
		assertTrue(settings.isFinishing());
	}

	// the server's items from push_state.php follow the push row; a server switch is reported
	// and stored with the reply's toast, a local switch is stored
	@Test
	public void notiSettingsListsServerItemsAndSwitchesReport() throws Exception {
		((ByappsApplication) app).notiSettingsJson = "";
		LoopbackServer.reply("/API5.0/push_state.php", "{\"event\":{\"title\":\"Events\",\"desc\":\"Sales\",\"on\":\"1\"}}");
		NotiSettingsActivity noti = Robolectric.buildActivity(NotiSettingsActivity.class).setup().get();
		ListView list = noti.findViewById(R.id.listview);
		NotiSettingsAdapter adapter = (NotiSettingsAdapter) list.getAdapter();
		waitFor(() -> adapter.getCount() > 2);
		assertTrue(LoopbackServer.lastRequest("push_state.php")[2].contains("op=state"));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItemMap(i).get("type"));
		}
		// The server item gets its own section after the push row; ps1 to ps4 follow in a last
		// section as local switches.
		assertEquals(Arrays.asList("section", "push", "section", "event", "section", "ps1", "ps2", "ps3", "ps4"), rows);
		assertTrue(prefs.getBoolean("ps_event", false));

		LoopbackServer.reply("/API5.0/push_state.php", "Saved%21");
		((Switch) adapter.getView(3, null, list).findViewById(R.id.listswitch)).performClick();
		// Switching the event item off posts op=event with push_agree=0, and the preference is
		// stored only once the reply arrives, hence the wait. The reply "Saved%21" is decoded into
		// the toast "Saved!". The second tap reverses both the request and the preference.
		waitFor(() -> !prefs.getBoolean("ps_event", true));
		assertFalse(prefs.getBoolean("ps_event", true));
		String body = LoopbackServer.lastRequest("push_state.php")[2];
		assertTrue(body.contains("op=event") && body.contains("push_agree=0"));
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		((Switch) adapter.getView(3, null, list).findViewById(R.id.listswitch)).performClick();
		waitFor(() -> prefs.getBoolean("ps_event", false));
		assertTrue(LoopbackServer.lastRequest("push_state.php")[2].contains("push_agree=1"));

		((Switch) adapter.getView(8, null, list).findViewById(R.id.listswitch)).performClick();
		assertTrue(prefs.getBoolean("ps4", false));
	}

	// with auto login on, coming back more than 30 minutes after the last resume posts
	// the shop login again; coming back sooner does not
	@Test
	public void resumeAfterHalfHourLogsInAgain() throws Exception {
		// The password is kept AES-encrypted, in the same form the login screen stores it.
		// shop_login_param lists the form field names for the ID and the password, in that order.
		prefs.edit().putBoolean("auto_login", true).putString("byappsID", "user")
				.putString("shop_key", AppUtils.encryptAes("se&c+ret")).putString("shop_login_param", "member_id|member_passwd")
				.putString("shop_login_exe", "https://m.shop.example/exec/front/Member/login/").commit();
		org.robolectric.android.controller.ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<String> posted = watchPosts(controller.get().webView);
		controller.get().lastResumeTime -= 1801; // last resumed 30 min 1 s ago, by the host's clock
		// There are two pause/resume cycles but only one expected post. The first resume finds
		// lastResumeTime 1801 s old, over 30 minutes; the second comes straight after it, well
		// within that time.
		controller.pause().resume();
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Values are URL-encoded, so "&" and "+" in the password become %26 and %2B rather than
		// splitting the body or turning into a space.
		assertEquals(Arrays.asList("https://m.shop.example/exec/front/Member/login/?member_id=user&member_passwd=se%26c%2Bret"), posted);
	}

	LoginActivity openLoginFromSettings() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickRow(settings, "login");
		Intent login = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
	}

	static void type(LoginActivity login, String id, String pw) {
		((EditText) login.findViewById(R.id.user_id)).setText(id);
		((EditText) login.findViewById(R.id.user_pwd)).setText(pw);
		login.findViewById(R.id.sendBtn).performClick();
		idle();
	}

	// field checks, login cert -> the shop's login post -> credentials kept (password AES) ->
	// login posted into the main web view -> self cert stores the points and closes
	@Test
	public void loginPostsIntoShopKeepsCredentialsAndCloses() throws Exception {
		MainActivity main = launchMain();
		List<String> posted = watchPosts(main.webView);
		LoginActivity login = openLoginFromSettings();
		// Empty fields stop at local checks: no ID gives the ID toast, an ID without a password
		// gives the password toast, and no cert request is sent.
		type(login, "", "");
		assertEquals(app.getString(R.string.toast_msg_id), ShadowToast.getTextOfLatestToast());
		type(login, "user", "");
		assertEquals(app.getString(R.string.toast_msg_pw), ShadowToast.getTextOfLatestToast());
		assertNull(LoopbackServer.lastRequest(CERT_PATH));

		// shop_login_param can carry fixed pairs after the field names. Here check_save_id=T is
		// passed through unchanged into both the shop post and the web view post.
		LoopbackServer.reply(CERT_PATH, "{\"result\":[{\"code\":\"1\",\"shop_host\":\"shop\","
				+ "\"shop_login_exe\":\"https://m.shop.example/exec/front/Member/login/\","
				+ "\"shop_login_param\":\"member_id|member_passwd|check_save_id=T\"}]}");
		LoopbackServer.reply("/exec/front/Member/login/", "ok");
		LoopbackServer.reply(SELF_CERT_PATH, "{\"result\":[{\"code\":\"1\",\"app_point\":\"150\",\"msg\":\"\"}]}");
		type(login, "user", "se&c+ret");
		waitFor(login::isFinishing);
		assertTrue(login.isFinishing());

		String post = LoopbackServer.lastRequest("/exec/front/Member/login/")[2];
		assertTrue(post.contains("member_id=user") && post.contains("member_passwd=se%26c%2Bret") && post.contains("check_save_id=T"));
		assertEquals("user", prefs.getString("byappsID", ""));
		assertNotEquals("se&c+ret", prefs.getString("shop_key", ""));
		assertEquals("se&c+ret", AppUtils.decryptAes(prefs.getString("shop_key", "")));
		assertEquals(150, prefs.getInt("apppoint", 0));
		assertTrue(SettingsActivity.loggedIn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("https://m.shop.example/exec/front/Member/login/?member_id=user&member_passwd=se%26c%2Bret&check_save_id=T"), posted);
	}

	// cafe24 goes through the secure login, whose token is posted to the shop's login API
	@Test
	public void cafe24LoginPostsSecureToken() throws Exception {
		launchMain();
		LoginActivity login = openLoginFromSettings();
		// This host value sends the login through the token endpoint instead of the form post, and
		// shop_client_id is forwarded as client_id. The password goes inside a JSON body, so its
		// quote must be escaped.
		LoopbackServer.reply(CERT_PATH, "{\"result\":[{\"code\":\"1\",\"shop_host\":\"cafe24\",\"shop_client_id\":\"CID\"}]}");
		LoopbackServer.reply("/crypt/AuthSSLManagerV2.php", "TOKEN123");
		type(login, "user", "pa\"ss");
		waitFor(() -> LoopbackServer.lastRequest("/openapi/member/v2/login/") != null);
		assertTrue(LoopbackServer.lastRequest("/crypt/AuthSSLManagerV2.php")[2].contains("\"adminLoginForm::member_passwd\":\"pa\\\"ss\""));
		String post = LoopbackServer.lastRequest("/openapi/member/v2/login/")[2];
		assertTrue(post.contains("encrypted_str=TOKEN123") && post.contains("client_id=CID"));
		assertEquals("TOKEN123", prefs.getString("shop_token", ""));
		waitFor(() -> "cafe24".equals(prefs.getString("shop_host", "")));
		assertEquals("cafe24", prefs.getString("shop_host", ""));
	}

	// a refused cert shows its message, a network error the error toast; the form stays
	@Test
	public void refusedOrFailedCertKeepsTheForm() throws Exception {
		launchMain();
		LoginActivity login = openLoginFromSettings();
		// Code "0" means refused: its msg is toasted, the progress dialog is dismissed and the
		// form stays open.
		LoopbackServer.reply(CERT_PATH, "{\"result\":[{\"code\":\"0\",\"msg\":\"No login service\"}]}");
		type(login, "user", "secret");
		waitFor(() -> "No login service".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("No login service", ShadowToast.getTextOfLatestToast());
		assertFalse(login.progressDialog.isShowing());
		assertFalse(login.isFinishing());

		// The error path is driven by calling the listener directly with an empty Volley error. It
		// shows network_error and stores no ID.
		new LoginCertErrorListener(login).onErrorResponse(new com.android.volley.VolleyError());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("byappsID", ""));
	}

	// stored credentials log in at once (auto login); the custom button opens its link in
	// the main web view; the keyboard image toggles; close closes
	@Test
	public void autoLoginCustomButtonKeyboardAndClose() throws Exception {
		MainActivity main = launchMain();
		// With an ID and an encrypted password stored, the form is filled and the cert request
		// goes out without pressing send.
		prefs.edit().putString("byappsID", "user").putString("shop_key", AppUtils.encryptAes("secret")).commit();
		// byappsBtn gives the custom button's label. Both byapps pairs are stripped from the
		// address the button opens, leaving ?x=1.
		LoginActivity.redirectUrl = "https://m.shop.example/member/login.html?x=1&byappsBtn=Join&byappsLink=self";
		LoginActivity login = openLoginFromSettings();
		assertEquals("secret", ((EditText) login.findViewById(R.id.user_pwd)).getText().toString());
		waitFor(() -> LoopbackServer.lastRequest(CERT_PATH) != null);
		assertNotNull(LoopbackServer.lastRequest(CERT_PATH));

		View keyboard = login.findViewById(R.id.keyboard);
		int before = keyboard.getVisibility();
		login.findViewById(R.id.keyboardBtn).performClick();
		assertNotEquals(before, keyboard.getVisibility());

		android.widget.Button custom = login.findViewById(R.id.customBtn);
		assertEquals("Join", custom.getText().toString());
		custom.performClick();
		assertTrue(login.isFinishing());
		assertEquals("https://m.shop.example/member/login.html?x=1", shadowOf(main.webView).getLastLoadedUrl());
	}
}
