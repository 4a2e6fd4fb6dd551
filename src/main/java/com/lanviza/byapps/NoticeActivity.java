/*
 * Shows a notice screen that back cannot close. dismissNotice stores today's date under
 * notice_confirm, asks MainActivity to show the push consent dialog, and closes with a fade.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NoticeActivity extends Activity {

	final void dismissNotice() {
		
	    SharedPreferences sf = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);    	
    	SharedPreferences.Editor editor = sf.edit();
    	editor.putString("notice_confirm", AppUtils.getTodayDateString());
		editor.commit();
		((MainActivity) MainActivity.appContext).showPushAgreeDialog();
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
	    
	    setContentView(R.layout.activity_notice);
	    
	    TextView textView = (TextView)findViewById(R.id.notice_line3);
	    // The app name fills the first format slot of notice_line_sub3.
	    textView.setText(String.format(getString(R.string.notice_line_sub3), getString(R.string.app_name)));
	    
	    Button confirmBtn = (Button)findViewById(R.id.confirmBtn);
	    
	    confirmBtn.setOnClickListener(new NoticeClickListener(this));	    
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}		
}
