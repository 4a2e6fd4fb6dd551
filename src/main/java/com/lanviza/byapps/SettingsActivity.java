/*
 * Settings screen that builds a list of menu rows from values in the app's private shared
 * preferences and handles the actions those rows trigger. onCreate styles the window and top bar,
 * then fills a MenuAdapter with HashMap rows keyed by "type" and "list" plus per-type extras such
 * as "new", "on", "call" and "link". The listener classes receive this activity and reach its
 * package-private methods. onResume re-reads badge counts, push state and login state and rewrites
 * the matching rows in place. Links open WebviewActivity or an external app, or go to
 * MainActivity's URL handler, which also closes this screen.
 */
package com.lanviza.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class SettingsActivity extends Activity {

	/**
	 * Static reference to the most recently created instance, assigned in onCreate; used as the
	 * Context for intents, toasts, dialogs and the adapter, so those calls depend on onCreate
	 * having run.
	 */
	public static Context appContext;

	/**
	 * Only read in this class: it picks the login or logout row and, with the auto-login setting,
	 * decides whether a stored ID counts as logged in.
	 */
	public static boolean loggedIn = false;

	/**
	 * Holds the update prompt built by checkForUpdate; both of its listeners are given this
	 * activity.
	 */
	ConfirmDialog updateDialog;

	private LinearLayout pointLayout;
	
	private ListView listView;
	
	/**
	 * appVersion is the installed version name; latestVersion comes from the "updatever"
	 * preference, defaulting to "1.0".
	 */
	private String appVersion;
	private String latestVersion;
	
	/**
	 * Mirrors "pushEnable"; onCreate forces it to false when OS notifications for "message" are
	 * off.
	 */
	private boolean pushEnabled;
	
	// counts taps on the version item; the 8th tap registers this device as a tester
	private int versionClickCount = 0;
	
	/**
	 * Read from "badge_news", "badge_coupon" and "badge_push" (the message count); any value above
	 * zero sets the row's "new" flag to "1".
	 */
	private int mBadgeNews = 0;
	private int mBadgeCoupon = 0;
	private int mBadgePms = 0;
	
	MenuAdapter menuAdapter;
	
	/**
	 * Casts MainActivity.appContext, so it relies on that field holding a MainActivity; the URL is
	 * handled there and this screen is finished so the main screen shows.
	 */
	private void openInMain(String url) {
		((MainActivity) MainActivity.appContext).handleUrlScheme(url);
		closeSettings();
	}
	
    /**
     * Also passes "fromSettings" and "ani" = "side"; the entering slide/scale pair is the reverse
     * of the one closeSettings plays.
     */
    final void openWebView(String title, String url, boolean api, boolean topbar) {
    	Intent viewIntent = new Intent(appContext, WebviewActivity.class);
    	viewIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    	viewIntent.putExtra("isApi", api);
    	viewIntent.putExtra("isTopbar", topbar);
    	viewIntent.putExtra("title", title);
    	viewIntent.putExtra("url", url);
    	viewIntent.putExtra("fromSettings", true);
    	viewIntent.putExtra("ani", "side");
    	startActivity(viewIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }
	
	final void openLink(String url) {
        if (url.startsWith("byapps://")) {
            if (url.equals("byapps://clearCache")) {
            	openInMain(url);
            } else {
            	url = url.replaceFirst ("byapps://", "http://");
            	openInMain(url);
            }
        } else if (url.startsWith("safari://")) {
            url = url.replaceFirst ("safari://", "http://");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
        	Intent webviewIntent = new Intent(appContext, WebviewActivity.class);
        	webviewIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        	webviewIntent.putExtra("url", url);
        	webviewIntent.putExtra("isApi", false);
        	webviewIntent.putExtra("isTopbar", false);
        	webviewIntent.putExtra("isBottom", true);
        	webviewIntent.putExtra("url", url);
        	webviewIntent.putExtra("fromSettings", true);
        	webviewIntent.putExtra("ani", "side");
			startActivity(webviewIntent);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
        }
    }
    
    /**
     * Walks every adapter row and rewrites, by index, only the fields that loadPreferences
     * re-reads: badge flags for news, pms and coupon rows, the login/logout swap and the push
     * switch. Row count and order stay as onCreate built them.
     */
    private void refreshMenuItems() {
        for (int i = 0; i < menuAdapter.getCount(); i++) {
    		HashMap m =  menuAdapter.getItemMap(i);
    		if (((String) m.get("type")).equals("news")) {
        		m.put("new", (mBadgeNews > 0)?"1":"0");
        		menuAdapter.updateItem(m, i);
    		} else if (((String) m.get("type")).equals("pms")) {
        		m.put("new", (mBadgePms > 0)?"1":"0");
        		menuAdapter.updateItem(m, i);
    		} else if (((String) m.get("type")).equals("coupon")) {
        		m.put("new", (mBadgeCoupon > 0)?"1":"0");
        		menuAdapter.updateItem(m, i);
    		} else if (((String) m.get("type")).equals("login") || ((String) m.get("type")).equals("logout")){
        		m.put("type", (loggedIn)?"logout":"login");
        		m.put("list", (loggedIn)?getString(R.string.settings_logout):getString(R.string.settings_login));
    			menuAdapter.updateItem(m, i);
    		} else if (((String) m.get("type")).equals("push")){
        		m.put("on", (pushEnabled)?"1":"0");
    			menuAdapter.updateItem(m, i);
    		}
        }
    }
    
    /**
     * Called from onResume; fields are refreshed before refreshMenuItems so the rows pick up the
     * new values.
     */
    private void loadPreferences() {
    	SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	pushEnabled = settings.getBoolean("pushEnable", false);
    	mBadgeNews = settings.getInt("badge_news", 0);
    	mBadgeCoupon = settings.getInt("badge_coupon", 0);
    	mBadgePms = settings.getInt("badge_push", 0);
    	updatePointView();
    	refreshMenuItems();
    }
    
    private void updatePointView() {
    	SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	String byID = settings.getString("byappsID", "");
    	int apppoint = settings.getInt("apppoint", 0);
    	
    	TextView section = (TextView) findViewById(R.id.point_title);
    	TextView point = (TextView) findViewById(R.id.point);
    	
    	// Counts as logged out when no "byappsID" is stored, or when auto-login is on but loggedIn
    	// is false; then only the title changes to the login prompt and the point text is left as
    	// it was. Otherwise the point is grouped, e.g. 12345 shows as "12,345 PT".
    	if (byID.equals("") || (AppUtils.getAutoLoginSetting(appContext) && !loggedIn)) {
    		section.setText(getString(R.string.login_need) + "   - ");
    	} else {
    		section.setText(getString(R.string.app_point_title) + "   - ");
    		point.setText(new DecimalFormat("#,###").format(apppoint) + " PT");
    	}
    }
    
    /**
     * Opens the reward list as an API web view with a top bar when isLoggedIn passes, otherwise
     * the login screen.
     */
    final void openRewardList() {
    	if (isLoggedIn()) {
    		openWebView(getString(R.string.app_point_title), "https://api2.appservice.example/API5.0/reward_list.php", true, true);
    	} else {
    		openLogin();
    	}
    }
    
    private boolean isLoggedIn() {
    	SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	String byID = settings.getString("byappsID", "");
    	// Same test updatePointView uses, so the point label and this check agree.
    	if (byID.equals("") || (AppUtils.getAutoLoginSetting(appContext) && !loggedIn)) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Clears the stored member ID and shop session keys first, committing synchronously, then
     * loads a logout URL in MainActivity, which closes this screen. A non-empty "shop_logout_url"
     * preference replaces the built-in URL.
     */
    final void logout() {
    	String logouturl = "http://m.shop.example/exec/front/Member/logout/";
    	SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	String shopLogoutUrl = settings.getString("shop_logout_url", "");
    	if (!shopLogoutUrl.equals("")) {
    		logouturl = shopLogoutUrl;
    	}
    	
    	if (!logouturl.equals("")) {
    		SharedPreferences.Editor editor = settings.edit();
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
        	try {
        		URL curr = new URL(AppUtils.getBaseUrl());
        		if (!logouturl.contains(curr.getHost())) {
        			URL logout = new URL(logouturl);
        			logouturl = logouturl.replace(logout.getHost(), curr.getHost());
        		} 
        	} catch (Exception e) {}

    		openInMain(logouturl);
    	}
    }
    
    final void checkForUpdate() {
    	// Same version test as the version row's subtitle in onCreate; when true, the dialog
    	// offers the store page for the "packagename" preference or, if that is empty, this app's
    	// own package.
    	if (AppUtils.isLaterThan(appVersion,latestVersion)) {
	        SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
	        String pack = settings.getString("packagename", "").equals("") ? appContext.getPackageName():settings.getString("packagename", "");
			updateDialog = new ConfirmDialog(
					appContext,/* appContext */
					getString(R.string.app_name),/* 제목 */
					String.format(getString(R.string.update_version), latestVersion), Gravity.CENTER, /* 본문 */
					getString(android.R.string.yes),/* Yes */
					getString(android.R.string.no),/* No */
					new SettingsMarketLinkClickListener(SettingsActivity.this, pack),
					new DialogDismissClickListener(SettingsActivity.this));
    		updateDialog.show();
    	} else {
    		// Taps 1 to 7 each raise the counter and show the latest-version toast; at 7 the
    		// tester request is sent only if push is enabled, and the counter moves to 8 so later
    		// taps fall back to the toast branch. With push off it stays at 7, so each further tap
    		// retries.
    		if (versionClickCount == 7) {
    			SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    			if (settings.getBoolean("pushEnable", false)) {
        			versionClickCount++;
    				registerTester();
    			} else {
        			Toast.makeText(appContext, getString(R.string.toast_msg_push_check), Toast.LENGTH_SHORT).show();
    			}
    		} else {
    			versionClickCount++;
    			Toast.makeText(appContext, getString(R.string.toast_msg_latest_version), Toast.LENGTH_SHORT).show();
    		}
    	}
    	// Runs after either branch, whether or not a dialog was shown.
    	scheduleDelayedAction();
    }
    
    /**
     * Posts the app uid, device id, member ID and device language through the shared Volley queue;
     * empty strings are sent for missing preferences, and results go to the tester listener
     * classes.
     */
    private void registerTester() {
		 SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	String apUid = pref.getString("app_uid", "");
    	String devID = pref.getString("device_id", "");
		String userID = pref.getString("byappsID", "");
		String lang = Locale.getDefault().getLanguage();
	   	CookieStringRequest request = new CookieStringRequest(SettingsActivity.this,
	   			Request.Method.POST, "https://api2.appservice.example/API5.0/register_tester.php",
	   			new TesterResponseListener(SettingsActivity.this),
	   			new TesterErrorListener(SettingsActivity.this), apUid, lang, devID, userID);
	   	VolleyHelper.getInstance(appContext).getRequestQueue().add(request);
    }
    
    private void scheduleDelayedAction() {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one; DelayedTask runs after 300 ms.
        new Handler().postDelayed(new DelayedTask(SettingsActivity.this), 300);
    }
    
    /**
     * Finishes and plays the scale-up/slide-out pair, the reverse of the transition used when
     * screens open from here.
     */
    final void closeSettings() {
		finish();
		overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }
    
    public void openLogin() {
    	String loginurl = "";

    	if (loginurl.equals("")) {
        	// Starts LoginActivity marked as opened from settings.
        	Intent loginIntent = new Intent(appContext, LoginActivity.class);
        	loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        	loginIntent.putExtra("fromSettings", true);
        	startActivity(loginIntent);
    	} else {
    		openInMain(loginurl);
    	}
    }
    
    /**
     * Uses the same enter transition as web views opened from this screen.
     */
    public void openNotiSettings() {
        Intent notiIntent = new Intent(appContext, NotiSettingsActivity.class);
        notiIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    	startActivity(notiIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }
    
    /**
     * The lock row's switch, as byapps://lockAgree does it: turning on needs a stored ID (else the
     * login screen opens) and starts the lock screen service and banner load.
     */
    final void toggleLock(int position) {
    	SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	boolean lockOn = !settings.getBoolean("lockEnable", false);
    	if (lockOn && settings.getString("byappsID", "").equals("")) {
    		openLogin();
    		return;
    	}
    	settings.edit().putBoolean("lockEnable", lockOn).commit();
    	if (lockOn) {
    		startService(new Intent(appContext, LockScreenService.class));
    		LockJsonLoader.load(appContext);
    	} else {
    		stopService(new Intent(appContext, LockScreenService.class));
    	}
    	Toast.makeText(appContext, getString(lockOn ? R.string.toast_msg_lock_enable : R.string.toast_msg_lock_disable), Toast.LENGTH_SHORT).show();
    	// position must be the lock row's adapter index, since that row's "on" value is what gets
    	// rewritten.
    	HashMap m = menuAdapter.getItemMap(position);
    	m.put("on", lockOn ? "1" : "0");
    	menuAdapter.updateItem(m, position);
    }
    
    @Override
    public void onBackPressed() {
        // Back goes through closeSettings so its exit animation matches the close button.
        closeSettings();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		// status_set holds "|"-separated values whose first part is the status-bar colour; empty
		// falls back to black, and a plain colour such as "#123456" gives a one-element array.
		String tabstyle = settings.getString("status_set", "");
		tabstyle = tabstyle.equals("") ? "#000000":tabstyle;
		String[] tabstyles = tabstyle.split(Pattern.quote("|"));
        // requestWindowFeature must come before setContentView and setFeatureInt after it for the
        // custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        getWindow().setStatusBarColor(Color.parseColor(tabstyles[0]));
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        	if (!AppUtils.isLightColor(tabstyles[0])) {
	        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	        	}
	        }
		}
		
		setContentView(R.layout.activity_settings);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		// Set before the adapter and helper calls below, which all take this context.
		appContext = this;

		RelativeLayout topTitleLayout = (RelativeLayout) findViewById(R.id.topBar);
		TextView topTitle = (TextView) findViewById(R.id.topBartitle);
		topTitle.setText(getString(R.string.settings_title));

		listView = (ListView) findViewById(R.id.listview);
		
		menuAdapter  = new MenuAdapter(appContext);
		
       SharedPreferences defaultPrefs = getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);

       String cscall = defaultPrefs.getString("cscall", "");
       latestVersion = defaultPrefs.getString("updatever","1.0");
       String settings_menu = defaultPrefs.getString("settings_menu", "");
       String settings_links = defaultPrefs.getString("settings_links", "");
       
       pushEnabled = defaultPrefs.getBoolean("pushEnable", false);
      
       // lockScreen decides whether the lock row exists and lockEnable is its switch state;
       // lockScreen, loginPoint and a positive point each keep the point box visible.
       Boolean lockscreenOn = defaultPrefs.getBoolean("lockScreen", false);
       Boolean lockenable = defaultPrefs.getBoolean("lockEnable", false);
       Boolean pointOn = defaultPrefs.getBoolean("loginPoint", false);
       int point = defaultPrefs.getInt("apppoint", 0);
   		
       mBadgeNews = defaultPrefs.getInt("badge_news", 0);
   		mBadgeCoupon = defaultPrefs.getInt("badge_coupon", 0);
   		mBadgePms = defaultPrefs.getInt("badge_push", 0);

       String naviStyle = defaultPrefs.getString("navi_set", "");
       String titleColor = defaultPrefs.getString("tabstyle", "");
       // Only the part before "|" is used below, as the bar colour when navi_set is empty.
       if (titleColor.equals("")) {
       	titleColor = "#ffffff|text_4";
       }
       
       // close btn
       ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
       closeBtn.setOnClickListener(new SettingsCloseClickListener(this));

		// If the OS has notifications off for "message" while the preference says on, the
		// preference is saved as false so the push switch starts off.
		boolean isNotiAllowed = AppUtils.isNotificationEnabled(appContext, "message");
		if (!isNotiAllowed && pushEnabled) {
			pushEnabled = isNotiAllowed;
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putBoolean("pushEnable", isNotiAllowed);
			editor.commit();
		}
		
		if (naviStyle.equals("")) {
			String[] tabStyles = titleColor.split(Pattern.quote("|"));
			naviStyle = tabStyles[0];
		}
		
		Boolean isLightColor = AppUtils.isLightColor(naviStyle);
		
		// A bar colour that isLightColor rejects gets the default title colour and the dark back
		// button.
		if (!isLightColor) {
			topTitle.setTextColor(AppUtils.getColorCompat(appContext, R.color.text_default));
			closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
		}

		// topBar
		if (naviStyle.equals("default")) {
			naviStyle = "#ffffff";
		}
		// Puts alpha 1A after '#', e.g. #336699 becomes #1A336699, a translucent tint of the bar
		// colour.
		menuAdapter.setHighlightColor(naviStyle.replace("#", "#1A"));
		if (naviStyle.equals("#ffffff")) {
			topTitleLayout.setBackgroundResource(R.drawable.line_bg_bottom);
		} else {
			topTitleLayout.setBackgroundColor(Color.parseColor(naviStyle));
		}

		appVersion = AppUtils.getAppVersionName(appContext);
		
		pointLayout = (LinearLayout) findViewById(R.id.myPoint);
		// Hidden only when the lock screen is off, point login is off and the stored point is at
		// most 0; otherwise labelled, and taps go to PointClickListener.
		if (!lockscreenOn && !pointOn && point <= 0) {
			pointLayout.setVisibility(View.GONE);
		} else {
			updatePointView();
			pointLayout.setOnClickListener(new PointClickListener(this));
		}
        
		// items
		// MAIN MENU
		String menu_eng_news = getString(R.string.settings_menu_news);
		String menu_eng_coupons = getString(R.string.settings_menu_coupon);
		String menu_eng_pms = getString(R.string.settings_menu_message);
		
		// MAIN MENU
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		// A non-empty settings_menu defines the first group: entries split by "{|}", each
		// "type{}label", e.g. "news{}Notices{|}coupon{}Coupons" gives two rows; cscenter entries
		// show the number in bold and keep it under "call". The built-in news, message, coupon and
		// call values are then cleared so they are not added again. The value "null" adds no group
		// but still clears them.
		if (!settings_menu.equals("")) {
			boolean hasNews = false;
			boolean hasPMS = false;
			boolean hasCoupons = false;
			
			if (!settings_menu.equals("null")) {
				map.put("type", "section");
				map.put("list", "");
				menuAdapter.addItem(map);
	            
	            String[] menu_set = settings_menu.split(Pattern.quote("{|}"));
	            for (int k = 0; k < menu_set.length; k++) {
	            	if (!menu_set[k].equals("")) {
	    	    		String[] e = menu_set[k].split(Pattern.quote("{}"));
	    	           if (e[0].equals("cscenter")) {
	    	        		map = new HashMap<String, Object>();
	    	        		map.put("type", "cscenter");
	    	        		map.put("list", getString(R.string.settings_menu_cscenter) + " &nbsp; &nbsp; &nbsp; <b>" + e[1] + "</b>");
	    	        		map.put("call", e[1]);
	    	        		menuAdapter.addItem(map);
	    	           } else if (!e[0].equals("")) {
	    	            	int badge = 0;
	    	            	if (e[0].equals("news")) {
	    	            		badge = mBadgeNews;
	    	            		hasNews = true;
	    	            	} else if (e[0].equals("pms")) {
	    	            		badge = mBadgePms;
	    	            		hasPMS = true;
	    	            	} else if (e[0].equals("coupon")) {
	    	            		badge = mBadgeCoupon;
	    	            		hasCoupons = true;
	    	            	}
	    		    		map = new HashMap<String, Object>();
	    		    		map.put("type", e[0]);
	    		    		map.put("list", e[1]);
	    		    		map.put("new", (badge > 0)?"1":"0");
	    		    		menuAdapter.addItem(map);
	    	            }
	            		
	            	}
	            }
			}

            // Badge counts for types absent from the menu are reset to 0, so stale counts are
            // dropped.
            SharedPreferences.Editor editor = defaultPrefs.edit();
            if (!hasNews) {
        		editor.putInt("badge_news", 0);
        		editor.commit();
            }
            if (!hasPMS) {
        		editor.putInt("badge_push", 0);
        		editor.commit();
            }
            if (!hasCoupons) {
        		editor.putInt("badge_coupon", 0);
        		editor.commit();
            }

    		menu_eng_coupons = "";
        	menu_eng_pms = "";
        	menu_eng_news = "";
        	cscall = "";
		} else if (!settings_links.equals("")) {
	            String[] menu_set = settings_links.split(Pattern.quote("{|}"));
	            for (int k = 0; k < menu_set.length; k++) {
	            	if (!menu_set[k].equals("")) {
	    	    		String[] e = menu_set[k].split(Pattern.quote("{}"));
	    	    		if (k == 0) {
	    	    			if (!e[0].equals("default")) {
	    	    				menu_eng_news = e[0];
	    	    			}
	    	    		} else if (k == 1) {
	    	    			if (e[0].equals("N")) {
	    	    				menu_eng_coupons = "";
	    	    			} else if (!e[0].equals("Y")) {
	    	    				menu_eng_coupons = e[0];
	    	    			}

	    	            } else if (!e[0].equals("") && !e[1].equals("")) {
	    	            	break;
	    	            }
	            		
	            	}
	            }
		} else {
            // With neither value, only the coupon row is dropped.
            menu_eng_coupons = "";
		}
		
		// A section header only when a news, coupon or call row follows; a message row alone adds
		// none.
		if (!(menu_eng_news.equals("") && menu_eng_coupons.equals("") && cscall.equals(""))) {
			map = new HashMap<String, Object>();
			map.put("type", "section");
			map.put("list", "");
			menuAdapter.addItem(map);
		}
	
		if (!menu_eng_news.equals("")) {
       		map = new HashMap<String, Object>();
       		map.put("type", "news");
       		map.put("list", menu_eng_news);
       		map.put("new", (mBadgeNews > 0)?"1":"0");
       		menuAdapter.addItem(map);
		}
		if (!menu_eng_pms.equals("")) {
    		map = new HashMap<String, Object>();
    		map.put("type", "pms");
    		map.put("list", menu_eng_pms);
    		map.put("new", (mBadgePms > 0)?"1":"0");
    		menuAdapter.addItem(map);
		}
		if (!menu_eng_coupons.equals("")) {
       		map = new HashMap<String, Object>();
       		map.put("type", "coupon");
       		map.put("list", menu_eng_coupons);
       		map.put("new", (mBadgeCoupon > 0)?"1":"0");
       		menuAdapter.addItem(map);
		}
		if (!cscall.equals("")) {
    		map = new HashMap<String, Object>();
    		map.put("type", "cscenter");
    		map.put("list", getString(R.string.settings_menu_cscenter) + " &nbsp; &nbsp; &nbsp; <b>" + cscall + "</b>");
    		map.put("call", cscall);
    		menuAdapter.addItem(map);
		}

		map = new HashMap<String, Object>();
		map.put("type", "section");
		map.put("list", "");
		menuAdapter.addItem(map);
		
		// The login/logout row appears only when auto-login is on.
		if (AppUtils.getAutoLoginSetting(appContext)) {
			map = new HashMap<String, Object>();
			map.put("type", (loggedIn)?"logout":"login");
			map.put("list", (loggedIn)?getString(R.string.settings_logout):getString(R.string.settings_login));
			menuAdapter.addItem(map);
		}
		
		map = new HashMap<String, Object>();
		map.put("type", "push");
		map.put("list", getString(R.string.settings_menu_push));
		map.put("on", (pushEnabled)?"1":"0");
		menuAdapter.addItem(map);
		

		if (lockscreenOn) {
			map = new HashMap<String, Object>();
			map.put("type", "lock");
			map.put("list", getString(R.string.settings_menu_lock));
			map.put("on", (lockenable)?"1":"0");
			menuAdapter.addItem(map);
		}
		
		if (!settings_links.equals("")) {
			// Entries from index 2 are "label{}url" links, shown in their own section when there
			// are at least three entries; ones with an empty label or URL are skipped. Known hosts
			// and order-list paths get named icons; others cycle link1 to link4, so the fifth such
			// link wraps back to link1.
			String[] menu_set = settings_links.split(Pattern.quote("{|}"));
	
			if (menu_set.length > 2)
			{
				map = new HashMap<String, Object>();
				map.put("type", "section");
				map.put("list", "");
				menuAdapter.addItem(map);
			
	            int k2 = 1;
	            for (int k = 2; k < menu_set.length; k++) {
	            	if (!menu_set[k].equals("")) {
	            		String[] detail =  menu_set[k].split(Pattern.quote("{}"));
	            		if (!detail[0].equals("") && !detail[1].equals("")) {
	            			String image = "link" + k2;
	            			if (detail[1].contains("facebook.com")) {
	            				image = "facebook";
	            			} else if (detail[1].contains("twitter.com")) {
	            				image = "twitter";
	            			} else if (detail[1].contains("kakao.com")) {
	            				image = "kakaostory";
	            			} else if (detail[1].contains("instagram.com")) {
	            				image = "instagram";
	            			} else if (detail[1].contains("blog") || detail[1].contains("tistory.com")) {
	            				image = "blog";
	            			} else if (detail[1].contains("myshop/order/list") || detail[1].contains("m/order_list") || detail[1].contains("myp/orderlist")) {
	            				image = "delivery";
	            			} else {
	            				k2++;
	            			}
	            			if (k2 > 4) {
	            				k2 = 1;
	            			}
	                		map = new HashMap<String, Object>();
	                		map.put("type", "link");
	                		map.put("icon", image);
	                		map.put("list", detail[0]);
	                		map.put("link", detail[1]);
	                		menuAdapter.addItem(map);
	            		}
	            	}
	            }
			}
		}

		map = new HashMap<String, Object>();
		map.put("type", "section");
		map.put("list", "");
		menuAdapter.addItem(map);
		
		// 버전 체크
		String subtxt = AppUtils.isLaterThan(appVersion,latestVersion) ? getString(R.string.toast_msg_new_version):getString(R.string.toast_msg_latest_version);
		map = new HashMap<String, Object>();
		map.put("type", "version");
        map.put("list", getString(R.string.current_version) + " <b>" + appVersion + "</b>");
        map.put("subtxt", subtxt);
        menuAdapter.addItem(map);
        
		map = new HashMap<String, Object>();
		map.put("type", "section");
		map.put("list", "");
		menuAdapter.addItem(map);

		listView.setAdapter(menuAdapter);
		
        listView.setOnItemClickListener(new SettingsItemClickListener(this));
	}	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so preferences are re-read on first show too;
		// -1 clears the selected row.
		if (menuAdapter != null) {
	    	menuAdapter.setSelectedPosition(-1);
	    	loadPreferences();
		}
	}

}
