/*
 * Lets the user set an ID. The save button checks the length of the trimmed text, sends it to
 * /user/modify and, on success, hands the value back to the caller. The back area hides the
 * keyboard before closing.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for setting the quaroraID. On success it returns result code 4 with the entered text
 * under "ID" and closes.
 */
public class BehiderActivity extends BaseActivity {

	private EditText app_behider_id;

	private TextView app_behiderid_save;

	private RelativeLayout app_back_light;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_behidere_id);

		// Must run before the back listener below is set, since it looks up app_back_light.
		setLister();

		app_back_light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitKeyBoard();
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		ZhugeSDK.getInstance().track(this, "填写幕后圈ID界面");
	}


	/*
	 * 隐藏软键盘
	 * 
	 */
	private void exitKeyBoard() {

		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(app_behider_id.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void setLister() {

		this.app_behider_id = (EditText) findViewById(R.id.app_behider_id);

		this.app_behiderid_save = (TextView) findViewById(R.id.app_behiderid_save);

		this.app_back_light = (RelativeLayout) findViewById(R.id.app_back_light);

		this.app_behiderid_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String beider = app_behider_id.getText().toString().trim();

				// Only length is checked here: 4 to 16 trimmed characters pass, so "abc" (3) shows
				// the hint and sends nothing.
				if (beider.length() < 4 || beider.length() > 16) {

					AppMsg.makeText(BehiderActivity.this,"应为字母和数字组成不能以数字开头且必须大于4小于16",0).show();

				} else {
					requestBehider();

				}

			}
		});
	}

	/**
	 * 快速设置幕后圈ID
	 */
	private void requestBehider() {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("quaroraID", app_behider_id.getText().toString().trim());

		ApiRequest request = new ApiRequest(
				"/user/modify", param, new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {

						String code = object.optString("code");
						String msg = object.optString("msg");

						// The server's msg is shown either way; code "-1" keeps the screen open
						// for another try.
						if ("-1".equals(code)) {
							AppMsg.makeText(BehiderActivity.this, msg,
									0).show();

						} else {
							AppMsg.makeText(BehiderActivity.this, msg,
									1).show();

							Intent intent = new Intent();

							// The text is read again from the field, so it reflects any edit made
							// while the request was in flight.
							intent.putExtra("ID", app_behider_id.getText()
									.toString().trim());

							// Hides the keyboard before finishing, as the back area does.
							exitKeyBoard();

							setResult(4, intent);

							finish();

						}

					}

					@Override
					public void OnError(String url, VolleyError error) {

						// A network failure shows a generic string resource and leaves the screen
						// open.
						AppMsg.makeText(BehiderActivity.this, getString(R.string.app_fali_name),
								0).show();
					}

				});

		ApiManager.add(request);

	}

}
