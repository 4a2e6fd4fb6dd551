/*
 * Downloads the banner image on a background thread and plays it in the pop-banner activity's
 * gifImage. doInBackground passes its first parameter, a URL string, to downloadImage, which
 * buffers the whole stream in memory and then hands the bytes over at once. Any failure, such as a
 * bad URL or a broken read, posts GifFallbackRunnable with the same URL to the UI thread instead.
 */
package com.lanviza.byapps;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

class ImageDownloadTask extends AsyncTask {

	final PopBannerActivity activity;

	ImageDownloadTask(PopBannerActivity activity) {
		this.activity = activity;
	}
	
	protected Void downloadImage(final String... imageURL) {
		final String url = imageURL[0];
		
		try {
		    InputStream in = new URL(url).openStream();
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    try {
		        byte[] buf = new byte[1024];
		        int n = 0;
		        // read returns -1 only at end of stream; each pass copies just the n bytes
		        // actually read, so a short final chunk adds no stale buffer bytes.
		        while (-1!=(n=in.read(buf)))
		        {
		           out.write(buf, 0, n);
		        }
		        
		        activity.gifImage.setBytes(out.toByteArray());
		        activity.gifImage.startAnimation();
		    }
		    finally {
		        out.close();
		        in.close();
		    }
		}
		catch(Exception e) {
			// fall back to a plain network image when the GIF cannot be loaded (on the UI thread)
			activity.runOnUiThread(new GifFallbackRunnable(activity, url));
			
		}
	  
      return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadImage((String) params[0]);
	}

}
