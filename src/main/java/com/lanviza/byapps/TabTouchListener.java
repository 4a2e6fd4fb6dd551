/*
 * Touch handler for tab buttons that swaps the button background and fires the click on release.
 * Drawable names are built as tab_<tabName>_<tag><suffix> and looked up by name in this package;
 * for example, tabName T, tag "home" and suffix S give tab_T_homeS.
 */
package com.lanviza.byapps;

import android.view.MotionEvent;
import android.view.View;

class TabTouchListener implements View.OnTouchListener {
    final ByappsWebView webView;
    private final String tabName;
    private final String normalSuffix;
    private final String pressedSuffix;
    TabTouchListener(ByappsWebView webView, String tabName, String normalSuffix, String pressedSuffix){
        this.webView = webView;
        this.tabName = tabName;
        this.normalSuffix = normalSuffix;
        this.pressedSuffix = pressedSuffix;
    }
    @Override
    public boolean onTouch(View view, MotionEvent action) {
        switch (action.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Down applies the normalSuffix drawable and up applies the pressedSuffix one. If
                // getIdentifier finds no drawable it returns 0, and setting resource 0 clears the
                // background.
                view.setBackgroundResource(webView.activity.getResources().getIdentifier("tab_" + tabName + "_" + view.getTag().toString() + normalSuffix, "drawable", webView.activity.getPackageName()));
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                view.setBackgroundResource(webView.activity.getResources().getIdentifier("tab_" + tabName + "_" + view.getTag().toString() + pressedSuffix, "drawable", webView.activity.getPackageName()));
                break;
            default:
        }
        // Returning true consumes every event, so ACTION_UP calls performClick itself.
        // ACTION_CANCEL falls to default and leaves the down-state background in place.
        return true;
    }
}
