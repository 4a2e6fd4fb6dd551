/*
 * Starts MainActivity from the launcher intent through launch, which also runs the splash screen
 * to its end, then checks what the app stored, loaded, sent or showed. Server replies are set with
 * LoopbackServer.reply before the launch, mostly built by appLog, and the requests the app made
 * are read back with request, which polls the main looper until one arrives. Some tests skip the
 * network and hand a reply straight to AppLogListener.onResponse. setUp signs the package so the
 * app log can send a key hash, and tearDown restores the default locale that one test changes.
 */
package com.lanviza.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Launch, main screen and exit, driven from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Base URL that the pages opened for news, coupons and exit pop-ups are compared against, as
     * in API + "app_coupon.php".
     */
    static final String API = "https://api2.appservice.example/API5.0/";
    Application app;
    SharedPreferences prefs;
    /**
     * Saved in setUp so tearDown can undo the Locale.setDefault call in
     * noticeThenPushAgreementStoresAndReports.
     */
    Locale locale;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        LoopbackServer.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("co.kr.byapps.lanviza", 0);
        locale = Locale.getDefault();
        // an installed app is signed; the app log sends the key hash
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the main screen as the launcher does, and lets its splash show and close. */
    ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes MainActivity through create, start and resume; on that path it starts
        // SplashActivity, which next() then picks up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent splashIntent = next();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // The steps copy a real switch between activities: main pauses before the splash is
        // created, stops once the splash covers it, and restarts and resumes before the finished
        // splash is stopped and destroyed.
        main.pause();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        main.stop();
        // The extra 100 ms past the two seconds lets the splash's delayed close run within this
        // call.
        idleFor(2100); // splash_showtime: 2 s
        assertTrue(splash.get().isFinishing());
        splash.pause();
        main.restart().resume();
        splash.stop().destroy();
        return main;
    }

    Intent next() {
        // Pops the oldest activity intent the app started and not yet taken, or returns null when
        // none is left, so each call sees a new one.
        return shadowOf(app).getNextStartedActivity();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs the tasks due in that span, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s), and idles the main looper each time so
        // results posted from background threads are delivered. The final assert fails the test if
        // the condition never came true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    String[] request(String endpoint) throws InterruptedException {
        // Element 0 of the returned array holds the host the request went to and element 2 its
        // parameters, as the assertions below read them.
        waitFor(() -> LoopbackServer.lastRequest(endpoint) != null);
        return LoopbackServer.lastRequest(endpoint);
    }

    /** An app_log.php reply: every field the app reads, with the given ones changed. */
    static String appLog(String... fields) throws Exception {
        // Every field starts as an empty string so the app finds each key it reads; the arguments
        // then come in key, value pairs. For example appLog("expire", "Y") yields {"result":[{...,
        // "expire":"Y", ...}]}. An odd number of arguments ends in an
        // ArrayIndexOutOfBoundsException.
        JSONObject info = new JSONObject();
        for (String key : ("expire newnews newcoupon newpush loginpoint lockscreen txtencode addshortcut packagename "
                + "update finish_popup finish_app_popup auto_login cscall settings_menu settings_links splash splash_ani "
                + "tabstyle status_set navi_set bottom_menu_show bottom_menu_ani tab_menu_set homeurl retarget script_api "
                + "forceupdate spop_idx spop_img spop_url appopup epop_idx epop_img epop_url epop_title epop_reminder "
                + "msg msg_pop").split(" ")) {
            info.put(key, "");
        }
        // updatever starts at 1.0; tests raise it to 9.9 to get an update dialog, and
        // splash_showtime "2" is the two seconds launch waits out.
        info.put("code", "1").put("point", "0").put("updatever", "1.0").put("splash_showtime", "2").put("push_confirm", "0");
        for (int i = 0; i < fields.length; i += 2) {
            info.put(fields[i], fields[i + 1]);
        }
        return new JSONObject().put("result", new JSONArray().put(info)).toString();
    }

    static void click(Dialog dialog, int buttonId) {
        // With the platform ids, button1 is the positive button and button2 the negative one.
        dialog.findViewById(buttonId).performClick();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstLaunchMakesUidSetsCookieAndOpensHome() {
        ActivityController<MainActivity> main = launch(launcher());
        // The first launch creates the UID, which must also sit under openudid_prefs and go into
        // the bars_uuid cookie.
        String uid = prefs.getString("app_uid", "");
        assertFalse(uid.isEmpty());
        assertEquals(uid, app.getSharedPreferences("openudid_prefs", 0).getString("openudid", null));
        assertEquals("bars_uuid=" + uid, CookieManager.getInstance().getCookie(".storefront.example"));
        assertEquals("http://m.storefront.example", shadowOf(main.get().webView).getLastLoadedUrl());

        // restart with a link: the same UID, its cookie again, and the linked page
        main.pause().stop().destroy();
        // Cookies are cleared so the next assertion shows the second launch writes the cookie
        // again, with the UID it kept.
        CookieManager.getInstance().removeAllCookies(null);
        main = launch(launcher().putExtra("openurl", "http://m.storefront.example/event/7"));
        assertEquals(uid, prefs.getString("app_uid", ""));
        assertEquals("bars_uuid=" + uid, CookieManager.getInstance().getCookie(".storefront.example"));
        assertEquals("http://m.storefront.example/event/7", shadowOf(main.get().webView).getLastLoadedUrl());
    }

    @Test
    public void uidIsTakenFromAnotherAppsOpenUdidService() throws Exception {
        // Another installed app claims to answer org.OpenUDID.GETUDID; its binder echoes the int
        // it is sent and then writes its own ID, the reply layout OpenUDID_service also uses.
        ResolveInfo other = new ResolveInfo();
        other.serviceInfo = new ServiceInfo();
        other.serviceInfo.packageName = "com.example.other";
        other.serviceInfo.name = "org.OpenUDID.OpenUDID_service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("org.OpenUDID.GETUDID"), other);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.example.other",
                "org.OpenUDID.OpenUDID_service"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeInt(data.readInt());
                        reply.writeString("a1b2c3d4e5f60718");
                        return true;
                    }
                });
        LoopbackServer.reply("/API5.0/app_log.php", appLog());
        launch(launcher());
        // The ID arrives over the bound service after launch has returned, so the test waits for
        // it to land in preferences.
        waitFor(() -> "a1b2c3d4e5f60718".equals(prefs.getString("app_uid", "")));
        assertTrue(request("/API5.0/app_log.php")[2].contains("app_uid=a1b2c3d4e5f60718"));
    }

    @Test
    public void softKeyboardHidesTabBar() {
        MainActivity main = launch(launcher()).get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The last child of the content view is the one the app watches for height changes; the
        // first layout at 1800 gives the height that the later layout at 900, half the screen, is
        // judged against.
        View keyboardView = content.getChildAt(content.getChildCount() - 1);
        keyboardView.layout(0, 0, 1080, 1800);
        keyboardView.layout(0, 0, 1080, 900);
        assertEquals(View.GONE, main.bottomMenu.getVisibility());
        keyboardView.layout(0, 0, 1080, 1800);
        assertEquals(View.VISIBLE, main.bottomMenu.getVisibility());
    }

    @Test
    public void appLogReachesServerAndReplyIsApplied() throws Exception {
        // newnews and newpush are both set, updatever exceeds the installed version, a start
        // pop-up is given and tabstyle is only a short colour.
        LoopbackServer.reply("/API5.0/app_log.php", appLog("newnews", "20240102", "newpush", "p1", "updatever", "9.9",
                "spop_idx", "5", "spop_img", "http://img.example/s.png", "spop_url", "http://m.storefront.example/sale",
                "update", "1", "tabstyle", "#36c"));
        MainActivity main = launch(launcher()).get();
        String[] log = request("/API5.0/app_log.php");
        assertEquals("api2.appservice.example", log[0]);
        assertTrue(log[2].contains("app_uid=" + prefs.getString("app_uid", "")));
        // expire is one of the reply's fields; once it is in preferences, the reply has been
        // applied.
        waitFor(() -> prefs.contains("expire"));

        // badges: the push tab shows its count, settings the sum
        assertEquals(1, prefs.getInt("badge_news", 0));
        TextView pushBadge = main.findViewById(R.id.tabBadge5);
        assertEquals(View.VISIBLE, pushBadge.getVisibility());
        assertEquals("1", pushBadge.getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tabBadge6)).getText().toString());
        // a colour alone as tab style, here in short form: the default image set
        assertNotNull(main.findViewById(R.id.homeBtn).getBackground());

        // the stored newer version asks for the update; yes leads to the store page
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(message(update).contains("9.9"));
        click(update, android.R.id.button1);
        assertEquals("market://details?id=com.lanviza.byapps", next().getDataString());
        assertFalse(update.isShowing());

        // the start pop-up banner opens a second later
        assertNull(next());
        idleFor(1000);
        Intent banner = next();
        assertEquals(PopBannerActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("5", banner.getStringExtra("openidx"));
        assertEquals("http://m.storefront.example/sale", banner.getStringExtra("openurl"));

        // a reply saying the service has ended: its alert's button closes the app
        new AppLogListener(main).onResponse(appLog("expire", "Y"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.service_end), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the button click queued before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void noticeThenPushAgreementStoresAndReports() throws Exception {
        Locale.setDefault(Locale.KOREA);
        MainActivity main = launch(launcher()).get();
        Intent notice = next();
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        NoticeActivity noticeScreen = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        noticeScreen.findViewById(R.id.confirmBtn).performClick();
        // The stored confirm date uses the same format AppUtils produces, so both sides build
        // today's string the same way.
        String today = AppUtils.getTodayDateString();
        assertEquals(today, prefs.getString("notice_confirm", ""));

        Dialog agreement = ShadowDialog.getLatestDialog();
        click(agreement, android.R.id.button1);
        assertTrue(prefs.getBoolean("pushEnable", false));
        // Agreeing switches on ps1, ps2 and ps4 together with pushEnable and records today as the
        // check date.
        assertTrue(prefs.getBoolean("ps1", false) && prefs.getBoolean("ps2", false) && prefs.getBoolean("ps4", false));
        assertEquals(today, prefs.getString("pushAgreeCheckDate", ""));
        assertTrue(request("/API5.0/push_state.php")[2].contains("push_agree=1"));

        LoopbackServer.reset();
        main.showPushAgreeDialog();
        // This time the dialog is declined, which must clear pushEnable and report push_agree=0.
        click(ShadowDialog.getLatestDialog(), android.R.id.button2);
        assertFalse(prefs.getBoolean("pushEnable", true));
        assertTrue(request("/API5.0/push_state.php")[2].contains("push_agree=0"));
    }

    @Test
    public void pushAgreementAsksOnlyWhenDue() {
        MainActivity main = launch(launcher()).get();
        // Nothing is stored about the agreement yet, so the first launch asks at once.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        click(first, android.R.id.button2);

        // declined today, asked again only after push_confirm days
        main.checkPushAgreement();
        // Declining today records today's date, so a second check shows no new dialog and the
        // latest one is still the first.
        assertEquals(first, ShadowDialog.getLatestDialog());
        // A check date back in 2020 with a 7-day interval makes the question due again.
        prefs.edit().putString("pushAgreeCheckDate", "20200101").putInt("push_confirm", 7).commit();
        main.checkPushAgreement();
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backGoesBackThenExitPromptThenLeaves() {
        // The retarget title "Come back|x" becomes the alarm message "Come back", only the part
        // before the bar.
        prefs.edit().putBoolean("pushEnable", true)
                .putString("retarget_set_data", "{\"title\":\"Come back|x\",\"time\":\"3:00\"}").commit();
        MainActivity main = launch(launcher()).get();
        ShadowWebView web = shadowOf(main.webView);
        web.setCanGoBack(true);
        // With web history present, back steps back in the web view rather than towards leaving.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        // The first back press with no history only shows the toast; the second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.back_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Finishing with push on schedules the retarget alarm from retarget_set_data.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals("Come back", shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"));
    }

    @Test
    public void leavingSchedulesRetargetAndReminderReturningCancels() throws Exception {
        prefs.edit().putBoolean("pushEnable", true)
                .putString("retarget_set_data", "{\"title\":\"Come back\",\"time\":\"3:00\"}").commit();
        LoopbackServer.reply("/API5.0/app_log.php", appLog("epop_idx", "9", "epop_img", "http://img.example/e.png",
                "epop_url", "http://m.storefront.example/e", "epop_title", "Sale", "epop_reminder", "Y"));
        // The reply's exit banner has index 9 and epop_reminder "Y", and waitFor below makes sure
        // the reply is stored before leaving.
        ActivityController<MainActivity> main = launch(launcher());
        waitFor(() -> prefs.contains("expire"));

        // userLeaving comes before pause, as with the home key; leaving schedules the retarget
        // alarm and starts PushBannerService with the exit banner's index.
        main.userLeaving().pause().stop();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals("retarget", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("msg_type"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushBannerService.class.getName(), service.getComponent().getClassName());
        assertEquals("9", service.getStringExtra("pushCheckIdx"));

        // Coming back to the screen cancels the scheduled alarm, so none is left.
        main.restart().resume();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void exitPromptForms() throws Exception {
        MainActivity main = launch(launcher()).get();
        // the stored exit banner
        new AppLogListener(main).onResponse(appLog("epop_idx", "3", "epop_img", "http://img.example/e.png",
                "epop_url", "http://m.storefront.example/e"));
        main.onBackPressed();
        Intent banner = next();
        assertEquals(PopBannerActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(API + "app_finish_popup.php", banner.getStringExtra("apiurl"));

        // the exit pop-up page
        main.webView.isWindowOpen = false;
        // Next form: finish_app_popup "Y" opens the finish pop-up page, its address passed in the
        // url extra.
        new AppLogListener(main).onResponse(appLog("update", "1", "finish_app_popup", "Y"));
        main.onBackPressed();
        assertEquals(API + "app_finish_popup.php", next().getStringExtra("url"));

        // the confirm dialog: no stays, yes quits
        new AppLogListener(main).onResponse(appLog("update", "1", "finish_popup", "Y"));
        main.webView.isWindowOpen = false;
        main.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.back_finish_popup), app.getString(R.string.app_name)), message(prompt));
        // No only closes the dialog; a new back press then shows it again, and yes on that dialog
        // finishes.
        click(prompt, android.R.id.button2);
        assertFalse(prompt.isShowing() || main.isFinishing());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogKinds() throws Exception {
        MainActivity main = launch(launcher()).get();
        // normal: no only closes; yes opens the stored package's store page
        new AppLogListener(main).onResponse(appLog("updatever", "9.9", "packagename", "com.example.shop"));
        // updateDialog always refers to the newest update dialog; each new reply replaces it.
        Dialog normal = main.updateDialog;
        click(normal, android.R.id.button2);
        assertFalse(normal.isShowing() || main.isFinishing());
        assertNull(next());

        // force1: one button that leads to the store and leaves the dialog up
        new AppLogListener(main).onResponse(appLog("updatever", "9.9", "forceupdate", "force1", "packagename", "com.example.shop"));
        Dialog force1 = main.updateDialog;
        // force1 has no negative button, so the update cannot be turned down.
        assertNull(force1.findViewById(android.R.id.button2));
        click(force1, android.R.id.button1);
        assertEquals("market://details?id=com.example.shop", next().getDataString());
        // The forced dialog stays up after opening the store, so the app cannot be used without
        // updating.
        assertTrue(force1.isShowing());

        // force2: update or quit
        new AppLogListener(main).onResponse(appLog("updatever", "9.9", "forceupdate", "force2"));
        Dialog force2 = main.updateDialog;
        // Showing force2 dismissed the force1 dialog before it.
        assertFalse(force1.isShowing());
        // force2's negative button reads quit, and it finishes the activity.
        assertEquals(app.getString(R.string.quit), ((TextView) force2.findViewById(android.R.id.button2)).getText().toString());
        click(force2, android.R.id.button2);
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchUrlForms() throws Exception {
        ActivityController<MainActivity> main = launch(launcher());
        ShadowWebView web = shadowOf(main.get().webView);
        // In the custom scheme the target comes percent-encoded in the openurl query and is loaded
        // decoded; a plain http VIEW intent is loaded as it is.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("byapps://open?openurl=http%3A%2F%2Fm.storefront.example%2Fa")));
        assertEquals("http://m.storefront.example/a", web.getLastLoadedUrl());
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.storefront.example/b")));
        assertEquals("http://m.storefront.example/b", web.getLastLoadedUrl());

        // These forms open new screens rather than loading the main web view: shopNews opens the
        // news feed page, window? the address after the question mark, and openType coupon the
        // coupon page.
        main.newIntent(new Intent().putExtra("openurl", "byapps://shopNews"));
        assertEquals(API + "news_feed.php", next().getStringExtra("url"));
        main.newIntent(new Intent().putExtra("openurl", "byapps://window?http://m.storefront.example/w"));
        assertEquals("http://m.storefront.example/w", next().getStringExtra("url"));
        main.newIntent(new Intent().putExtra("openType", "coupon"));
        assertEquals(API + "app_coupon.php", next().getStringExtra("url"));
        // safari? hands the address after the question mark to an outside browser through an
        // ACTION_VIEW intent.
        main.newIntent(new Intent().putExtra("openurl", "byapps://safari?http://m.storefront.example/s"));
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.storefront.example/s", browser.getDataString());

        // an opened push is reported with its index
        main.newIntent(new Intent().putExtra("openurl", "http://m.storefront.example/p").putExtra("pushCheckIdx", "77"));
        assertEquals("http://m.storefront.example/p", web.getLastLoadedUrl());
        assertTrue(request("/API5.0/push_checker.php")[2].contains("msg_idx=77"));
    }

    @Test
    public void rotationSettingRootedWarningAndShortcut() throws Exception {
        // addshortcut "Y": the first launch only records isAddShortcut, the second sends the
        // install broadcast, and a third sends none, so the count stays 1.
        LoopbackServer.reply("/API5.0/app_log.php", appLog("addshortcut", "Y"));
        ActivityController<MainActivity> first = launch(launcher());
        waitFor(() -> prefs.getBoolean("isAddShortcut", false));
        assertEquals(0, shortcuts());
        first.pause().stop().destroy();
        launch(launcher()).pause().stop().destroy();
        assertEquals(1, shortcuts());
        // Taken before the third launch so any alert that launch raises counts as the rooting
        // warning.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity main = launch(launcher()).get();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shortcuts());

        ContentResolver resolver = app.getContentResolver();
        Uri rotation = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // The value is written and notifyChange delivers it to the activity's observer; idle runs
        // the handler. 1 gives the sensor orientation, 0 portrait.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        resolver.notifyChange(rotation, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        resolver.notifyChange(rotation, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // the device here counts as rooted when it can run su, as the check does
        assertEquals(canRunSu(), warning != before);
        if (warning != before) {
            assertEquals(app.getString(R.string.rooting_check), shadowOf(warning).getMessage().toString());
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
        }
    }

    int shortcuts() {
        // Counts every shortcut install broadcast sent so far in the test, across all launches.
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    static boolean canRunSu() {
        // Looks for an executable su in each PATH directory, then for su at three fixed system
        // paths.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists() || new File("/sbin/su").exists();
    }
}
