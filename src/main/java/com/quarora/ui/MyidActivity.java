/*
 * Shows the stored phone number and lets the user start a password reset. Tapping the reset row
 * posts a send-code request built from saved account settings. Any response whose code is not "-1"
 * opens the password-change screen; otherwise the server's message is shown.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的ID
 */
public class MyidActivity extends BaseActivity {

	RelativeLayout app_reset_password;
	TextView app_id_phone;
	RelativeLayout app_myid_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_my_id);

		app_reset_password = (RelativeLayout) findViewById(R.id.app_reset_password);
		app_id_phone = (TextView) findViewById(R.id.app_id_phone);
		app_myid_back = (RelativeLayout) findViewById(R.id.app_myid_back);
		// The displayed number comes from the "phone" setting, while the reset request takes its
		// number from "config_user_account".
		app_id_phone.setText(Configuration.getString("phone"));
		app_reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				AppMsg.makeText(MyidActivity.this, "正在发送验证码", 1)
						.show();
				// The notice is shown before the request is queued, so it appears even when the
				// request later fails.
				requestResetPwd();
			}
		});
		app_myid_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-view event through the analytics SDK each time the screen comes to the
		// foreground, not only on first creation.
		ZhugeSDK.getInstance().track(MyidActivity.this, "账号界面");
	}

	/**
	 * 获取验证码
	 */
	private void requestResetPwd() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Missing account or prefix settings become empty strings, so no parameter value is null.
		params.put("phone", Configuration.getString("config_user_account", ""));
		params.put("type", "2");
		params.put("mobile_prefix",
				Configuration.getString("config_user_prefix", ""));
		ApiRequest request = new ApiRequest("/user/sendcode", params,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject response) {
						String code = response.optString("code");
						String msg = response.optString("msg");
						// Only the exact string "-1" counts as failure. A response without a code
						// field yields "" from optString and is treated as success, opening the
						// next screen.
						if ("-1".equals(code)) {
							AppMsg.makeText(MyidActivity.this, msg,
									0).show();
						} else {
							Intent i = new Intent(MyidActivity.this,
									ModifyPwdActivity.class);
							startActivity(i);
						}

					}

					@Override
					public void OnError(String url, VolleyError error) {
						// Network or HTTP failures show a fixed error string instead of any server
						// message.
						AppMsg.makeText(MyidActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

}
