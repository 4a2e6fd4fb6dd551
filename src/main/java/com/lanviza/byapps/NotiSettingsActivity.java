/*
 * Shows the push notification settings list in three parts: a master push row from preferences,
 * then server-defined categories, then four local preference rows. The category JSON is cached in
 * the application object as notiSettingsJson. When that cache is empty, onCreate asks the server
 * for the state. loadSettingsJson turns the JSON into rows and copies each category's on/off state
 * into a "ps_" + key preference. updateSetting edits the cached JSON for one category and posts
 * the change, and PushToggleResponseListener handles the reply. The static activeContext, set in
 * onCreate, is the context used by the adapter, the Volley queue and the notification check.
 */
package com.lanviza.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotiSettingsActivity extends Activity {

    private ListView listView;
    private NotiSettingsAdapter adapter;

    /**
     * Set in onCreate and never cleared here. The adapter, loadSettingsJson and both request
     * methods use it, so they need onCreate to have run first.
     */
    public static Context activeContext;

    /**
     * Snapshot of pushEnable taken in onCreate, used only for the master row.
     */
    private boolean pushEnabled;

    /**
     * Expects an object shaped as { key: { title, desc, on } }, and each key becomes one row. The
     * string is cached before parsing, so updateSetting works on it even if parsing fails here.
     */
    final void loadSettingsJson(String messageStr) {
        SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        ((ByappsApplication)getApplication()).notiSettingsJson = messageStr;

        // A section row separates the server categories from the master push row added in
        // onCreate.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("type", "section");
        item.put("list", "");
        adapter.addItem(item);

        try {
            JSONObject jsonObject = new JSONObject(messageStr);

            Iterator<String> iter = jsonObject.keys();
            while( iter.hasNext() ) {
                String key = iter.next();

                // A missing item object, "title" or "desc" throws JSONException. That ends the
                // loop and skips the commit, but rows already added stay and the local menu is
                // still built.
                JSONObject itemObj = jsonObject.getJSONObject(key);
                // For ordinary keys, the server's "on" decides, and only the string "1" counts as
                // on.
                boolean isOn = false;
                if(itemObj.has("on")) {
                    if (itemObj.getString("on").equals("1")) {
                        isOn = true;
                    }
                }
                // For retarget and reminder, the local choice (default on) replaces the server
                // value. It is then forced off when AppUtils.isNotificationEnabled returns false
                // for that key.
                if (key.equals("retarget") || key.equals("reminder")) {
                    isOn = sf.getBoolean("ps_"+key, true);

                    boolean isNotiOn = AppUtils.isNotificationEnabled(activeContext, key);
                    if(!isNotiOn)
                        isOn = false;
                }

                item = new HashMap<String, String>();
                item.put("type", key);
                item.put("list", itemObj.getString("title"));
                item.put("desc", itemObj.getString("desc"));
                item.put("on", isOn ? "1" : "0");
                adapter.addItem(item);

                // Every category is written back, so the ps_retarget and ps_reminder flags read by
                // NotiReceiver match the switches shown here.
                editor.putBoolean("ps_"+key, isOn);
            }

            // The commit happens only if the whole loop finished without an exception.
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The local rows are appended after the server categories, so they always come last.
        buildMenuItems();
    }

    // 최초 푸시 상태 정보 불러오는 곳
    private void requestPushState() {

        // Sends the stored identifiers, the current push flag and the language.
        // SettingsResponseListener receives the reply, and SettingsIgnoreErrorListener receives
        // failures.
        SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        String app_uid = sf.getString("app_uid", "");
        String device_id = sf.getString("device_id", "");
        String byappsId = sf.getString("byappsID", "");
        boolean isPushEnable = sf.getBoolean("pushEnable", false);

        String languageToLoad = Locale.getDefault().getLanguage();

        NotiStateRequest request = new NotiStateRequest(this, Request.Method.POST, "https://api2.byapps.co.kr/API5.0/push_state.php", new SettingsResponseListener(this), new SettingsIgnoreErrorListener(this), app_uid, device_id, isPushEnable, byappsId, languageToLoad);

        VolleyHelper.getInstance(activeContext).getRequestQueue().add(request);
    }

    /**
     * Each of the four rows is on only when the preference with the same name as its type is true.
     * A preference that was never set shows as off.
     */
    private void buildMenuItems() {


        SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        Boolean menuFlag1 = sf.getBoolean("ps1", false);
        Boolean menuFlag2 = sf.getBoolean("ps2", false);
        Boolean menuFlag3 = sf.getBoolean("ps3", false);
        Boolean menuFlag4 = sf.getBoolean("ps4", false);

        HashMap<String, String> item = new HashMap<String, String>();
        item.put("type", "section");
        item.put("list", "");
        adapter.addItem(item);

        item = new HashMap<String, String>();
        item.put("type", "ps1");
        item.put("list", getString(R.string.settings_menu_push_detail1));
        item.put("desc", "");
        item.put("on", menuFlag1 ? "1" : "0");
        adapter.addItem(item);

        item = new HashMap<String, String>();
        item.put("type", "ps2");
        item.put("list", getString(R.string.settings_menu_push_detail2));
        item.put("desc", "");
        item.put("on", menuFlag2 ? "1" : "0");
        adapter.addItem(item);

        item = new HashMap<String, String>();
        item.put("type", "ps3");
        item.put("list", getString(R.string.settings_menu_push_detail3));
        item.put("desc", "");
        item.put("on", menuFlag3 ? "1" : "0");
        adapter.addItem(item);

        item = new HashMap<String, String>();
        item.put("type", "ps4");
        item.put("list", getString(R.string.settings_menu_push_detail4));
        item.put("desc", "");
        item.put("on", menuFlag4 ? "1" : "0");
        adapter.addItem(item);
    }

    /**
     * The back button also comes here, so leaving the screen always plays this exit animation.
     */
    public void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    /**
     * Sets "on" to yn for the matching key in the cached JSON, stores the result as the new cache,
     * then posts the change. An unknown openType leaves the JSON unchanged but still posts. A
     * cache that is not valid JSON, including "", throws before either the cache write or the
     * request happens.
     */
    public void updateSetting(String openType, String yn) {
        String messageJson = ((ByappsApplication)getApplication()).notiSettingsJson;
        String retStr = "";
        try {
            JSONObject jsonObject = new JSONObject(messageJson);
            Iterator<String> iter = jsonObject.keys();
            while( iter.hasNext() ) {
                String key = iter.next();
                JSONObject itemObj = jsonObject.getJSONObject(key);
                if(key.equals(openType)) {
                    itemObj.put("on", yn);
                    jsonObject.put(key, itemObj);
                    break;
                }
            }

            retStr = jsonObject.toString();
            ((ByappsApplication)getApplication()).notiSettingsJson = retStr;

            sendSettingUpdate(openType, yn);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same endpoint as requestPushState, but with a request class that also carries the
     * type and value. PushToggleResponseListener is given the preferences and both values.
     */
    public void sendSettingUpdate(final String pushType, final String onOff) {
        SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        String app_uid = sf.getString("app_uid", "");
        String device_id = sf.getString("device_id", "");
        String byappsId = sf.getString("byappsID", "");

        String languageToLoad = Locale.getDefault().getLanguage();

        NotiSettingsRequest request = new NotiSettingsRequest(this,
                Request.Method.POST,
                "https://api2.byapps.co.kr/API5.0/push_state.php",
                new PushToggleResponseListener(this, sf, pushType, onOff),
                new SettingsErrorListener(this),
                app_uid, device_id,
                pushType, onOff,
                byappsId, languageToLoad);

        VolleyHelper.getInstance(activeContext).getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
        return;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 상태바 배경색 동적으로 변경하기
        SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
        // status_set is a list of colours separated by "|", and only the first is used. An unset
        // value falls back to black.
        String status_color = sf.getString("status_set", "");
        if(status_color.equals(""))
            status_color = "#000000";

        String[] status_set = status_color.split(Pattern.quote("|"));

        // Must be called before setContentView. The custom title layout is then supplied through
        // setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // parseColor throws on a malformed value, so the first entry must be a valid colour
            // string such as "#RRGGBB".
            getWindow().setStatusBarColor(Color.parseColor(status_set[0]));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR switches the status bar icons to dark. It is
                // applied only when isLightColor returns false for the first colour.
                Boolean checkLightColor = AppUtils.isLightColor(status_set[0]);
                if(!checkLightColor) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        setContentView(R.layout.activity_notisettings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        // Assigned before the adapter and any request below use it.
        activeContext = this;

        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
        TextView title = (TextView) findViewById(R.id.topBartitle);
        title.setText(getString(R.string.settings_menu_push_detail));

        listView = (ListView) findViewById(R.id.listview);
        adapter = new NotiSettingsAdapter(activeContext);

        pushEnabled = sf.getBoolean("pushEnable", false);

        // navi_set takes priority. Otherwise the part of tabstyle before "|" is used, so the
        // default "#ffffff|text_4" yields "#ffffff".
        String navestyle = sf.getString("navi_set", "");
        if(navestyle.equals("")) {
            navestyle = sf.getString("tabstyle", "#ffffff|text_4");
            String[] style_set = navestyle.split(Pattern.quote("|"));
            navestyle = style_set[0];
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new NotiSettingsCloseClickListener(this));

        // This check runs before "default" is mapped to white, so it sees the raw value.
        Boolean is_light_mode = AppUtils.isLightColor(navestyle);
        if(!is_light_mode) {
            title.setTextColor(AppUtils.getColorCompat(activeContext, R.color.text_default));
            closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
        }

        if(navestyle.equals("default")) {
            navestyle = "#ffffff";
        }

        // White gets a bottom-line drawable instead of a flat colour. Any other value goes through
        // parseColor and must be a valid colour.
        if(navestyle.equals("#ffffff")) {
            topBar.setBackgroundResource(R.drawable.line_bg_bottom);
        } else {
            topBar.setBackgroundColor(Color.parseColor(navestyle));
        }

        // The master push row is listed first, and it reflects only the pushEnable preference.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("type", "section");
        item.put("list", "");
        adapter.addItem(item);

        item = new HashMap<String, String>();
        item.put("type", "push");
        item.put("list", getString(R.string.settings_menu_push));
        item.put("desc", getString(R.string.push_agree_txt));
        item.put("on", pushEnabled ? "1" : "0");
        adapter.addItem(item);
        listView.setAdapter(adapter);

        String notiSettingsJson = ((ByappsApplication)getApplication()).notiSettingsJson;
        // notiSettingsJson must not be null. An empty string means nothing is cached yet, so the state
        // is fetched from the server.
        if(!notiSettingsJson.equals("")) {
            loadSettingsJson(notiSettingsJson);
        } else {
            requestPushState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so rows added synchronously from the cached JSON are shown by
        // this refresh.
        adapter.notifyDataSetChanged();
    }
}
