/*
 * A WebView subclass that runs the app's main and pop-up browser screens. initView binds it to a
 * host Activity and that activity's progress bar, swipe-refresh layout, root layout, tab bar and
 * six tab buttons, then sets up the page settings, clients, cookies and a JavaScript bridge. Pages
 * talk back through custom-scheme URLs that handleScheme sends to tab actions, settings, login,
 * badges, pop-ups, alarms and Volley requests. Most state is kept in the "co.kr.byapps.lanviza"
 * SharedPreferences file. initView must run before any other method, because the activity, layouts
 * and dialogs it stores are null until then.
 */
package com.lanviza.byapps;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SetJavaScriptEnabled is suppressed because initView turns JavaScript on for both WebViews, and
 * NewApi because newer API calls here sit behind runtime Build.VERSION.SDK_INT checks.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
	// Host activity set by initView; nearly every method dereferences it, so any call made before
	// initView throws NullPointerException.
	Activity activity;
	Dialog progressDialog;
	// secondaryWebView is created only when the host is MainActivity, starts GONE inside
	// rootLayout and has its own clients; hideAppView detaches appWebView and closeButton from
	// rootLayout.
	public WebView appWebView, secondaryWebView;
	// Alias for this view, so members read the same whether they act on the main page or call
	// WebView methods.
	WebView webView = this;
	RelativeLayout rootLayout;
	ProgressBar progressBar;
	Button closeButton;
	SwipeRefreshLayout swipeRefresh;
	LinearLayout tabMenu;
	private ImageButton prevButton, nextButton, homeButton, reloadButton, pushButton, settingsButton;
	// Kept in the fixed order prev, next, home, reload, push, settings; position + 1 is the tab
	// number used by updateTabBadge, by TabClickListener in applyTabStyle and by handleTabAction's
	// tabIndex, and each button's tag holds its current tab type.
	private ArrayList<ImageButton> tabButtons = new ArrayList<ImageButton>();
	// The six tab URLs are filled by updateBadges from the tab_menu_sets preference in the same
	// slot order as tabButtons; an empty URL makes handleTabAction fall back to a default or do
	// nothing, depending on the tab type.
	public String scriptSource = "", prevUrl = "", nextUrl = "", homeUrl = "", reloadUrl = "", pushUrl = "", settingsUrl = "", extraUrl = "";
	private int statusBarHeight = 0;
	// progressTimer and progressTask are replaced on every startProgress and cancelled by
	// stopProgress; progressTarget decides how fast updateProgress advances progressValue (0 to
	// 100).
	private Timer progressTimer;
	private TimerTask progressTask;
	int progressTarget = 0;
	private float progressValue = 0;
	// homeLoading is set when the home tab loads homeAddress; loginPending is only ever set to
	// true here.
	boolean pendingLoad = false, homeLoading = false, loginPending = false;
	public boolean isAppViewShown = false, isWindowOpen = false, isFromSettings = false, isPopupActive = false;
	public String animationDirection = "side", homeAddress = "";
	private String productNo = "";
	final Handler handler = new Handler();
	// Tab menu related
	boolean tabMenuEnabled = false;
	private boolean useTouchScroll = false;
	// contentHeight and baseTranslationY are pixel values from adjustWindowInsets and
	// animateBottomMenu; tabMenuHeight is 50dp converted to pixels in initView.
	float contentHeight, tabMenuHeight, lastScrollY, baseTranslationY, pageScale;
	// First half of the two-step pull-to-refresh gate in setSwipeRefresh.
	boolean pullDownArmed = false;
	// Tracks whether the tab bar has been slid out of view, so animateBottomMenu animates only on
	// a real change.
	private boolean bottomMenuHidden = false;
	// Alert dialogs
	ConfirmDialog loginDialog;
	ConfirmDialog messageDialog;
	ConfirmDialog confirmDialog;
	// File chooser
	boolean isTrackingScroll = false;
	// Camera output target created by openFileChooser; onActivityResult uses it for request code 2
	// when the camera returns no data, then clears it.
	private Uri cameraImageUri;
	// filePathCallback receives a single Uri for request code 1, and uploadCallback receives a Uri
	// array for request code 2; each is nulled after one delivery.
	ValueCallback filePathCallback;
	ValueCallback uploadCallback;
	
	// Queues uri in the system DownloadManager, saved as fileName in the public Downloads folder
	// with a notification when it completes. Any exception from building or queueing the request
	// is caught instead of propagating. Below API 23 the failure is silent.
	void downloadFile(Uri uri, String fileName) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.enqueue(request);
			Toast.makeText(activity, activity.getString(R.string.toast_msg_downloaded), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Without storage permission ask for it, otherwise report the failure
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Request code 110 has no case in onRequestPermissionsResult, so granting the
				// permission does not restart the download; the user has to start it again.
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
				if (!hasPermissions(permissions)) {
					android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, 110);
				} else {
					Toast.makeText(activity, activity.getString(R.string.toast_msg_download_permission), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	// Only buttons tagged "prev" or "next" change. A button is enabled (full alpha, clickable)
	// when exception is false and the history allows that direction; otherwise it is dimmed to
	// alpha 90 and made unclickable. With canGoBack true and canGoForward false, prev is enabled
	// and next is dimmed. Passing true, as initView does, dims both.
	private void updateNavButtons(Boolean exception) {
		if (!tabMenuEnabled) { return; }
		for (ImageButton tabButton : tabButtons) {
			if ((tabButton.getTag().equals("prev") || tabButton.getTag().equals("next")) && !exception &&
				((!tabButton.getTag().equals("prev") || webView.canGoBack()) && (!tabButton.getTag().equals("next") || webView.canGoForward()))) {
				tabButton.getBackground().setAlpha(255);
				tabButton.setClickable(true);
			} else if (tabButton.getTag().equals("prev") || tabButton.getTag().equals("next")) {
				tabButton.getBackground().setAlpha(90);
				tabButton.setClickable(false);
			}
		}
	}
	
	// tabIndex counts every button, hidden ones included, so the number passed to MainActivity
	// stays the button's fixed slot (1 to 6). Only visible buttons whose tag matches receive the
	// count, and if two buttons share a tag, both get it.
	private void updateTabBadge(String tabName, int badgeCount) {
		int tabIndex = 1;
		for (ImageButton tabButton : tabButtons) {
			if (tabButton.getTag().equals(tabName) && tabButton.getVisibility() == View.VISIBLE) {
				MainActivity mainActivity = (MainActivity) MainActivity.appContext;
				mainActivity.setTabBadge(tabIndex, badgeCount);
			}
			tabIndex++;
		}
	}
	
	// Falls back to a short toast when no alert is wanted or a message dialog is already on
	// screen, so alert dialogs never stack.
	void showMessage(String message, boolean showAlert) {
		if (!showAlert || (messageDialog != null && messageDialog.isShowing())) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		} else {
			messageDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name), message, "", Gravity.CENTER, activity.getString(android.R.string.yes), new DismissDialogClickListener(this));
			messageDialog.show();
		}
	}
	
	// Below API 23, or with a null array, this reports true because permissions are granted at
	// install; otherwise it returns false at the first permission not granted.
	private boolean hasPermissions(String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
			for (String permission : permissions) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	// tabIndex (1 to 6) picks the URL configured for that slot, and tabType (the button's tag)
	// picks the action. prev, next, home, share, settings, reload and close ignore the URL.
	// Feed-style tabs fall back to fixed API pages when their slot has no URL. Any other type that
	// does not contain "custom" opens its URL only when one is set, and "custom" types do nothing
	// here.
	void handleTabAction(String tabType, int tabIndex) {
		String tabUrl = "";
		if (tabIndex == 1) {
			tabUrl = prevUrl;
		} else if (tabIndex == 2) {
			tabUrl = nextUrl;
		} else if (tabIndex == 3) {
			tabUrl = homeUrl;
		} else if (tabIndex == 4) {
			tabUrl = reloadUrl;
		} else if (tabIndex == 5) {
			tabUrl = pushUrl;
		} else if (tabIndex == 6) {
			tabUrl = settingsUrl;
		}
		// Open tab menu link
		if (tabType.equals("prev")) {
			webView.goBack();
		} else if (tabType.equals("next")) {
			webView.goForward();
		} else if (tabType.equals("home")) {
			homeLoading = true;
			webView.loadUrl(homeAddress);
		} else if (tabType.equals("push")) {
			if (tabUrl.equals("")) {
				tabUrl = "https://api2.appbuilder.example/API5.0/push_feed.php";
			}
			openUrl(tabUrl, "");
		} else if (tabType.equals("news")) {
			if (tabUrl.equals("")) {
				tabUrl = "https://api2.appbuilder.example/API5.0/news_feed.php";
			}
			openUrl(tabUrl, "");
		} else if (tabType.equals("viewed")) {
			if (tabUrl.equals("")) {
				tabUrl = "https://api2.appbuilder.example/API5.0/viewed_items.php";
			}
			openUrl(tabUrl, activity.getString(R.string.tab_viewed));
		} else if (tabType.equals("coupon")) {
			if (tabUrl.equals("")) {
				tabUrl = "https://api2.appbuilder.example/API5.0/app_coupon.php";
			}
			openUrl(tabUrl, "");
		} else if (tabType.equals("cart")) {
			if (tabUrl.equals("")) {
				tabUrl = "https://api2.appbuilder.example/API5.0/app_retarget_cart.php";
			}
			openUrl(tabUrl, activity.getString(R.string.tab_cart));
		} else if (tabType.equals("my") || tabType.equals("delivery") || tabType.equals("category") || tabType.equals("facebook") || tabType.equals("instagram") || tabType.equals("twitter") || tabType.equals("kakaostory")) {
			// The title comes from a string resource named "tab_" plus the type, for example
			// "tab_my". getIdentifier returns 0 when no such resource exists, and getString(0)
			// then throws Resources.NotFoundException.
			int titleResId = activity.getResources().getIdentifier("tab_".concat(tabType), "string", activity.getPackageName());
			String tabTitle = activity.getString(titleResId);
			openUrl(tabUrl, tabTitle);
		} else if (tabType.equals("share")) {
			shareUrl();
		} else if (tabType.equals("settings")) {
			openSettings();
		} else if (tabType.equals("reload")) {
			// Clears the app cache directory and the WebView cache before reloading, so the page
			// is fetched again instead of served from cache.
			clearDirectory(null);
			webView.clearCache(true);
			webView.reload();
		} else if (tabType.equals("close")) {
			closeWebview();
		} else if (tabType.equals("more")) {
			if (tabUrl.equals("")) {
				tabUrl = "byapps://js_byapps_more_tabmenu()";
			}
			openUrl(tabUrl, "");
		} else if (!tabType.contains("custom") && !tabUrl.equals("")) {
			openUrl(tabUrl, "");
		}
	}
	
	void openUrl(String url, String title) {
		String parsedUrl = url;
		if (parsedUrl.contains("byapps://")) {
			if (parsedUrl.startsWith("byapps://js_")) {
				parsedUrl = parsedUrl.replaceFirst("byapps://js_", "");
				evaluateJs(parsedUrl);
			} else {
				parsedUrl = parsedUrl.replaceFirst("byapps://", "http://");
				webView.loadUrl(parsedUrl);
			}
			return;
		}
		boolean apiPage = false;
		// Four API pages are flagged with isApi so WebviewActivity can treat them differently from
		// shop pages.
		if (parsedUrl.contains("/API5.0/news_feed.php") || parsedUrl.contains("/API5.0/app_coupon.php") || parsedUrl.contains("/API5.0/reward_list.php") || parsedUrl.contains("/API5.0/app_retarget_cart.php")) {
			apiPage = true;
		}
		Intent webviewIntent = new Intent(activity, WebviewActivity.class);
		webviewIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		webviewIntent.putExtra("isApi", apiPage);
		webviewIntent.putExtra("isTopbar", true);
		webviewIntent.putExtra("title", title);
		webviewIntent.putExtra("url", parsedUrl);
		webviewIntent.putExtra("fromSettings", false);
		webviewIntent.putExtra("ani", "side");
		activity.startActivity(webviewIntent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
	}
	
	final void handleScheme(String actionUrl) {
		if (actionUrl.startsWith("byapps://showSettings")) {
			openSettings();
		} else if (actionUrl.startsWith("byapps://shareUrl")) {
			shareUrl();
		} else if (actionUrl.startsWith("byapps://loginCert")) {
			loginCert(actionUrl);
		} else if (actionUrl.startsWith("byapps://cafe24ECNUM")) {
			setMemType(actionUrl);
		} else if (actionUrl.startsWith("byapps://pushAgree")) {
			showPushAgreeDialog();
		} else if (actionUrl.startsWith("byapps://lockAgree")) {
			// Toggles the lock screen. If it is on, it is switched off and the service stopped. If
			// it is off but the lockScreen feature is allowed, the user is asked to log in when no
			// byappsID is stored; otherwise it is switched on, the service started and
			// LockJsonLoader run. With the feature not allowed and lock off, nothing happens.
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String appKey = prefs.getString("byappsID", "");
			boolean appPage = prefs.getBoolean("lockScreen", false);
			boolean appAgree = prefs.getBoolean("lockEnable", false);
			if (appAgree) {
				editor.putBoolean("lockEnable", false);
				editor.commit();
				activity.stopService(new Intent(activity, LockScreenService.class));
				Toast.makeText(activity, activity.getString(R.string.toast_msg_lock_disable), Toast.LENGTH_SHORT).show();
			} else if (appPage && !appAgree) {
				if (appKey.equals("")) {
					loginDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name), String.format(activity.getString(R.string.login_guide), activity.getString(R.string.app_name)), Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no), new ReloadClickListener(this), new DismissClickListener(this));
					loginDialog.show();
				} else {
					editor.putBoolean("lockEnable", true);
					editor.commit();
					activity.startService(new Intent(activity, LockScreenService.class));
					LockJsonLoader.load(activity);
					Toast.makeText(activity, activity.getString(R.string.toast_msg_lock_enable), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (actionUrl.startsWith("byapps://checkAppPoint")) {
			checkAppPoint();
		} else if (actionUrl.startsWith("byapps://appPointList")) {
			showRewardList();
		} else if (actionUrl.startsWith("byapps://goMain")) {
			String goMainParam = actionUrl.replaceFirst("byapps:\\/\\/goMain\\?", "");
			// Only inside a WebviewActivity: it first finishes SettingsActivity when this page was
			// opened from settings, then closes itself, so the request lands back on the main
			// screen.
			if (activity.getClass().getSimpleName().equals("WebviewActivity")) {
				if (isFromSettings) {
					SettingsActivity settingsActivity = (SettingsActivity) SettingsActivity.appContext;
					settingsActivity.finish();
				}
				closeWebview();
			}
			if (!goMainParam.equals("")) {
				MainActivity mainActivity = (MainActivity) MainActivity.appContext;
				mainActivity.handleUrlScheme(goMainParam);
			}
		} else if (actionUrl.startsWith("byapps://appPopup")) {
			String popupParam = actionUrl.replaceFirst("byapps:\\/\\/appPopup\\?", "");
			if (!popupParam.equals("")) {
				openWindowUp(popupParam);
			}
		} else if (actionUrl.startsWith("byapps://appBanner")) {
			String bannerParam = actionUrl.replaceFirst("byapps:\\/\\/appBanner\\?", "");
			if (!bannerParam.equals("")) {
				SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
				String callbackVal = prefs.getString("notToday", "");
				// The parameter must split on "|" into exactly two parts, an open URL and an image
				// URL. The banner is skipped when "notToday" equals today's date string, which
				// setNotToday stores.
				String[] callbackParts = bannerParam.split(Pattern.quote("|"));
				if (callbackParts.length == 2 && !callbackVal.equals(AppUtils.getTodayDateString())) {
					Intent popupIntent = new Intent(activity, PopBannerActivity.class);
					popupIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					popupIntent.putExtra("openidx", "");
					popupIntent.putExtra("openurl", callbackParts[0]);
					popupIntent.putExtra("imgurl", callbackParts[1]);
					popupIntent.putExtra("apiurl", "");
					activity.startActivity(popupIntent);
				}
			}
		} else if (actionUrl.startsWith("byapps://appointReset")) {
			// Only all-digit values are stored. A digit string beyond int range, such as ten
			// nines, makes Integer.parseInt throw NumberFormatException.
			String[] pointParts = actionUrl.split("\\?");
			Pattern pointPattern = Pattern.compile("[0-9]+");
			if (pointParts.length > 1 && !pointParts[1].equals("") && pointPattern.matcher(pointParts[1]).matches()) {
				SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("apppoint", Integer.parseInt(pointParts[1]));
				editor.commit();
			}
		} else if (actionUrl.startsWith("byapps://getAppPoint")) {
			String[] callbackParts = actionUrl.split("\\?");
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			int pointVal = prefs.getInt("apppoint", 0);
			if (callbackParts.length > 1 && isCallbackName(callbackParts[1])) {
				String jsCall = callbackParts[1] + "(" + pointVal + ");";
				evaluateJs(jsCall);
			}
		} else if (actionUrl.startsWith("byapps://window")) {
			String windowParam = actionUrl.replaceFirst("byapps:\\/\\/window\\?", "");
			if (!windowParam.equals("")) {
				Intent bottomIntent = new Intent(activity, WebviewActivity.class);
				bottomIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				bottomIntent.putExtra("isApi", false);
				bottomIntent.putExtra("isTopbar", false);
				bottomIntent.putExtra("isBottom", true);
				bottomIntent.putExtra("url", windowParam);
				bottomIntent.putExtra("fromSettings", false);
				bottomIntent.putExtra("ani", "side");
				activity.startActivity(bottomIntent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
			}
		} else if (actionUrl.startsWith("byapps://safari")) {
			String safariParam = actionUrl.replaceFirst("byapps:\\/\\/safari\\?", "");
			if (!safariParam.equals("")) {
				Intent safariIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(safariParam));
				activity.startActivity(safariIntent);
			}
		} else if (actionUrl.startsWith("byapps://shopCoupon")) {
			String couponUrl = "https://api2.appbuilder.example/API5.0/app_coupon.php";
			String couponTitle = activity.getString(R.string.settings_menu_coupon);
			openUrl(couponUrl, couponTitle);
		} else if (actionUrl.startsWith("byapps://shopNews")) {
			openUrl("https://api2.appbuilder.example/API5.0/news_feed.php", "");
		} else if (actionUrl.startsWith("byapps://shopPush")) {
			openUrl("https://api2.appbuilder.example/API5.0/push_feed.php", "");
		} else if (actionUrl.startsWith("byapps://shopStat")) {
			sendShopStat(actionUrl);
		} else if (actionUrl.startsWith("byapps://prdNo")) {
			String[] prdParts = actionUrl.split("\\?");
			if (prdParts.length > 1 && !prdParts[1].equals("")) {
				productNo = prdParts[1];
			}
		} else if (actionUrl.startsWith("byapps://shopOrder")) {
			if (!productNo.equals("")) {
				String[] orderParts = actionUrl.split("\\?");
				String orderUrl = "byapps://shopStat?{\"op\":\"order\",\"prdno\":\"" + productNo + "\"";
				if (orderParts.length > 1 && !orderParts[1].equals("null")) {
					orderUrl = orderUrl + "," + orderParts[1];
				}
				orderUrl = orderUrl + "}";
				productNo = "";
				sendShopStat(orderUrl);
			}
		} else if (actionUrl.startsWith("byapps://viewImage")) {
			String[] imageParts = actionUrl.split("\\?");
			if (imageParts.length > 1 && !imageParts[1].equals("")) {
				Intent imageIntent = new Intent(activity, TouchImageViewActivity.class);
				imageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				imageIntent.putExtra("imgurl", imageParts[1]);
				activity.startActivity(imageIntent);
			}
		} else if (actionUrl.startsWith("byapps://fileChooser")) {
			// Handled only on API 19 exactly, where the page asks for a file through this scheme
			// and FileChooserHelper returns the result to the named callback.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				String[] fileParts = actionUrl.split("\\?");
				String callbackVal = "";
				if (fileParts.length > 1 && !fileParts[1].equals("")) {
					callbackVal = fileParts[1];
				}
				if (!callbackVal.equals("")) {
					FileChooserHelper.getInstance(activity, webView).openChooser(callbackVal);
				}
			}
		} else if (actionUrl.startsWith("byapps://getUId")) {
			String[] userParts = actionUrl.split("\\?");
			if (userParts.length > 1 && !userParts[1].equals("") && isCallbackName(userParts[1])) {
				sendUserInfo(userParts[1]);
			}
		} else if (actionUrl.startsWith("byapps://getDeviceId")) {
			String[] deviceParts = actionUrl.split("\\?");
			if (deviceParts.length > 1 && !deviceParts[1].equals("") && isCallbackName(deviceParts[1])) {
				SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
				String deviceVal = prefs.getString("app_uid", "");
				String scriptEnable = prefs.getString("script_api", "N");
				String currentUrl = webView.getUrl();
				// The device id is sent only when the script API is enabled in preferences or the
				// current page is on the API host; otherwise the request is silently dropped.
				if (scriptEnable.equals("Y") || currentUrl.startsWith("https://api2.appbuilder.example/")) {
					String jsCall = deviceParts[1] + "('" + deviceVal + "');";
					evaluateJs(jsCall);
				}
			}
		} else if (actionUrl.startsWith("byapps://checkNewMessage")) {
			String[] msgParts = actionUrl.split("\\?");
			if (msgParts.length > 1 && !msgParts[1].equals("") && isCallbackName(msgParts[1])) {
				SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
				int newsBadgeVal = prefs.getInt("badge_news", 0);
				int pushBadgeVal = prefs.getInt("badge_push", 0);
				// Example: with 3 news and 1 push badge stored and callback "cb", this runs
				// "cb(3,1);".
				String jsCall = msgParts[1] + "(" + newsBadgeVal + "," + pushBadgeVal + ");";
				evaluateJs(jsCall);
			}
		} else if (actionUrl.startsWith("byapps://checkUpdate")) {
			String[] updateParts = actionUrl.split("\\?");
			if (updateParts.length > 1 && !updateParts[1].equals("") && isCallbackName(updateParts[1])) {
				SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
				String updateVersion = prefs.getString("updatever", "1.0");
				String storeVersion = AppUtils.getAppVersionName(activity);
				// Passes the installed version name and the stored update version (default "1.0"),
				// both quoted, for example "cb('1.2','1.0');".
				String jsCall = updateParts[1] + "('" + storeVersion + "','" + updateVersion + "');";
				evaluateJs(jsCall);
			}
		} else if (actionUrl.startsWith("byapps://hideBottomMenu")) {
			// With the tab menu enabled, the state string changes and animateBottomMenu runs only
			// when the state actually changes, so repeated hide calls do not restart the slide.
			// Without the tab menu, the bar's visibility is set directly.
			if (tabMenuEnabled) {
				if (!bottomMenuState.equals("down")) {
					bottomMenuState = "down";
					animateBottomMenu();
				}
			} else {
				tabMenu.setVisibility(View.GONE);
			}
		} else if (actionUrl.startsWith("byapps://showBottomMenu")) {
			if (tabMenuEnabled) {
				if (!bottomMenuState.equals("up")) {
					bottomMenuState = "up";
					animateBottomMenu();
				}
			} else {
				tabMenu.setVisibility(View.VISIBLE);
			}
		} else if (actionUrl.startsWith("byapps://tabstyle")) {
			String[] tabParts = actionUrl.split("\\?");
			if (tabParts.length > 1) {
				// Everything after the first "?" is the style, in the "color|menuStyle" form that
				// applyTabStyle parses.
				String stylePayload = tabParts[1];
				applyTabStyle(stylePayload);
			}
		} else if (actionUrl.startsWith("byapps://popAction")) {
			String popParam = actionUrl.replaceFirst("byapps:\\/\\/popAction\\?", "");
			if (!popParam.equals("")) {
				showPopup(popParam);
			}
		} else if (actionUrl.startsWith("byapps://popClose")) {
			String popCloseId = actionUrl.replaceFirst("byapps:\\/\\/popClose\\?", "");
			if (!popCloseId.equals("")) {
				removePopBanner(popCloseId);
			}
		} else if (actionUrl.startsWith("byapps://badgeNews")) {
			String[] badgeNewsParts = actionUrl.split("\\?");
			if (badgeNewsParts.length > 1 && !badgeNewsParts[1].equals("")) {
				updateBadge(badgeNewsParts[1], "news");
			}
		} else if (actionUrl.startsWith("byapps://badgePush")) {
			String[] badgePushParts = actionUrl.split("\\?");
			if (badgePushParts.length > 1 && !badgePushParts[1].equals("")) {
				updateBadge(badgePushParts[1], "push");
			}
		} else if (actionUrl.startsWith("byapps://badgeCart")) {
			String[] badgeCartParts = actionUrl.split("\\?");
			if (badgeCartParts.length > 1 && !badgeCartParts[1].equals("")) {
				updateBadge(badgeCartParts[1], "cart");
			}
		} else if (actionUrl.startsWith("byapps://badgeCoupon")) {
			String[] badgeCouponParts = actionUrl.split("\\?");
			if (badgeCouponParts.length > 1 && !badgeCouponParts[1].equals("")) {
				updateBadge(badgeCouponParts[1], "coupon");
			}
		} else if (actionUrl.startsWith("byapps://badgeViewed")) {
			String[] badgeViewedParts = actionUrl.split("\\?");
			if (badgeViewedParts.length > 1 && !badgeViewedParts[1].equals("")) {
				updateBadge(badgeViewedParts[1], "viewed");
			}
		} else if (actionUrl.startsWith("byapps://shopLogin")) {
			String loginParam = actionUrl.replaceFirst("byapps:\\/\\/shopLogin", "");
			shopLogin(!loginParam.equals("") ? loginParam.replaceFirst("\\?", "") : "reload");
		} else if (actionUrl.startsWith("byapps://shopLogout")) {
			clearLoginData();
		} else if (actionUrl.startsWith("byapps://setAlarm")) {
			// The prefix is stripped first, then the first "?", leaving the encoded JSON that
			// setAlarm stores.
			String alarmParam = actionUrl.replaceFirst("byapps:\\/\\/setAlarm", "");
			alarmParam = alarmParam.replaceFirst("\\?", "");
			if (!alarmParam.equals("")) {
				setAlarm(alarmParam);
			}
		} else if (actionUrl.startsWith("byapps://unsetAlarm")) {
			cancelAlarm();
		} else if (actionUrl.startsWith("byapps://title")) {
			String[] titleParts = actionUrl.split("\\?");
			// The title is set only when the host is a WebviewActivity; it goes through that
			// activity's static appContext.
			if (titleParts.length > 1 && !titleParts[1].equals("") && activity.getClass().getSimpleName().equals("WebviewActivity")) {
				WebviewActivity webviewActivity = (WebviewActivity) WebviewActivity.appContext;
				webviewActivity.setTopBarTitle(titleParts[1]);
			}
		} else if (actionUrl.startsWith("byapps://showMsg")) {
			String[] messageParts = actionUrl.split("\\?");
			if (messageParts.length > 1 && !messageParts[1].equals("")) {
				String messageText = messageParts[1];
				try {
					// The text is URL-decoded as UTF-8; if decoding fails, the raw text is shown.
					// It always appears as a toast, never an alert.
					messageText = URLDecoder.decode(messageText, "utf-8");
				} catch (UnsupportedEncodingException unsupportedEncodingException) {
				}
				showMessage(messageText, false);
			}
		} else if (actionUrl.startsWith("byapps://openApi")) {
			String apiParam = actionUrl.replaceFirst("byapps:\\/\\/openApi", "");
			apiParam = apiParam.replaceFirst("\\?", "");
			if (!apiParam.equals("")) {
				handleJsiRequest(apiParam);
			}
		} else if (actionUrl.startsWith("byapps://clearCache")) {
			// Clears the WebView cache, back/forward history and the app cache directory, without
			// reloading.
			webView.clearCache(true);
			webView.clearHistory();
			clearDirectory(null);
		} else if (actionUrl.startsWith("byapps://finish")) {
			closeWebview();
		}
	}
	
	// Accepts only dotted JavaScript identifiers, such as "cb" or "app.onPoint", so page-supplied
	// names cannot inject script: "cb()" or "a;b" fail, and null returns false.
	private boolean isCallbackName(String name) {
		return name != null && Pattern.compile("[A-Za-z_$][0-9A-Za-z_$]*(\\.[A-Za-z_$][0-9A-Za-z_$]*)*").matcher(name).matches();
	}
	
	// A digit string sets the stored badge_<type> count, "add" adds one and "down" subtracts one
	// with a floor of 0 (0 stays 0). Any other value leaves the store unchanged. Every path ends
	// in updateBadges(false), which redraws the counts without reloading the tab layout.
	final void updateBadge(String badgeParam, String badgeType) {
		Pattern badgePattern = Pattern.compile("[0-9]+");
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!badgeParam.equals("") && badgePattern.matcher(badgeParam).matches()) {
			editor.putInt("badge_".concat(badgeType), Integer.parseInt(badgeParam));
			editor.commit();
		} else if (badgeParam.equals("add")) {
			int currentBadge = prefs.getInt("badge_".concat(badgeType), 0);
			currentBadge++;
			editor.putInt("badge_".concat(badgeType), currentBadge);
			editor.commit();
		} else if (badgeParam.equals("down")) {
			int currentBadge = prefs.getInt("badge_".concat(badgeType), 0);
			currentBadge--;
			if (currentBadge < 0) {
				currentBadge = 0;
			}
			editor.putInt("badge_".concat(badgeType), currentBadge);
			editor.commit();
		}
		updateBadges(false);
	}
	
	// Builds the hidden helper WebView inside rootLayout. It never caches, runs JavaScript and DOM
	// storage, and accepts cookies including third-party ones on API 21+. Its user agent is built
	// from the main view's, which initView has already extended with the language and version
	// tags, so this view carries those as well as its own.
	private void initSecondaryWebView() {
		secondaryWebView = new WebView(activity);
		rootLayout.addView(secondaryWebView);
		secondaryWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		secondaryWebView.getSettings().setJavaScriptEnabled(true);
		secondaryWebView.getSettings().setBuiltInZoomControls(true);
		secondaryWebView.getSettings().setDisplayZoomControls(false);
		secondaryWebView.getSettings().setSupportZoom(true);
		secondaryWebView.getSettings().setUseWideViewPort(true);
		secondaryWebView.getSettings().setLoadWithOverviewMode(true);
		secondaryWebView.getSettings().setDomStorageEnabled(true);
		secondaryWebView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Byapps/" + "5.1" + " AppVer/" + AppUtils.getAppVersionName(activity.getApplicationContext()));
		secondaryWebView.setVisibility(View.GONE);
		secondaryWebView.setWebChromeClient(new SecondaryWebChromeClient(this));
		secondaryWebView.setWebViewClient(new SecondaryWebViewClient(this, this));
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(secondaryWebView, true);
		}
	}
	
	// Parses "color|menuStyle". A colour that is not 3, 6 or 8 hex digits after "#" becomes
	// "#ffffff". With no menuStyle part, the style is taken from the stored "tabstyle": "text_4"
	// when nothing is stored, or "default_4" when the stored value has no "|". Each button then
	// gets the drawable "tab_<style>_<tag><suffix>", for example "tab_text_4_home_w" on a light
	// background.
	private void applyTabStyle(String styleData) {
		String[] styleParts = styleData.split(Pattern.quote("|"));
		String bgColor = styleParts[0];
		String colorPattern = "#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})";
		if (!Pattern.compile(colorPattern).matcher(bgColor).matches()) {
			bgColor = "#ffffff";
		} else if (bgColor.length() == 4) {
			// Color.parseColor takes no short form, so "#abc" becomes "#aabbcc".
			bgColor = bgColor.replaceAll("([0-9a-fA-F])", "$1$1");
		}
		String menuStyle = "";
		if (styleParts.length < 2) {
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			String saveStyle = prefs.getString("tabstyle", "");
			if (saveStyle.equals("")) {
				saveStyle = "#ffffff|text_4";
			}
			String[] storedParts = saveStyle.split(Pattern.quote("|"));
			menuStyle = "default_4";
			if (storedParts.length > 1) {
				menuStyle = storedParts[1];
			}
		} else {
			menuStyle = styleParts[1];
		}
		// A light background selects the "_w" icon set; oppositeType is the other set, handed to
		// TabTouchListener along with the current suffix.
		Boolean isLight = AppUtils.isLightColor(bgColor);
		// Only the exact lowercase "#ffffff", which includes the fallback, uses the line_bg
		// drawable; every other colour becomes a flat fill.
		if (bgColor.equals("#ffffff")) {
			tabMenu.setBackgroundResource(R.drawable.line_bg);
		} else {
			tabMenu.setBackgroundColor(Color.parseColor(bgColor));
		}
		String tabType = "";
		if (isLight) {
			tabType = "_w";
		}
		String oppositeType = "";
		if (tabType.equals("_w")) {
			oppositeType = "";
		} else {
			oppositeType = "_w";
		}
		int tabSeq = 1;
		for (ImageButton tabButton : tabButtons) {
			String tabTag = tabButton.getTag().toString();
			Resources tabResources = activity.getResources();
			String assetName = "tab_" + menuStyle + "_" + tabTag + tabType;
			// getIdentifier returns 0 when no drawable has this name, and setBackgroundResource(0)
			// then clears the button's background.
			int drawableId = tabResources.getIdentifier(assetName, "drawable", activity.getPackageName());
			tabButton.setBackgroundResource(drawableId);
			tabButton.setOnTouchListener(new TabTouchListener(this, menuStyle, oppositeType, tabType));
			// Click listeners are rebuilt on each call with the slot number 1 to 6, matching
			// handleTabAction's tabIndex.
			tabButton.setOnClickListener(new TabClickListener(this, tabSeq));
			// Tabs other than these six badge types have their badge cleared to 0, because a tag
			// can change between calls.
			if (tabTag.equals("news") || tabTag.equals("cart") || tabTag.equals("push") || tabTag.equals("coupon") || tabTag.equals("viewed") || tabTag.equals("settings")) {
				// No-op.
			} else {
				MainActivity mainActivity = (MainActivity) MainActivity.appContext;
				mainActivity.setTabBadge(tabSeq, 0);
			}
			tabSeq++;
		}
	}
	
	// POSTs to the page-supplied API URL, passing the decoded JSON request as the callback value.
	// It is gated like the device id: script API enabled, or current page on the API host.
	private void sendApiRequest(String callback, String apiVal) {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String appUid = prefs.getString("app_uid", "");
		String lang = Locale.getDefault().getLanguage();
		String scriptVal = prefs.getString("script_api", "N");
		String currentUrl = webView.getUrl();
		if (scriptVal.equals("Y") || currentUrl.startsWith("https://api2.appbuilder.example/")) {
			AppDataRequest appDataRequest = new AppDataRequest(this, Request.Method.POST, apiVal, new MessageResponseListener(this), new SilentErrorListener(this), appUid, lang, callback);
			VolleyHelper.getInstance(activity).getRequestQueue().add(appDataRequest);
		}
	}
	
	public ByappsWebView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	public ByappsWebView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	public ByappsWebView(Context context) {
		super(context);
	}
	
	// Blocks the calling thread for 500 ms; an interruption just ends the wait early.
	final void pauseBriefly() {
		try {
			Thread.sleep(500);
		} catch (Exception pauseException) {
		}
	}
	
	// Reads "typ", "ico", "id", "bgc", "txt", "img" and "url" from JSON. A parse error keeps
	// whatever was read before it, with defaults "pop" and "alert". "pop" draws a 100dp circle
	// with a 48dp "pop_<ico>" icon. "banner" draws a 216x105dp box 55dp above the bottom, with an
	// image, or else text, and an 18dp close button. The view is always added to rootLayout and
	// animated.
	private void showPopup(String data) {
		String type = "pop";
		String icon = "alert";
		String popId = "";
		String bgc = "";
		String plainText = "";
		String imgUrl = "";
		String callback = "";
		try {
			JSONObject json = new JSONObject(data);
			if (json.has("typ")) {
				type = json.getString("typ");
			}
			if (json.has("ico")) {
				icon = json.getString("ico");
			}
			if (json.has("id")) {
				popId = json.getString("id");
			}
			if (json.has("bgc")) {
				bgc = json.getString("bgc");
			}
			if (json.has("txt")) {
				plainText = json.getString("txt");
			}
			if (json.has("img")) {
				imgUrl = json.getString("img");
			} else {
				imgUrl = "";
			}
			if (json.has("url")) {
				callback = json.getString("url");
			} else {
				callback = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RelativeLayout layout = new RelativeLayout(activity);
		// A banner with the same id replaces the earlier one, found by the "ban" + id tag.
		if (!popId.equals("") && type.equals("banner")) {
			removePopBanner(popId);
			layout.setTag("ban" + popId);
		}
		boolean downOut = false;
		if (type.equals("pop")) {
			downOut = true;
		}
		boolean animCart = false;
		if (icon.equals("cart")) {
			animCart = true;
		}
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (type.equals("pop")) {
			layParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(layParams);
			layout.getLayoutParams().width = AppUtils.dpToPx(activity, 100);
			layout.getLayoutParams().height = layout.getLayoutParams().width;
			layout.setBackgroundResource(R.drawable.pop_circle);
			if (!bgc.equals("")) {
				((GradientDrawable) layout.getBackground()).setColor(Color.parseColor(bgc));
			}
			Resources resources = activity.getResources();
			int resourceId = resources.getIdentifier("pop_" + icon, "drawable", activity.getPackageName());
			ImageView popupImage = new ImageView(activity);
			popupImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			popupImage.getLayoutParams().width = AppUtils.dpToPx(activity, 48);
			popupImage.getLayoutParams().height = popupImage.getLayoutParams().width;
			popupImage.setBackgroundResource(resourceId);
			layout.addView(popupImage);
		} else if (type.equals("banner")) {
			layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layParams.setMargins(0, 0, 0, AppUtils.dpToPx(activity, 55));
			layout.setLayoutParams(layParams);
			layout.getLayoutParams().width = AppUtils.dpToPx(activity, 216);
			layout.getLayoutParams().height = AppUtils.dpToPx(activity, 105);
			layout.setBackgroundResource(R.drawable.pop_banner);
			layout.setClickable(true);
			if (!bgc.equals("")) {
				((GradientDrawable) layout.getBackground()).setColor(Color.parseColor(bgc));
			}
			if (!imgUrl.equals("")) {
				final NetworkImageView networkImageView = new NetworkImageView(activity);
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				networkImageView.setLayoutParams(imageParams);
				networkImageView.getLayoutParams().width = AppUtils.dpToPx(activity, 216);
				networkImageView.getLayoutParams().height = AppUtils.dpToPx(activity, 105);
				layout.addView(networkImageView);
				VolleyHelper volleyHelper = VolleyHelper.getInstance(activity);
				ImageLoader imageLoader = volleyHelper.getImageLoader();
				// The placeholder and error drawables apply while the image loads or if it fails.
				imageLoader.get(imgUrl, ImageLoader.getImageListener(networkImageView, R.drawable.pop_coupon, R.drawable.pop_alert));
				networkImageView.setImageUrl(imgUrl, imageLoader);
				if (!callback.equals("")) {
					// Tapping the banner content removes the banner and hands the "url" value to
					// RemoveViewAndNotifyListener.
					networkImageView.setOnClickListener(new RemoveViewAndNotifyListener(this, callback, layout));
				}
			} else if (!plainText.equals("")) {
				try {
					plainText = URLDecoder.decode(plainText, "utf-8");
				} catch (UnsupportedEncodingException unsupportedEncodingException) {
				}
				TextView popupText = new TextView(activity);
				popupText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				popupText.setGravity(Gravity.CENTER);
				popupText.getLayoutParams().width = AppUtils.dpToPx(activity, 216);
				popupText.getLayoutParams().height = AppUtils.dpToPx(activity, 105);
				// The line spacing reduces each line by 20 pixels to fit the text in the fixed
				// 105dp height.
				popupText.setLineSpacing(-20, 1);
				layout.addView(popupText);
				popupText.setTextColor(AppUtils.getColorCompat(activity, R.color.text_white));
				popupText.setText(Html.fromHtml(plainText));
				if (!callback.equals("")) {
					popupText.setOnClickListener(new RemoveViewAndNotifyListener(this, callback, layout));
				}
			}
			ImageButton popupButton = new ImageButton(activity);
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			popupButton.setLayoutParams(closeParams);
			popupButton.getLayoutParams().width = AppUtils.dpToPx(activity, 18);
			popupButton.getLayoutParams().height = popupButton.getLayoutParams().width;
			popupButton.setBackgroundResource(R.drawable.pop_close);
			layout.addView(popupButton);
			popupButton.setOnClickListener(new RemoveLayoutClickListener(this, layout));
		}
		rootLayout.addView(layout);
		AnimatorSet animatorSet = new AnimatorSet();
		// The show animation runs 0.1 to 1 for a pop or 400 to 1 for a banner, then the hide
		// animation runs 1 to 0.8. Each lasts 500 ms with a bounce, and
		// ScaleTranslateUpdateListener applies the values using the downOut flag.
		float showTo = 1.0F;
		float showFrom = 0.1F;
		if (type.equals("banner")) {
			showFrom = 400.0F;
			showTo = 1.0F;
		}
		ValueAnimator showAnimator = ValueAnimator.ofFloat(showFrom, showTo);
		showAnimator.setDuration(500);
		BounceInterpolator bounceInterpolator = new BounceInterpolator();
		showAnimator.setInterpolator(bounceInterpolator);
		showAnimator.addUpdateListener(new ScaleTranslateUpdateListener(this, downOut, layout));
		float hideFrom = 1.0F;
		float hideTo = 0.8F;
		ValueAnimator hideAnimator = ValueAnimator.ofFloat(hideFrom, hideTo);
		hideAnimator.setDuration(500);
		bounceInterpolator = new BounceInterpolator();
		hideAnimator.setInterpolator(bounceInterpolator);
		hideAnimator.addUpdateListener(new ScaleTranslateUpdateListener(this, downOut, layout));
		// RemoveViewAnimationListener receives the layout and the cart flag, to act once the whole
		// sequence finishes.
		animatorSet.addListener(new RemoveViewAnimationListener(this, downOut, layout, animCart));
		animatorSet.play(showAnimator);
		animatorSet.play(hideAnimator).after(showAnimator);
		animatorSet.start();
	}
	
	// Builds the loader snippet stored in scriptSource. It injects the API script asynchronously
	// and queues values under window.barsQ: client id, "app" as the device type, an empty user id,
	// the stored app uid, the retarget flag normalised to "Y" or "N", and "android".
	private void buildScript() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String uuid = prefs.getString("app_uid", "");
		String sdid = "app";
		String cuid = "";
		String scriptTemplate = "(function(b,a,r,s){b[s]=b[s]||function(c,d){b[s][c]=d};var aa=a.createElement(r);aa.type='text/javascript';aa.async=true;aa.defer=true;aa.charset='utf-8';aa.src='//api2.appbuilder.example/API5.0/app_api.min.js';if(a.body!=null) a.body.appendChild(aa); else{var bb=a.getElementsByTagName(r)[0];bb.parentNode.insertBefore(aa,bb);}})(window,document,'script','barsQ');barsQ('caid','" + "CLIENT_ID" + "');barsQ('cdid','" + sdid + "');barsQ('cuid','" + cuid + "');barsQ('uuid','" + uuid + "');";
		String tState = prefs.getString("retarget_set", "");
		if (tState.equals("Y")) {
			tState = "Y";
		} else {
			tState = "N";
		}
		scriptTemplate = scriptTemplate + "barsQ('rtsc','" + tState + "');";
		String osType = "android";
		scriptTemplate = scriptTemplate + "barsQ('os','" + osType + "');";
		scriptSource = scriptTemplate;
	}
	
	// Empty until the first hide or show request, so the first request of either kind counts as a
	// change.
	String bottomMenuState = "";
	
	private void removePopBanner(String idVal) {
		RelativeLayout popLayout = (RelativeLayout) rootLayout.findViewWithTag("ban" + idVal);
		if (popLayout != null) {
			rootLayout.removeView(popLayout);
		}
	}
	
	// Only a WebviewActivity is finished. The exit transition slides down when it was opened with
	// "up", and right otherwise.
	final void closeWebview() {
		if (activity.getClass().getSimpleName().equals("WebviewActivity")) {
			activity.finish();
			if (animationDirection.equals("up")) {
				activity.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_down);
			} else {
				activity.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
			}
		}
	}
	
	// Opens the URL in a WebviewActivity with no top bar and isApi set, sliding up; "ani" "up"
	// makes closeWebview slide it back down.
	private void openWindowUp(String urlString) {
		isWindowOpen = false;
		Intent popIntent = new Intent(activity, WebviewActivity.class);
		popIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		popIntent.putExtra("isApi", true);
		popIntent.putExtra("isTopbar", false);
		popIntent.putExtra("url", urlString);
		popIntent.putExtra("ani", "up");
		activity.startActivity(popIntent);
		activity.overridePendingTransition(R.anim.slide_in_up, R.anim.scale_down);
	}
	
	// Returns the cookie string the WebView holds for the domain of the current page, or null when
	// none is stored.
	final String getCookie() {
		String curUrl = webView.getUrl();
		String domain = AppUtils.getCookieDomain(curUrl);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieValue = cookieManager.getCookie(domain);
		return cookieValue;
	}
	
	// Uses request code 111, which onRequestPermissionsResult answers by opening the file chooser
	// once permission is granted.
	final void requestStorageAccess() {
		android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
	}
	
	private void sendUserInfo(String callback) {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String uidStr = prefs.getString("app_uid", "");
		boolean pushStatus = prefs.getBoolean("pushEnable", false);
		boolean lockStatus = prefs.getBoolean("lockEnable", false);
		String clisStr = "CLIENT_ID";
		String memType = prefs.getString("mem_type", "1");
		String scriptVal = prefs.getString("script_api", "N");
		String currentUrl = webView.getUrl();
		if (scriptVal.equals("Y") || currentUrl.startsWith("https://api2.appbuilder.example/")) {
			// Example: "cb('<uid>',true,false,'<client>','1');", with the push and lock flags as
			// bare booleans and the other values quoted.
			String jsCall = callback + "('" + uidStr + "'," + pushStatus + "," + lockStatus + ",'" + clisStr + "','" + memType + "');";
			evaluateJs(jsCall);
		}
	}
	
	// Restarts the top progress bar from 0. Any running timer is cancelled first so two tasks
	// never advance it together, then a new Timer ticks every 10 ms.
	final void startProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressTarget = 0;
		progressValue = 0;
		if (progressTask != null) {
			progressTask.cancel();
			progressTimer.cancel();
		}
		progressTask = new ProgressTimerTask(this);
		progressTimer = new Timer();
		progressTimer.schedule(progressTask, 0, 10);
	}
	
	// The login domain comes from the stored "homeurl" or AppUtils.getBaseUrl(). The login screen
	// opens only when the current page is on that domain. LoginActivity.redirectUrl is a static,
	// set before starting, that tells the login screen where to go afterwards.
	final void shopLogin(String callback) {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String loginAddress = prefs.getString("homeurl", "");
		if (loginAddress.equals("")) {
			loginAddress = AppUtils.getBaseUrl();
		}
		loginAddress = AppUtils.getCookieDomain(loginAddress);
		if (webView.getUrl().contains(loginAddress)) {
			String cookieCheck = "";
			if (cookieCheck.equals("")) {
				LoginActivity.redirectUrl = callback;
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				if (activity.getClass().getSimpleName().equals("WebviewActivity")) {
					loginIntent.putExtra("fromPopview", true);
				}
				activity.startActivity(loginIntent);
			} else {
				if (!loginPending) {
					loginPending = true;
				}
				webView.loadUrl("");
			}
		}
	}
	
	// Requires a prior startProgress; with progressTask still null this throws
	// NullPointerException.
	final void stopProgress() {
		progressTask.cancel();
		progressTimer.cancel();
		progressBar.setVisibility(View.GONE);
	}
	
	// POSTs uid, language, the page-supplied id and member type to the login certificate endpoint.
	// BindAccountResponseListener receives the preferences and the id to store, and errors go to
	// DismissOnErrorListener.
	final void requestLoginCert(String byappsId) {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String uidVal = prefs.getString("app_uid", "");
		String memType = prefs.getString("mem_type", "1");
		String lang = Locale.getDefault().getLanguage();
		MemberInfoRequest memberRequest = new MemberInfoRequest(this, Request.Method.POST, "https://api2.appbuilder.example/API5.0/login_cert_self.php", new BindAccountResponseListener(this, prefs, byappsId), new DismissOnErrorListener(this), uidVal, lang, byappsId, memType);
		VolleyHelper.getInstance(activity).getRequestQueue().add(memberRequest);
	}
	
	// Each 10 ms tick adds 1 while below progressTarget, and 0.02 otherwise. With target 0 the bar
	// creeps to 100 in 5000 ticks (about 50 s); with target 100 it gets there in 100 ticks (about
	// 1 s). Reaching 100 stops the timer.
	final void updateProgress() {
		double step = progressTarget > progressValue ? 1.0 : 0.02;
		progressValue = (float) (progressValue + step);
		progressBar.setProgress((int) progressValue);
		if (progressValue >= 100) {
			stopProgress();
		}
	}
	
	// The id after "?" must contain only letters, digits, "_", "@" or ".", and the script API must
	// be enabled. A new or changed id, for example "user_1" with none stored, is then certified on
	// the server, while the same id is ignored. Any failed check removes the stored id and shows a
	// failure toast.
	private void loginCert(String address) {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String scriptVal = prefs.getString("script_api", "N");
		String[] parts = address.split("\\?");
		String byappsId = "";
		Pattern p = Pattern.compile("^[a-zA-Z0-9_@.]*$");
		if (parts.length > 1 && !parts[1].equals("") && p.matcher(parts[1]).matches() && scriptVal.equals("Y")) {
			byappsId = parts[1];
			String storedId = prefs.getString("byappsID", "");
			if (storedId.equals("") || !storedId.equals(byappsId)) {
				requestLoginCert(byappsId);
			}
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("byappsID");
			editor.commit();
			Toast.makeText(activity, activity.getString(R.string.toast_msg_issue_fail), Toast.LENGTH_LONG).show();
		}
	}
	
	// Shrinks the refresh layout, which holds the page, to the content height minus the status
	// bar.
	final void adjustHeight() {
		swipeRefresh.getLayoutParams().height = (int) contentHeight - statusBarHeight;
		swipeRefresh.requestLayout();
	}
	
	// "^[1-9]" is used with matches(), which needs the whole string, so only a single digit 1 to 9
	// passes ("12" fails). A change of member type also drops the stored byappsID, forcing a new
	// login certificate.
	private void setMemType(String address) {
		String[] parts = address.split("\\?");
		String tmpStr = "";
		Pattern p = Pattern.compile("^[1-9]");
		if (parts.length > 1 && !parts[1].equals("") && p.matcher(parts[1]).matches()) {
			tmpStr = parts[1];
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			String memType = prefs.getString("mem_type", "");
			if (!tmpStr.equals(memType)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("mem_type", tmpStr);
				editor.remove("byappsID");
				editor.commit();
			}
		}
	}
	
	final void animateBottomMenu() {
		// When the menu is not "up", contentHeight grows by the menu height so the page can use
		// the freed space. Showing needs bottomMenuHidden true, and hiding needs it false; any
		// other combination only updates contentHeight.
		contentHeight = !bottomMenuState.equals("up") ? baseTranslationY + tabMenuHeight : baseTranslationY;
		boolean animateStart = false;
		float startPosition = 0, endPosition = 0;
		if (bottomMenuState.equals("up") && bottomMenuHidden) {
			animateStart = true;
			startPosition = baseTranslationY;
			endPosition = 0;
			tabMenu.setTranslationY(0);
		} else if (bottomMenuState.equals("down") && !bottomMenuHidden) {
			animateStart = true;
			startPosition = 0;
			// Hiding slides the bar down by its own height, 150 px for 50dp at density 3.
			endPosition = tabMenuHeight;
		}
		if (animateStart) {
			int ANIMATION_DURATION = 300;
			TranslateAnimation tAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, startPosition, Animation.ABSOLUTE, endPosition);
			tAnim.setDuration(ANIMATION_DURATION);
			if (bottomMenuState.equals("up")) {
				bottomMenuHidden = false;
				tabMenu.setVisibility(View.VISIBLE);
			} else {
				bottomMenuHidden = true;
				// On hide, the page is resized immediately, before the slide finishes; on show,
				// the bar is made visible first so it can slide in.
				adjustHeight();
			}
			tAnim.setAnimationListener(new SlideAnimationListener(this));
			tabMenu.startAnimation(tAnim);
		}
	}
	
	// The data is URL-decoded into JSON. A request is sent only when "api" is non-empty and "op"
	// is "jsi"; malformed JSON is logged and dropped.
	private void handleJsiRequest(String data) {
		try {
			String jsonString = URLDecoder.decode(data, "utf-8");
			try {
				JSONObject json = new JSONObject(jsonString);
				if (json.has("api") && !json.getString("api").equals("")) {
					String apiUrl = json.getString("api");
					if (json.has("op") && json.getString("op").equals("jsi")) {
						sendApiRequest(jsonString, apiUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	// Stores today's date so appBanner pop-ups are skipped for the rest of the day.
	final void setNotToday() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("notToday", AppUtils.getTodayDateString());
		editor.commit();
	}
	
	// Only parts[1] is checked to be non-empty, but the whole split array is handed to
	// StatRewardRequest. shopOrder builds its URL so that parts[1] is the JSON, for example
	// product "123" with "?\"qty\":2" gives {"op":"order","prdno":"123","qty":2}.
	private void sendShopStat(String address) {
		String[] parts = address.split("\\?");
		if (parts.length > 1 && !parts[1].equals("")) {
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			String appUid = prefs.getString("app_uid", "");
			String byappsId = prefs.getString("byappsID", "");
			String memType = prefs.getString("mem_type", "1");
			String tracks = ((ByappsApplication) activity.getApplication()).tracks;
			String lang = Locale.getDefault().getLanguage();
			StatRewardRequest statRewardRequest = new StatRewardRequest(this, Request.Method.POST, "https://api2.appbuilder.example/API5.0/app_common_stat.php", new MessagePopupResponseListener(this), new IgnoreErrorListener(this), appUid, lang, byappsId, memType, tracks, parts);
			VolleyHelper.getInstance(activity).getRequestQueue().add(statRewardRequest);
		}
	}
	
	// Finishes this activity and every activity below it in the same task.
	final void finishPopup() {
		activity.finishAffinity();
	}
	
	// Same as setNotToday but under the "notToday_rp" key.
	final void setNotTodayRp() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("notToday_rp", AppUtils.getTodayDateString());
		editor.commit();
	}
	
	final void hideAppView() {
		rootLayout.removeView(appWebView);
		rootLayout.removeView(closeButton);
		isAppViewShown = false;
	}
	
	// Shares the current page URL as plain text; the chooser title is the page title plus the
	// share label.
	private void shareUrl() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
		activity.startActivity(Intent.createChooser(shareIntent, webView.getTitle() + " " + activity.getString(R.string.share_page)));
	}
	
	// With auto-login on, SettingsActivity.loggedIn is true only when every "|"-separated marker
	// in "shop_login_cookie" occurs somewhere in the current cookies. By default both
	// "ec_mem_level" and "iscache=F" must appear. The static flag is set before the settings
	// screen starts.
	private void openSettings() {
		isWindowOpen = false;
		if (AppUtils.getAutoLoginSetting(activity)) {
			SettingsActivity.loggedIn = false;
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			String loginCookie = prefs.getString("shop_login_cookie", "");
			if (loginCookie.equals("")) {
				loginCookie = "ec_mem_level|iscache=F";
			}
			String cookieStr = getCookie();
			if (cookieStr != null && !cookieStr.equals("") && !loginCookie.equals("")) {
				int i = 0, cnt = 0;
				String[] ckList = loginCookie.split(Pattern.quote("|"));
				for (i = 0; i < ckList.length; i++) {
					if (cookieStr.contains(ckList[i])) {
						cnt++;
					}
				}
				if (cnt == ckList.length) {
					SettingsActivity.loggedIn = true;
				}
			}
		}
		Intent settingsIntent = new Intent(activity, SettingsActivity.class);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivity(settingsIntent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
	}
	
	// Without a stored byappsID the user gets the login prompt instead of the reward list.
	private void showRewardList() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String uuid = prefs.getString("byappsID", "");
		if (uuid.equals("")) {
			loginDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name), String.format(activity.getString(R.string.login_guide), activity.getString(R.string.app_name)), Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no), new ReloadClickListener(this), new DismissClickListener(this));
			loginDialog.show();
		} else {
			String rewardUrl = "https://api2.appbuilder.example/API5.0/reward_list.php";
			String rewardTitle = activity.getString(R.string.app_point_title);
			openUrl(rewardUrl, rewardTitle);
		}
	}
	
	// Only stores the decoded alarm JSON under "retarget_set_data"; this method schedules nothing.
	// A decoding failure leaves the stored value unchanged.
	private void setAlarm(String data) {
		try {
			String jsonString = URLDecoder.decode(data, "utf-8");
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("retarget_set_data", jsonString);
			editor.commit();
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	// A refresh needs two qualifying calls in a row: banners enabled, a downward swipe and the
	// page at the very top. The first only arms the gate; the second enables the refresh layout
	// and shows a hint. Any other call disarms it and disables refresh.
	final void setSwipeRefresh(SwipeDirection swipeDirection) {
		if (AppUtils.bannerEnabled && swipeDirection == SwipeDirection.down && (webView.getScrollY() <= 0)) {
			if (!pullDownArmed) {
				pullDownArmed = true;
			} else {
				swipeRefresh.setEnabled(true);
				Toast.makeText(activity, activity.getString(R.string.pull_down), Toast.LENGTH_SHORT).show();
			}
		} else {
			pullDownArmed = false;
			swipeRefresh.setEnabled(false);
		}
	}
	
	// Removes the app login id and all stored shop session values in one commit; member type and
	// badges are kept.
	final void clearLoginData() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("byappsID");
		editor.remove("shop_key");
		editor.remove("shop_token");
		editor.remove("shop_phpsessid");
		editor.remove("shop_phpsessverify");
		editor.remove("shop_host");
		editor.remove("shop_client_id");
		editor.remove("shop_login_exe");
		editor.remove("shop_login_param");
		editor.commit();
	}
	
	// Rebuilds the same NotiReceiver broadcast with request code 0 so it matches the scheduled
	// alarm's PendingIntent, cancels both, and drops the stored alarm data.
	private void cancelAlarm() {
		Intent intent = new Intent(activity, NotiReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("retarget_set_data");
		editor.commit();
	}
	
	// Like showRewardList, it asks the user to log in when no byappsID is stored, and otherwise
	// fetches the point balance.
	private void checkAppPoint() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String uuid = prefs.getString("byappsID", "");
		if (uuid.equals("")) {
			loginDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name), String.format(activity.getString(R.string.login_guide), activity.getString(R.string.app_name)), Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no), new ReloadButtonClickListener(this), new DismissButtonClickListener(this));
			loginDialog.show();
		} else {
			requestAppPoint();
		}
	}
	
	// Shows the progress dialog, if not already up, before the POST; dismissProgress is the method
	// that hides it.
	private void requestAppPoint() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		String appUid = prefs.getString("app_uid", "");
		String byappsId = prefs.getString("byappsID", "");
		String memType = prefs.getString("mem_type", "1");
		String lang = Locale.getDefault().getLanguage();
		RewardRequest rewardRequest = new RewardRequest(this, Request.Method.POST, "https://api2.appbuilder.example/API5.0/check_app_point.php", new PointsResponseListener(this, prefs), new DismissErrorListener(this), appUid, lang, byappsId, memType);
		VolleyHelper.getInstance(activity).getRequestQueue().add(rewardRequest);
	}
	
	// Prepares a timestamped JPEG path in the public Pictures folder as the camera target. It then
	// offers the gallery picker as the main choice, with camera and any-file pickers as extra
	// options. All but the camera allow several items, and results come back under request code 2.
	final void openFileChooser() {
		File imgFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
		if (!imgFolder.exists()) {
			imgFolder.mkdirs();
		}
		String imgFile = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		File selImg = new File(imgFolder + File.separator + imgFile);
		cameraImageUri = Uri.fromFile(selImg);
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra("return-data", true);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		Intent pickerIntent = new Intent(Intent.ACTION_PICK);
		pickerIntent.setType("image/*");
		pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("*/*");
		Intent intent = Intent.createChooser(pickerIntent, activity.getString(R.string.file_choose));
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {
			captureIntent,
			contentSelectionIntent
		});
		activity.startActivityForResult(intent, 2);
	}
	
	// Runs only with the tab menu and once the visible frame is below the status bar (top > 0). WH
	// and WW remember the full window size. If the stored height is over 200 px taller than the
	// current bottom at the same width, the frame is taken to be shrunk and the stored height is
	// used. Example: WH 2000, WW 1080, frame bottom 1200, width 1080 gives height 2000, nothing
	// stored, and base = 2000 - (150 + 60) = 1790.
	public void adjustWindowInsets() {
		if (tabMenuEnabled) {
			SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
			int WH = prefs.getInt("WH", 0);
			int WW = prefs.getInt("WW", 0);
			Rect aRect = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(aRect);
			if (aRect.top > 0) {
				int setHeight = aRect.bottom;
				int beforeHeight = 0;
				int winW = aRect.width();
				if (WH > setHeight + 200 && WW == winW) {
					beforeHeight = WH;
					setHeight = WH;
				} else {
					beforeHeight = 0;
				}
				if (beforeHeight == 0) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("WH", setHeight);
					editor.putInt("WW", winW);
					editor.commit();
				}
				baseTranslationY = contentHeight = setHeight - (tabMenuHeight + aRect.top);
				Handler delayHandler = new Handler();
				// The 100 ms delay lets the new layout settle before AdjustInsetsRunnable applies
				// the computed height.
				delayHandler.postDelayed(new AdjustInsetsRunnable(this), 100);
			}
		}
	}
	
	// Dispatches file-chooser results by request code and passes each callback exactly one value,
	// null when cancelled, before clearing it. WebView expects an answer even on cancel before it
	// will open another chooser.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (filePathCallback != null) {
				Uri selectedUri = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					selectedUri = data.getData();
				}
				filePathCallback.onReceiveValue(selectedUri);
				filePathCallback = null;
			}
		} else if (requestCode == 10002) {
			Uri selectedImage = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				selectedImage = data.getData();
			}
			FileChooserHelper chooserHelper = FileChooserHelper.getInstance(activity, webView);
			chooserHelper.onFileChosen(selectedImage);
		} else if (requestCode == 2 && uploadCallback != null) {
			Uri[] selectedImage = null;
			if (resultCode == Activity.RESULT_OK) {
				// An OK result with no data means the camera wrote to cameraImageUri, so that file
				// becomes the single result.
				if (data == null || (data.getDataString() == null && data.getClipData() == null)) {
					selectedImage = new Uri[] { Uri.parse(cameraImageUri.toString()) };
				} else {
					String dataString = null;
					ClipData clipData = null;
					if (data != null) {
						dataString = data.getDataString();
						clipData = data.getClipData();
					}
					if (clipData != null) {
						selectedImage = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							selectedImage[i] = item.getUri();
						}
					}
					// When both are present, the single data URI replaces the clip-data list.
					if (dataString != null) {
						selectedImage = new Uri[] { Uri.parse(dataString) };
					}
				}
			}
			uploadCallback.onReceiveValue(selectedImage);
			uploadCallback = null;
			cameraImageUri = null;
		}
	}
	
	// Only code 111, from requestStorageAccess, is handled; a grant reopens the file chooser, and
	// a denial shows a toast.
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 111: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openFileChooser();
				} else {
					Toast.makeText(activity, activity.getString(R.string.toast_filechoose_disable), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	// Stores the activity and views, and configures the page: no cache, JavaScript, DOM storage,
	// zoom without on-screen controls, multiple windows, and an extended user agent. It then
	// installs the "byappsJSI" bridge, the clients and the touch handling, collects the six tab
	// buttons and styles them. Each button must already carry a tag, because applyTabStyle calls
	// getTag().toString().
	public void initView(Activity activity, String encoding, ProgressBar progressBarParam, SwipeRefreshLayout swipeRefreshLayout, RelativeLayout rootLayoutParam, int statusBarHeight, LinearLayout tabMenuLayout, String menuStyle, Boolean loadSettings, Boolean tabMenuEnabledParam, Boolean useTouchScrollParam, ImageButton mainTabPrevButton, ImageButton mainTabNextButton, ImageButton mainTabHomeButton, ImageButton mainTabReloadButton, ImageButton mainTabPushButton, ImageButton mainTabSettingsButton, Button closeButtonParam, Button closeTodayButtonParam) {
		this.activity = activity;
		this.statusBarHeight = statusBarHeight;
		tabMenuEnabled = tabMenuEnabledParam;
		useTouchScroll = useTouchScrollParam;
		progressBar = progressBarParam;
		if (progressBar != null) {
			progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_bar));
		}
		swipeRefresh = swipeRefreshLayout;
		swipeRefresh.setColorSchemeResources(R.color.refresh_col1, R.color.refresh_col2, R.color.refresh_col3);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
		swipeRefresh.setEnabled(false);
		buildScript();
		progressDialog = new Dialog(activity, R.style.NewDialog);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the progress dialog reach the windows behind
		// it.
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View progressView = inflater.inflate(R.layout.progress_circle, null);
		progressDialog.setContentView(progressView);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Plugins are switched on only below API 18, and mixed HTTP/HTTPS content is allowed on
		// API 21 and up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.getSettings().setDefaultTextEncodingName(encoding);
		String appLang = Locale.getDefault().getLanguage();
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " AppLang/" + appLang + " Byapps/" + "5.1" + " AppVer/" + AppUtils.getAppVersionName(activity.getApplicationContext()));
		// Pages reach JsBridge as window.byappsJSI.
		webView.addJavascriptInterface(new JsBridge(this), "byappsJSI");
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		rootLayout = rootLayoutParam;
		tabMenu = tabMenuLayout;
		webView.setWebChromeClient(new MainWebChromeClient(this));
		webView.setWebViewClient(new ByappsWebViewClient(this, this, loadSettings));
		webView.setDownloadListener(new DownloadListenerImpl(this));
		// On API 23+ with touch scrolling, scroll changes drive ScrollDirectionListener; older
		// versions handle scrolling through TouchScrollListener; otherwise only the swipe-refresh
		// touch listener is installed.
		if (useTouchScroll) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				webView.setOnScrollChangeListener(new ScrollDirectionListener(this));
				webView.setOnTouchListener(new SwipeRefreshTouchListener(this, activity));
			} else {
				webView.setOnTouchListener(new TouchScrollListener(this, activity));
			}
		} else {
			webView.setOnTouchListener(new SwipeRefreshTouchListener(this, activity));
		}
		tabMenuHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
		if (tabMenuEnabled) {
			// Posted to run after the tab bar has been laid out, when its real size is known.
			tabMenu.post(new ViewRefreshRunnable(this));
		} else {
			tabMenu.setVisibility(View.GONE);
		}
		// The list is rebuilt in slot order so updateNavButtons(true) can dim prev and next before
		// any page loads.
		tabButtons = new ArrayList<ImageButton>();
		prevButton = mainTabPrevButton;
		tabButtons.add(prevButton);
		nextButton = mainTabNextButton;
		tabButtons.add(nextButton);
		homeButton = mainTabHomeButton;
		tabButtons.add(homeButton);
		reloadButton = mainTabReloadButton;
		tabButtons.add(reloadButton);
		pushButton = mainTabPushButton;
		tabButtons.add(pushButton);
		settingsButton = mainTabSettingsButton;
		tabButtons.add(settingsButton);
		updateNavButtons(true);
		if (closeTodayButtonParam != null) {
			closeTodayButtonParam.setAlpha(0.70f);
			closeTodayButtonParam.setOnClickListener(new CloseTodayClickListener(this));
		}
		if (closeButtonParam != null) {
			closeButtonParam.setAlpha(0.70f);
			closeButtonParam.setOnClickListener(new WebViewButtonClickListener(this));
		}
		applyTabStyle(menuStyle);
		if (activity.getClass().getSimpleName().equals("MainActivity")) {
			initSecondaryWebView();
		}
		activity.registerForContextMenu(webView);
		if (tabMenuEnabled) {
			activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
		}
	}
	
	// Recursively deletes the files under aFile, or under the app cache directory when aFile is
	// null; the directories themselves are kept. Any exception, including a null listFiles result,
	// is swallowed and ends the walk at that level.
	public void clearDirectory(File aFile) {
		File dir = aFile;
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		if (dir != null) {
			File[] files = dir.listFiles();
			try {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						clearDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	// Below API 19 the script runs through a "javascript:" URL. Otherwise EvaluateJsRunnable is
	// posted to the UI thread, so callers on other threads, such as network callbacks, are
	// handled.
	public void evaluateJs(String jsCall) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("javascript:" + jsCall);
		} else {
			activity.runOnUiThread(new EvaluateJsRunnable(this, jsCall));
		}
	}
	
	// An empty refUrl is replaced with the app's default referer before loading with the extra
	// header.
	public void loadUrlWithReferer(String urlParam, String refUrl) {
		if (refUrl.equals("")) {
			refUrl = "http://appbuilder.example";
		}
		Map extraHeaders = new HashMap();
		extraHeaders.put("Referer", refUrl);
		webView.loadUrl(urlParam, extraHeaders);
	}
	
	// For MainActivity only, this rebuilds scriptSource, optionally reloads the tab layout,
	// refreshes the six badges and broadcasts the total to the launcher. On any host with a tab
	// menu, it then reapplies the stored style and refreshes prev and next.
	public void updateBadges(boolean updateTabMenu) {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		if (activity.getClass().getSimpleName().equals("MainActivity")) {
			buildScript();
			if (updateTabMenu && tabMenuEnabled) {
				String newPrev = "", newNext = "", newHome = "", newReload = "", newPush = "", newSettings = "";
				String menuPrev = "prev", menuNext = "next", menuHome = "home", menuReload = "reload", menuPush = "push", menuSettings = "settings";
				String menuSets = prefs.getString("tab_menu_sets", "");
				if (!menuSets.equals("")) {
					// Entries are split on "{|}" and each is "type{}url".
					// "prev{|}next{|}home{}h{|}cart{}c" puts a cart tab in slot 4 with URL "c"
					// stored in reloadUrl and gives home URL "h". Empty entries keep the default
					// tag, and entries after the sixth are ignored.
					String[] sets = menuSets.split(Pattern.quote("{|}"));
					int i = 0;
					for (i = 0; i < sets.length; i++) {
						if (!sets[i].equals("")) {
							String[] items = sets[i].split(Pattern.quote("{}"));
							if (i == 0) {
								menuPrev = items[0];
							}
							if (i == 1) {
								menuNext = items[0];
							}
							if (i == 2) {
								menuHome = items[0];
							}
							if (i == 3) {
								menuReload = items[0];
							}
							if (i == 4) {
								menuPush = items[0];
							}
							if (i == 5) {
								menuSettings = items[0];
							}
							if (i == 0) {
								newPrev = "";
								if (items.length > 1) {
									newPrev = items[1];
								}
							}
							if (i == 1) {
								newNext = "";
								if (items.length > 1) {
									newNext = items[1];
								}
							}
							if (i == 2) {
								newHome = "";
								if (items.length > 1) {
									newHome = items[1];
								}
							}
							if (i == 3) {
								newReload = "";
								if (items.length > 1) {
									newReload = items[1];
								}
							}
							if (i == 4) {
								newPush = "";
								if (items.length > 1) {
									newPush = items[1];
								}
							}
							if (i == 5) {
								newSettings = "";
								if (items.length > 1) {
									newSettings = items[1];
								}
							}
						}
					}
				}
				prevButton.setTag(menuPrev);
				nextButton.setTag(menuNext);
				homeButton.setTag(menuHome);
				reloadButton.setTag(menuReload);
				pushButton.setTag(menuPush);
				settingsButton.setTag(menuSettings);
				tabButtons = new ArrayList<ImageButton>();
				tabButtons.add(prevButton);
				tabButtons.add(nextButton);
				tabButtons.add(homeButton);
				tabButtons.add(reloadButton);
				tabButtons.add(pushButton);
				tabButtons.add(settingsButton);
				prevUrl = newPrev;
				nextUrl = newNext;
				homeUrl = newHome;
				reloadUrl = newReload;
				pushUrl = newPush;
				settingsUrl = newSettings;
			}
			int newsCount = prefs.getInt("badge_news", 0);
			int pushCount = prefs.getInt("badge_push", 0);
			int couponCount = prefs.getInt("badge_coupon", 0);
			int cartCount = prefs.getInt("badge_cart", 0);
			int viewedCount = prefs.getInt("badge_viewed", 0);
			// The settings tab, and the launcher icon badge, show the sum of the news, push and
			// coupon counts.
			int settingsCount = newsCount + pushCount + couponCount;
			updateTabBadge("cart", cartCount);
			updateTabBadge("news", newsCount);
			updateTabBadge("push", pushCount);
			updateTabBadge("coupon", couponCount);
			updateTabBadge("viewed", viewedCount);
			updateTabBadge("settings", settingsCount);
			String packageName = activity.getPackageName();
			String cName = packageName.concat(".MainActivity");
			// This broadcast action, with its extras, is how the launcher is told the icon badge
			// count; it names this package's MainActivity as the badged component.
			Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badgeIntent.putExtra("badge_count", settingsCount);
			badgeIntent.putExtra("badge_count_package_name", packageName);
			badgeIntent.putExtra("badge_count_class_name", cName);
			activity.sendBroadcast(badgeIntent);
		}
		if (tabMenuEnabled) {
			String menuStyle = prefs.getString("tabstyle", "");
			if (menuStyle.equals("")) {
				menuStyle = "#ffffff|text_4";
			}
			applyTabStyle(menuStyle);
			updateNavButtons(false);
		}
	}
	
	// Shows the push-consent dialog unless a message dialog is already open. The agree and
	// disagree listeners receive an editor, today's date and, for agree, the current notification
	// state, and write the user's choice themselves.
	public void showPushAgreeDialog() {
		SharedPreferences prefs = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String mainOnTimeToday = AppUtils.getTodayDateString();
		boolean pushState = AppUtils.isNotificationEnabled(activity, "message");
		if (messageDialog != null && messageDialog.isShowing()) {
			// no-op.
		} else {
			String messageText = String.format(activity.getString(R.string.push_agree), activity.getString(R.string.app_name));
			String okText = activity.getString(R.string.agree);
			String cancelText = activity.getString(android.R.string.cancel);
			messageDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name), messageText, Gravity.CENTER, okText, cancelText, new PushAgreeClickListener(this, pushState, editor, mainOnTimeToday), new PushDisagreeClickListener(this, editor, mainOnTimeToday));
			messageDialog.show();
		}
	}
	
	// Relies on getPackageInfo throwing NameNotFoundException for a missing package.
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void dismissProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		HitTestResult result = getHitTestResult();
		DownloadMenuItemListener downloadListener = new DownloadMenuItemListener(this, result);
		if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			menu.setHeaderTitle(R.string.app_name);
			MenuItem item = menu.add(0, 765, 0, activity.getString(R.string.contextmenu_save_image));
			item.setOnMenuItemClickListener(downloadListener);
		}
	}
}
