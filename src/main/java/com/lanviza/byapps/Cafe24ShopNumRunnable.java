package com.lanviza.byapps;

/**
 * Asks the page for its cafe24 shop number, which comes back as byapps://cafe24ECNUM?<no>.
 */
class Cafe24ShopNumRunnable implements Runnable {
    final MainActivity activity;

    Cafe24ShopNumRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='byapps://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}", null);
    }
}
