package com.lanviza.byapps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

/**
 * The splash over the main screen while it starts: the splash image saved from the app log
 * (newsplash) or the app icon, for splash_showtime seconds. Closing it goes on with the start
 * (notice, push agreement, app log) on the main screen.
 */
public class SplashActivity extends Activity implements Runnable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPreferences pref = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);

        ImageView splashView = new ImageView(this);
        splashView.setBackgroundColor(Color.WHITE);
        Bitmap splash = BitmapFactory.decodeFile(pref.getString("newsplash", ""));
        if (splash != null) {
            splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashView.setImageBitmap(splash);
        }
        else {
            splashView.setScaleType(ImageView.ScaleType.CENTER);
            splashView.setImageResource(R.drawable.ic_launcher);
        }
        setContentView(splashView);

        new Handler().postDelayed(this, pref.getInt("splash_showtime", 2) * 1000L);
    }

    // 스플래시 닫기
    @Override
    public void run() {
        ((MainActivity) MainActivity.appContext).checkPushAgreement();
        finish();
        if (getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE).getString("splash_ani", "").equals("slide")) {
            overridePendingTransition(R.anim.noani, R.anim.slide_out_left);
        }
        else {
            overridePendingTransition(R.anim.noani, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // the splash closes by itself
    }
}
