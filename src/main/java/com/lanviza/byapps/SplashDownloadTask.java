/*
 * On a background thread, downloads the first URL passed to execute into splash.gif in the app's
 * private files folder. Afterwards it writes that path under 'newsplash' and copies the current
 * 'splash' value into 'savedsplash', leaving 'splash' itself untouched for the caller to swap
 * later. Any exception, from a malformed URL to a failed read or write, is swallowed, and the task
 * always returns null, so a caller cannot tell success from failure through the result.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class SplashDownloadTask extends AsyncTask {
    final MainActivity activity;

    SplashDownloadTask(MainActivity activity) {
        this.activity = activity;
    }

    protected Void downloadSplash(String... urls) {
        try {
            String filePath = activity.getFilesDir().getAbsolutePath();
            File saveFolder = new File(filePath);
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }
            File splashFile = new File(filePath + "/splash.gif");
            // createNewFile does nothing when the file already exists; the FileOutputStream below
            // truncates it, so each run overwrites the previous splash.gif.
            splashFile.createNewFile();

            URL url = new URL(urls[0]);

            InputStream inStream = null;
            OutputStream outStream = null;

            try {
                inStream = url.openStream();
                outStream = new FileOutputStream(splashFile);

                byte[] buffer = new byte[2048];
                int bytesRead;
                do {
                    bytesRead = inStream.read(buffer, 0, buffer.length);
                    // read returns -1 at the end of the stream, which ends the loop; a read of 0
                    // bytes writes nothing and the loop continues.
                    if (bytesRead < 0) {
                        break;
                    }
                    outStream.write(buffer, 0, bytesRead);
                } while (true);

            } finally {
                // The nested finally still closes the input stream when closing the output stream
                // throws.
                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                }
            }

            // The downloaded splash is recorded only after a complete download
            SharedPreferences pref = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
            String savedSplash = pref.getString("splash", "");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("newsplash", filePath + "/splash.gif");
            editor.putString("savedsplash", savedSplash);
            editor.commit();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... urls) {
        return downloadSplash((String[]) urls);
    }
}
