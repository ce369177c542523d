/*
 * Lets a user enter a name and submit it through two chained requests: "/user/modify" saves the
 * text as realname, and only on its success "/user/verify" sends the field text again. The submit
 * button is disabled on tap and re-enabled on every failure, either a "-1" code or a network
 * error, so only one chain runs at a time. A successful verify stores a marker in
 * CustomConstants.IDENTIFI_MUSIC_ID, hides the keyboard and closes the screen.
 */
package com.quarora.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.config.CustomConstants;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 音乐人认证界面
 */
@Deprecated
public class MuscierIdentificationActivity extends BaseActivity {
	EditText app_musicer_identification_taname;
	Button app_my_submitidentification;
	RelativeLayout app_rl_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_musicer_identification);
		initView();
	}

	private void initView() {
		app_musicer_identification_taname = (EditText) findViewById(R.id.app_musicer_identification_taname);
		app_my_submitidentification = (Button) findViewById(R.id.app_my_submitidentification);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_my_submitidentification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the request so repeated taps cannot start a second
				// chain; each failure path below enables it again.
				app_my_submitidentification.setEnabled(false);
				requestModifyRealName();
			}
		});

		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard, using the text field's window token, before the screen
				// closes.
				exitKeyBoard();
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sends an analytics screen event on every resume.
		ZhugeSDK.getInstance().track(this, "幕后人认证填写艺名界面");
	}

	private void exitKeyBoard()
	{
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(app_musicer_identification_taname.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 验证
	 */
	public void requestUserVerify() {
		HashMap<String, String> parmars = new HashMap<String, String>();
		// Reads the field at call time, so it sends whatever the field holds when the modify step
		// succeeds.
		parmars.put("realname",app_musicer_identification_taname.getText().toString());
		ApiRequest request = new ApiRequest("/user/verify", parmars,new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(MuscierIdentificationActivity.this, msg, 0).show();
					app_my_submitidentification.setEnabled(true);
				}else{
					AppMsg.makeText(MuscierIdentificationActivity.this, msg, 1).show();
					// Records the verified state in a static field before the screen closes.
					CustomConstants.IDENTIFI_MUSIC_ID = "认证";
					exitKeyBoard();
					finish();
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(MuscierIdentificationActivity.this, getString(R.string.app_error_login), 0).show();
				app_my_submitidentification.setEnabled(true);
			}
		});
		ApiManager.add(request);
	}

	/**
	 * 修改用户真实姓名
	 */
	public void requestModifyRealName() {
		HashMap<String, String> parmars = new HashMap<String, String>();
		parmars.put("realname",app_musicer_identification_taname.getText().toString());
		ApiRequest request = new ApiRequest("/user/modify", parmars,new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(MuscierIdentificationActivity.this, msg, 0).show();
					app_my_submitidentification.setEnabled(true);
				}else{
					// Verification is sent only after the modify step returns a code other than
					// "-1".
					requestUserVerify();
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(MuscierIdentificationActivity.this, getString(R.string.app_error_login), 0).show();
				app_my_submitidentification.setEnabled(true);
			}
		});
		ApiManager.add(request);
	}

}
