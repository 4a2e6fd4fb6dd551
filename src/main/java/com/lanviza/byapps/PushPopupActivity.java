/*
 * Shows a push message in a popup window that can appear over the lock screen, with an optional
 * network image and two buttons. The right button gets a PushPopupOpenClickListener built from the
 * URL, open type and pushCheckIdx extras, and the left gets a PushPopupCloseClickListener. A
 * closing flag lets the popup survive one pause and closes it on the next.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class PushPopupActivity extends Activity {

    /**
     * Set by the first onPause; a second onPause while set dismisses the popup, and dismiss clears
     * it again.
     */
    private boolean closing = false;

    /**
     * Finishes the activity and replaces the exit animation with a fade-out; back press and the
     * second pause both end here.
     */
    final void dismiss() {
        closing = false;
        finish();
        overridePendingTransition(R.anim.noani, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the popup show above the keyguard and wake the screen when it is
        // launched while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        );
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_pushpopup);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String url = intent.getStringExtra("openurl");
        String img = intent.getStringExtra("imgurl");
        String openType = intent.getStringExtra("openType");
        String pushCheckIdx = intent.getStringExtra("pushCheckIdx");

        TextView msg_textview = (TextView) findViewById(R.id.msg);
        msg_textview.setText(msg);

        NetworkImageView networkImageView = (NetworkImageView) findViewById(R.id.img);
        // An empty imgurl hides the image view; otherwise Volley's shared image loader fetches the
        // image.
        if (img.equals("")) {
            networkImageView.setVisibility(View.GONE);
        } else {
            networkImageView.setImageUrl(img, VolleyHelper.getInstance(this).getImageLoader());
        }

        Button bt_check = (Button) findViewById(R.id.bt_right);
        Button bt_cancel = (Button) findViewById(R.id.bt_left);
        bt_check.setOnClickListener(new PushPopupOpenClickListener(this, url, openType, pushCheckIdx));
        bt_cancel.setOnClickListener(new PushPopupCloseClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: the first pause after launch only sets closing to true; the next pause finishes
        // the popup.
        if (closing) {
            dismiss();
        } else {
            closing = true;
        }
    }
}
