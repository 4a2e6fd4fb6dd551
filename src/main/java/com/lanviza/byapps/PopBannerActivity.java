/*
 * A full-screen pop-up banner, driven by four extras: banner index, link, image URL and API URL. A
 * GIF image is downloaded by ImageDownloadTask into a GifImageView, and any other image is loaded
 * by Volley into a NetworkImageView. openFromMain logs the banner through MainActivity and then
 * opens the link. openLink sends links in the app's own scheme to handleByappsScheme and all other
 * links to MainActivity's handler, then closes the banner. saveNotToday records today's date under
 * a key chosen by whether this is the finish pop-up.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;

import java.net.URLDecoder;

public class PopBannerActivity extends Activity {

	Context context;
	NetworkImageView bannerImage;
	GifImageView gifImage;
	/**
	 * Replaced by the openurl extra in onCreate. It must be non-null when openLink calls
	 * startsWith on it.
	 */
	private String openUrl = "";
	String apiUrl = "";
	/**
	 * The banner closes after either branch, even when handleByappsScheme matches no prefix.
	 */
	final void openLink() {
		
		if(openUrl.startsWith("byapps://")) {
			handleByappsScheme(openUrl);
		} else {
			((MainActivity) MainActivity.appContext).handleUrlScheme(openUrl);
		}
		closeBanner();
	}

	final void openFromMain(String pbIdx) {
		((MainActivity) MainActivity.appContext).sendPopLog(pbIdx, apiUrl);
		openLink();
	}

	private void openWebView(String url, boolean top) {

		// Only four paths set isApi, so the push feed page opened from handleByappsScheme is sent
		// with isApi false.
		Boolean isApi= false;
		if(url.contains("/API5.0/news_feed.php")) isApi = true;
		if(url.contains("/API5.0/app_coupon.php")) isApi = true;
		if(url.contains("/API5.0/reward_list.php")) isApi = true;
		if(url.contains("/API5.0/app_retarget_cart.php")) isApi = true;

		Intent intent = new Intent(context, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isApi", isApi);
		intent.putExtra("isTopbar", top);
		intent.putExtra("title", "");
		intent.putExtra("url", url);
		intent.putExtra("fromSettings", false);
		intent.putExtra("ani", "side");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);

	}

	final void saveNotToday() {

		// The finish pop-up stores its date under notToday_rp and every other banner under
		// notToday, so dismissing one kind does not mark the other.
		String saveType = "notToday";
		if(apiUrl.contains("/API5.0/app_finish_popup.php")) {
			saveType = "notToday_rp";
		}
		
		SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);        	
		SharedPreferences.Editor editor = sf.edit();
		editor.putString(saveType, AppUtils.getTodayDateString());
		editor.commit();
	}
	
	private void handleByappsScheme(String url) {
		if(url.equals("byapps://shopNews")) {
			openWebView("https://api2.byapps.co.kr/API5.0/news_feed.php", true);
		} else if(url.equals("byapps://shopPush")) {
			openWebView("https://api2.byapps.co.kr/API5.0/push_feed.php", true);
		} else if(url.equals("byapps://shopCoupon")) {
			openWebView("https://api2.byapps.co.kr/API5.0/app_coupon.php", true);
		} else if(url.startsWith("byapps://window")) {
			String openPath = url.replaceFirst("byapps:\\/\\/window\\?","");
			if(!openPath.equals("")) {
				openWebView(openPath, false);
			}
		} else if(url.startsWith("byapps://safari")) {
			String openPath = url.replaceFirst("byapps:\\/\\/safari\\?","");
			if(!openPath.equals("")) {
				// The remainder is opened through ACTION_VIEW by whichever app handles it, outside
				// this app.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openPath)));
			}
		}
	}

	final void closeAllActivities() {
		// Finishes this activity and every activity below it in the task that shares its affinity.
		finishAffinity();
	}
	
	final void closeBanner() {
		
    	this.finish();
		overridePendingTransition(R.anim.noani, R.anim.fade_out);  		
	}
	
	@Override
	public void onBackPressed() {
		// disable back button 
	}
	
	@Override
	public void onCreate(Bundle bundle) {	
	    super.onCreate(bundle);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    getWindow().setWindowAnimations(android.R.style.Animation_Toast);	    

	    setContentView(R.layout.activity_popbanner);
	    
	    context = this;
	    
	    Intent intent = getIntent();
	    
	    String popIdx = intent.getStringExtra("openidx");
	    openUrl = intent.getStringExtra("openurl");
	    String imgUrl = intent.getStringExtra("imgurl");
	    apiUrl = intent.getStringExtra("apiurl");	    
	    
	    // The imgurl extra is URL-encoded and must be present. If decoding fails, the encoded
	    // value is kept.
	    try {
	    	imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
	    } catch(Exception ex){
	    }

	    bannerImage = (NetworkImageView)findViewById(R.id.pop_banner);
	    gifImage = (GifImageView)findViewById(R.id.pop_banner_gif);
	    
	    // ".gif" anywhere in the URL, query included, selects the GIF view.
	    if(imgUrl.contains(".gif")) {
	    	gifImage.setVisibility(View.VISIBLE);
	    	bannerImage.setVisibility(View.GONE);
	    } else {
		    gifImage.setVisibility(View.GONE);
		    bannerImage.setVisibility(View.VISIBLE);
	    }

	    Button closeTodayBtn = (Button)findViewById(R.id.closeTodayBtn);	    
	    closeTodayBtn.setOnClickListener(new PopBannerCloseClickListener(this));
	    
	    Button closeBtn = (Button)findViewById(R.id.closePopBtn);	
	    closeBtn.setOnClickListener(new PopBannerFinishClickListener(this));

	    if(apiUrl.contains("/API5.0/app_finish_popup.php")) {
	    	// Only the label changes for the finish pop-up. The button keeps the same finish
	    	// listener.
	    	closeBtn.setText(getString(R.string.quit));
	    }
	    
	    // Both views receive popIdx, but only the visible one can be tapped.
	    bannerImage.setOnClickListener(new PopBannerUrlClickListener(this, popIdx));
	    gifImage.setOnClickListener(new PopBannerLinkClickListener(this, popIdx));
	    
	    if(imgUrl.contains(".gif")) {
	    	// GIF loading
	    	gifImage.setImageResource(R.drawable.pop_default);
	    	// pop_default is set as a placeholder before the GIF download starts.
	    	new ImageDownloadTask(PopBannerActivity.this).execute(imgUrl);
	    } else {
		    // The default image is set before setImageUrl, so the placeholder shows while Volley
		    // loads.
		    bannerImage.setDefaultImageResId(R.drawable.pop_default);
		    bannerImage.setImageUrl(imgUrl, VolleyHelper.getInstance(context).getImageLoader());	    	
	    }	    
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}	
}
