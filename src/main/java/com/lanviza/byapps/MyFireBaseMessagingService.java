/*
 * Handles Firebase data messages while the pushEnable preference is true. It first reports receipt
 * to the push checker API when asked, then shows a notification through
 * AppUtils.showPushNotification. When the message carries an image_url, it first fetches that
 * image with Volley. Image success and failure go to PushImageListener and PushErrorListener,
 * which both receive the service, the context and the message.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

public class MyFireBaseMessagingService extends FirebaseMessagingService {


	/**
	 * Posts app_uid, the device language, msg_type and msg_idx. PushTextListener and
	 * PushIgnoreErrorListener receive the outcome.
	 */
	private void sendPushCheck(Context context , String msg_idx, String msg_type) {
		
		SharedPreferences settings = context.getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		String  api_url   = "https://api.appservice.example/API5.0/push_checker.php";
		String lang = Locale.getDefault().getLanguage();
		String app_uid = settings.getString("app_uid", "");
		
		ReceiveCheckRequest request = new ReceiveCheckRequest ( this, Request.Method.POST, api_url,
			
			new PushTextListener(this),
			new PushIgnoreErrorListener(this), 
			app_uid , context ,lang , msg_type , msg_idx) ;
		
		VolleyHelper.getInstance(context).getRequestQueue().add(request);
		
	}
	
	 private void showNotification( RemoteMessage remoteMessage, Context context ) {
		 
		 	final String msg_type = remoteMessage.getData().get("msg_type");
		 	final String msg_idx = remoteMessage.getData().get("msg_idx");
		 	String image_url = remoteMessage.getData().get("image_url");
		 	String push_back = remoteMessage.getData().get("push_back");
		 	
		 	
		 	// Only "Y" triggers the receipt report; a message without push_back sends none.
		 	if ("Y".equals(push_back)) {
		 		sendPushCheck(context, msg_idx, msg_type);
		 	}
		 	
		 	
		 	// A missing or empty image_url shows the notification at once, with both image
		 	// arguments null.
		 	if (image_url == null || image_url.equals("")) {
		 		
		 		AppUtils.showPushNotification ( context, remoteMessage, null, null );
		 		
		 	} else {
	    
		 		PushImageListener listener = new PushImageListener ( this, context, remoteMessage );
		 		PushErrorListener errorlistener = new PushErrorListener ( this, context, remoteMessage );
	        
		 		// A max width and height of 0 leave the decoded bitmap at full size in ARGB_8888.
		 		ImageRequest request = new ImageRequest( 
			    		
			    		image_url,
			            listener , 0 , 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888 ,
			            errorlistener);
	            
		 		 VolleyHelper.getInstance(context).getRequestQueue().add(request);
	          
		 	}
	    }
	    
	    

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		
	    SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
    	boolean pushEnabled = settings.getBoolean("pushEnable", false);
		
        // Messages with no data payload are dropped, and so is every message while push is
        // disabled; the preference defaults to false.
        if (  remoteMessage.getData().size() > 0 && pushEnabled) {
			
        	showNotification( remoteMessage , this );
		}

        
    }
	
}
