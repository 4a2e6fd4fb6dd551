package com.lanviza.byapps;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows the screen's bottom tab bar again when the soft keyboard hides, if the bar is in use.
 */
class KeyboardHiddenListener {
    private final LinearLayout bottomMenu;
    private final boolean enabled;

    KeyboardHiddenListener(MainActivity activity, boolean enabled) {
        this.bottomMenu = activity.bottomMenu;
        this.enabled = enabled;
    }

    KeyboardHiddenListener(WebviewActivity activity, Boolean enabled) {
        this.bottomMenu = activity.bottomMenu;
        this.enabled = enabled;
    }

    void onKeyboardHidden() {
        if (enabled) {
            bottomMenu.setVisibility(View.VISIBLE);
        }
    }
}
