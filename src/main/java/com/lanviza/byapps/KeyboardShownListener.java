package com.lanviza.byapps;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Hides the screen's bottom tab bar while the soft keyboard shows, if the bar is in use.
 */
class KeyboardShownListener {
    private final LinearLayout bottomMenu;
    private final boolean enabled;

    KeyboardShownListener(MainActivity activity, boolean enabled) {
        this.bottomMenu = activity.bottomMenu;
        this.enabled = enabled;
    }

    KeyboardShownListener(WebviewActivity activity, Boolean enabled) {
        this.bottomMenu = activity.bottomMenu;
        this.enabled = enabled;
    }

    void onKeyboardShown() {
        if (enabled) {
            bottomMenu.setVisibility(View.GONE);
        }
    }
}
