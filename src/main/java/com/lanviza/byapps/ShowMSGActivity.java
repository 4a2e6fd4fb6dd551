/*
 * Shows a pushed message as a dialog over a dimmed, transparent, untitled window, reading the
 * text, image URL and target URL from the launching intent. An empty "openurl" gives one yes
 * button that dismisses; otherwise "check now" goes to OpenUrlClickListener and "check later" to
 * the dismiss listener, both built with this activity. openType and pushCheckIdx are only stored
 * in fields here.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ShowMSGActivity extends Activity {

	String openUrl;
    String openType;
    String pushCheckIdx;
	ConfirmDialog dialog;

	private View.OnClickListener openUrlListener = new OpenUrlClickListener(this);
	private View.OnClickListener dismissListener = new MessageDismissClickListener(this);

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
	    		                   WindowManager.LayoutParams.FLAG_DIM_BEHIND);      
	    getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));  
	    
        Intent intent = getIntent();
    	String msg = intent.getStringExtra("msg");
        openUrl = intent.getStringExtra("openurl");
        String imgUrl = intent.getStringExtra("imgurl");
        openType = intent.getStringExtra("openType");
        pushCheckIdx = intent.getStringExtra("pushCheckIdx");

        // The "openurl" extra must be present, since equals is called on it; an empty value picks
        // the single-button dialog.
        if (openUrl.equals("")) {
    		dialog = new ConfirmDialog(this, getString(R.string.app_name), msg, imgUrl,
				Gravity.CENTER, /*본문Gravity*/
				getString(android.R.string.yes),/*Yes*/
				dismissListener);/*Yes Callback*/
    		dialog.show();
        } else {
    		dialog = new ConfirmDialog(this, getString(R.string.app_name), msg, imgUrl,
				Gravity.CENTER, /*본문Gravity*/
				getString(R.string.check_now),/*Yes*/
				getString(R.string.check_later),/*No*/
				openUrlListener,/*Yes Callback*/
				dismissListener);/*No Callback*/
    		dialog.show();
        }
	}

}
