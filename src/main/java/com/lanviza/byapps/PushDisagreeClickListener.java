/*
 * Handles the decline button of the push-consent dialog. It stores the check date, turns
 * pushEnable off, commits, reports the state through MainActivity and closes the dialog. Unlike
 * the agree path, it leaves the ps flags unchanged.
 */
package com.lanviza.byapps;

import android.content.SharedPreferences;
import android.view.View;

class PushDisagreeClickListener implements View.OnClickListener {
    final ByappsWebView webView;
    private final SharedPreferences.Editor prefEditor;
    private final String checkDate;
    PushDisagreeClickListener(ByappsWebView webView, SharedPreferences.Editor prefEditor, String checkDate){
        this.webView = webView;
        this.prefEditor = prefEditor;
        this.checkDate = checkDate;
    }
    @Override
    public void onClick(View view) {
        prefEditor.putString("pushAgreeCheckDate", checkDate);
        prefEditor.putBoolean("pushEnable", false);
        prefEditor.commit();
        ((MainActivity) MainActivity.appContext).sendPushState();
        webView.messageDialog.dismiss();
    }
}
