package com.lanviza.byapps;

class JsCallRunnable implements Runnable {

    final JsBridge jsBridge;
    private final String eventType;
    private final String params;

    JsCallRunnable(JsBridge jsBridge, String eventType, String params) {
        this.jsBridge = jsBridge;
        this.eventType = eventType;
        this.params = params;
    }

    @Override
    public void run() {
        String url = "byapps://" + this.eventType;
        // Empty params add no "?"; otherwise params are appended as given, without encoding.
        if (!this.params.equals("")) {
            url = url + "?" + this.params;
        }
        jsBridge.webView.handleScheme(url);
    }
    
}
