package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.Certificate;
import com.quarora.bean.Wallet;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class MyBalanceCopyRightActivity extends BaseActivity {
	RelativeLayout app_ll_back;// 返回
	Button app_btu_cash;// 提现
	Button app_btu_bill;// 账单
	RelativeLayout app_rl_bank;// 我的银行卡
	RelativeLayout app_rl_copyright;// 版权管理
	TextView app_tv_amount;// 金额
	TextView app_tv_bank_id;// 银行卡号
	TextView app_tv_decimalsmall_amount;// 小金额

	ImageView app_iv_arrow;// 跳转银行卡箭头
	/**
	 * Set only by requestCertStatus's callback. It stays null until a response arrives that has a
	 * data object, and until then the bank-row click handler does nothing.
	 */
	protected Certificate certificate;
	/**
	 * Filled by requestUserWallth, rendered by initData, and passed as a Serializable extra when
	 * opening the withdrawal screen.
	 */
	protected Wallet wallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_my_balance_copyright);

		// Runs after setContentView because findViewById searches the layout just inflated.
		setLister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics event. Both requests then repeat on every resume, so balance and
		// certificate status reload each time the screen comes back to the foreground.
		ZhugeSDK.getInstance().track(this, "我的余额和版权界面");
		// 余额金额
		requestUserWallth();
		// 银行卡号
		requestCertStatus();
	}

	private void requestUserWallth() {

		// A code of "-1" shows the server's message; any other code is treated as success. A
		// missing data object returns silently, leaving wallet as it was from any earlier load.
		ApiRequest apiRequest = new ApiRequest("/user/wallet", null,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject o) {
						String code = o.optString("code");
						String msg = o.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(MyBalanceCopyRightActivity.this, msg, 0).show();
						} else {
							Gson gson = new Gson();
							JSONObject jo = o.optJSONObject("data");
							if (jo == null) {
								return;
							}
							// Gson maps the data object onto Wallet; a non-null result is rendered
							// at once.
							wallet = gson.fromJson(jo.toString(), Wallet.class);
							if (wallet != null) {
								initData(wallet);
							}
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// On a network error a generic string resource is shown and wallet keeps
						// its previous value.
						AppMsg.makeText(MyBalanceCopyRightActivity.this, getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(apiRequest);
	}

	private void requestCertStatus() {

		// 提示框
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		// The loading overlay belongs to the certificate request only; the user may close it early
		// with an outside touch or the back key.
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();

		ApiRequest apiRequest = new ApiRequest("/user/check/certificate", null,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject o) {
						// 提示框dismiss
						builder.dismiss();

						// The overlay was already dismissed before the code is read, so every
						// response closes it, including one with no data object.
						String code = o.optString("code");
						String msg = o.optString("msg");
						if ("-1".equals(code)) {
							builder.dismiss();
							AppMsg.makeText(MyBalanceCopyRightActivity.this, msg, 0).show();
						} else {
							Gson gson = new Gson();
							JSONObject jo = o.optJSONObject("data");
							if (jo == null) {
								return;
							}
							// Only stored, not rendered; it is read when the bank row is tapped.
							certificate = gson.fromJson(jo.toString(), Certificate.class);
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						builder.dismiss();
						AppMsg.makeText(MyBalanceCopyRightActivity.this, getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(apiRequest);
	}

	/**
	 * Splits amount at the first dot: "123.45" puts "￥123" in the large view and ".45", dot
	 * included, in the small one. Without a dot the whole string goes to the large view and the
	 * small view keeps its earlier text. A null or empty amount leaves both views untouched.
	 */
	protected void initData(Wallet wallet) {
		// 余额的整数
		if (!TextUtils.isEmpty(wallet.amount)) {
			if (wallet.amount.contains(".")) {
				app_tv_amount.setText("￥" + wallet.amount.substring(0, wallet.amount.indexOf(".")));
				// 余额的小数部分
				app_tv_decimalsmall_amount.setText(wallet.amount.substring(wallet.amount.indexOf("."), wallet.amount
						.length()));
			}else{
				app_tv_amount.setText("￥" + wallet.amount);
			}
		}

		// A bound card is shown in grey with the arrow hidden and the row disabled, so it cannot
		// be tapped to bind again. Otherwise a red prompt, a visible arrow and an enabled row
		// invite binding.
		if (!TextUtils.isEmpty(wallet.card_no)) {
			app_tv_bank_id.setText(wallet.card_no);
			app_tv_bank_id.setTextColor(getResources().getColor(R.color.light_gray));
			app_iv_arrow.setVisibility(View.GONE);
			app_rl_bank.setEnabled(false);
		} else {
			app_tv_bank_id.setText("请绑定");
			app_iv_arrow.setVisibility(View.VISIBLE);
			app_tv_bank_id.setTextColor(getResources().getColor(R.color.thme_red));
			app_rl_bank.setEnabled(true);
		}
	}

	/**
	 * Binds every view field first, then attaches the click handlers; call it once, after the
	 * layout is set.
	 */
	private void setLister() {
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
		app_btu_cash = (Button) findViewById(R.id.app_btu_cash);
		app_btu_bill = (Button) findViewById(R.id.app_btu_bill);
		app_tv_amount = (TextView) findViewById(R.id.app_tv_amount);
		app_tv_bank_id = (TextView) findViewById(R.id.app_tv_bank_id);
		app_rl_bank = (RelativeLayout) findViewById(R.id.app_rl_bank);
		app_rl_copyright = (RelativeLayout) findViewById(R.id.app_rl_copyright);
		app_tv_decimalsmall_amount = (TextView) findViewById(R.id.app_tv_decimalsmall_amount);
		app_iv_arrow = (ImageView) findViewById(R.id.app_iv_arrow);
		// 返回
		app_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 提现 to 提现界面
		app_btu_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 余额尚未加载
				if (wallet == null) {
					return;
				}
				// Withdrawal requires a bound card; without one, a notice dialog is shown instead.
				if (!TextUtils.isEmpty(wallet.card_no)) {
					Intent intent = new Intent(MyBalanceCopyRightActivity.this, RolloutMoneyActivity.class);
					Bundle mb = new Bundle();
					mb.putSerializable("wallet", wallet);
					intent.putExtras(mb);
					startActivity(intent);
				} else {
					showRZingDialog();
				}
			}
		});

		// 账单 to 交易流水界面
		app_btu_bill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBalanceCopyRightActivity.this, TransactionStreamActivity.class);
				startActivity(intent);
			}
		});

		// 我的银行卡 to 绑定银行卡
		app_rl_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 认证状态尚未加载
				if (certificate == null) {
					return;
				}
				// to 实名认证 or to 绑定银行卡
				if (!TextUtils.isEmpty(certificate.cert_status)) {
					if (certificate.cert_status.equals("0")) {// 0 表示未实名认证。
						showRZDialog();
					} else {
						Intent intent = new Intent(MyBalanceCopyRightActivity.this, BindDingBankActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// 版权管理 to 版权管理界面
		app_rl_copyright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBalanceCopyRightActivity.this, MyCopyRightActivity.class);
				startActivity(intent);
			}
		});
	}

	// 请先绑定银行卡
	private void showRZingDialog() {
		// Single-button notice whose accept button only dismisses it.
		final Dialog dialog = new Dialog(this, "提示", "请先绑定银行卡");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getButtonAccept().setText("确定");
	}

	// 你需要先进行实名认证对话框
	private void showRZDialog() {
		// Accept opens real-name verification and then closes the dialog; cancel only closes it.
		final Dialog dialog = new Dialog(this, "提示", "你需要先进行实名认证");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入实名认证界面
				Intent intent = new Intent(MyBalanceCopyRightActivity.this, RealnameVerifyActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.addCancelButton("取消");
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getButtonAccept().setText("确定");
	}
}
