/*
 * Shows the screen where the user enters a verification code and a new password for the account
 * stored under "config_user_account". On open it shows the last four digits of that account and
 * starts a 60-second countdown on the app_time button. When the countdown ends, the button becomes
 * tappable: a tap restarts the countdown and asks /user/sendcode for a new code. Submit checks
 * that both fields are filled and the password is 6–20 characters, RSA-encrypts the password and
 * posts it to /user/changepwd. On success it opens WelcomeActivity after two seconds and finishes.
 * The timer is cancelled in onDestroy.
 */
package com.quarora.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.RSAUtils;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity{
	
	Button app_time;
	TextView app_code_phone;
	EditText app_set_pwd;
	EditText app_code;
	Button app_submit;
	RelativeLayout app_rl_back;
	/**
	 * The countdown now running; a resend replaces it, and onDestroy cancels whichever one is
	 * current.
	 */
	private TimeCount time;
	private String phone;
	/**
	 * Last four characters of the stored account, set only when the account is non-empty; for
	 * "13812345678" it is "5678".
	 */
	private String phonesub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_modification_pwd);
		setView();
		Intent intent = getIntent();
		phone = Configuration.getString("config_user_account", "");
		if(!TextUtils.isEmpty(phone)){
			phonesub = phone.substring(phone.length()-4, phone.length());
		}
		app_code_phone.setText("已向您尾号为"+ phonesub +"的手机发送了验证码");
		// 60000 ms in total with 1000 ms ticks; onTick divides the remaining milliseconds by 1000,
		// so 59500 ms left shows "59秒".
		time = new TimeCount(60000, 1000);
		time.start();
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitKeyBoard();
				finish();
			}
		});
		app_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed first, so input made only of spaces counts as not
				// entered.
				if(TextUtils.isEmpty(app_code.getText().toString().trim()) || TextUtils.isEmpty(app_set_pwd.getText().toString().trim())){
					AppMsg.makeText(ModifyPwdActivity.this,"您有内容还未输入", 0).show();
				}else{
					requestChangePwd();
				}
			}
		});
	}
	
	private void setView() {
		app_time = (Button)findViewById(R.id.app_time);
		app_code_phone = (TextView)findViewById(R.id.app_code_phone);
		app_set_pwd = (EditText)findViewById(R.id.app_set_pwd);
		app_code = (EditText)findViewById(R.id.app_code);
		app_submit = (Button)findViewById(R.id.app_submit);
		app_rl_back = (RelativeLayout)findViewById(R.id.app_rl_back);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "修改密码界面");
	}
	
	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void exitKeyBoard() {
		InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hides the keyboard for both fields, whichever one has focus.
		imm.hideSoftInputFromWindow(app_code.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(app_set_pwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	

	private void requestChangePwd() {
		// The 6–20 bound is checked on the trimmed text, but the value encrypted and sent below is
		// the text as typed.
		if(app_set_pwd.getText().toString().trim().length()<6||app_set_pwd.getText().toString().trim().length()>20){
			AppMsg.makeText(ModifyPwdActivity.this, "密码长度请限制在6-20位", 0).show();
			return;
		}
		HashMap<String,String> parmars=new HashMap<String,String>();
		// Only the password is encrypted; the verification code goes into the parameters as typed.
		String pwd = RSAUtils.encrypt(ModifyPwdActivity.this, app_set_pwd.getText().toString()); 
		parmars.put("code",app_code.getText().toString());
		parmars.put("password",pwd);
		parmars.put("mobile_prefix", Configuration.getString("config_user_prefix", ""));
		ApiRequest request=new ApiRequest("/user/changepwd",parmars,new OnResponseListener<JSONObject>(){

			@Override
			public void onResponse(String url, JSONObject object) {
				String code =  object.optString("code");
				String msg = object.optString("msg");
				// Only the code "-1" is a failure; any other value, including "" when the key is
				// missing, takes the success path.
				if("-1".equals(code)){
					AppMsg.makeText(ModifyPwdActivity.this, msg, 0).show();
				}else{
					AppMsg.makeText(ModifyPwdActivity.this,msg,1).show();
					// The success message stays on screen for 2000 ms before WelcomeActivity opens
					// and this screen closes.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(ModifyPwdActivity.this, WelcomeActivity.class);
							startActivity(intent);
							finish();
						}
					}, 2000);
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(ModifyPwdActivity.this,getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request); 
	}
	
	/**
	 * Sends /user/sendcode with type "2" for the stored phone. Only a "-1" reply or a network
	 * error is shown; on success the restarted countdown is the only feedback.
	 */
	private void requestResetPwd(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("phone",phone);
		params.put("type", "2");
		params.put("mobile_prefix", Configuration.getString("config_user_prefix", ""));
		ApiRequest request = new ApiRequest("/user/sendcode",params,new OnResponseListener<JSONObject>(){
									
			@Override
			public void onResponse(String url , JSONObject object){
				String code =  object.optString("code");
				String msg =  object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(ModifyPwdActivity.this, msg, 0).show();
				}
			}
			
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(ModifyPwdActivity.this,getString(R.string.app_error_login), 0).show();
			}
		});
		
		ApiManager.add(request);
	}
	
	
	/**
	 * Drives the app_time button: it shows the seconds left while running and becomes a resend
	 * button when done.
	 */
	class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
        }     
        @Override     
        public void onFinish() {//计时完毕时触发      
        	app_time.setText("重新验证");   
            app_time.setClickable(true);
            app_time.setBackgroundResource(R.drawable.app_modifiction_pwdbtu);
            // The listener is set again at each finish; each tap starts a fresh 60-second timer
            // and requests a new code.
            app_time.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					// The field is replaced so that onDestroy cancels the timer that is running
					// now, not the finished one.
					time = new TimeCount(60000, 1000);
					app_time.setBackgroundResource(R.drawable.app_circle_graybtu);
					time.start();
					requestResetPwd();
				 }
			 });
        }     
        @Override     
        public void onTick(long millisUntilFinished) {//计时过程显示       
            // Clickability is switched off on every tick, so the button stays inert for the whole
            // countdown, including after a resend.
            app_time.setClickable(false);
            app_time.setText(millisUntilFinished /1000+"秒");    
        }     
    }   

}
