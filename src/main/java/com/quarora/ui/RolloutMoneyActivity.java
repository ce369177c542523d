/*
 * Withdraws money from the wallet passed in the "wallet" extra to the bank card on file. The
 * screen shows the available amount as a hint and the card's tail number, and keeps the confirm
 * button disabled until the typed amount is in range. Confirming posts the amount to the withdraw
 * endpoint; on success a dialog appears whose button returns to the balance screen. Without a
 * wallet extra, initData is skipped, so none of the listeners are attached.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.Wallet;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.gc.materialdesign.widgets.Dialog;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class RolloutMoneyActivity extends BaseActivity {

	TextView app_tv_bankid;
	EditText app_tv_roll_out_money;

	Button btu_sure_out;
	private Wallet wallet;

	RelativeLayout app_ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_roll_out_money);
		// Views are looked up before initData runs, because initData writes to them and attaches
		// listeners.
		initView();
		wallet = (Wallet) getIntent().getSerializableExtra("wallet");
		if (wallet != null) {
			initData();
		}
	}

	private void initView() {
		app_tv_bankid = (TextView) findViewById(R.id.app_tv_bankid);
		btu_sure_out = (Button) findViewById(R.id.btu_sure_out);
		app_tv_roll_out_money = (EditText) findViewById(R.id.app_tv_roll_out_money);
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics page event each time the screen comes back to the foreground.
		ZhugeSDK.getInstance().track(this, "金额转出界面");
	}

	private void initData() {
		// The button starts disabled; only the text watcher below can enable it.
		btu_sure_out.setEnabled(false);
		if (!TextUtils.isEmpty(wallet.amount)) {
			app_tv_roll_out_money.setHint("可转出￥" + wallet.amount);
		}

		if (!TextUtils.isEmpty(wallet.card_no)) {
			app_tv_bankid.setText("*将转出到您" + wallet.card_no + "尾号的银行卡");
		}
		app_tv_roll_out_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Enabled only for 100 ≤ amount ≤ wallet balance. With a balance of 350.5, 100
					// enables, while 99.9 and 351 disable. If either number fails to parse (empty
					// or "." input, missing balance), the exception is caught and the button is
					// disabled.
					if (Double.parseDouble(app_tv_roll_out_money.getText().toString().trim()) >= 100 && Double.parseDouble(app_tv_roll_out_money.getText().toString().trim()) <= Double.parseDouble(wallet.amount.trim())) {
						// The background is swapped together with the enabled state so that the
						// look always matches.
						btu_sure_out.setBackgroundResource(R.drawable.app_infomation__item);
						btu_sure_out.setEnabled(true);
					} else {
						btu_sure_out.setBackgroundResource(R.drawable.app_circle_graybtu);
						btu_sure_out.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					btu_sure_out.setBackgroundResource(R.drawable.app_circle_graybtu);
					btu_sure_out.setEnabled(false);
				}

			}
		});

		app_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitKeyBoard();
				finish();
			}
		});

		btu_sure_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUserAccountWithdraw();
			}
		});

	}

	/**
	 * 隐藏软键盘
	 */
	private void exitKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the amount field's window token; HIDE_NOT_ALWAYS leaves open a keyboard that the
		// user forced open.
		imm.hideSoftInputFromWindow(app_tv_roll_out_money.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showRZDialog() {
		final Dialog dialog = new Dialog(RolloutMoneyActivity.this, "转出成功", "2个工作日内到账");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitKeyBoard();
				Intent intent = new Intent(RolloutMoneyActivity.this,MyBalanceCopyRightActivity.class);
				// CLEAR_TOP brings an existing balance screen forward and closes the activities
				// above it in the task; finish then also removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		dialog.show();
		// The accept button's label is set after show.
		dialog.getButtonAccept().setText("确定");

	}

	private void requestUserAccountWithdraw() {
		HashMap<String, String> parmars = new HashMap<String, String>();
		// The untrimmed text is sent, while the checks here and in the watcher use the trimmed
		// text.
		parmars.put("amount", app_tv_roll_out_money.getText().toString());

		// Any decimal point blocks the request, so only whole amounts are sent; for example
		// "150.0" is rejected here even though the watcher enabled the button.
		if (app_tv_roll_out_money.getText().toString().trim().contains("."))
		{
			AppMsg.makeText(RolloutMoneyActivity.this, "提现必须大于100的整数", 1).show();
		}else
		{
		ApiRequest request = new ApiRequest("/user/account/withdraw", parmars, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject response) {
				String code = response.optString("code");
				String msg = response.optString("msg");
				// Code "-1" shows the server's message. Otherwise the success dialog appears only
				// when msg is exactly "ok", and any other response gives no feedback.
				if ("-1".equals(code)) {
					AppMsg.makeText(RolloutMoneyActivity.this, msg, 0).show();
				} else if (msg.equals("ok")) {
					showRZDialog();
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// A network failure shows a generic error string taken from resources.
				AppMsg.makeText(RolloutMoneyActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
		}
	}
}
