/*
 * Click handler for the update dialog that opens a store page and then dismisses
 * MainActivity.updateDialog. A targetId of exactly "byapps" opens a fixed web market page; any
 * other value is appended to a market details URI as the package id.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DialogMarketLinkClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final String targetId;

    DialogMarketLinkClickListener(MainActivity activity, String targetId) {
        this.activity = activity;
        this.targetId = targetId;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (targetId.equals("byapps")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.example/market/?id=YOUR_APP_ID"));
            activity.startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetId));
            activity.startActivity(intent);
        }

        activity.updateDialog.dismiss();
    }
}
