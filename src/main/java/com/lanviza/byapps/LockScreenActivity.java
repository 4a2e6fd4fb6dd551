/*
 * Full-screen activity shown over the keyguard. It rotates shuffled banners in a ViewFlipper,
 * shows a clock that a timer refreshes every 30 seconds, and has a draggable button handled by
 * DragTouchListener. onCreate reads the banner list as JSON from shared preferences, or calls
 * LockJsonLoader when none is stored, then builds one view per usable banner through loadBanners.
 * Helper listener and task classes receive this activity and use its package-visible fields.
 * openApp launches MainActivity and finishes; the back key is swallowed, and leaving the screen by
 * choice finishes it.
 */
package com.lanviza.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LockScreenActivity extends Activity {

	private Timer clockTimer;
	private TimerTask clockTask;
	
	Context appContext;
    TextView timeDisplay, ampmDisplay, dateDisplay;
    ImageButton unlockButton, appsButton, dragButton;
    
    Animation.AnimationListener animationListener;
    ViewFlipper bannerFlipper;
    
    int currentIndex = 0;
    /**
     * Each map has string keys banno (position in the stored JSON), idx and banner (image URL). It
     * stays null when no lock JSON was stored.
     */
    ArrayList<HashMap> banners;
    /**
     * Set to banners.size() in loadBanners, so it also counts skipped banners and can exceed the
     * flipper's child count.
     */
    int bannerTotal = 0;
	
    int screenWidth;
    /**
     * Half the screen width, divided as integers before the float conversion, so a width of 1081
     * gives 540.0.
     */
    float centerX;
    
    float dragX;
    float dragY;
    boolean isDragging = false;
    
    /**
     * Cleared by openApp before MainActivity is started.
     */
    boolean isActive = true;
    boolean isUnlocked = false;
    boolean isReady = false;
    
    final Handler handler = new Handler();
    final GestureDetector gestureDetector = new GestureDetector(new BannerGestureListener(this));	
	
    /**
     * Shuffles banners in place, then adds at most one view per entry. A local file is used when
     * preferences hold a non-empty banner<banno> value; otherwise a network image is used when the
     * URL is non-empty; otherwise the entry is skipped. Needs banners to be non-null.
     */
    private void loadBanners() {
		
		Collections.shuffle(banners);
		
		
		String filesDir = getFilesDir().getAbsolutePath();
		
		SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza",MODE_PRIVATE);
		
		bannerTotal = banners.size();
		for (int i=0; i<bannerTotal; i++) {
			HashMap map = banners.get(i);
			
			String bannerNo = (String) map.get("banno");
			// Example: banno "2" checks the key banner2 and loads filesDir/banner2.png.
			if (!settings.getString("banner"+bannerNo,"").equals("")) {
				addLocalBanner(filesDir + "/banner" + bannerNo + ".png");
			} else if (!((String) map.get("banner")).equals("")) {
				addNetworkBanner((String) map.get("banner"));
			} else {
				continue;
			}
			// The view keeps its banner's idx: skipped banners leave no view, so the indexes differ.
			bannerFlipper.getChildAt(bannerFlipper.getChildCount() - 1).setTag(map.get("idx"));
		}
	}
    
    /**
     * Decodes the file and appends a full-size ImageView that stretches the bitmap with FIT_XY.
     */
    private void addLocalBanner(String path) {
    	
    	BitmapFactory.Options bfo = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and height, so 1080x600 becomes 540x300, a
		// quarter of the pixels.
		bfo.inSampleSize = 2;
		Bitmap localBitmap = BitmapFactory.decodeFile(path, bfo);
    	
		ImageView bannerView = new ImageView(appContext);
		bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
		bannerView.setImageBitmap(localBitmap);
		
		bannerFlipper.addView(bannerView);
		
	}
    
    /**
     * Runs ClockUpdateTask at once and then every 30000 ms, on the Timer's own thread. onDestroy
     * cancels the timer.
     */
    private void startClock() {
    	
        clockTask = new ClockUpdateTask(this);
 
        clockTimer = new Timer();
 
        long delay = 0;
        long period = 30000;
 
        clockTimer.schedule(clockTask, delay, period);
    	
    }

    /**
     * The view is added to the flipper first, and Volley's shared ImageLoader then loads the URL
     * into it asynchronously.
     */
    private void addNetworkBanner(String banner) {
    	
		NetworkImageView networkImageView = new NetworkImageView(appContext);
		bannerFlipper.addView(networkImageView);
		
		ImageLoader imageLoader = VolleyHelper.getInstance(appContext).getImageLoader();
		networkImageView.setImageUrl(banner, imageLoader);
    	
    }    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Below API 19 the window is made full screen. From API 19 on, the status bar is made
		// translucent instead. Both branches show the window over the keyguard and ask to dismiss
		// it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		setContentView(R.layout.lockscreen);
		appContext = this;
		
		bannerFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		bannerFlipper.setOnTouchListener(new BannerTouchListener(this));
		
		SharedPreferences settings = getSharedPreferences(
				"co.kr.byapps.lanviza", MODE_PRIVATE);
		
		String lockBanner = settings.getString("lockjson", "");
		// An empty lockjson calls LockJsonLoader and leaves banners null. loadBanners is then
		// skipped, so the flipper stays empty on this run.
		if (lockBanner.equals("")) {
			LockJsonLoader.load(appContext);
		} else {
			
			banners = new ArrayList<HashMap>();
			// banno follows the JSON order, so each banner keeps its file number after loadBanners
			// shuffles the list.
			int bannerNo =0;
			try {
				
				JSONObject jsonObj = new JSONObject(lockBanner);
				JSONArray jsonArray = jsonObj.getJSONArray("banner");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject bannerJson = jsonArray.getJSONObject(i);

					HashMap map = new HashMap();
					map.put("banno",""+bannerNo);
					map.put("idx", bannerJson.getString("idx"));
					map.put("banner", bannerJson.getString("banner"));
					
					banners.add(map);
					
					bannerNo++;
				}

			} catch (JSONException e) {
				// A parse error keeps the entries read before it, and loadBanners still runs on
				// them. If the banner array itself is missing, the list is empty.
				e.printStackTrace();
			}
			
			loadBanners();
		}
		
        timeDisplay = (TextView) findViewById(R.id.timeDisplay); 
        
        // A missing font file throws an exception, which is ignored here, so the layout's default
        // typeface stays.
        try {
            Typeface customFont = Typeface.createFromFile("/system/fonts/Clockopia.ttf");
            timeDisplay.setTypeface(customFont);
        } catch (Exception e) {
        	
        }
        
        ampmDisplay = (TextView) findViewById(R.id.timeampm);
        
        dateDisplay = (TextView) findViewById(R.id.dateDisplay);
        
        try {
            Typeface customFont = Typeface.createFromFile("/system/fonts/DroidSans.ttf");
            dateDisplay.setTypeface(customFont);
        } catch (Exception e) {
        	
        }
        
		// The screen width is read once here and is used to derive centerX.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		centerX = screenWidth/2;
		
		appsButton = (ImageButton) findViewById(R.id.btnApps);
		unlockButton = (ImageButton) findViewById(R.id.btnUnlock);
		
		dragButton = (ImageButton) findViewById(R.id.btnDrag);
		// post queues DragButtonSetup to run on the UI thread after onCreate returns and the
		// button is attached.
		dragButton.post(new DragButtonSetup(this));
		dragButton.setOnTouchListener(new DragTouchListener(this));
		
		startClock();
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// clockTimer is created by startClock at the end of onCreate; cancelling it stops further
    	// clock updates once the views are gone.
    	clockTimer.cancel();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed so it cannot close the lock screen; every other key gets the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }

    /**
     * Opens the app in a task of its own on openUrl (null for its usual start) and closes the lock
     * screen.
     */
    void openApp(String openUrl) {
        isActive = false;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("openurl", openUrl);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the user leaves by choice, for example by pressing home. Finishing here
        // removes the lock screen instead of leaving it in the background.
        super.onUserLeaveHint();
        finish();
    }
    
}
