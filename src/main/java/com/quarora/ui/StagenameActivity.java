/*
 * Lets the user edit their stage or common name and send it to the server. The finish label checks
 * the trimmed input length and then calls requestModifyName, which posts the name under a key
 * chosen by the user's level. On a success code it parses the returned user entry for the current
 * uid and saves it to configuration. It then hides the keyboard and finishes with result code 3
 * and the new name for the caller. A "-1" code or a network error shows a toast and keeps the
 * screen open.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.ConfigUtils;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StagenameActivity extends BaseActivity {
	EditText app_realname;
	TextView app_finish;
	RelativeLayout app_rl_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_your_stagename);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Records an analytics page event on every resume.
		 ZhugeSDK.getInstance().track(this, "你的艺名/常用名界面");
	}

	private void initView() {
		app_realname = (EditText) findViewById(R.id.app_realname);
		app_finish = (TextView) findViewById(R.id.app_finish);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is counted after trimming, so surrounding spaces don't count: "  A  "
				// trims to "A", length 1, and shows the 2-32 warning; a 33-character name is
				// rejected as well.
				if (app_realname.getText().toString().trim().length() >= 2 && app_realname.getText().toString().trim().length() <= 32) {
					requestModifyName();
				} else {
					AppMsg.makeText(StagenameActivity.this,"艺名长度请限制在2-32位", 0).show();
				}
			}
		});
		app_rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the keyboard before finishing keeps it from staying up over the previous
				// screen.
				exitKeyBoard();
				finish();
			}
		});
	}
	
	/**
	 * 隐藏键盘
	 */
	private void exitKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
	    imm.hideSoftInputFromWindow(app_realname.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void requestModifyName() {
		Map<String, String> params = new HashMap<String, String>();
		// The trimmed text is sent, as the length check above reads it.
		String realname = app_realname.getText().toString().trim();
		// The finish button calls this only after the length check, but the method is public; an
		// empty name sends nothing.
		if (!TextUtils.isEmpty(realname)) {
			// Users at that level send the name as "realname" and others send it as "name", both
			// to the same endpoint.
			if(ConfigUtils.isBehinderLevel()){
				params.put("realname", realname);
			}else{
				params.put("name", realname);
			}
			ApiRequest request = new ApiRequest("/user/modify",
					params, new OnResponseListener<JSONObject>() {
						@Override
						public void onResponse(String url, JSONObject json) {
							String code = json.optString("code");
							String msg = json.optString("msg");
							if ("-1".equals(code)) {
								AppMsg.makeText(StagenameActivity.this, msg,
										0).show();
							} else {
								try {
									Gson gson = new Gson();
									JSONObject jsonObject = json.getJSONObject("data");
									// The data object is keyed by user id, and the entry under the
									// stored uid is parsed. A missing entry yields an empty
									// string, which Gson turns into null, so nothing is saved.
									UserInfo userInfo = gson.fromJson(jsonObject.optString(Configuration.getString("config_user_uid")), UserInfo.class);
									if (userInfo != null) {
										userInfo.saveConfiguration();
									}
								} catch (JSONException e) {
									// A missing data object ends parsing here, but the screen
									// still returns the name and closes below.
									e.printStackTrace();
								}
								Intent intent = new Intent();
								// The name is read from the field again and trimmed, matching what
								// was sent.
								intent.putExtra("name", app_realname.getText().toString().trim());
								exitKeyBoard();
								// Result code 3 carries the new name under "name" back to the
								// activity that started this one for a result.
								StagenameActivity.this.setResult(3, intent);
								StagenameActivity.this.finish();
							}
						}

						@Override
						public void OnError(String url, VolleyError error) {
							AppMsg.makeText(StagenameActivity.this,
									getString(R.string.app_error_login),
									0).show();
						}
					});
			ApiManager.add(request);
		}
	}
}
