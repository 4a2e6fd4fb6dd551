/*
 * Login form that checks the ID and password fields and then sends a login-certificate request
 * through Volley. The listener classes built here receive this activity. The package-visible
 * methods requestSecureLogin, postLogin and saveLoginAndRedirect queue further requests, store the
 * session in preferences, and hand the login form data to MainActivity to post. The static
 * appContext and redirectUrl are shared across instances; redirectUrl is read in onCreate and
 * cleared on exit. Several steps cast MainActivity.appContext to MainActivity, so that instance
 * must exist.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {

	/**
	 * Set in onCreate to the newest instance and used as the Context for Volley requests and
	 * toasts.
	 */
	public static Context appContext;
	
    /**
     * Page to load after login; empty means reload. onCreate strips a byappsBtn suffix from it,
     * and finishWithAnimation clears it.
     */
    public static String redirectUrl = "";
    
	EditText idInput, pwdInput;
	Dialog progressDialog;
	
	boolean fromSettings = false;
	boolean fromPopview = false;
	
	/**
	 * Stores the ID, the AES-encrypted password and the shop settings, then builds form data for
	 * the shop login. It asks MainActivity to flush cookies, post that data to cookieUrl and then
	 * load redirectUrl (or reload), passing 1000. Finally it sends the self-certification request.
	 */
	final void saveLoginAndRedirect ( String shop_host , String shop_client_id , String shop_login_exe , String shop_logout_url, String shop_login_param , String shop_login_cookie ) {
		
		progressDialog.show();
		
		final String userID = idInput.getText().toString();
		String userPW = pwdInput.getText().toString();
		
		try {
			userPW = AppUtils.encryptAes(userPW);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("byappsID",userID);
		editor.putString("shop_key",userPW);
		editor.putString("shop_host", shop_host);
		editor.putString("shop_client_id", shop_client_id);
		editor.putString("shop_login_exe", shop_login_exe);
		editor.putString("shop_logout_url", shop_logout_url);
		editor.putString("shop_login_param", shop_login_param);
		editor.putString("shop_login_cookie", shop_login_cookie);
		
		// commit writes the preferences synchronously before the method goes on.
		editor.commit();
			
		String cookieUrl = shop_login_exe ;
		// An empty shop_login_exe falls back to the fixed login endpoint.
		if (shop_login_exe.equals("") && !"https://m.shop.example/openapi/member/v2/login/".equals("")) cookieUrl = "https://m.shop.example/openapi/member/v2/login/";
		
		String loginData = "";
		// One shop_host value sends token-based form data instead of the ID and password. The data
		// holds shop_no from mem_type (default 1), the URL-encoded shop_token, the client ID, and
		// the HTTP agent with a fixed suffix. Example: shop_no=1&encrypted_str=...&client_id=....
		if(shop_host.equals("cafe24")){
		      
			String shopNo = settings.getString("mem_type", "1");
		      
		      String shopToken = settings.getString("shop_token", "");
		      String agent = System.getProperty("http.agent");
		   
		      loginData = "shop_no=" + shopNo ;
		      loginData = loginData + "&encrypted_str=" + AppUtils.urlEncode(shopToken); 
		      loginData = loginData +  "&client_id=" + shop_client_id+"";
		      loginData = loginData +  "&app_user_agent=" + agent + "from@APP_BYAPPS_ANDROID";

			
		}else {
			
			// shop_login_param must hold at least two "|"-separated items. The first two name the
			// ID and password fields, whose values are URL-encoded, and the rest are appended as is.
			// Example: "id|pw|a=1" gives "id=user&pw=secret&a=1". The password is the field's
			// current text, not the encrypted copy saved above.
			String[] m_param = shop_login_param.split(Pattern.quote("|"));
			
			loginData = m_param[0] + "=" + AppUtils.urlEncode(userID) + "&" + m_param[1] + "=" + AppUtils.urlEncode(pwdInput.getText().toString());
			
			if (m_param.length > 2) {
				for (int k = 2; k < m_param.length; k++) {
					loginData = loginData + "&" + m_param[k];
				}
			} 
			
		}

		
		String ldUrl = redirectUrl;
		
		// An empty redirectUrl becomes the keyword reload.
		if (ldUrl.equals("")) ldUrl = "reload";
		
		((MainActivity) MainActivity.appContext).flushCookiesAndRun(cookieUrl, loginData , ldUrl, 1000);
		loginSelfCert ( userID );
	
	}
	
	/**
	 * Posts app_uid, the device language, the user ID and mem_type to the self-certification API;
	 * the request also receives MainActivity's webView. Its listeners get this activity and the
	 * preferences.
	 */
	private void loginSelfCert ( final String userID ) {
		final SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		final String app_uid = settings.getString("app_uid", "");
		String  api_url   = "https://api.appservice.example/API5.0/login_cert_self.php";
		
	    final String mem_type = settings.getString("mem_type", "1");
	    final String lang = Locale.getDefault().getLanguage();
		
		MemberInfoRequest request = new MemberInfoRequest ( ((MainActivity) MainActivity.appContext).webView, Request.Method.POST, api_url,
			    new LoginSelfCertResponseListener(this, settings),
			    new LoginSelfCertErrorListener(this), app_uid , lang , userID , mem_type);
		
		VolleyHelper.getInstance(appContext).getRequestQueue().add(request);
		
		
	}
	
	 /**
	  * Builds a JSON body with the ID and the plain password and posts it, together with the HTTP
	  * agent, to the SSL auth endpoint. The response listener receives every shop setting so it
	  * can continue the login.
	  */
	 final void requestSecureLogin ( final String shop_host , final String shop_client_id , final String shop_login_exe , final String shop_logout_url, final String shop_login_param, final String shop_login_cookie ) {
	      
		 	final String idStr = idInput.getText().toString();
	    	final String pwdStr = pwdInput.getText().toString();
		     
	    	final String agentStr = System.getProperty("http.agent"); 
	    	
	    	String requestUrl = "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php";
	    	
	    	// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
	    	// the ID a"b becomes "a\"b".
	    	String rawData = "{" +"\"adminLoginForm::member_id\":"+
    				JSONObject.quote(idStr) + ",\"adminLoginForm::member_passwd\":"+JSONObject.quote(pwdStr)+",\"adminLoginForm::check_save_id\":\"\"}";

	    	SecureLoginRequest request = new SecureLoginRequest ( this, 
				Request.Method.POST, requestUrl,
				new SecureLoginResponseListener(this, shop_client_id, agentStr, shop_host, shop_login_exe, shop_logout_url, shop_login_param, shop_login_cookie),
			    new SecureLoginErrorListener(this), rawData , agentStr) ;
		
	 			VolleyHelper.getInstance(appContext).getRequestQueue().add(request);
    	
    }
	 
	/**
	 * Posts params to shop_login_exe, or to the fixed endpoint when it is empty, and forwards all
	 * six shop settings to PostLoginResponseListener.
	 */
	final void postLogin ( final String shop_host , final String shop_client_id , final String shop_login_exe , final String shop_logout_url , final String shop_login_param, final String shop_login_cookie , final Map params ) {
	     
	  String requestUrl = shop_login_exe;
	  
	  if (shop_login_exe.equals("") && !"https://m.shop.example/openapi/member/v2/login/".equals("")) requestUrl = "https://m.shop.example/openapi/member/v2/login/";
	  
	  PostLoginRequest request = new PostLoginRequest ( this, 
	    Request.Method.POST, requestUrl,
	    new PostLoginResponseListener(this, shop_host, shop_client_id, shop_login_exe, shop_logout_url, shop_login_param, shop_login_cookie),
	    new PostLoginErrorListener(this), params) ;
	 
	 VolleyHelper.getInstance(appContext).getRequestQueue().add(request);
	
	}
	
	/**
	 * Clears the static redirectUrl so the next login starts without a target, then fades out.
	 * overridePendingTransition comes right after finish so it applies to this exit.
	 */
	final void finishWithAnimation() {
		
		redirectUrl = "";
		finish();
		overridePendingTransition(R.anim.noani, R.anim.fade_out);	
	
	}
	
	@Override
	public void onBackPressed() {
		
		finishWithAnimation();
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.loginpage);
		
		appContext = this;
		
		// Spinner dialog shown while login requests run; onPause dismisses it.
		progressDialog = new Dialog(this, R.style.NewDialog);
		LayoutInflater inflaterP = LayoutInflater.from(this);
		View viewP = inflaterP.inflate(R.layout.progress_circle, null);
		progressDialog.setContentView(viewP);
		
		
		SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		
		// navi_set takes priority; otherwise the colour is the first part of tabstyle, so
		// "#ffffff|text_4" gives #ffffff.
		String navicolor = settings.getString("navi_set", "");
    	if (navicolor.equals("")) {
			String[] tabstyle = settings.getString("tabstyle", "#ffffff|text_4").split(Pattern.quote("|"));
			navicolor = tabstyle[0];
    	}
    	
		idInput = (EditText) findViewById(R.id.user_id);
		pwdInput = (EditText) findViewById(R.id.user_pwd);
		
		String customBtn = "";
		String customUrl = "";
		
		// A byappsBtn parameter carries a custom button label and link. Everything from ?byappsBtn
		// or &byappsBtn onward is cut off, so page?x=1&byappsBtn=Go becomes page?x=1. A link of
		// self then means the trimmed URL.
		if (redirectUrl.contains("byappsBtn")) {
			
			customBtn = AppUtils.getQueryParam(redirectUrl, "byappsBtn");			
			customUrl = AppUtils.getQueryParam(redirectUrl, "byappsLink");
			
			String paramStr = "&byappsBtn";
			if (redirectUrl.contains("?byappsBtn")) {
				paramStr = "?byappsBtn";
			}
			
			int byappsBtnIdx = redirectUrl.indexOf(paramStr);	
			redirectUrl = redirectUrl.substring(0, byappsBtnIdx);
			if (customUrl.equals("self")) customUrl = redirectUrl;
			
		}
		
		ImageButton btnClose = (ImageButton) findViewById(R.id.closeBtn);
		
		btnClose.setOnClickListener(new CloseClickListener(this));
		
		
		ImageButton btnKeyboard = (ImageButton) findViewById(R.id.keyboardBtn);
		btnKeyboard.setOnClickListener(new KeyboardToggleClickListener(this));
		
		Button btnLogin = (Button) findViewById(R.id.sendBtn);
		Button btnCustom = (Button) findViewById(R.id.customBtn);
		
		btnLogin.setOnClickListener(new LoginClickListener(this));
		
		if (!customBtn.equals("")) {
			btnCustom.setVisibility(View.VISIBLE);
			btnCustom.setText(customBtn);
		
			btnCustom.setOnClickListener(new CustomButtonClickListener(this, customUrl));
		
		}
		
		// The value default is treated as white.
		if (navicolor.equals("default")) navicolor = "#ffffff";
		
		// When AppUtils.isLightColor reports false, the title, the close icon and the button text
		// switch to the default text colour.
		if (!AppUtils.isLightColor(navicolor)) {
			((TextView) findViewById(R.id.titleBar)).setTextColor(AppUtils.getColorCompat(appContext, R.color.text_default));
			btnClose.setBackgroundResource(R.drawable.top_close);
			btnLogin.setTextColor(AppUtils.getColorCompat(appContext, R.color.text_default));
			btnCustom.setTextColor(AppUtils.getColorCompat(appContext, R.color.text_default));
		}
		
		// Any colour other than exactly #ffffff tints the bar and both buttons, and
		// Color.parseColor throws on a value it cannot parse. White keeps the bar and gives the
		// buttons a dark background with white text.
		if (!navicolor.equals("#ffffff")) {
			RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topBar);
			topbar.setBackgroundColor(Color.parseColor(navicolor));
			btnLogin.setBackgroundColor(Color.parseColor(navicolor));
			btnCustom.setBackgroundColor(Color.parseColor(navicolor));
		} else {
			btnLogin.setBackgroundColor(AppUtils.getColorCompat(appContext, R.color.bg_dark));
			btnCustom.setBackgroundColor(AppUtils.getColorCompat(appContext, R.color.bg_dark));
			btnLogin.setTextColor(AppUtils.getColorCompat(appContext, R.color.text_white));
			btnCustom.setTextColor(AppUtils.getColorCompat(appContext, R.color.text_white));
		}
		
		pwdInput.setOnKeyListener(new PasswordKeyListener(this));	
		
		final Intent intent = getIntent();
		fromSettings = intent.getBooleanExtra("fromSettings", false);
		fromPopview = intent.getBooleanExtra("fromPopview", false);
		
		((MainActivity) MainActivity.appContext).readCafe24ShopNum();
		
		// With auto-login on, a saved ID and a non-empty saved password fill the form and start
		// attemptLogin at once. An empty saved password skips auto-login.
		if (AppUtils.getAutoLoginSetting(appContext)) {
			final String defID = settings.getString("byappsID", "");
	    	String defPW = settings.getString("shop_key", "");
	    	
	    	if (!defPW.equals("")) {
				try {
					defPW = AppUtils.decryptAes(defPW);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
	    	
	    	if (!defID.equals("")&&!defPW.equals("")) {    		
	    		idInput.setText(defID);
	    		pwdInput.setText(defPW);
	    		attemptLogin();
	    	}
			
		}
	
	}
	
	@Override
	protected void onPause() {      
		
		super.onPause();
   
		// Dismissed here so the spinner is not left showing over a paused screen.
		if (progressDialog.isShowing()) progressDialog.dismiss();
	
	}
	
	/**
	 * Only after validateInputs passes does this hide the keyboard for both fields, show the
	 * spinner and send the login-certificate request; otherwise a toast names the empty field.
	 */
	final void attemptLogin() {
		
		if (validateInputs()) {
		
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	
	     	imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
	    	imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
	    	
	    	progressDialog.show();
	    	
			requestLoginCert ();

		}
	}
	 
	/**
	 * The ID is checked first, so with both fields empty only the ID message shows.
	 */
	private boolean validateInputs() {
		boolean success = false;
		
		if (idInput.getText().toString().equals("")) {
			Toast.makeText(appContext, getString(R.string.toast_msg_id), Toast.LENGTH_LONG).show();
		} else if (pwdInput.getText().toString().equals("")) {
			Toast.makeText(appContext, getString(R.string.toast_msg_pw), Toast.LENGTH_LONG).show();
		} else {
			success = true;
		}
		return success;
	}
	
	/**
	 * Flips the keyboard image between GONE and VISIBLE and swaps the button background to match.
	 */
	void toggleKeyboard(View button) {
		ImageView keyboard = (ImageView) findViewById(R.id.keyboard);
		
		if (keyboard.getVisibility() == View.GONE) {
			keyboard.setVisibility(View.VISIBLE);
			button.setBackgroundResource(R.drawable.btn_keyboard_off);
		} else {
			keyboard.setVisibility(View.GONE);
			button.setBackgroundResource(R.drawable.btn_keyboard_on);
		}
		
		
	}
	
	/**
	 * Posts app_uid and the device language to the login-certificate API.
	 * LoginCertResponseListener receives this activity to continue the login.
	 */
	private void requestLoginCert () {
		
		final SharedPreferences settings = getSharedPreferences("co.kr.byapps.lanviza", MODE_PRIVATE);
		final String app_uid = settings.getString("app_uid", "");
		String  api_url   = "https://api.appservice.example/API5.0/login_cert.php";
		
	    final String lang = Locale.getDefault().getLanguage();
		
		LoginCertRequest request = new LoginCertRequest ( this, Request.Method.POST, api_url,
			    new LoginCertResponseListener(this),
			    new LoginCertErrorListener(this), app_uid , lang) ;
		
		VolleyHelper.getInstance(appContext).getRequestQueue().add(request);
		
	}
	
}
