/*
 * A transparent banner that shows a reminder or retarget message, with an optional image and
 * colours, all taken from intent extras. Tapping the body passes the link, type and check index to
 * PushBannerOpenClickListener, and tapping the surrounding window closes it. Each display also
 * advances a reminder counter in preferences. The first display stores 2. The next one, or any
 * display while reminders are off, stops PushBannerService, cancels notification 8 and removes the
 * counter.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.regex.Pattern;

public class PushBannerActivity extends Activity {

	private Context context;
	private RelativeLayout bodyLayout;
	
	final void dismiss() {

    	this.finish();
		overridePendingTransition(R.anim.noani, R.anim.slide_out_left);
	}

	/**
	 * Any exception from stopping the service or cancelling is dropped, so callers carry on either
	 * way.
	 */
	final void stopPushService(int push_id) {
		try {
			Intent intent = new Intent(context,  PushBannerService.class);
			stopService(intent);
			AppUtils.cancelNotification(context, push_id);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
		return;
	}
	
	@Override
	public void onCreate(Bundle bundle) {	
	    super.onCreate(bundle);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    getWindow().setBackgroundDrawable(
	            new PaintDrawable(Color.TRANSPARENT));

		setContentView(R.layout.activity_banner);
		context = this;
		Intent intent = getIntent();

		String msg = intent.getStringExtra("msg");
		String openurl = intent.getStringExtra("openurl");
		String imgurl = intent.getStringExtra("imgurl");
		String openType = intent.getStringExtra("openType");
		String textcolor = intent.getStringExtra("textColor");
		String pushCheckIdx = intent.getStringExtra("pushCheckIdx");

		String title = getString(R.string.settings_menu_reminder);
		// The openType extra must be present. Any value other than "retarget" gets the reminder
		// title.
		if (openType.equals("retarget")) {
			title = getString(R.string.settings_menu_retarget);
		}

		TextView titleview = (TextView) findViewById(R.id.title);
		titleview.setText(title);

		TextView msgview = (TextView) findViewById(R.id.msg);
		msgview.setText(msg);

		NetworkImageView imageView = (NetworkImageView) findViewById(R.id.img);
		// The imgurl extra must be non-null. An empty string hides the image view.
		if (imgurl.equals("")) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageUrl(imgurl, VolleyHelper.getInstance(this).getImageLoader());
		}

		RelativeLayout banner_window = (RelativeLayout) findViewById(R.id.banner_window);
		bodyLayout = (RelativeLayout) findViewById(R.id.banner_body);

		if (!textcolor.equals("")) {
			// textColor is "text|background" in hex without "#", and both parts are needed once it
			// is non-empty. For example, "ffffff|000000" gives white text on a black body.
			String[] textColor = textcolor.split(Pattern.quote("|"));
			titleview.setTextColor(Color.parseColor("#"+textColor[0]));
			msgview.setTextColor(Color.parseColor("#"+textColor[0]));
			bodyLayout.setBackgroundColor(Color.parseColor("#"+textColor[1]));
		}

		bodyLayout.setOnClickListener(new PushBannerOpenClickListener(this, openurl, openType, pushCheckIdx));
		banner_window.setOnClickListener(new PushBannerCloseClickListener(this));

		SharedPreferences sf = context.getSharedPreferences("co.kr.byapps.lanviza", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();

		boolean isUseReminder = sf.getBoolean("ps_reminder", true);
		// Worked numbers: with no stored count, 1 + 1 = 2 passes 2 >= 2 and is saved. The next
		// display gives 3, which fails the check and takes the stop branch.
		int rmd_count = sf.getInt("push_reminder_count", 1);
		rmd_count += 1;

		if (isUseReminder) {
			if (2 >= rmd_count) {
				// Save Push Count
				editor.putInt("push_reminder_count", rmd_count);
			} else {
				stopPushService(8);
				editor.remove("push_reminder_count");
			}
		} else {
			stopPushService(8);
			editor.remove("push_reminder_count");
		}
		editor.commit();
    }
}
