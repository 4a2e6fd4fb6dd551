package com.lanviza.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tab bar, page commands and the in-app window, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * Base of the API addresses the tests expect. Requests to its host reach LoopbackServer, as
     * the points test shows by checking the recorded host.
     */
    static final String API = "https://api2.appbuilder.example/API5.0/";

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        // Only the recorded requests are cleared here, so lastRequest and the request counts see
        // this test's traffic alone.
        LoopbackServer.requests.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls like the other test class's helper but fails with an assertion if the condition is
     * still false after about five seconds of 50 ms steps.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The launcher intent lets the activity run its normal start-up, and one idle then runs what
     * that start-up posted.
     */
    MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        // Each call removes one intent from the queue, so the loop drains it.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash and other start-up screens are not under test here
        }
        return main;
    }

    /**
     * Hands a URL to the client as if the page navigated there. True means the app handled it and
     * the view loads nothing; false lets an ordinary web link load in place.
     */
    static boolean command(ByappsWebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Fails at once unless the command started WebviewActivity, then builds that window from the
     * same intent, extras included.
     */
    WebviewActivity openWindow(ByappsWebView from, String command) {
        command(from, command);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
    }

    /**
     * A single pointer at (1, 1), stamped with the current uptime, is enough for the button's
     * touch handling to see down and up.
     */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * Robolectric records the resource a drawable was created from, so a background swap can be
     * compared by resource ID.
     */
    static int bg(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose whole text matches. It is
     * used to press dialog buttons by their label.
     */
    static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void tabBarTapsBadgesAndScrolling() throws Exception {
        prefs.edit().putBoolean("bottom_menu_ani", true).putInt("badge_push", 2).putInt("badge_news", 1).commit();
        MainActivity main = launch();
        ByappsWebView webView = main.webView;
        // The badges show the stored counts (the push tab its own, settings the sum).
        ((JsBridge) shadowOf(webView).getJavascriptInterface("byappsJSI")).callAPI("badgeCoupon", "4");
        idle();
        // The settings badge adds the coupon count sent through the bridge to the stored counts: 2
        // push + 1 news + 4 coupon = 7.
        assertEquals("2", ((TextView) main.findViewById(R.id.tabBadge5)).getText().toString());
        assertEquals("7", ((TextView) main.findViewById(R.id.tabBadge6)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tabBadge3).getVisibility());

        // Touch swaps the tab image; the tap opens the push feed in a window.
        ImageButton push = main.findViewById(R.id.newsBtn);
        // The drawables are looked up by name at run time, and the _w variant is the one shown
        // while pressed.
        int normal = app.getResources().getIdentifier("tab_text_4_push", "drawable", app.getPackageName());
        int pressed = app.getResources().getIdentifier("tab_text_4_push_w", "drawable", app.getPackageName());
        assertEquals(normal, bg(push));
        // Down swaps in the pressed image. Up restores the normal one and counts as the tap that
        // opens push_feed.php in a window with a top bar.
        touch(push, MotionEvent.ACTION_DOWN);
        assertEquals(pressed, bg(push));
        touch(push, MotionEvent.ACTION_UP);
        assertEquals(normal, bg(push));
        Intent feed = shadowOf(app).getNextStartedActivity();
        assertEquals(API + "push_feed.php", feed.getStringExtra("url"));
        assertTrue(feed.getBooleanExtra("isTopbar", false));

        main.findViewById(R.id.homeBtn).performClick();
        assertEquals(webView.homeAddress, shadowOf(webView).getLastLoadedUrl());
        // Reload reloads the page once and also clears the web view's cache.
        main.findViewById(R.id.reloadBtn).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        main.findViewById(R.id.settingBtn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Scrolling down hides the bar, scrolling up brings it back (a page 5000 px high).
        Class<?> providerType = Class.forName("android.webkit.WebViewProvider");
        // The proxy reports a content height of 5000 px so that the page can scroll; every other
        // provider call goes to the real provider.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(providerType.getClassLoader(),
                new Class<?>[] {providerType}, (p, m, a) -> m.getName().equals("getContentHeight") ? 5000 : m.invoke(provider, a)));
        View bar = main.findViewById(R.id.bottomMenu);
        // Moving down to 400 hides the bar and moving back up to 100 shows it. Each change is only
        // checked after the clock has been advanced 500 ms, since it does not land at once.
        webView.scrollTo(0, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bar.getVisibility());
        webView.scrollTo(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void pageCommandsFromLinksAndScript() throws Exception {
        MainActivity main = launch();
        ByappsWebView webView = main.webView;
        // badgeCart takes either a count or "down": 4 is stored as given, and "down" takes it to
        // 3.
        assertTrue(command(webView, "byapps://badgeCart?4"));
        assertEquals(4, prefs.getInt("badge_cart", 0));
        assertTrue(command(webView, "byapps://badgeCart?down"));
        assertEquals(3, prefs.getInt("badge_cart", 0));

        // Whatever follows js_ is evaluated as script in the same page.
        assertTrue(command(webView, "byapps://js_shop.refresh()"));
        idle();
        assertEquals("shop.refresh()", shadowOf(webView).getLastEvaluatedJavascript());

        prefs.edit().putInt("apppoint", 120).commit();
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("byappsJSI");
        // The callback name is wrapped around the stored point, so onPoint with 120 gives
        // "onPoint(120);".
        bridge.callAPI("getAppPoint", "onPoint");
        idle();
        assertEquals("onPoint(120);", shadowOf(webView).getLastEvaluatedJavascript());
        // A callback that is not a bare name is not run: the last evaluated script is still the
        // one from onPoint.
        bridge.callAPI("getAppPoint", "alert(1)//");
        idle();
        assertEquals("onPoint(120);", shadowOf(webView).getLastEvaluatedJavascript());

        // Web links load in place; other schemes leave the app.
        assertFalse(command(webView, "https://shop.example/item/1"));
        // A tel: link leaves the app as an ACTION_VIEW intent carrying the URI unchanged.
        assertTrue(command(webView, "tel:0212345678"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        assertTrue(command(webView, "intent://open#Intent;scheme=shopapp;package=com.example.notinstalled;end"));
        assertEquals("market://details?id=com.example.notinstalled", shadowOf(app).getNextStartedActivity().getDataString());

        // The versions reach the page as strings, whatever their dots; a pop-up bounces in and shrinks away.
        prefs.edit().putString("updatever", "1.0.1").commit();
        // The stored updatever "1.0.1" arrives as the callback's second argument.
        command(webView, "byapps://checkUpdate?onVersion");
        idle();
        assertEquals("onVersion('1.0','1.0.1');", shadowOf(webView).getLastEvaluatedJavascript());
        // The pop view is the newest child of rootLayout. By 750 ms it has shrunk below 95 %
        // scale, and by 1250 ms it has been removed.
        command(webView, "byapps://popAction?{\"typ\":\"pop\",\"ico\":\"cart\"}");
        View pop = webView.rootLayout.getChildAt(webView.rootLayout.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertTrue(pop.getScaleX() < 0.95f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(pop.getParent());
        // A cart pop also adds one to the cart badge, taking it from 3 back to 4.
        assertEquals(4, prefs.getInt("badge_cart", 0));

        command(webView, "byapps://viewImage?https://img.example/item.png");
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://img.example/item.png", image.getStringExtra("imgurl"));
        assertTrue(Robolectric.buildActivity(TouchImageViewActivity.class, image).setup().get().getWindow().getDecorView().isShown());
    }

    @Test
    public void inAppWindowTitleCloseAndPopupButtons() throws Exception {
        prefs.edit().putString("settings_menu", "news{}Shop news{|}pms{}My messages").putInt("badge_push", 3).commit();
        MainActivity main = launch();
        // The window takes its title from the pms entry's text, clears badge_push to 0, loads the
        // feed and shows no bottom buttons.
        WebviewActivity feed = openWindow(main.webView, "byapps://shopPush");
        assertEquals("My messages", ((TextView) feed.findViewById(R.id.topBartitle)).getText().toString());
        assertEquals(0, prefs.getInt("badge_push", -1));
        assertEquals(API + "push_feed.php", shadowOf(feed.webView).getLastLoadedUrl());
        assertEquals(View.GONE, feed.findViewById(R.id.bottomButton).getVisibility());
        feed.findViewById(R.id.closeBtn).performClick();
        assertTrue(feed.isFinishing());

        String today = AppUtils.getTodayDateString();
        WebviewActivity popup = openWindow(main.webView, "byapps://appPopup?" + API + "app_popup.php");
        // An ordinary popup shows its bottom buttons and closes on back.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bottomButton).getVisibility());
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
        popup = openWindow(main.webView, "byapps://appPopup?" + API + "app_popup.php");
        // Plain close stores nothing. Close today stores today's date in notToday and leaves
        // notToday_rp empty.
        popup.findViewById(R.id.closePopBtn).performClick();
        assertTrue(popup.isFinishing());
        assertEquals("", prefs.getString("notToday", ""));
        popup = openWindow(main.webView, "byapps://appPopup?" + API + "app_popup.php");
        popup.findViewById(R.id.closeTodayBtn).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(today, prefs.getString("notToday", ""));
        assertEquals("", prefs.getString("notToday_rp", ""));

        // The finish popup's close button reads quit, and back does not close it, so only its
        // buttons end it. Its close today stores the date under notToday_rp instead.
        WebviewActivity finish = openWindow(main.webView, "byapps://appPopup?" + API + "app_finish_popup.php");
        assertEquals(app.getString(R.string.quit), ((Button) finish.findViewById(R.id.closePopBtn)).getText().toString());
        finish.onBackPressed();
        assertFalse(finish.isFinishing());
        finish.findViewById(R.id.closeTodayBtn).performClick();
        assertTrue(finish.isFinishing());
        assertEquals(today, prefs.getString("notToday_rp", ""));
    }

    @Test
    public void inAppWindowNewWindowsDialogsProgressAndRefresh() throws Exception {
        MainActivity main = launch();
        WebviewActivity window = openWindow(main.webView, "byapps://window?https://shop.example/event");
        ByappsWebView webView = window.webView;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A page's new window opens over it with a close button; back asks it to close itself.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The child window is a separate web view, handed back through the transport and added to
        // rootLayout over the page.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView appView = webView.appWebView;
        assertEquals(appView, transport.getWebView());
        assertEquals(webView.rootLayout, appView.getParent());
        window.onBackPressed();
        idle();
        assertEquals("self.close()", shadowOf(appView).getLastEvaluatedJavascript());
        // The child's own close callback removes it and clears isAppViewShown.
        shadowOf(appView).getWebChromeClient().onCloseWindow(appView);
        assertNull(appView.getParent());
        assertFalse(webView.isAppViewShown);
        chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        // Reopened, the child can also be shut with the close button, which is removed together
        // with it.
        webView.closeButton.performClick();
        assertNull(webView.appWebView.getParent());
        assertNull(webView.closeButton.getParent());

        // Script alerts and confirms show as the app's dialogs and answer the page.
        boolean[] answer = {false, false};
        // The JsResult's receiver records that it was answered and with what value, and pressing
        // OK must answer it with true.
        assertTrue(chrome.onJsAlert(webView, "https://shop.example/event", "Saved", new JsResult(r -> { answer[0] = true; answer[1] = r.getResult(); })));
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), app.getString(android.R.string.ok));
        assertTrue(answer[0] && answer[1]);
        assertFalse(dialog.isShowing());
        // Robolectric's prompt result records a cancel, so the test can see the cancel button
        // answer the page before the dialog closes.
        JsResult confirm = ShadowJsPromptResult.newInstance();
        assertTrue(chrome.onJsConfirm(webView, "https://shop.example/event", "Empty the cart?", confirm));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), app.getString(android.R.string.cancel));
        assertTrue(shadowOf(confirm).wasCancelled());
        assertFalse(dialog.isShowing());

        // The progress bar runs while a page loads.
        ProgressBar progress = window.findViewById(R.id.progress_horizontal);
        client.onPageStarted(webView, "https://shop.example/event", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Progress 100 is not applied at once: 100 ms later the bar is only part way, and it hides
        // once it has finished.
        chrome.onProgressChanged(webView, 100);
        Thread.sleep(100);
        idle();
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
        await(() -> progress.getVisibility() == View.GONE);
        client.onPageFinished(webView, "https://shop.example/event");

        // Pull to refresh reloads; the page's finish ends the refresh.
        SwipeRefreshLayout swipe = window.findViewById(R.id.swype_layout);
        // The refresh listener has no public getter, so it is read from the layout's private
        // field.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // Refreshing is switched on first, so that the page-finish callback can be seen turning it
        // off.
        swipe.setRefreshing(true);
        refresh.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, "https://shop.example/event");
        assertFalse(swipe.isRefreshing());

        // The window's own tab bar: its close tab closes it.
        assertEquals(View.VISIBLE, window.findViewById(R.id.bottomMenu).getVisibility());
        // In a window, the settings tab finishes the window instead of opening settings.
        window.findViewById(R.id.settingBtn).performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void uploadChooserAsksForStorageThenReturnsThePickedFiles() throws Exception {
        MainActivity main = launch();
        Uri[][] picked = new Uri[1][];
        shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, value -> picked[0] = value, null);
        // The chooser first asks for permissions under request code 111 rather than opening.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(111, ask.requestCode);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The grant is recorded in the shadow application and reported through the result
        // callback; only then is the ACTION_CHOOSER intent started for a result.
        main.onRequestPermissionsResult(111, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A result carrying a data URI is handed back to the page as a one-element array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, picked[0].length);
        assertEquals(photo, picked[0][0]);

        // A camera that answers with an empty intent hands back the photo it saved.
        shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, value -> picked[0] = value, null);
        // The permissions are already granted, so the chooser starts at once this time.
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // The first initial intent is the camera capture, and its EXTRA_OUTPUT URI is what comes
        // back when the result has no data.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked[0][0]);
    }

    @Test
    public void downloadIsEnqueued() throws Exception {
        MainActivity main = launch();
        // One call enqueues exactly one DownloadManager request and shows the downloaded toast.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("https://shop.example/files/guide.pdf", "UA",
                "attachment; filename=\"guide.pdf\"", "application/pdf", 1000);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(app.getString(R.string.toast_msg_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsCommandPostsAndStoresTheReply() throws Exception {
        MainActivity main = launch();
        LoopbackServer.reply("/API5.0/check_app_point.php",
                "{\"result\":[{\"code\":\"1\",\"point\":\"150\",\"msg\":\"150 points\",\"msg_pop\":\"0\"}]}");
        // A linked ID and a starting balance of 100 are stored; the reply's point of 150 replaces
        // that balance.
        prefs.edit().putString("byappsID", "member7").putInt("apppoint", 100).commit();
        command(main.webView, "byapps://checkAppPoint");
        await(() -> prefs.getInt("apppoint", 0) == 150);
        String[] sent = LoopbackServer.lastRequest("/API5.0/check_app_point.php");
        // The request went to the API host, carries the member ID as reward_id, and the reply's
        // msg is toasted.
        assertEquals("api2.appbuilder.example", sent[0]);
        assertTrue(sent[2].contains("reward_id=member7"));
        assertEquals("150 points", ShadowToast.getTextOfLatestToast());

        // Without a linked member the login guide is offered instead of a request.
        prefs.edit().remove("byappsID").commit();
        LoopbackServer.requests.clear();
        command(main.webView, "byapps://checkAppPoint");
        // With no byappsID, the command shows the login dialog instead, and 200 ms later nothing
        // has been posted.
        assertTrue(main.webView.loginDialog.isShowing());
        Thread.sleep(200);
        idle();
        assertNull(LoopbackServer.lastRequest("/API5.0/check_app_point.php"));
    }

    @Test
    public void statCommandsPostTheirDataAndShowTheReply() throws Exception {
        MainActivity main = launch();
        LoopbackServer.reply("/API5.0/app_common_stat.php", "{\"result\":[{\"code\":\"1\",\"msg\":\"Thanks\"}]}");
        // prdNo only remembers the product, and shopOrder sends it. The order's own fields are
        // placed after op and prdno, giving {"op":"order","prdno":"P100","qty":"2"}.
        command(main.webView, "byapps://prdNo?P100");
        command(main.webView, "byapps://shopOrder?\"qty\":\"2\"");
        await(() -> "Thanks".equals(ShadowToast.getTextOfLatestToast()));
        String[] sent = LoopbackServer.lastRequest("/API5.0/app_common_stat.php");
        assertTrue(sent[2].contains("stat_data=" + URLEncoder.encode("{\"op\":\"order\",\"prdno\":\"P100\",\"qty\":\"2\"}", "UTF-8")));
        // An order with no data of its own still reports the product.
        LoopbackServer.requests.clear();
        // With no data after the command, stat_data holds just op and prdno.
        command(main.webView, "byapps://prdNo?P200");
        command(main.webView, "byapps://shopOrder");
        await(() -> LoopbackServer.lastRequest("/API5.0/app_common_stat.php") != null);
        assertTrue(LoopbackServer.lastRequest("/API5.0/app_common_stat.php")[2].contains(
                "stat_data=" + URLEncoder.encode("{\"op\":\"order\",\"prdno\":\"P200\"}", "UTF-8")));
        // The product number is used once.
        LoopbackServer.requests.clear();
        // P200 was spent by the previous order, so this order has no product remembered and posts
        // nothing within 200 ms.
        command(main.webView, "byapps://shopOrder?null");
        Thread.sleep(200);
        idle();
        assertNull(LoopbackServer.lastRequest("/API5.0/app_common_stat.php"));
    }

    @Test
    public void openApiPostsOnlyJsiCallsFromTrustedPages() throws Exception {
        MainActivity main = launch();
        LoopbackServer.reply("/API5.0/jsi_event.php", "{\"result\":[{\"code\":\"1\",\"msg\":\"Coupon issued\"}]}");
        String call = "{\"api\":\"" + API + "jsi_event.php\",\"op\":\"jsi\",\"id\":\"9\"}";
        // The device id goes to the API host's own pages, not to a host whose name only begins alike.
        String uid = prefs.getString("app_uid", "");
        // This host begins with the API host's name but is a different host, so getDeviceId
        // evaluates nothing there; on the API's own page the callback receives the stored app_uid.
        main.webView.loadUrl("https://api2.appbuilder.example.shop.example/");
        command(main.webView, "byapps://getDeviceId?onId");
        idle();
        assertNull(shadowOf(main.webView).getLastEvaluatedJavascript());
        main.webView.loadUrl(API + "device.php");
        command(main.webView, "byapps://getDeviceId?onId");
        idle();
        assertEquals("onId('" + uid + "');", shadowOf(main.webView).getLastEvaluatedJavascript());
        main.webView.loadUrl("https://shop.example/");
        // With script_api unset, the call is not posted, even though its op is jsi.
        command(main.webView, "byapps://openApi?" + URLEncoder.encode(call, "UTF-8"));
        Thread.sleep(200);
        idle();
        assertNull(LoopbackServer.lastRequest("/API5.0/jsi_event.php"));

        // With script_api set to "Y", a call whose op is not jsi is still dropped, as the count of
        // exactly one jsi_event.php request shows. The jsi call is posted whole, as URL-encoded
        // app_data.
        prefs.edit().putString("script_api", "Y").commit();
        command(main.webView, "byapps://openApi?" + URLEncoder.encode(call.replace("jsi\"", "other\""), "UTF-8"));
        command(main.webView, "byapps://openApi?" + URLEncoder.encode(call, "UTF-8"));
        await(() -> "Coupon issued".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, LoopbackServer.requests.stream().filter(r -> r[1].endsWith("jsi_event.php")).count());
        assertTrue(LoopbackServer.lastRequest("/API5.0/jsi_event.php")[2].contains("app_data=" + URLEncoder.encode(call, "UTF-8")));
    }

    @Test
    public void loginCertLinksTheMemberFromTheReply() throws Exception {
        MainActivity main = launch();
        LoopbackServer.reply("/API5.0/login_cert_self.php",
                "{\"result\":[{\"code\":\"1\",\"app_point\":\"30\",\"msg\":\"\"}]}");
        // Without script_api, the command only shows the issue_fail toast.
        command(main.webView, "byapps://loginCert?shopper1");
        assertEquals(app.getString(R.string.toast_msg_issue_fail), ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("script_api", "Y").commit();
        // Once script_api is enabled, the ID goes to login_cert_self.php as member_id. After the
        // reply it is stored as byappsID, along with its 30 points.
        command(main.webView, "byapps://loginCert?shopper1");
        await(() -> "shopper1".equals(prefs.getString("byappsID", "")));
        assertEquals(30, prefs.getInt("apppoint", 0));
        assertTrue(LoopbackServer.lastRequest("/API5.0/login_cert_self.php")[2].contains("member_id=shopper1"));
    }
}
