package com.lanviza.byapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * Routes the links a page loads: byapps:// links are page commands (byapps://js_ runs its script),
 * web links load in the web view, and any other scheme (tel:, mailto:, market:, intent:...) is
 * handed to the app that takes it.
 */
class BaseWebViewClient extends WebViewClient {

    final ByappsWebView parentView;

    BaseWebViewClient(ByappsWebView parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("byapps://js_")) {
            parentView.evaluateJs(url.replaceFirst("byapps://js_", ""));
            return true;
        }
        if (url.startsWith("byapps://")) {
            parentView.handleScheme(url);
            return true;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return false;
        }
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // An app that is not installed is offered on its store page instead.
                if (intent.getPackage() != null && !parentView.isPackageInstalled(intent.getPackage())) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            parentView.activity.startActivity(intent);
        } catch (URISyntaxException e) {
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }
}
