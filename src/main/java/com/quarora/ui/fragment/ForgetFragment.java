/*
 * Runs the password-reset form: phone number, new password and verification code fields, a
 * send-code button, and a country-prefix picker. Tapping send starts a 60-second `TimeCount` that
 * locks the button, then posts to `/user/sendcode`. `AccountActivity` calls `submit()`, which
 * checks the three fields, RSA-encrypts the password and posts everything to `/user/changepwd`,
 * returning to page 1 on success. The prefix in `app_tv_code` comes back from `CountyCodeActivity`
 * through `onActivityResult` and is sent with both requests. The shared `time` field is replaced
 * on each send and cancelled when the view is destroyed.
 */
package com.quarora.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleOnTextChangeListener;
import com.quarora.commons.tools.RSAUtils;
import com.quarora.commons.widgets.ViewShakeHelper;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.AccountActivity;
import com.quarora.ui.CountyCodeActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetFragment extends BaseFragment implements AccountActivity.AccountSubmit {
	/**
	 * Request code that `onActivityResult` uses to recognise the result coming back from the
	 * country-prefix picker.
	 */
	protected static final int GOTO_CODEPAGE = 603;
	/**
	 * The countdown that is running, if any. It stays null until the first successful send tap and
	 * is replaced by a fresh timer on every later tap.
	 */
	private TimeCount time;
	private TextView app_account_forget_btn_send, app_tv_code;
	public EditText mMobileEditText;
	public EditText mPasswordEditText;
	public EditText mVerifyEditText;
	private View mMobileCloseView;
	private View mPasswordCloseView;
	private View mVerifyCloseView;

	/**
	 * Underlines below the three inputs, recoloured by each field's focus listener.
	 */
	private View app_forget_line1, app_forget_line2, app_forget_line3;
	/**
	 * Rows that `submit` and the send button shake when their field is empty.
	 */
	private LinearLayout app_ll_part1, app_ll_part2, app_ll_part3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the container's context, so this code expects a non-null container.
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.app_fragment_forget, container, false);

		// Page 1 of `AccountActivity` is also the page shown after a successful reset.
		view.findViewById(R.id.app_account_link_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AccountActivity) mActivity).setCurrentPage(1);
					}
				});

		app_forget_line1 = view.findViewById(R.id.app_forget_line1);
		app_forget_line2 = view.findViewById(R.id.app_forget_line2);
		app_forget_line3 = view.findViewById(R.id.app_forget_line3);
		app_ll_part1 = (LinearLayout) view.findViewById(R.id.app_ll_part1);
		app_ll_part2 = (LinearLayout) view.findViewById(R.id.app_ll_part2);
		app_ll_part3 = (LinearLayout) view.findViewById(R.id.app_ll_part3);

		app_account_forget_btn_send = (TextView) view
				.findViewById(R.id.app_account_forget_btn_send);
		mMobileEditText = (EditText) view
				.findViewById(R.id.app_account_forget_edit_mobile);

		// 手机号码
		mMobileEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// A focused field's underline turns pure white. Losing focus restores the
						// fixed dimmer colour, and the other two fields follow the same pattern.
						if (hasFocus) {
							app_forget_line1.setBackgroundColor(getResources()
									.getColor(R.color.pure_white));
						} else {
							app_forget_line1.setBackgroundColor(0x54ffffff);
						}
					}
				});

		mMobileCloseView = view
				.findViewById(R.id.app_account_forget_close_mobile);

		mMobileEditText.addTextChangedListener(new SimpleOnTextChangeListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field holds text. Its click listener
				// is set again on every text change and removed when the field becomes empty.
				if (s.length() > 0) {
					mMobileCloseView.setVisibility(View.VISIBLE);
					mMobileCloseView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMobileEditText.getText().clear();
						}
					});
				} else {
					mMobileCloseView.setVisibility(View.INVISIBLE);
					mMobileCloseView.setOnClickListener(null);
				}
			}
		});

		mPasswordEditText = (EditText) view
				.findViewById(R.id.app_account_forget_edit_password);

		// 密码重置
		mPasswordEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							app_forget_line2.setBackgroundColor(getResources()
									.getColor(R.color.pure_white));
						} else {
							app_forget_line2.setBackgroundColor(0x54ffffff);
						}
					}
				});

		mPasswordCloseView = view
				.findViewById(R.id.app_account_forget_close_password);
		mPasswordEditText
				.addTextChangedListener(new SimpleOnTextChangeListener() {
					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() > 0) {
							mPasswordCloseView.setVisibility(View.VISIBLE);
							mPasswordCloseView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mPasswordEditText.getText().clear();
										}
									});
						} else {
							mPasswordCloseView.setVisibility(View.INVISIBLE);
							mPasswordCloseView.setOnClickListener(null);
						}
					}
				});

		mVerifyEditText = (EditText) view
				.findViewById(R.id.app_account_forget_edit_verify);

		// 验证码
		mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					app_forget_line3.setBackgroundColor(getResources()
							.getColor(R.color.pure_white));
				} else {
					app_forget_line3.setBackgroundColor(0x54ffffff);
				}
			}
		});

		mVerifyCloseView = view
				.findViewById(R.id.app_account_forget_close_verify);
		mVerifyEditText.addTextChangedListener(new SimpleOnTextChangeListener() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mVerifyCloseView.setVisibility(View.VISIBLE);
					mVerifyCloseView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mVerifyEditText.getText().clear();
						}
					});
				} else {
					mVerifyCloseView.setVisibility(View.INVISIBLE);
					mVerifyCloseView.setOnClickListener(null);
				}
			}
		});

		app_account_forget_btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is checked before a code is requested. Focus moves to the
				// code field, and a 60000 ms timer ticking every 1000 ms starts before the request
				// goes out, so the button stays locked even if sending fails.
				if (!TextUtils
						.isEmpty(mMobileEditText.getText().toString().trim())) {
					mVerifyEditText.requestFocus();
					time = new TimeCount(60000, 1000);
					time.start();
					send();
				} else {
					// An empty or whitespace-only phone number shows a prompt and shakes the phone
					// row. No timer starts and no request is sent.
					AppMsg.makeText(mActivity, "请输入手机号码", 0)
							.show();
					new ViewShakeHelper(mActivity).shake(app_ll_part1);
				}
			}
		});

		LinearLayout app_ll_code = (LinearLayout) view
				.findViewById(R.id.app_ll_code);
		app_ll_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CountyCodeActivity.class);
				// The chosen prefix arrives in `onActivityResult` under `GOTO_CODEPAGE`.
				startActivityForResult(intent, GOTO_CODEPAGE);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_bottom);
			}
		});

		app_tv_code = (TextView) view.findViewById(R.id.app_tv_code);

		return view;
	}

	/**
	 * Fields are checked in the order phone, password, code. Checking stops at the first one that
	 * is empty after trimming, and only that row is shaken.
	 */
	@Override
	public void submit() {
		if (TextUtils.isEmpty(mMobileEditText.getText().toString().trim())) {
			AppMsg.makeText(mActivity, "你有内容未输入", 0).show();
			new ViewShakeHelper(mActivity).shake(app_ll_part1);

		} else if (TextUtils.isEmpty(mPasswordEditText.getText().toString()
				.trim())) {

			AppMsg.makeText(mActivity, "你有内容未输入", 0).show();
			new ViewShakeHelper(mActivity).shake(app_ll_part2);

		} else if (TextUtils.isEmpty(mVerifyEditText.getText().toString()
				.trim())) {

			AppMsg.makeText(mActivity, "你有内容未输入", 0).show();
			new ViewShakeHelper(mActivity).shake(app_ll_part3);

		} else {
			// The dialog ignores outside touches and the back key. It therefore stays up until one
			// of the two callbacks below dismisses it.
			final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
			builder.setIcon(R.drawable.loading02);
			builder.setText("正在加载中...");
			builder.setOutsideTouchable(false);
			builder.setBackTouchable(false);
			builder.show();

			Map<String, String> params = new HashMap<String, String>();
			// The raw, untrimmed field text is sent, even though the emptiness checks above
			// trimmed it.
			params.put("phone", mMobileEditText.getText().toString());
			// Only the password is encrypted, via `RSAUtils` with the activity as context.
			params.put("password",
					RSAUtils.encrypt(mActivity, mPasswordEditText.getText().toString()));
			params.put("code", mVerifyEditText.getText().toString());
			// The prefix is whatever `app_tv_code` currently shows: the layout's initial text or
			// the last picker result.
			String prefix = app_tv_code.getText().toString();
			params.put("mobile_prefix", prefix);

			ApiRequest apiRequest = new ApiRequest("/user/changepwd", params,
					new OnResponseListener<JSONObject>() {
						@Override
						public void onResponse(String tag, JSONObject obj) {
							builder.dismiss();
							String code = obj.optString("code");
							String msg = obj.optString("msg");
							// A server code of "-1" is a failure, and its message is shown
							// briefly. Any other value, including a missing code that `optString`
							// turns into "", counts as success: the message is shown longer and
							// the login page is opened.
							if ("-1".equals(code)) {
								AppMsg.makeText(mActivity, msg,
										0).show();

							} else {
								// 跳转到登陆页面
								AppMsg.makeText(mActivity, msg,
										1).show();
								((AccountActivity) mActivity).setCurrentPage(1);
							}
						}

						@Override
						public void OnError(String tag, VolleyError err) {
							// A Volley transport error only dismisses the dialog and shows the
							// generic reset-error string. The form keeps its contents.
							builder.dismiss();
							AppMsg.makeText(mActivity,
									getResources().getString(R.string.app_error_resetting),
									0).show();
						}
					});
			ApiManager.add(apiRequest);
		}
	}

	/**
	 * Shows a sending notice right away, then posts the phone, type "2" and prefix. The countdown
	 * is not touched here, so a failure leaves the button locked until the timer ends.
	 */
	public void send() {
		AppMsg.makeText(mActivity, getString(R.string.app_do_sending),
				1).show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mMobileEditText.getText().toString());
		params.put("type", "2");
		String prefix = app_tv_code.getText().toString();
		params.put("mobile_prefix", prefix);

		ApiRequest apiRequest = new ApiRequest("/user/sendcode", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String tag, JSONObject obj) {
						String code = obj.optString("code");
						String msg = obj.optString("msg");
						// Uses the same "-1" failure convention as `submit`. On success, the phone
						// text is formatted into the prompt string.
						if ("-1".equals(code)) {
							AppMsg.makeText(mActivity, msg,
									0).show();

						} else {
							AppMsg.makeText(mActivity, String.format(getString(R.string.app_prompt_sending),
									mMobileEditText.getText().toString()),
									1).show();
						}

					}

					@Override
					public void OnError(String tag, VolleyError err) {
						AppMsg.makeText(mActivity, "验证码发送失败",
								0).show();
						err.printStackTrace();
					}
				});
		ApiManager.add(apiRequest);
	}

	/**
	 * Countdown that keeps the send button disabled and shows the whole seconds left. For example,
	 * 42750 ms remaining displays as 42 because integer division truncates.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			app_account_forget_btn_send.setText("获取");
			app_account_forget_btn_send.setClickable(true);
			app_account_forget_btn_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils
							.isEmpty(mMobileEditText.getText().toString().trim())) {
						AppMsg.makeText(mActivity, "请输入手机号码", 0)
								.show();
						new ViewShakeHelper(mActivity).shake(app_ll_part1);
						return;
					}
					mVerifyEditText.requestFocus();
					time = new TimeCount(60000, 1000);
					time.start();
					send();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick keeps the button unclickable for the whole countdown, not
			// only after the first tick.
			app_account_forget_btn_send.setClickable(false);
			app_account_forget_btn_send.setText(millisUntilFinished / 1000
					+ "秒");
		}
	}

	@Override
	public void onDestroyView() {
		// Stops further ticks and the finish callback, which would otherwise keep updating the
		// button of a destroyed view.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a page view to the analytics library each time the fragment resumes.
		ZhugeSDK.getInstance().track(mActivity, "忘记密码界面");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only accepts an OK result with data from the picker. An empty or missing "code" extra
		// leaves the current prefix unchanged.
		if (requestCode == GOTO_CODEPAGE && resultCode == mActivity.RESULT_OK
				&& data != null) {
			String code = data.getStringExtra("code");
			if (!TextUtils.isEmpty(code)) {
				app_tv_code.setText(code);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
