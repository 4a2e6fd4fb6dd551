/*
 * Full-screen activity that hosts a ByappsWebView configured from its launch intent. The url,
 * title, top bar, bottom controls and animation come from extras and stored preferences; then the
 * view is initialised and the url loaded. onCreate colours the status bar, sets the layout and
 * enables cookies, then calls setupFromIntent, which must come after setContentView because it
 * looks up views by id. Lifecycle, result and permission callbacks forward to the web view, and
 * onResume consumes any URL queued in the static pendingUrl. Back presses work through the in-app
 * view, then the main history, and only then close with an exit animation matching the opening
 * style.
 */
package com.lanviza.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class WebviewActivity extends Activity {
	/**
	 * Set to the newest instance in onCreate; used as the context for stored values and the
	 * package name.
	 */
	public static Context appContext;
	/**
	 * URL queued for the next onResume. The value "reload" reloads the current page instead, and
	 * an empty string means nothing is queued.
	 */
	public static String pendingUrl = "";
	ByappsWebView webView;
	private String animationType; // "side" or "up"
	/**
	 * True for the exit popup. A back press with no history left then does nothing, leaving
	 * closing to the popup's own buttons.
	 */
	private boolean isFinishPopup = false;
	LinearLayout bottomMenu;

	/**
	 * Reads every setting from the intent and preferences and wires the views. All views are
	 * looked up before webView.initView receives them, and loadUrl runs last, after homeAddress is
	 * set.
	 */
	private void setupFromIntent() {
		Intent mIntent = getIntent();
		Boolean isApi = mIntent.getBooleanExtra("isApi", false);
		Boolean isTopbar = mIntent.getBooleanExtra("isTopbar", true);
		Boolean isBottom = mIntent.getBooleanExtra("isBottom", false);
		Boolean fromSettings = mIntent.getBooleanExtra("fromSettings", false);
		String title;
		if (isTopbar) {
			title = mIntent.getStringExtra("title");
		} else {
			title = "";
		}
		String url = mIntent.getStringExtra("url");
		if (mIntent.getStringExtra("ani") != null)
			animationType = mIntent.getStringExtra("ani");
		else
			animationType = "side";

		// Only API pages get the stored cookie. It is set for the url's cookie domain and flushed
		// before loading, so the first request can carry it.
		String mDomain = AppUtils.getCookieDomain(url);
		String cookie;
		if (isApi)
			cookie = AppUtils.getStoredValue(appContext, "cookie");
		else
			cookie = "";
		if (!cookie.equals(""))
			CookieManager.getInstance().setCookie(mDomain, cookie);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.getInstance().sync();
		else
			CookieManager.getInstance().flush();

		SharedPreferences mPref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		String txtEncode;
		// API pages always decode as utf-8; other pages use the stored txtencode value, with utf-8
		// as the default.
		if (isApi)
			txtEncode = "utf-8";
		else
			txtEncode = mPref.getString("txtencode", "utf-8");
		String navi_set = mPref.getString("navi_set", "");
		String tabstyle = mPref.getString("tabstyle", "");
		// When navi_set is unset, the bar colour is the first |-separated field of tabstyle. For
		// example, the default "#ffffff|text_4" gives "#ffffff", and that default tabstyle is then
		// also passed to initView.
		if (navi_set.equals("")) {
			if (tabstyle.equals(""))
				tabstyle = "#ffffff|text_4";
			navi_set = tabstyle.split(Pattern.quote("|"))[0];
		}
		Boolean isTabAni = mPref.getBoolean("bottom_menu_ani", AppUtils.bottomMenuAniDefault);
		// Tab animation is allowed only on pages that show the bottom menu.
		if (!isBottom && isTabAni) {
			isTabAni = false;
		}
		if (url.contains("/API5.0/news_feed.php")) {
			String settings_links_raw = mPref.getString("settings_links", "");
			title = getString(R.string.settings_menu_news);
			if (!settings_links_raw.equals("")) {
				// settings_links holds records separated by {|}, with fields separated by {}. Only
				// the first record is read: field 0 overrides the title and field 1 the url,
				// unless the field is empty or "default". For example, "A{}B{|}..." gives title A
				// and url B.
				String[] sElements = settings_links_raw.split(Pattern.quote("{|}"));
				if (!sElements[0].equals("")) {
					String[] sSplit = sElements[0].split(Pattern.quote("{}"));
					if (!sSplit[0].equals("") && !sSplit[0].equals("default"))
						title = sSplit[0];
					if (!sSplit[1].equals("") && !sSplit[1].equals("default"))
						url = sSplit[1];
				}
			}
			// A news title from settings_menu takes priority over both the resource string and
			// settings_links.
			String sTitle = findSettingsMenuTitle("news");
			if (!sTitle.equals(""))
				title = sTitle;
			int badge_news = mPref.getInt("badge_news", 0);
			int badge_coupon = mPref.getInt("badge_coupon", 0);
			int badge_push = mPref.getInt("badge_push", 0);
			// Clearing the news badge broadcasts the remaining total to launcher badge receivers;
			// for example, coupon 2 plus push 3 gives a badge of 5.
			if (badge_news > 0) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putInt("badge_news", 0);
				editor.commit();
				String packageName = appContext.getPackageName();
				Intent sIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				sIntent.putExtra("badge_count", badge_coupon + badge_push);
				sIntent.putExtra("badge_count_package_name", packageName);
				sIntent.putExtra("badge_count_class_name", packageName + ".MainActivity");
				sendBroadcast(sIntent);
			}
		} else if (url.contains("/API5.0/push_feed.php")) {
			int badge_news = mPref.getInt("badge_news", 0);
			int badge_coupon = mPref.getInt("badge_coupon", 0);
			int badge_push = mPref.getInt("badge_push", 0);
			String sTitle = getString(R.string.settings_menu_message);
			// For push and coupon pages the settings_menu title wins and the resource string is
			// the fallback. Each page clears only its own badge and broadcasts the sum of the
			// other two.
			title = findSettingsMenuTitle("pms");
			if (title.equals(""))
				title = sTitle;
			if (badge_push > 0) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putInt("badge_push", 0);
				editor.commit();
				String packageName = appContext.getPackageName();
				Intent sIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				sIntent.putExtra("badge_count", badge_news + badge_coupon);
				sIntent.putExtra("badge_count_package_name", packageName);
				sIntent.putExtra("badge_count_class_name", packageName + ".MainActivity");
				sendBroadcast(sIntent);
			}
		} else if (url.contains("/API5.0/app_coupon.php")) {
			int badge_news = mPref.getInt("badge_news", 0);
			int badge_coupon = mPref.getInt("badge_coupon", 0);
			int badge_push = mPref.getInt("badge_push", 0);
			String sTitle = getString(R.string.settings_menu_coupon);
			title = findSettingsMenuTitle("coupon");
			if (title.equals(""))
				title = sTitle;
			if (badge_coupon > 0) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putInt("badge_coupon", 0);
				editor.commit();
				String packageName = appContext.getPackageName();
				Intent sIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				sIntent.putExtra("badge_count", badge_news + badge_push);
				sIntent.putExtra("badge_count_package_name", packageName);
				sIntent.putExtra("badge_count_class_name", packageName + ".MainActivity");
				sendBroadcast(sIntent);
			}
		}
		ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new CloseButtonListener(this));
		final RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
		if (isTopbar) {
			// An empty title falls back to the app name, including when the settings data gave
			// none.
			if (title.equals(""))
				title = getString(R.string.app_name);
			TextView tb = (TextView) findViewById(R.id.topBartitle);
			tb.setText(title);
			tb.setSelected(true);
			// For colours isLightColor rejects, the title uses text_default and the back button
			// uses btn_back_dark.
			if (!AppUtils.isLightColor(navi_set)) {
				tb.setTextColor(AppUtils.getColorCompat(appContext, R.color.text_default)); // 텍스트 기본 색상으로 변경
				closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
			}
			// "default" is treated as white, and white gets the bordered line_bg_bottom drawable
			// instead of a flat colour. Any other value must be parseable by Color.parseColor.
			if (navi_set.equals("default"))
				navi_set = "#ffffff";
			if (navi_set.equals("#ffffff"))
				topBar.setBackgroundResource(R.drawable.line_bg_bottom);
			else
				topBar.setBackgroundColor(Color.parseColor(navi_set)); // 배경 네비게이션 바 색상으로
																		// 변경
		} else {
			topBar.setVisibility(View.GONE);
		}
		// The progress bar sits under the top bar when that bar is shown, and at the top edge
		// otherwise. It reaches initView only when a top bar or bottom menu exists; otherwise null
		// is passed and the client falls back to progressDialog.
		ProgressBar progress;
		if (isTopbar)
			progress = (ProgressBar) findViewById(R.id.progress_topbar);
		else
			progress = (ProgressBar) findViewById(R.id.progress_horizontal);
		SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swype_layout);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.mainBody);
		bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
		LinearLayout bottomButton = (LinearLayout) findViewById(R.id.bottomButton);
		Button closeTodayBtn = null;
		Button closePopBtn = null;
		// Pages with neither a top bar nor a bottom menu get the bottom button row. On the exit
		// popup the close button reads quit; on app_popup the close-today button stays; on any
		// other page it is hidden.
		if (isTopbar || isBottom) {

		} else {
			bottomButton.setVisibility(View.VISIBLE);
			closeTodayBtn = (Button) findViewById(R.id.closeTodayBtn);
			closePopBtn = (Button) findViewById(R.id.closePopBtn);
			if (url.contains("/API5.0/app_finish_popup.php")) {
				isFinishPopup = true;
				closePopBtn.setText(getString(R.string.quit));
			} else if (url.contains("/API5.0/app_popup.php")) {

			} else {
				closeTodayBtn.setVisibility(View.GONE);
			}
		}
		// 기본 WebView 생성
		webView = (ByappsWebView) findViewById(R.id.webview);

		// Tags name the action that TabClickListener passes to handleTabAction; the settings
		// button is tagged "close", and the news button starts invisible.
		ImageButton prevBtn = (ImageButton) findViewById(R.id.prevBtn);
		prevBtn.setTag("prev");
		ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		nextBtn.setTag("next");
		ImageButton homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setTag("home");
		ImageButton reloadBtn = (ImageButton) findViewById(R.id.reloadBtn);
		reloadBtn.setTag("reload");
		ImageButton newsBtn = (ImageButton) findViewById(R.id.newsBtn);
		newsBtn.setTag("news");
		ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
		settingBtn.setTag("close");
		newsBtn.setVisibility(View.INVISIBLE);

		// Reserves 50dp for the top bar when it is shown; otherwise the margin stays 0.
		int topMargin = 0;
		if (isTopbar) {
			topMargin = AppUtils.dpToPx(this, 50.0F);
		}

		// A full-size KeyboardAwareLayout is added over the content so that keyboard shown and
		// hidden events reach listeners that know whether a bottom menu exists.
		KeyboardAwareLayout keyboardLayout = new KeyboardAwareLayout(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(keyboardLayout, layoutParams);
		keyboardLayout.setOnShownKeyboard(new KeyboardShownListener(this, isBottom));
		keyboardLayout.setOnHiddenKeyboard(new KeyboardHiddenListener(this, isBottom));

		// ViewGroup, WebView 처리하는 EventListener 등록

		webView.initView(this, txtEncode, (isTopbar || isBottom) ? progress : null, swipeRefresh, rootLayout, topMargin,
				bottomMenu, tabstyle, !isApi, isBottom, isTabAni, prevBtn, nextBtn, homeBtn, reloadBtn, newsBtn,
				settingBtn, closePopBtn, closeTodayBtn);
		webView.isFromSettings = fromSettings;
		webView.animationDirection = animationType; // "up"이면 top/bottom, "side"이면 left/right
		// View 참조 설정 완료 후 홈페이지 로딩
		webView.homeAddress = url;
		// homeAddress is assigned just above, so the starting page is recorded before its load
		// begins.
		webView.loadUrl(url);
	}

	/**
	 * overridePendingTransition follows finish so it governs this exit. "up" slides the page down;
	 * any other value slides it right.
	 */
	final void closeWithAnimation() {
		finish();
		if (animationType.equals("up")) { // 닫을 때 이전 액티비티가 위에서 아래로 내려오는 애니메이션
			overridePendingTransition(R.anim.scale_up, R.anim.slide_out_down);
		} else { // 기본: 이전 액티비티가 좌에서 우측으로 이동되는 효과
			overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
		}
	}

	public void setTopBarTitle(String stitle) {
		TextView tb = (TextView) findViewById(R.id.topBartitle);
		tb.setText(stitle);
	}

	/**
	 * Searches settings_menu, whose records are separated by {|} and fields by {}. The first
	 * record whose field 0 equals the category returns its field 1, and "" is returned when
	 * nothing matches. For example, "news{}A{|}pms{}B" with "pms" returns "B".
	 */
	public String findSettingsMenuTitle(String category) {
		SharedPreferences mPref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		String settings_menu_raw = mPref.getString("settings_menu", "");
		if (settings_menu_raw.equals(""))
			return "";
		String[] sElements = settings_menu_raw.split(Pattern.quote("{|}"));
		for (int i = 0; i < sElements.length; i++) {
			if (sElements[i].equals(""))
				continue;
			String[] sSplit = sElements[i].split(Pattern.quote("{}"));
			if (sSplit[0].equals(category)) {
				return sSplit[1];
			}
		}
		return "";
	}

	public void openUrlOrScheme(String url) {
		if (url.startsWith("byapps://")) {
			if (url.startsWith("byapps://js_")) {
				final String script = url.replaceFirst("byapps://js_", "");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					webView.loadUrl("javascript:" + script);
				} else {
					runOnUiThread(new JavascriptRunnable(this, script));
                }
			} else {
				String nUrl = url.replaceFirst("byapps://", "http://");
				webView.loadUrl(nUrl);
			}
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Back first navigates inside the in-app view, then asks that view's page to close itself.
	 * After that it goes back in the main history, resetting isWindowOpen, and only then closes
	 * the activity, except on the exit popup.
	 */
	@Override
	public void onBackPressed() {
		if (webView.isAppViewShown && webView.appWebView.canGoBack()) {
			webView.appWebView.goBack();
		} else if (webView.isAppViewShown) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				webView.appWebView.loadUrl("javascript:self.close();");
			else
				runOnUiThread(new SelfCloseRunnable(this));
		} else if (webView.canGoBack()) {
			webView.isWindowOpen = false;
			webView.goBack();
		} else {
			if (!isFinishPopup)
				closeWithAnimation();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration mNewConfig) {
		super.onConfigurationChanged(mNewConfig);
		new Handler().postDelayed(new ConfigChangeRunnable(this), 400);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mPref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		// The first |-separated field of status_set is the status bar colour, black by default. On
		// Marshmallow and later, a colour that isLightColor rejects sets the light status bar
		// flag, which gives dark icons.
		String status_set = mPref.getString("status_set", "");
		if (status_set.equals(""))
			status_set = "#000000";
		String[] sets = status_set.split(Pattern.quote("|"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.parseColor(sets[0]));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!AppUtils.isLightColor(sets[0])) {
					getWindow().getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			}
		}
		// Adjust-resize shrinks the window when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_webview);
		// appContext must be set before setupFromIntent, which reads it for stored values and the
		// package name.
		appContext = this;
		// cookiesync manager for lower verion browser
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.createInstance(this);
		// Cookies are accepted before setupFromIntent writes the stored cookie and loads the url.
		// On pre-Lollipop devices, CookieSyncManager is created just above, because
		// setupFromIntent and the lifecycle methods call its getInstance.
		CookieManager.getInstance().setAcceptCookie(true);
		setupFromIntent();
	}

	@Override
	public void onDestroy() {
		// The clients are detached and the reference dropped so that callbacks stop reaching this
		// activity after it is destroyed.
		super.onDestroy();
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers halts JavaScript timers for every WebView in the process, not just this one;
		// onResume restarts them.
		webView.pauseTimers();
		webView.dismissProgress();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.getInstance().startSync();
		// When isPopupActive is set, it is cleared and BottomMenuShowRunnable is posted to the
		// bottom menu to run on a later pass of the message queue.
		if (webView.isPopupActive) {
			webView.isPopupActive = false;
			bottomMenu.post(new BottomMenuShowRunnable(this));
		}
		webView.updateBadges(false);
		// The queued URL is consumed once and then reset to empty, so it does not load again on
		// the next resume.
		if (!pendingUrl.equals("")) {
			if(pendingUrl.equals("reload"))
				webView.reload();
			else
				webView.loadUrl(pendingUrl);
			pendingUrl = "";
		}
	}
}
