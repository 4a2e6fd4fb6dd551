/*
 * Runs the app's main screen: a custom WebView shell that loads a home or launch URL, applies
 * settings from a startup configuration reply, and shows start and exit popups, update prompts and
 * tab badges. Startup runs onCreate, then initMainScreen, which starts the splash, reads stored
 * settings, builds the bottom-menu buttons, resolves the launch URL from the intent and loads it;
 * checkPushAgreement leads to onStartupComplete and sendAppLog, and handleAppInfoResponse stores
 * the parsed settings and ends in finishStartup. Persistent state lives in one SharedPreferences
 * file, while instance fields carry per-run flags such as sessionKey, pendingApiUrl,
 * popupSuppressed and the popup banner values that later calls read and clear. Network calls go
 * through a shared Volley queue with listener objects, and the lifecycle methods pause and resume
 * the WebView, cookie sync and a settings observer, and schedule retarget and reminder work when
 * the last activity leaves.
 */
package com.lanviza.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class; calls that need a newer API level are instead
 * guarded by Build.VERSION checks, such as setStatusBarColor only from LOLLIPOP or the light
 * status bar flag only from M.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {
    private RelativeLayout mainBody;
    ByappsWebView webView;
    /**
     * Inside initMainScreen a local boolean with the same name shadows this field, so the view is
     * reached there as this.bottomMenu while the bare name means the bottom_menu_show setting.
     */
    LinearLayout bottomMenu;
    /**
     * Kept so showMessage can tell whether a popup message is already visible and fall back to a
     * toast instead of stacking a second dialog.
     */
    ConfirmDialog messageDialog;

    /**
     * Filled by resolveLaunchUrl from the launch intent; pendingApiUrl is opened as a sub-screen
     * by onStartupComplete or onNewIntent and then reset to empty, so each value is used once.
     */
    private String pendingOpenUrl = "", pendingApiUrl = "";

    /**
     * Assigned in onCreate before initMainScreen runs; every dialog, intent and Volley call here
     * uses it, so it is only usable after onCreate.
     */
    public static Context appContext;
    /**
     * Holds the sentinel "init" until finishStartup stores today's date string; resolveLaunchUrl
     * only auto-logs in while it is "init", and onResume uses a changed date to resend the app
     * log.
     */
    private String appUid, sessionKey = "init";
    /**
     * Both are set only by handleAppInfoResponse when the server's updatever differs from the
     * running version, and are read by finishStartup and showUpdateDialog.
     */
    private boolean updateAvailable = false;
    private String forceUpdateType = "";

    /**
     * True when the reply asks for the app popup page and no start banner applies; finishStartup
     * then opens the popup page instead of the banner.
     */
    private boolean appPopupPending = false;
    /**
     * Set when a sub-screen or the notice screen opens at startup, so finishStartup skips the
     * start popup and the app popup for this run.
     */
    private boolean popupSuppressed = false;

    /**
     * Consumed once by onResume: the value "reload" reloads the WebView, any other non-empty value
     * is loaded as a URL, and the field is then cleared.
     */
    public static String pendingUrl = "";

    /**
     * Start popup banner index, image and URL; finishStartup shows the banner only when all three
     * are non-empty.
     */
    String spopIdx = "";
    String spopImg = "";
    String spopUrl = "";

    /**
     * Exit popup banner values; they are cleared once showExitPrompt shows the banner or
     * startReminderService hands them to the reminder service, so either happens at most once per
     * reply.
     */
    private String epopIdx = "";
    private String epopImg = "";
    private String epopUrl = "";

    private String epopTitle = "";
    private String epopReminder = "";
    /**
     * Both flags start from stored settings in initMainScreen and may be replaced by
     * handleAppInfoResponse; showExitPrompt clears finishAppPopupEnabled after opening the finish
     * popup page once.
     */
    private boolean finishPopupEnabled = false;
    private boolean finishAppPopupEnabled = false;

    /**
     * Shared by the update prompt and the exit confirmation in showExitPrompt, so showing one
     * replaces the reference to the other.
     */
    ConfirmDialog updateDialog;

    private String openType = "";

    /**
     * Seconds since the epoch of the last onResume; -1 means no resume has run yet, which keeps
     * the very first resume from triggering the 30-minute auto-login rule.
     */
    long lastResumeTime = -1;

    /**
     * Registered in onResume only when AppUtils.reminderEnabled is set, and unregistered in
     * onPause, onUserLeaveHint and onDestroy under the same flag.
     */
    private ContentObserver settingsObserver = new SettingsObserver(this, new Handler());

    /**
     * Writes the bitmap as a PNG named splash.png in the app's files directory, stores that path
     * under "newsplash" and copies the current "splash" setting into "savedsplash", which is what
     * loadSplashIfChanged compares against to avoid downloading the same image again.
     */
    void saveSplashImage(Bitmap bitmap) {
        String dirPath = getFilesDir().getAbsolutePath();
        File dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // createNewFile returns false when the file already exists, but the FileOutputStream below
        // truncates it anyway, so an older splash image is overwritten.
        File splashFile = new File(dirPath + "/splash.png");
        try {
            splashFile.createNewFile();
            OutputStream outputStream = new FileOutputStream(splashFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            // 스플래시 이미지 설정 기록
            SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
            // Read before the editor is opened so the value copied into "savedsplash" is the
            // splash URL that was just downloaded.
            String savedSplash = pref.getString("splash", "");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("newsplash", dirPath + "/splash.png");
            editor.putString("savedsplash", savedSplash);
            editor.commit();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The UID is stored only when DeviceIdentity reports it available; otherwise appUid keeps its
     * old value. The flag decides whether onStartupComplete runs again: initMainScreen passes
     * false during setup, finishStartup passes true when the UID was still missing after the
     * server reply.
     */
    private void fetchAppUid(Boolean onStartup) {
        DeviceIdentity.init(appContext);

        if (DeviceIdentity.isAvailable()) {
            appUid = DeviceIdentity.getUid();

            SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("app_uid", appUid);
            editor.commit();
        }

        if (onStartup) {
            onStartupComplete();
        }
    }

    /**
     * Hands the banner index, target URL, image URL and API endpoint to the popup banner screen;
     * showExitPrompt passes the finish popup endpoint here.
     */
    void openPopBanner(String popIdx, String openUrl, String imgUrl, String apiUrl) {
        Intent intent = new Intent(appContext, PopBannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("openidx", popIdx);
        intent.putExtra("openurl", openUrl);
        intent.putExtra("imgurl", imgUrl);
        intent.putExtra("apiurl", apiUrl);
        startActivity(intent);
    }

    /**
     * A dialog is used only when popup is true and no earlier message dialog is still showing, so
     * a second popup message that arrives while one is visible is shown as a short toast instead.
     */
    void showMessage(String message, boolean popup) {
        if (popup && (this.messageDialog == null || !this.messageDialog.isShowing())) {
            messageDialog = new ConfirmDialog(appContext, getString(R.string.app_name), message, "", Gravity.CENTER, getString(android.R.string.yes), new MessageDialogListener(this));
            messageDialog.show();
            return;
        }
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    // 공지사항 푸시메시지 설정
    void setNoticeSubscription(Boolean onoff)
    {
        // Subscribes or unsubscribes two topics, a general one and one suffixed with the device
        // language, e.g. "-ko" for a Korean locale; the language is read at call time, so
        // switching locales between calls targets a different topic. Any exception is swallowed so
        // messaging errors do not stop startup.
        String lang = Locale.getDefault().getLanguage();
        try {
            if (onoff) {
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-lanviza");
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-lanviza-" + lang);
            }
            else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-lanviza");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-lanviza-" + lang);
            }
        }
        catch (Exception e) {}
    }

    // 인텐트로부터 로드할 수 있는 URL을 생성한다
    private String resolveLaunchUrl(String initUrl)
    {
        // Works in this order: start from the stored home URL or the base URL, take an "openurl"
        // extra or a scheme/http URI from the intent, sort the pending URL into either a
        // sub-screen API URL or the page to load, fall back to openType for list screens, log any
        // push or banner index, and start auto-login on first launch. Only the returned URL is
        // loaded by the caller; API URLs are left in pendingApiUrl.
        Intent intent = getIntent();
        String launchUrl = initUrl;

        if (launchUrl.equals("")) {
            launchUrl = AppUtils.getBaseUrl();
        }

        if (intent.getStringExtra("openurl") != null) {
            // 파라미터로 열기
            this.pendingOpenUrl = intent.getStringExtra("openurl");
        }
        else if (intent != null) {
            // URL 스킴으로 열기
            Uri data = intent.getData();
            if (data != null) {
                if (data.toString().contains("openurl")) {
                    launchUrl = data.getQueryParameter("openurl");
                }
                else if(data.toString().startsWith("http://")){
                    launchUrl = data.toString();
                }
            }
        }
        // 푸시 확인
        String pushCheckIdx = "";
        if (intent.getStringExtra("pushCheckIdx") != null) {
            pushCheckIdx = intent.getStringExtra("pushCheckIdx");
        }
        else {
            pushCheckIdx = "";
        }
        if (intent.getStringExtra("openType") != null) {
            this.openType = intent.getStringExtra("openType");
        }
        else {
            this.openType = "";
        }
        if (! this.pendingOpenUrl.equals("")) {
            // byapps://safari, byapps://window 처리
            if (this.openType.equals("appcart") || this.openType.equals("retarget")) {
                this.pendingApiUrl = this.pendingOpenUrl;
                this.pendingOpenUrl = "";
            }
            else if (this.pendingOpenUrl.equals("byapps://shopNews")) {
                this.pendingApiUrl = "https://api2.appservice.example/API5.0/news_feed.php";
                this.pendingOpenUrl = "";
            }
            else if (this.pendingOpenUrl.equals("byapps://shopPush")) {
                this.pendingApiUrl = "https://api2.appservice.example/API5.0/push_feed.php";
                this.pendingOpenUrl = "";
            }
            else if (this.pendingOpenUrl.equals("byapps://shopCoupon")) {
                this.pendingApiUrl = "https://api2.appservice.example/API5.0/app_coupon.php";
                this.pendingOpenUrl = "";
            }
            else if (this.pendingOpenUrl.startsWith("byapps://window")) {
                this.pendingApiUrl = this.pendingOpenUrl.replaceFirst("byapps:\\/\\/window\\?", "");
                this.pendingOpenUrl = "";
            }
            else if (this.pendingOpenUrl.startsWith("byapps://safari")) {
                // The same prefix removal is done for the external-browser link, which is then
                // opened with ACTION_VIEW outside the app; the empty check keeps an empty URI from
                // being sent, and both fields are cleared so nothing else opens it.
                this.pendingApiUrl = this.pendingOpenUrl.replaceFirst("byapps:\\/\\/safari\\?", "");
                if(! this.pendingApiUrl.equals("")){
                    Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.pendingApiUrl));
                    startActivity(nIntent);
                }
                this.pendingApiUrl = "";
                this.pendingOpenUrl = "";
            }
            else {
                // Any other pending URL becomes the page the main WebView loads.
                launchUrl = this.pendingOpenUrl;
                this.pendingOpenUrl = "";
            }
        }
        // Runs only when nothing above chose an API URL, so an explicit link takes priority over
        // openType.
        if (this.pendingApiUrl.equals("")) {
            // 리스트 화면 처리
            if (openType.equals("news")) {
                this.pendingApiUrl = "https://api2.appservice.example/API5.0/news_feed.php";
            }
            else if (openType.equals("push")) {
                this.pendingApiUrl = "https://api2.appservice.example/API5.0/push_feed.php";
            }
            else if (openType.equals("coupon")) {
                this.pendingApiUrl = "https://api2.appservice.example/API5.0/app_coupon.php";
            }
        }

        // Popup banner pushes send their participation log right away through sendPopLog; every
        // other push is confirmed through checkPushMessage.
        if (! pushCheckIdx.equals("")) {
            // 팝업배너는 자동으로 참여체크를 보내고, 다른 푸시메시지는 별도로 체크해야 한다
            if (openType.equals("popbanner")) {
                sendPopLog(pushCheckIdx, "https://api2.appservice.example/API5.0/app_finish_popup.php");
            }
            else {
                this.checkPushMessage(pushCheckIdx);
            }
        }
        // sessionKey is still "init" until finishStartup runs, so this login fires at launch and
        // on early new intents; later logins come from the 30-minute rule in onResume.
        if (this.sessionKey.equals("init") && AppUtils.getAutoLoginSetting(appContext)) {
            loginToShop();
        }
        return launchUrl;
    }

    /**
     * A link containing the banner marker is not loaded; the part after the literal marker is the
     * reward id, e.g. "<scheme>://bannerLink?abc123" splits into ["", "abc123"] and posts abc123
     * to postBannerPoint. Pattern.quote is needed because "?" is a regex symbol.
     */
    private void loadLink(String launchUrl)
    {
        if(!launchUrl.equals("") && launchUrl.contains("byapps://bannerLink")) {
            String[] arrLaunch = launchUrl.split(Pattern.quote("byapps://bannerLink?"));
            postBannerPoint(arrLaunch[1]);
        } else{
            webView.loadUrlWithReferer(launchUrl, "");
        }
    }

    // 메인화면 표시
    private void initMainScreen() {
        // 설정값들
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // All values come from the shared settings file; reg_time is in seconds because
        // saveDeviceId stores System.currentTimeMillis() / 1000.
        appUid = pref.getString("app_uid", "");
        String deviceId = pref.getString("device_id", "");
        String gaid = pref.getString("app_gaid", "");
        Long regTime = pref.getLong("reg_time", 0);

        this.mainBody = (RelativeLayout) findViewById(R.id.mainBody);

        // 스플래시 화면
        Intent i = new Intent(appContext, SplashActivity.class);
        // The splash screen is started before the rest of setup so it covers the WebView while the
        // page loads.
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(i);

        // 앱 UID가 없으면 생성
        if (appUid.equals("")) {
            // Passing false keeps onStartupComplete from running during screen setup; if a UID
            // becomes available, the appUid field is updated and the cookie step below can use it.
            fetchAppUid(false);
        }
        // 등록 후 15일이 지나면 디바이스 id를 지움
        if (AppUtils.debugDisabled && (! deviceId.equals("")) && ((regTime + 1296000L) < System.currentTimeMillis() / 1000L)) {
            deviceId = "";
            gaid = "";
        }
        // GAID를 가져온다
        // 구글광고아이디 연동시
        if (gaid.equals("")) {
            new AdvertisingIdTask(this).execute(new String [] {});
        }
        // 기기id가 없으면 실행
        if ((deviceId.equals("") || deviceId.startsWith("APA9")) && isGooglePlayAvailable()) {
            this.registerPushToken();
        }
        // 텍스트 인코딩
        String txtEncode = pref.getString("txtencode", "utf-8");
        // 탭 스타일
        String tabStyle = pref.getString("tabstyle", "");
        // Used when the server has not sent a tab style yet.
        if (tabStyle.equals("")) {
            tabStyle = "#ffffff|text_4";
        }
        // 하단 네비게이션
        boolean bottomMenu = pref.getBoolean("bottom_menu_show", AppUtils.badgeEnabled);
        boolean bottomMenuAni = pref.getBoolean("bottom_menu_ani", AppUtils.bottomMenuAniDefault);
        String tabMenuSets = pref.getString("tab_menu_sets", "");
        this.finishPopupEnabled = pref.getBoolean("finish_popup", false);
        this.finishAppPopupEnabled = pref.getBoolean("finish_app_popup", false);
        String initUrl = pref.getString("homeurl", "");
        // The bottom menu animation is forced off when the menu itself is hidden.
        if (!bottomMenu && bottomMenuAni) {
            bottomMenuAni = false;
        }
        String prevLabel = "prev", nextLabel = "next", homeLabel = "home", reloadLabel = "reload", pushLabel = "push", settingsLabel = "settings";
        String prevImg = "", nextImg = "", homeImg = "", reloadImg = "", pushImg = "", settingsImg = "";

        // The stored set holds up to six entries split on the literal "{|}", each "label{}image",
        // mapped by position to prev, next, home, reload, push and settings; extra entries are
        // ignored and empty entries keep the defaults. Example: "Back{}b.png{|}{|}Home" gives prev
        // label Back with image b.png, leaves next at its defaults and gives home label Home with
        // no image.
        if (! tabMenuSets.equals("")) {
            String[] tabMenu = tabMenuSets.split(java.util.regex.Pattern.quote("{|}"));
            String[] tabSet;
            for(int i_tb = 0; i_tb < tabMenu.length; i_tb ++){
                if(!tabMenu[i_tb].equals("")) {
                    tabSet = tabMenu[i_tb].split(java.util.regex.Pattern.quote("{}"));
                    if(i_tb == 0){
                        prevLabel = tabSet[0];
                        prevImg = (tabSet.length > 1) ? tabSet[1] : "";
                    } else if(i_tb == 1){
                        nextLabel = tabSet[0];
                        nextImg = (tabSet.length > 1) ? tabSet[1] : "";
                    } else if(i_tb == 2){
                        homeLabel = tabSet[0];
                        homeImg = (tabSet.length > 1) ? tabSet[1] : "";
                    } else if(i_tb == 3){
                        reloadLabel = tabSet[0];
                        reloadImg = (tabSet.length > 1) ? tabSet[1] : "";
                    } else if(i_tb == 4){
                        pushLabel = tabSet[0];
                        pushImg = (tabSet.length > 1) ? tabSet[1] : "";
                    } else if(i_tb == 5){
                        settingsLabel = tabSet[0];
                        settingsImg = (tabSet.length > 1) ? tabSet[1] : "";
                    }
                }
            }
        }

        // 쿠키처리
        if (! appUid.equals("")) {
            String cookieUrl = pref.getString("homeurl", "");
            if (cookieUrl.equals("")) {
                cookieUrl = AppUtils.getBaseUrl();
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(AppUtils.getCookieDomain(cookieUrl), "bars_uuid=" + appUid);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
            else {
                CookieManager.getInstance().flush();
            }
        }
        ProgressBar mProgress = (ProgressBar) findViewById(R.id.progress_horizontal);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swype_layout);
        this.bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);

        // 웹뷰화면 (공통)
        webView = (ByappsWebView) findViewById(R.id.webview);

        // BottomNavi Init
        ImageButton prevBtn = (ImageButton)findViewById(R.id.prevBtn); prevBtn.setTag(prevLabel);
        ImageButton nextBtn = (ImageButton)findViewById(R.id.nextBtn); nextBtn.setTag(nextLabel);
        ImageButton homeBtn = (ImageButton)findViewById(R.id.homeBtn); homeBtn.setTag(homeLabel);
        ImageButton reloadBtn = (ImageButton)findViewById(R.id.reloadBtn); reloadBtn.setTag(reloadLabel);
        ImageButton newsBtn = (ImageButton)findViewById(R.id.newsBtn); newsBtn.setTag(pushLabel);
        ImageButton settingsBtn = (ImageButton)findViewById(R.id.settingBtn); settingsBtn.setTag(settingsLabel);

        // 키보드 감지
        KeyboardAwareLayout keyboardView = new KeyboardAwareLayout(this);
        addContentView(keyboardView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        keyboardView.setOnShownKeyboard(new KeyboardShownListener(this, bottomMenu));
        keyboardView.setOnHiddenKeyboard(new KeyboardHiddenListener(this, bottomMenu));

        // 실행 URL 결정
        String launchUrl = this.resolveLaunchUrl(initUrl);

        // 메인화면 웹뷰 초기화
        webView.initView(MainActivity.this, txtEncode, mProgress, refreshLayout, mainBody
                , 0, this.bottomMenu, tabStyle, true
                , bottomMenu, bottomMenuAni
                , prevBtn, nextBtn, homeBtn, reloadBtn, newsBtn, settingsBtn, null, null);

        // The home address falls back to the base URL when no home URL is stored, the same rule
        // resolveLaunchUrl uses.
        webView.homeAddress = (initUrl.equals("")) ? AppUtils.getBaseUrl() : initUrl;
        webView.prevUrl = prevImg;
        webView.nextUrl = nextImg;
        webView.homeUrl = homeImg;
        webView.reloadUrl = reloadImg;
        webView.pushUrl = pushImg;
        webView.settingsUrl = settingsImg;
        this.loadLink(launchUrl);
    }

    // 서브 화면 실행
    private void openWebviewActivity(String pendingUrl) {
        // Resetting isWindowOpen restarts the two-step back-press exit, so after returning from a
        // sub-screen the first back press shows the exit prompt again.
        webView.isWindowOpen = false;

        Intent intent;
        String aniType = "up";
        boolean isTopbar = false;
        // For the retarget cart page the current time in seconds is used both as the tracking
        // value "retarget_<seconds>" and as the bars_vcode cookie, so the two match.
        if(pendingUrl.contains("/API5.0/app_retarget_cart.php")) {
            String cTime = System.currentTimeMillis()/1000+"";
            ((ByappsApplication) getApplication()).tracks = "retarget_"+cTime;
            String sCookie = "bars_vcode="+cTime;
            this.setVcodeCookie(sCookie);
        }
        // The news, push and coupon list pages slide in from the side with a top bar; every other
        // page slides up without one, and the matching transition is applied after startActivity.
        if(pendingUrl.contains("/API5.0/news_feed.php") || pendingUrl.contains("/API5.0/push_feed.php") || pendingUrl.contains("/API5.0/app_coupon.php")) {
            aniType = "side";
            isTopbar = true;
        }
        intent = new Intent(appContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("isApi", true);
        intent.putExtra("isTopbar", isTopbar);
        intent.putExtra("url", pendingUrl);
        intent.putExtra("ani", aniType);
        startActivity(intent);

        if (aniType.equals("side")) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
        }else {
            overridePendingTransition(R.anim.slide_in_up, R.anim.scale_down);
        }
    }

    // 시작시 처리작업 (애플리케이션 시작 및 재시작시 실행)
    private void onStartupComplete() {
        // 바로가기 추가
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // The shortcut is created at most once: isShortcut is stored as true before createShortcut
        // runs. Whether it is wanted comes from the server's addshortcut value, or
        // AppUtils.useTestServer before any reply has been stored.
        boolean isShortcut = pref.getBoolean("isShortcut", false);
        boolean bAddShortcut = pref.getBoolean("isAddShortcut", AppUtils.useTestServer);
        if (bAddShortcut && ! isShortcut) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isShortcut", true);
            editor.commit();
            this.createShortcut();
        }
        // 웹화면 팝업 처리
        if(! this.pendingApiUrl.equals("")){
            this.popupSuppressed = true;
            openWebviewActivity(pendingApiUrl);
            this.pendingApiUrl = "";
        }
        // Sent after the shortcut and sub-screen steps on every call, including the second call
        // that follows a late UID in finishStartup.
        this.sendAppLog();
    }

    // 쿠키를 전송한다
    private void setVcodeCookie(String qstrVcode){
        // Sets the given cookie on the base URL's cookie domain with an expiry built from 604800
        // seconds (7 × 86400, seven days), then flushes it the same way as the UID cookie.
        String cookieUrl = AppUtils.getBaseUrl();
        String cookieDomain = AppUtils.getCookieDomain(cookieUrl);

        int expires = 86400 * 7;
        String expiresDate = AppUtils.formatExpiresDate(expires);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(cookieDomain, qstrVcode + "; expires=" + expiresDate);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
        else {
            CookieManager.getInstance().flush();
        }
    }

    // 앱 버전 최신 업데이트 확인
    private void showUpdateDialog() {
        // The market link targets the server's packagename when one is stored, otherwise this
        // app's package. Any visible update dialog is dismissed first so only one exists.
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        String updateVersion = pref.getString("updatever", "1.0");
        String packageName = "";

        if(pref.getString("packagename","").equals("")){
            packageName = appContext.getPackageName();
        } else {
            packageName = pref.getString("packagename","");
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // "force1" gives a single button that opens the market; "force2" adds a quit button that
        // finishes the app; any other value gives a yes/no prompt whose "no" only cancels.
        if (forceUpdateType.equals("force1")) {
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version_force), updateVersion), "", Gravity.CENTER, getString(android.R.string.yes), new MarketLinkClickListener(this, packageName));
        }
        else if (forceUpdateType.equals("force2")) {
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version_force), updateVersion), Gravity.CENTER, getString(android.R.string.yes), getString(R.string.quit), new DialogMarketLinkDismissClickListener(this, packageName), new DismissFinishClickListener(this));
        }
        else {
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version), updateVersion), Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new DialogMarketLinkClickListener(this, packageName), new UpdateCancelListener(this));
        }
        updateDialog.show();
    }

    // 앱 설정 정보 처리
    final void handleAppInfoResponse(String response) {
        // 현재 버전 확인
        String appVersion = AppUtils.getAppVersionName(appContext);
        // 설정값들
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // Previous badge counts and latest-item keys are read first so the reply can be compared
        // against them; the not-today dates decide whether popups that were dismissed today stay
        // hidden.
        String dNotToday = pref.getString("notToday", "");
        String rNotToday = pref.getString("notToday_rp", "");
        int bCountNews = pref.getInt("badge_news", 0);
        String savedNewNews = pref.getString("newnews", "");
        int bCountCoupon = pref.getInt("badge_coupon", 0);
        String savedNewCoupon = pref.getString("newcoupon", "");
        int bCountPush = pref.getInt("badge_push", 0);
        String savedNewPush = pref.getString("newpush", "");
        Boolean lockEnable = pref.getBoolean("lockEnable", false);
        // 기본값 복원
        appPopupPending = false;
        spopImg = "";
        spopUrl = "";
        epopImg = "";
        epopUrl = "";
        epopTitle = "";
        epopReminder = "";

        JSONObject jInfo;
        try {
            // The reply must look like {"result":[{...}]}; getString throws for any missing key,
            // which jumps to the catch before commit, so a reply missing one field stores nothing
            // and does not run finishStartup.
            jInfo = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            // 성공 여부 확인
            if (jInfo.getString("code").equals("1")) {
                // 설정값 생성
                SharedPreferences.Editor editor = pref.edit();
                // 서비스 만료 여부
                editor.putString("expire", jInfo.getString("expire"));
                // 새 소식, 쿠폰, 푸시 배지
                if (! jInfo.getString("newnews").equals("")&&
                        ! jInfo.getString("newnews").equals(savedNewNews)&&
                        (savedNewNews.equals("")||AppUtils.isLaterThan(savedNewNews, jInfo.getString("newnews")))) {
                    bCountNews++;
                    editor.putInt("badge_news", bCountNews);
                    editor.putString("newnews", jInfo.getString("newnews"));
                }
                if (! jInfo.getString("newcoupon").equals("")&&
                        ! jInfo.getString("newcoupon").equals(savedNewCoupon)&&
                        (savedNewCoupon.equals("")||AppUtils.isLaterThan(savedNewCoupon, jInfo.getString("newcoupon")))) {
                    bCountCoupon++;
                    editor.putInt("badge_coupon", bCountCoupon);
                    editor.putString("newcoupon", jInfo.getString("newcoupon"));
                }
                // Unlike news and coupons, the push key is stored whenever it is non-empty, and
                // the count grows only when it differs from the stored key.
                if (! jInfo.getString("newpush").equals("") )
                {
                    if (!jInfo.getString("newpush").equals(savedNewPush)){
                        bCountPush++;
                    }
                    editor.putInt("badge_push", bCountPush);
                    editor.putString("newpush", jInfo.getString("newpush"));
                }
                editor.putInt("apppoint", Integer.parseInt(jInfo.getString("point")));
                editor.putBoolean("loginPoint", (jInfo.getString("loginpoint").equals("Y") || jInfo.getString("loginpoint").equals("V")));
                editor.putBoolean("lockScreen",jInfo.getString("lockscreen").equals("Y"));
                editor.putString("updatever", jInfo.getString("updatever"));
                editor.putString("txtencode", jInfo.getString("txtencode"));
                editor.putBoolean("isAddShortcut", jInfo.getString("addshortcut").equals("Y"));
                editor.putString("packagename",jInfo.getString("packagename"));
                // Display and behaviour settings are replaced only when the reply's "update" value
                // is non-empty; the finish popup flags change in memory and in storage together.
                if (! jInfo.getString("update").equals("")) {
                    this.finishPopupEnabled = jInfo.getString("finish_popup").equals("Y");
                    this.finishAppPopupEnabled = jInfo.getString("finish_app_popup").equals("Y");
                    editor.putBoolean("auto_login", jInfo.getString("auto_login").equals("Y"));
                    editor.putString("cscall", jInfo.getString("cscall"));		// 고객 센터
                    editor.putString("settings_menu", jInfo.getString("settings_menu"));
                    editor.putString("settings_links", jInfo.getString("settings_links"));
                    editor.putString("splash", jInfo.getString("splash"));		// 스플래시 이미지
                    editor.putInt("splash_showtime", Integer.parseInt(jInfo.getString("splash_showtime")));
                    editor.putString("splash_ani", jInfo.getString("splash_ani"));		// 스플래시 에니메이션
                    editor.putInt("push_confirm", Integer.parseInt(jInfo.getString("push_confirm")));
                    editor.putString("tabstyle", jInfo.getString("tabstyle"));
                    editor.putString("status_set", jInfo.getString("status_set"));
                    editor.putString("navi_set", jInfo.getString("navi_set"));
                    editor.putBoolean("bottom_menu_show", jInfo.getString("bottom_menu_show").equals("Y"));
                    editor.putBoolean("bottom_menu_ani", jInfo.getString("bottom_menu_ani").equals("Y"));
                    editor.putString("tab_menu_sets", jInfo.getString("tab_menu_set"));
                    editor.putBoolean("finish_popup", this.finishPopupEnabled);
                    editor.putBoolean("finish_app_popup", this.finishAppPopupEnabled);
                    editor.putString("homeurl", jInfo.getString("homeurl"));
                    editor.putString("update", jInfo.getString("update"));
                }
                editor.putString("retarget_set",jInfo.getString("retarget"));
                editor.putString("script_api",jInfo.getString("script_api"));

                // 잠금 기능
                if(jInfo.getString("lockscreen").equals("N") && lockEnable){
                    editor.putBoolean("lockEnable",false);
                    stopService(new Intent(appContext, LockScreenService.class));
                } else if(jInfo.getString("lockscreen").equals("Y") && lockEnable){
                    startService(new Intent(appContext, LockScreenService.class));
                }
                // Committed before the update check and finishStartup, which read "expire" and
                // "splash" back from storage and must see the new values.
                editor.commit();

                // 최신 버전 확인
                if (! jInfo.getString("updatever").equals(appVersion)) {
                    if (AppUtils.isLaterThan(appVersion, jInfo.getString("updatever"))) {
                        this.updateAvailable = true;
                    }
                    else {
                        this.updateAvailable = false;
                    }
                    this.forceUpdateType = jInfo.getString("forceupdate");
                }

                // 시작 팝업 배너
                if ((! jInfo.getString("spop_idx").equals("")) && (! jInfo.getString("spop_img").equals("")) && (! jInfo.getString("spop_url").equals("")) && (! dNotToday.equals(AppUtils.getTodayDateString()))) {
                    this.spopIdx = jInfo.getString("spop_idx");
                    this.spopImg = jInfo.getString("spop_img");
                    this.spopUrl = jInfo.getString("spop_url");
                }
                else if (jInfo.getString("appopup").equals("Y") && (! dNotToday.equals(AppUtils.getTodayDateString()))) {
                    this.appPopupPending = true;
                }
                // 종료 팝업 배너
                if ((! jInfo.getString("epop_idx").equals("")) && (! jInfo.getString("epop_img").equals("")) && (! jInfo.getString("epop_url").equals("")) && (! rNotToday.equals(AppUtils.getTodayDateString()))) {
                    this.epopIdx = jInfo.getString("epop_idx");
                    this.epopImg = jInfo.getString("epop_img");
                    this.epopUrl = jInfo.getString("epop_url");
                    this.epopTitle = jInfo.getString("epop_title");
                    this.epopReminder = jInfo.getString("epop_reminder");
                }
                else if ((this.finishAppPopupEnabled) && rNotToday.equals(AppUtils.getTodayDateString())) {
                    this.finishAppPopupEnabled = false;
                }
                if (! jInfo.getString("msg").equals("")) {
                    // "msg_pop" equal to "1" asks for a dialog; any other value shows a toast.
                    boolean msgPop = jInfo.getString("msg_pop").equals("1");
                    showMessage(jInfo.getString("msg"), msgPop);
                }
                // 시작에 필요한 일련의 작업들 실행
                this.finishStartup();
            }
            else {
                // When the code is not "1" and the reply has an "init" key, the app log is sent
                // again.
                if (jInfo.has("init")) {
                    this.sendAppLog();
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 로그인
    private void loginToShop() {
        // The shop_host setting chooses a host-specific login; otherwise the stored id and
        // decrypted key are posted to the stored login path. shop_login_param lists field names
        // split on "|": "id|pw|auto=1" with id u and key k gives "id=u&pw=k&auto=1", with only the
        // id and key URL-encoded. The WebView loads the result two seconds later, after cookies
        // are flushed.
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);

        if (pref.getString("shop_host", "").equals("cafe24")) {
            loginCafe24();
        }
        else {
            String apUid = pref.getString("byappsID", "");
            String apKey = pref.getString("shop_key", "");

            if(!apKey.equals("")){
                try {
                    apKey = AppUtils.decryptAes(apKey);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            String apPath = pref.getString("shop_login_exe", "");

            if(!apUid.equals("") && !apKey.equals("") && !apPath.equals("")){
                String apParm = pref.getString("shop_login_param", "");
                String [] apParmArr = apParm.split(Pattern.quote("|"));
                String apPostData = apParmArr[0] + "=" + AppUtils.urlEncode(apUid) + "&" + apParmArr[1] + "=" + AppUtils.urlEncode(apKey);

                if (apParmArr.length > 2) {
                    for (int i = 2; i < apParmArr.length; i++) {
                        apPostData = apPostData+"&"+apParmArr[i];
                    }
                }
                this.flushCookiesAndRun(apPath, apPostData, "reload", 2000);
            }
        }
    }

    // 푸시 메시지 확인
    private void checkPushMessage(final String pushCheckIdx) {
        // 현재 언어 설정
        String lang = Locale.getDefault().getLanguage();
        // 설정값들
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // The tracking value becomes "push_<index>" before the request is queued; the listener
        // receives the settings file so it can write results back.
        final String appUidValue = pref.getString("app_uid", "");
        final String apUid = pref.getString("byappsID", "");
        final String apType = pref.getString("mem_type", "");
        ((ByappsApplication)getApplication()).tracks = "push_"+pushCheckIdx;

        PushCheckRequest sr = new PushCheckRequest(this, Request.Method.POST, "https://api2.appservice.example/API5.0/push_checker.php", new PushCheckListener(this, pref), new PushCheckErrorListener(this), appUidValue, lang, pushCheckIdx, apUid, apType);
        VolleyHelper.getInstance(appContext).getRequestQueue().add(sr);
    }

    // 메인화면 종료시 표시
    private void showExitPrompt() {
        // Checked in order: the exit banner (shown once, then cleared), the finish popup page
        // (opened once), a yes/no exit dialog, and a long toast. Clearing the banner index also
        // keeps startReminderService from scheduling that banner later.
        if (!this.epopIdx.equals("") && !this.epopImg.equals("") && !this.epopUrl.equals("")) {
            this.openPopBanner(this.epopIdx, this.epopUrl, this.epopImg, "https://api2.appservice.example/API5.0/app_finish_popup.php");
            this.epopIdx = "";
            this.epopUrl = "";
            this.epopImg = "";
            this.epopTitle = "";
        }
        else if (this.finishAppPopupEnabled) {
            // 종료할 때의 동작
            this.openWebviewActivity("https://api2.appservice.example/API5.0/app_finish_popup.php");
            this.finishAppPopupEnabled = false;
        }
        else if (this.finishPopupEnabled) {
            String appName = getString(R.string.app_name);
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.back_finish_popup), appName), Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new FinishDialogClickListener(this), new FinishCancelListener(this));
            updateDialog.show();
        }
        else {
            Toast.makeText(appContext, getString(R.string.back_finish), Toast.LENGTH_LONG).show();
        }
    }

    // 스플래시 이미지 로드
    private void loadSplashImage(String url) {
        // GIF URLs are downloaded as files by a separate task; other images are fetched through
        // Volley at full size (0 × 0 means no resize) into an ARGB_8888 bitmap handled by the
        // image listener.
        if (url.contains(".gif")) {
            new SplashDownloadTask(this).execute(new String[] {url});
            return;
        }
        ImageRequest imageRequest = new ImageRequest(url, new AdImageListener(this), 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new SplashImageErrorListener(this));
        VolleyHelper.getInstance(appContext).getRequestQueue().add(imageRequest);
    }

    // 스플래시 이미지가 변경된 경우 로드
    private void loadSplashIfChanged() {
        // A download runs only when the server's splash URL is set and differs from the one
        // recorded in savedsplash by saveSplashImage.
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        String splashImagePath = pref.getString("splash", "");

        if (!splashImagePath.equals("") && !splashImagePath.equals(pref.getString("savedsplash", ""))) {
            this.loadSplashImage(splashImagePath);
        }
    }

    // 로그인
    private void loginCafe24() {
        // 설정값들
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // Host-specific login: the id and decrypted key are placed into a JSON body with
        // JSONObject.quote escaping, and the request is sent with the system http.agent as user
        // agent; nothing is sent when either value is empty.
        String apUid = pref.getString("byappsID", "");
        String apKey = pref.getString("shop_key", "");
        try {
            apKey = AppUtils.decryptAes(apKey);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (! (apUid.equals("") || apKey.equals(""))) {

            String apUa = System.getProperty("http.agent");
            final String apPostData = "{\"adminLoginForm::member_id\":"+JSONObject.quote(apUid)+",\"adminLoginForm::member_passwd\":"+JSONObject.quote(apKey)+",\"adminLoginForm::check_save_id\":\"\"}";

            String apPath = "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php";
            SecureLoginRequest sr = new SecureLoginRequest(this, Request.Method.POST, apPath, new Cafe24LoginListener(this, pref), new Cafe24LoginErrorListener(this), apPostData, apUa);
            VolleyHelper.getInstance(appContext).getRequestQueue().add(sr);
        }
    }

    // 루팅된 기기이면 경고창 표시
    private void warnIfRooted() {
        // Starting the su command throws when no su binary exists, leaving shouldWarn false; if it
        // starts, the process is destroyed and the warning is shown. Only then are the known paths
        // checked, and the warning dialog's button runs the exit listener.
        boolean shouldWarn = false;
        try {
            Process su = Runtime.getRuntime().exec("su");
            if (su != null) {
                shouldWarn = true;
                su.destroy();
            }
        }
        catch (Exception e) {
            // ignore
        }
        if (! shouldWarn) {
            if (this.isRooted()){
                shouldWarn = true;
            }
        }
        if (shouldWarn) {
            new AlertDialog.Builder(appContext)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.rooting_check))
                    .setPositiveButton(getString(android.R.string.ok), new ExitDialogClickListener(this)).show();
        }
    }

    // 루팅 체크
    @SuppressLint("SdCardPath")
    private boolean isRooted() {
        // Returns true as soon as any listed path exists, otherwise false.
        boolean bRet = false;
        String[] rutPaths = { "/sbin/su", "/system/su", "/system/sbin/su",
                "/system/xbin/su", "/data/data/com.noshufou.android.su",
                "/system/app/Superuser.apk" };

        for (int i = 0; i < rutPaths.length; i++) {
            File file = new File(rutPaths[i]);
            if (file.exists()) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    // 구글 플레이 서비스 사용 가능 여부
    private boolean isGooglePlayAvailable() {
        // A result of 0 is ConnectionResult.SUCCESS; for a user-resolvable error the code is shown
        // in a toast, and any other error returns false silently.
        boolean available = false;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(appContext);
        if (resultCode != 0) {
            if (availability.isUserResolvableError(resultCode)) {
                showMessage("Google Play is Not available(" + resultCode + ")", false);
            }
        }
        else {
            available = true;
        }
        return available;
    }

    // 푸시 토큰 저장 및 공지사항 구독
    private void registerPushToken() {
        // A failure while reading the Firebase token is swallowed, and the notice topics are
        // subscribed whether or not the token was saved.
        try {
            saveDeviceId(FirebaseInstanceId.getInstance().getToken());
        }
        catch (Exception e) {}
        setNoticeSubscription(true);
    }

    // 바로가기 만들기
    private void createShortcut() {
        // The shortcut intent points at this package's MainActivity and is broadcast with the
        // launcher's install-shortcut action; "duplicate" set to false asks the launcher not to
        // add a second copy.
        String pkgName = appContext.getPackageName();

        Intent shortIntent = new Intent(Intent.ACTION_MAIN);
        shortIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortIntent.setClassName(appContext, pkgName + ".MainActivity");
        shortIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MainActivity.appContext, R.drawable.ic_launcher));
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        this.sendBroadcast(intent);
    }

    // 앱 로그 보내기
    private void sendAppLog() {
        // 앱, 언어, OS 버전, 모델
        String appVersion = AppUtils.getAppVersionName(appContext);
        // Collects version, OS, model, language, stored ids, installer package and a signing key
        // hash, then posts them with the stored "update" value as the cache-clear field,
        // defaulting to "0".
        String osVersion = Build.VERSION.RELEASE;
        String appModel = Build.MODEL;
        String lang = Locale.getDefault().getLanguage();
        // 설정값들
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        final String appUidValue = pref.getString("app_uid", "");
        final String appGaid = pref.getString("app_gaid", "");
        final String deviceId = pref.getString("device_id", "");
        final String appRefer = pref.getString("app_refer","");
        final String apUid = pref.getString("byappsID", "");
        final String apType = pref.getString("mem_type", "1");
        String clearCache = pref.getString("update", "0");

        // 푸시가 허용되었는가?
        boolean pushEnable = pref.getBoolean("pushEnable", false);
        // A device that never stored pushEnable counts as enabled; pushStr becomes "1" only if
        // notifications for "message" are also enabled on the device.
        if (! pref.contains("pushEnable")) {
            pushEnable = true;
        }

        String pushStr = "0";

        if (pushEnable && AppUtils.isNotificationEnabled(appContext, "message")) {
            pushStr = "1";
        }
        PackageManager pm = getPackageManager();
        String packageName = appContext.getPackageName();
        String installerPackageName = pm.getInstallerPackageName(packageName);
        // getInstallerPackageName returns null for apps not installed through a store, so an empty
        // string is sent instead.
        if (installerPackageName == null) {
            installerPackageName = "";
        }

        String keyHsh = null;
        try {
            // The first signing certificate is hashed with SHA-1 and Base64-encoded;
            // Base64.DEFAULT adds a trailing newline. If either lookup fails, an empty hash is
            // sent.
            Signature signature = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(signature.toByteArray());
            keyHsh = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String keyHash = (keyHsh == null) ? "" : keyHsh;

        AppLogRequest sr = new AppLogRequest(this, Request.Method.POST, "https://api2.appservice.example/API5.0/app_log.php", new AppLogListener(this), new AppLogErrorListener(this), appUidValue, appGaid, lang, appVersion, appRefer, installerPackageName, keyHash, pushStr, deviceId, appModel, osVersion, apUid, apType, clearCache);

        VolleyHelper.getInstance(appContext).getRequestQueue().add(sr);
    }

    // 작업 완료
    private void finishStartup() {

        // The status bar colour and badges are applied before any popup so they are in place under
        // it.
        this.applyStatusBarColor();
        webView.updateBadges(true);
        loadSplashIfChanged();

        // The start banner opens one second later through StartPopupRunnable; the app popup page
        // opens only when there is no complete start banner, and neither opens when
        // popupSuppressed is set.
        if (! this.popupSuppressed) {
            if ((this.spopIdx.equals("")) || (this.spopImg.equals("")) || (this.spopUrl.equals(""))) {
                if (this.appPopupPending) {
                    this.openWebviewActivity("https://api2.appservice.example/API5.0/app_popup.php");
                }
            }
            else {
                Handler handler = new Handler();
                handler.postDelayed(new StartPopupRunnable(this), 1000);
            }
        }
        // From here on sessionKey holds today's date, which turns off the first-launch auto-login
        // and lets onResume detect a new day.
        this.sessionKey = AppUtils.getTodayDateString();

        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);

        String cExpire = pref.getString("expire", "");
        // An expired service shows a dialog that cannot be cancelled and whose button runs the
        // exit listener; the update prompt is shown only when the service has not expired.
        if (cExpire.equals("Y")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
            alert.setCancelable(false);
            alert.setIcon(R.drawable.ic_launcher).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.service_end)).setPositiveButton(getString(android.R.string.ok), new ExitDialogClickListener(this)).show();
        }
        else if (this.updateAvailable) {
            this.showUpdateDialog();
        }
        // A UID that is still missing is fetched again with startup enabled, which runs
        // onStartupComplete and sends the app log once more.
        if (this.appUid.equals("")) {
            this.fetchAppUid(true);
        }
    }

    // 푸시 수신 동의 확인
    public void checkPushAgreement() {
        // When push is enabled, the ps1, ps2 and ps4 switches default to true if ps1 or ps2 is
        // missing, and push then counts as enabled only if device notifications allow it. This
        // method always ends in onStartupComplete.
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        String pushAgreeCheckDate = pref.getString("pushAgreeCheckDate", "");
        boolean pushEnable = pref.getBoolean("pushEnable", false);
        int push_confirm = pref.getInt("push_confirm", 0);
        String sNoticeConfirm = pref.getString("notice_confirm", "");
        this.applyStatusBarColor();

        if (pushEnable) {
            if(! pref.contains("ps1") || ! pref.contains("ps2")){
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("ps1", true);
                editor.putBoolean("ps2", true);
                editor.putBoolean("ps4", true);
                editor.commit();
            }
            pushEnable = AppUtils.isNotificationEnabled(appContext, "message");
        }
        // For the Korean locale with no recorded notice confirmation, the notice screen opens and
        // popups are suppressed; otherwise the push consent dialog is shown when it was never
        // asked or push_confirm days have passed, e.g. push_confirm 30 and 31 days since the last
        // check shows it, while 0 asks only once.
        if (sNoticeConfirm.equals("") && (Locale.getDefault().equals(Locale.KOREA))) {
            this.popupSuppressed = true;
            Intent intent = new Intent(appContext, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
        else if (!pushEnable && (pushAgreeCheckDate.equals("") || (push_confirm > 0 && AppUtils.getDaysSince(pushAgreeCheckDate) >= push_confirm))) {
            this.showPushAgreeDialog();
        }
        this.onStartupComplete();
    }

    // 탭 배지 표시
    public void setTabBadge(int idx, int count) {
        // The badge view is found by resource name, e.g. idx 2 looks up the id "tabBadge2"; a
        // count of zero or less hides it.
        String tabId = "tabBadge" + idx;
        TextView tabBadge = (TextView) findViewById(MainActivity.this.getResources().getIdentifier(tabId, "id", MainActivity.this.getPackageName()));
        if (count > 0) {
            tabBadge.setText("" + count);
            tabBadge.setVisibility(View.VISIBLE);
        }
        else {
            tabBadge.setVisibility(View.GONE);
        }
    }


    // URL 처리 방식
    // byapps://로 열립니다
    public void handleUrlScheme(String absUrl) {
        if (absUrl.startsWith("byapps://")) {
            if (absUrl.startsWith("byapps://js_")){
                final String appRtn = absUrl.replaceFirst("byapps://js_", "");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:"+appRtn);
                }
                else {
                    runOnUiThread(new JavascriptRunnable(this, appRtn));
                }
            }
            else if (absUrl.equals("byapps://clearCache")) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearDirectory(null);
            }
            else {
                String appUrl = absUrl.replaceFirst("byapps://", "http://");
                webView.loadUrlWithReferer(appUrl, "");
            }
        }else{
            webView.loadUrlWithReferer(absUrl, "");
        }
    }

    // 이벤트&배너 팝업의 최종 로그를 보냅니다
    public void sendPopLog(String pushCheckIdx,final String apiUrl) {
        ((ByappsApplication)getApplication()).tracks = "pop_"+pushCheckIdx;

        // The tracking value becomes "pop_<index>" and the log is posted to whichever endpoint the
        // caller gives.
        String lang = Locale.getDefault().getLanguage();

        // 설정값들
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        final String appUidValue = pref.getString("app_uid", "");
        final String apUid = pref.getString("byappsID", "");
        final String apType = pref.getString("mem_type", "");

        ClickPopRequest req = new ClickPopRequest(MainActivity.this, Request.Method.POST, apiUrl, new PopLogListener(this), new PopLogErrorListener(this), appUidValue, lang, pushCheckIdx, apUid, apType);
        VolleyHelper.getInstance(appContext).getRequestQueue().add(req);
    }

    // 쿠키 동기화 후 지정 시간 뒤에 실행
    public void flushCookiesAndRun(final String runUrl, final String postData, final String clickType, int time) {
        // 서버와 웹뷰 간의 동기화
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Cookies are flushed first so the delayed load sees them; DelayedLoadRunnable
            // receives the click type, URL and post data after the given delay in milliseconds.
            CookieSyncManager.getInstance().sync();
        }else {
            CookieManager.getInstance().flush();
        }

        Handler clHandler = new Handler();
        clHandler.postDelayed(new DelayedLoadRunnable(this, clickType, runUrl, postData), time);
    }

    // 푸시 수신 동의창 표시
    public void showPushAgreeDialog() {
        webView.showPushAgreeDialog();
    }

    // 배너광고 포인트 적립체크
    public void postBannerPoint(String rid) {
        // 현재 버전 정보
        String appVersion = AppUtils.getAppVersionName(appContext);
        // 현재 시스템 언어
        String lang = Locale.getDefault().getLanguage();
        //	설정 (개체)
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // The form body is built by plain string concatenation in a fixed field order and posted
        // through the WebView, so the response page replaces the current page.
        String appUidValue = pref.getString("app_uid", "");
        String apUid = pref.getString("byappsID", "");
        String apType = pref.getString("mem_type", "");
        String apiUrl = "https://api2.appservice.example/API5.0/check_banner_point.php";

        String postData = "app_id=YOUR_APP_ID";
        postData += "&app_os=android";
        postData += "&app_ver="+appVersion;
        postData += "&app_uid="+appUidValue;
        postData += "&app_lang="+lang;
        postData += "&reward_id="+apUid;
        postData += "&reward_type="+apType;
        postData += "&rid="+rid;

        // 포스트 요청을 보내기
        webView.postUrl(apiUrl, postData.getBytes());
    }

    // 상태바 색상값을 적용한다
    public void applyStatusBarColor() {
        // Only the first "|" segment of status_set is used as the colour and must be a value
        // Color.parseColor accepts, such as "#1a2b3c"; black is used when nothing is stored.
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        String statusSet = pref.getString("status_set", "");
        // 기본 상태바 색상
        if (statusSet.equals("")) {
            statusSet = "#000000";
        }
        String[] statusArr = statusSet.split(Pattern.quote("|"));
        // Status Bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(Color.parseColor(statusArr[0]));
        }
        // 글자색
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag is added when AppUtils.isLightColor returns false for the
            // colour.
            boolean isLight = AppUtils.isLightColor(statusArr[0]);
            if(! isLight) {
                this.mainBody.setSystemUiVisibility(this.mainBody.getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    // 디바이스 ID 저장 (FCM/GCM)
    public void saveDeviceId(String id) {
        // The registration time is stored in seconds, the unit the 15-day check in initMainScreen
        // compares against.
        Long cTime = System.currentTimeMillis() / 1000;
        SharedPreferences pref =getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("device_id", id);
        editor.putLong("reg_time", cTime);
        editor.commit();
    }

    /**
     * Before KITKAT the script runs through loadUrl; on newer versions a runnable does it on the
     * UI thread. The script reads a page global holding the shop number and, if it exists,
     * navigates to a custom-scheme URL carrying that value.
     */
    public void readCafe24ShopNum() {
        // 현재 카페 24 플랫폼 번호를 전송합니다
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='byapps://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}");
        }
        else {
            runOnUiThread(new Cafe24ShopNumRunnable(this));
        }
    }

    // 서버로 푸시 상태를 보냅니다
    public void sendPushState() {
        // 			설정 (개체)
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // Posts the stored UID, device id, member id, push setting and language; the listener
        // receives the same pushEnable value that was sent.
        String appUidValue = pref.getString("app_uid", "");
        String deviceId = pref.getString("device_id", "");
        String apUid = pref.getString("byappsID", "");
        boolean pushEnable = pref.getBoolean("pushEnable", false);
        String lang = Locale.getDefault().getLanguage();
        NotiStateRequest sr = new NotiStateRequest(this, Request.Method.POST, "https://api2.appservice.example/API5.0/push_state.php", new PushStateListener(this, pushEnable), new PushStateErrorListener(this), appUidValue, deviceId, pushEnable, apUid, lang);
        VolleyHelper.getInstance(appContext).getRequestQueue().add(sr);
    }

    // 사진 촬영 등의 결과를 웹뷰로 전달
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to the WebView, which owns the requests that produced them.
        this.webView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the pop-up web view is shown, back goes back in it or closes it with self.close().
     * Otherwise the main WebView goes back if it can; with no history, the first press shows the
     * exit prompt and sets isWindowOpen, and the second press finishes. From O onward the app is
     * marked disabled and retarget and reminder work is scheduled first.
     */
    @Override public void onBackPressed() {
        if (webView.isAppViewShown && webView.appWebView.canGoBack()) {
            webView.appWebView.goBack();
        }
        else if (webView.isAppViewShown) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.appWebView.loadUrl("javascript:self.close();");
            }
            else {
                runOnUiThread(new CloseWebViewRunnable(this));
            }
        }
        else {
            if (webView.canGoBack()) {
                webView.isWindowOpen = false;
                webView.goBack();
            }
            else {
                if (!webView.isWindowOpen) {
                    this.showExitPrompt();
                    webView.isWindowOpen = true;
                }
                else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ByappsApplication.appEnabled = false;
                        this.scheduleRetarget();
                        this.startReminderService();
                    }
                    super.onBackPressed();
                }
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ConfigurationChangeRunnable runs 400 ms after the change instead of immediately.
        new Handler().postDelayed(new ConfigurationChangeRunnable(this), 400);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 소프트 키보드가 표시되면 화면 크기를 조정
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_main);

        // Must be set before initMainScreen, which builds intents, dialogs and requests from
        // appContext.
        appContext = this;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Loading AsyncTask here makes its class initialise on the main thread on versions
            // before JELLY_BEAN.
            try {
                Class.forName("android.os.AsyncTask");
            }
            catch (ClassNotFoundException e) {
                // ignore
            }
        }
        if (AppUtils.pushEnabled) {
            this.warnIfRooted();
        }

        // Lollipop 미만에서는 쿠키 동기화 관리자를 생성
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before LOLLIPOP, CookieSyncManager must be created before getInstance is used in the
            // cookie and lifecycle code.
            CookieSyncManager.createInstance(this);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        this.initMainScreen();
    }

    /**
     * The WebView is cleared, detached from its clients and destroyed, then set to null, so
     * nothing may use webView after this. When this is the last activity stopping, retarget and
     * reminder work is scheduled, as in onUserLeaveHint.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        webView.clearDirectory(null);
        webView.clearCache(true);
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        if (AppUtils.reminderEnabled) {
            getContentResolver().unregisterContentObserver(settingsObserver);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((ByappsApplication) getApplication()).displayRotation = 0;
        ((ByappsApplication)getApplication()).tracks = "";

        if (((ByappsApplication)getApplication()).isLastActivityStopping()) {
            ByappsApplication.appEnabled = false;
            this.scheduleRetarget();
            this.startReminderService();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Launcher intents are ignored so that reopening from the home screen does not reload the
        // page; other intents replace the current one and are resolved with an empty home URL, so
        // the base URL is loaded when no link is given.
        if (intent != null && !intent.toString().contains("category.LAUNCHER")) {
            setIntent(intent);
            String launchUrl = this.resolveLaunchUrl("");
            if (!this.pendingApiUrl.equals("")) {
                this.popupSuppressed = true;
                this.openWebviewActivity(this.pendingApiUrl);
                this.pendingApiUrl = "";
            }
            this.loadLink(launchUrl);
        }
    }

    /**
     * WebView timers and cookie sync are paused, and the settings observer is unregistered to
     * match the registration in onResume.
     */
    @Override protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
        // Lollipop 미만에서는 쿠키 동기화를 멈춤
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
        if (AppUtils.reminderEnabled) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }
    }

    /**
     * Permission results are passed to the WebView, which made the requests.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int [] grantResults) {
        this.webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resumes the WebView and cookie sync, then handles return to the foreground, popups closed
     * from JavaScript, badges, auto-login, a new-day app log and the static pendingUrl, in that
     * order.
     */
    @Override protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Lollipop 미만에서는 쿠키 동기화를 시작
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        if (AppUtils.reminderEnabled) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingsObserver);
        }
        // When the app comes back to the foreground, it is marked enabled and the retarget alarm
        // set on leaving is cancelled.
        if (((ByappsApplication)getApplication()).isReturnedToForeground()) {
            ByappsApplication.appEnabled = true;
            this.cancelRetargetAlarm();
        }

        // Js로 팝업을 제어한 경우
        if(webView.isPopupActive) {
            webView.isPopupActive = false;
            bottomMenu.post(new PopupResumeRunnable(this));
        }

        if (! sessionKey.equals("init")) {
            webView.updateBadges(false);
        }

        // 최근 Resume 실행 후 30분 이후 AutoLogin 실행
        if(AppUtils.getAutoLoginSetting(appContext) && lastResumeTime != -1 && lastResumeTime + 1800 < System.currentTimeMillis() / 1000){
            loginToShop();
        }
        lastResumeTime = System.currentTimeMillis() / 1000;

        // 앱이 일정 시간 후 다시 재개 된 경우 동일한 시작 작업을 수행합니다
        if (! sessionKey.equals("init") && ! sessionKey.equals(AppUtils.getTodayDateString())) {
            this.sendAppLog();
        }
        if(! pendingUrl.equals("")){
            if(pendingUrl.equals("reload")){
                webView.reload();
            } else{
                webView.loadUrl(pendingUrl);
            }
            pendingUrl = "";
        }
    }

    /**
     * When the user leaves and this is the last activity stopping, the app is marked disabled and
     * the retarget alarm and exit banner reminder are scheduled.
     */
    @Override protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (AppUtils.reminderEnabled) {
            getContentResolver().unregisterContentObserver(settingsObserver);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (((ByappsApplication)getApplication()).isLastActivityStopping()) {
            ByappsApplication.appEnabled = false;
            this.scheduleRetarget();
            this.startReminderService();
        }
    }

    // 리타겟 알림 예약
    private void scheduleRetarget() {
        // Schedules one retarget notification only when push and retarget are both enabled and
        // retarget data is stored. Only the hour part of "time" is used and only the first "|"
        // part of "title", e.g. time "3:30" and title "Cart|x" give a "Cart" message three hours
        // from now; an hour of zero or less deletes the stored data instead.
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        boolean pushEnable = pref.getBoolean("pushEnable", false);
        boolean psRetarget = pref.getBoolean("ps_retarget", true);
        String retargetSet = pref.getString("retarget_set_data", "");
        Boolean psEtiquette = pref.getBoolean("ps_etiquette", true);
        String rTitle = "";
        String rTime = "";
        String rImg = "";
        String rTextColor = "";
        String rPopup = "";

        if (pushEnable && psRetarget && (! retargetSet.equals(""))) {
            JSONObject jReInfo;

            int timeCount = 1;
            try {
                jReInfo = new JSONObject(retargetSet);
                if(jReInfo.has("title") && ! jReInfo.getString("title").equals("")) {
                    rTitle = jReInfo.getString("title");
                }
                if(jReInfo.has("time") && ! jReInfo.getString("time").equals("")) {
                    rTime = jReInfo.getString("time");
                }
                if(jReInfo.has("img") && ! jReInfo.getString("img").equals("")) {
                    rImg = jReInfo.getString("img");
                }
                if(jReInfo.has("text_color") && ! jReInfo.getString("text_color").equals("")) {
                    rTextColor = jReInfo.getString("text_color");
                }
                if(jReInfo.has("popup") && ! jReInfo.getString("popup").equals("")) {
                    rPopup = jReInfo.getString("popup");
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            if (! rTitle.equals("") && ! rTime.equals("")) {

                String[] arrTimeCount = rTime.split(java.util.regex.Pattern.quote(":"));
                int timeReal = Integer.parseInt(arrTimeCount[0]);
                if (timeReal > 0) {
                    String[] arrTitle = rTitle.split(java.util.regex.Pattern.quote("|"));

                    AlarmManager message_alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent resendIntent = new Intent(appContext, NotiReceiver.class);
                    resendIntent.putExtra("title", this.getString(R.string.settings_menu_retarget));
                    resendIntent.putExtra("notice_title", "");
                    resendIntent.putExtra("msg", arrTitle[0]);
                    resendIntent.putExtra("msg_type", "retarget");
                    resendIntent.putExtra("msg_idx", "");
                    resendIntent.putExtra("set_time_count", timeCount);
                    resendIntent.putExtra("image_url", rImg);
                    resendIntent.putExtra("short_cut", "https://api2.appservice.example/API5.0/app_retarget_cart.php");
                    resendIntent.putExtra("text_color", rTextColor);
                    resendIntent.putExtra("popup", rPopup);
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier retarget
                    // intent, so at most one is pending; cancelRetargetAlarm builds the same
                    // intent to remove it.
                    PendingIntent resendSender = PendingIntent.getBroadcast(appContext, 0, resendIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    long time = (System.currentTimeMillis() + (1000*60*60*timeReal));
                    // With etiquette on, a time that isInQuietHours places in 21:00–08:00 is
                    // moved: past midnight to 08:10 of that day, e.g. now 23:00 plus 3 hours gives
                    // 02:00 and becomes 08:10; otherwise to 20:50 of the same day.
                    if(psEtiquette){
                        Date resultDate = new Date(time);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String dateStr = sdf.format(resultDate);

                        if( AppUtils.isInQuietHours("21:00", "08:00", dateStr)){
                            if(! AppUtils.isInQuietHours("21:00", "23:59", dateStr)){
                                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());
                                time = Timestamp.valueOf(day.format(resultDate)).getTime();
                            } else {
                                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault());
                                time = Timestamp.valueOf(day.format(resultDate)).getTime();
                            }
                        }
                    }
                    // RTC alarms do not wake the device; the alarm fires when the device is next
                    // awake after the set time.
                    message_alarm.set(AlarmManager.RTC, time, resendSender);
                    if("YOUR_APP_ID".equals("demoapp")) {
                        showMessage("set retarget ="+arrTitle[0], false);
                    }
                } else {
                    // 예약 시간이 없으면 리타겟 설정을 지운다
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("retarget_set_data");
                    editor.commit();
                }
            }
        }
    }

    // 종료 팝업배너 리마인더 서비스를 시작합니다
    private void startReminderService() {
        // The exit banner becomes a reminder only with push and reminders enabled, all banner
        // fields set and epop_reminder equal to "Y". The values are copied and then cleared so the
        // reminder is scheduled once per reply, and any running reminder service is stopped before
        // the new one starts.
        SharedPreferences pref =getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        boolean pushEnable = pref.getBoolean("pushEnable", false);
        boolean psPushBanner = pref.getBoolean("ps_reminder", true);
        if (pushEnable && psPushBanner) {
            if (! this.epopIdx.equals("") && ! this.epopImg.equals("") && ! this.epopUrl.equals("") && ! this.epopTitle.equals("") && this.epopReminder.equals("Y")) {
                String pTitle = this.epopTitle;
                String pUrl = this.epopUrl;
                String pImg = this.epopImg;
                String pIdx = this.epopIdx;
                this.epopIdx = "";
                this.epopUrl = "";
                this.epopImg = "";
                this.epopTitle = "";
                this.epopReminder = "";

                try {
                    stopService(new Intent(appContext, PushBannerService.class));
                } catch(Exception e){}

                Intent intent = new Intent(appContext, PushBannerService.class);
                intent.putExtra("msg", pTitle);
                intent.putExtra("openurl", pUrl);
                intent.putExtra("imgurl", pImg);
                intent.putExtra("openType","popbanner");
                intent.putExtra("textColor","");
                intent.putExtra("pushCheckIdx", pIdx);

                // From O onward a background app must use startForegroundService to start this
                // service.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("push_reminder_count", 1);
                editor.commit();

                if("YOUR_APP_ID".equals("demoapp")) {
                    showMessage("set reminder =" + pTitle, false);
                }
            }
        }
    }

    // 알람 지우기
    private void cancelRetargetAlarm() {
        // PendingIntent matching ignores extras, so an intent for the same receiver with request
        // code 0 finds the alarm set in scheduleRetarget; both the alarm and the PendingIntent
        // itself are cancelled.
        Intent resendIntent = new Intent(appContext, NotiReceiver.class);
        PendingIntent resendSender= PendingIntent.getBroadcast(appContext, 0, resendIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager resendAlarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        resendAlarm.cancel(resendSender);
        resendSender.cancel();
    }
}
