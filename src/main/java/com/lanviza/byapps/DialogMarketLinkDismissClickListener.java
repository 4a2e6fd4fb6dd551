/*
 * Has the same effect as DialogMarketLinkClickListener: it opens the fixed web market page when
 * targetId is "byapps", otherwise the store details page for targetId as a package id, and then
 * dismisses MainActivity.updateDialog.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DialogMarketLinkDismissClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final String targetId;

    DialogMarketLinkDismissClickListener(MainActivity activity, String targetId) {
        this.activity = activity;
        this.targetId = targetId;
    }

    @Override
    public void onClick(View view) {
        Intent startIntent;
        // The comparison is exact and case-sensitive, so "Byapps" goes to the store details
        // branch.
        if (targetId.equals("byapps")) {
            startIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://market.example/market/?id=YOUR_APP_ID"));
            activity.startActivity(startIntent);
        } else {
            startIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + targetId));
            activity.startActivity(startIntent);
        }

        activity.updateDialog.dismiss();
    }
}
