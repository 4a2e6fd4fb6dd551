/*
 * Handles the confirm button of the push-consent dialog. If the consent box was ticked, it saves
 * the check date, turns on pushEnable and the ps1, ps2 and ps4 flags, commits, and reports the new
 * state through MainActivity. Otherwise it opens the system settings screen for this app's
 * notifications so the user can allow them there. The dialog is dismissed in both cases.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

class PushAgreeClickListener implements View.OnClickListener {
    final ByappsWebView webView;
    private final boolean agreeChecked;
    private final SharedPreferences.Editor prefEditor;
    private final String checkDate;
    PushAgreeClickListener(ByappsWebView webView, boolean agreeChecked, SharedPreferences.Editor prefEditor, String checkDate){
        this.webView = webView;
        this.agreeChecked = agreeChecked;
        this.prefEditor = prefEditor;
        this.checkDate = checkDate;
    }
    @Override
    public void onClick(View view) {
        if (agreeChecked) {
            prefEditor.putString("pushAgreeCheckDate", checkDate);
            prefEditor.putBoolean("pushEnable", true);
            prefEditor.putBoolean("ps1", true);
            prefEditor.putBoolean("ps2", true);
            prefEditor.putBoolean("ps4", true);
            // commit writes synchronously, so the values are stored before sendPushState is
            // called.
            prefEditor.commit();
            ((MainActivity) MainActivity.appContext).sendPushState();
        } else {
            // Before Oreo there is no per-app notification settings action, so the general app
            // details page is opened, addressed by a package: URI. From Oreo on, the package name
            // goes in EXTRA_APP_PACKAGE instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + webView.activity.getPackageName()));
                webView.activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, webView.activity.getPackageName());
                webView.activity.startActivity(intent);
            }
        }
        webView.messageDialog.dismiss();
    }
}
