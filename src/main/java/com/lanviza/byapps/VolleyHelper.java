/*
 * Builds one request queue on the application context the first time getInstance is called and
 * keeps it in a static field, so every later caller shares that queue and the image loader built
 * on it. The loader looks a URL up in its memory cache before fetching and puts each bitmap it
 * gets back into the cache.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one request queue and one image loader, whose bitmaps are kept in a memory cache.
 */
class VolleyHelper {

	private static VolleyHelper instance;

	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private VolleyHelper(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// sizeOf is not overridden, so the LruCache counts entries rather than bytes: at most
			// 20 bitmaps stay, and the least recently used one is dropped first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	static synchronized VolleyHelper getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyHelper(context);
		}
		return instance;
	}

	RequestQueue getRequestQueue() {
		return requestQueue;
	}

	ImageLoader getImageLoader() {
		return imageLoader;
	}
}
