/*
 * On any system UI visibility change, marks the web view's popup as active and posts a
 * UiRestoreRunnable to the tab menu, so the restore runs later on the UI thread.
 */
package com.lanviza.byapps;

import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

	final ByappsWebView webView;

	UiVisibilityListener(ByappsWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		webView.isPopupActive = true;
		webView.tabMenu.post(new UiRestoreRunnable(this));
	}

}
