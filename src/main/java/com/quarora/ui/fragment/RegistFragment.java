/*
 * Runs the registration screen: the user enters a phone number, a password and an SMS verification
 * code, and picks a mobile prefix from CountyCodeActivity. The send button calls /user/sendcode
 * and starts a 60-second countdown that locks the button. The host AccountActivity calls submit,
 * which checks the fields, RSA-encrypts the password and posts /user/register. On success it saves
 * a UserInfo and finishes the activity. The text of app_tv_code is the shared prefix:
 * onActivityResult writes it, and both requests read it as mobile_prefix.
 */
package com.quarora.ui.fragment;

import android.app.Activity;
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
import com.quarora.bean.UserInfo;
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
import com.quarora.ui.MainActivity;
import com.quarora.ui.WebViewActivity;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements AccountActivity.AccountSubmit so the host activity's submit action calls submit on
 * this fragment.
 */
public class RegistFragment extends BaseFragment implements AccountActivity.AccountSubmit
{
	/**
	 * Request code passed to startActivityForResult for the prefix picker and matched in
	 * onActivityResult.
	 */
	public static final int GOTO_CODEPAGE = 603;

	/**
	 * Each send click creates a new timer here. It is cancelled when sendcode answers "-1" and in
	 * onDestroyView.
	 */
	private TimeCount time;//获取验证码按钮倒计时
	public EditText mMobileEditText;
	private View mMobileCloseView;

	public EditText mPasswordEditText;
	private View mPasswordCloseView;

	public EditText mVerifyEditText;
	private View mVerifyCloseView;

	private TextView app_account_regist_btn_send;
	private TextView app_account_link_agreement;

	private LinearLayout app_ll_part1;
	private LinearLayout app_ll_part2;
	private LinearLayout app_ll_part3;
	private View app_regist_line1;
	private View app_regist_line2;
	private View app_regist_line3;
	private LinearLayout app_ll_code;
	/**
	 * Its displayed text is read directly as the mobile_prefix sent to both endpoints.
	 */
	public TextView app_tv_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflates with attachToRoot false, because the fragment's view is returned and attached
		// by the framework, not added to container here.
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.app_fragment_regist, container, false);

		// The login link switches the host AccountActivity to its page index 1.
		view.findViewById(R.id.app_account_link_login)
		.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((AccountActivity)mActivity).setCurrentPage(1);
			}
		});
		
		app_regist_line1 = view.findViewById(R.id.app_regist_line1);
		app_regist_line2 = view.findViewById(R.id.app_regist_line2);
		app_regist_line3 = view.findViewById(R.id.app_regist_line3);
		
		app_ll_part1 = (LinearLayout) view.findViewById(R.id.app_ll_part1);
		app_ll_part2 = (LinearLayout) view.findViewById(R.id.app_ll_part2);
		app_ll_part3 = (LinearLayout) view.findViewById(R.id.app_ll_part3);
		
		app_ll_code = (LinearLayout) view.findViewById(R.id.app_ll_code);
		app_ll_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intend = new Intent(mActivity,CountyCodeActivity.class);
				// Uses the fragment's own startActivityForResult so the picked prefix is delivered
				// to this fragment's onActivityResult.
				startActivityForResult(intend,GOTO_CODEPAGE);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			}
		});
		
		app_tv_code = (TextView) view.findViewById(R.id.app_tv_code);

		app_account_regist_btn_send = (TextView) view
				.findViewById(R.id.app_account_regist_btn_send);
		
		//点击协议跳转
		app_account_link_agreement = (TextView) view.findViewById(R.id.app_account_link_agreement);
		app_account_link_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,WebViewActivity.class);
				i.putExtra("url", "http://www.example-app.example/m/privacy-policy");
				startActivity(i);
			}
		});

		mMobileEditText = (EditText) view
				.findViewById(R.id.app_account_regist_edit_mobile);
		// Highlights the field's underline while it has focus and restores the dimmer colour when
		// focus leaves.
		mMobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					app_regist_line1.setBackgroundColor(getResources().getColor(R.color.pure_white));
				else
					app_regist_line1.setBackgroundColor(0x54ffffff);
			}
		});
		mMobileCloseView = view
				.findViewById(R.id.app_account_regist_close_mobile);
		// The clear button is shown and wired only while the field has text. When the text becomes
		// empty it is hidden and its listener removed. The password and verify fields below repeat
		// this pattern.
		mMobileEditText.addTextChangedListener(new SimpleOnTextChangeListener()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0)
				{
					mMobileCloseView.setVisibility(View.VISIBLE);
					mMobileCloseView
							.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									mMobileEditText.getText().clear();
								}
							});
				}
				else
				{
					mMobileCloseView.setVisibility(View.INVISIBLE);

					mMobileCloseView.setOnClickListener(null);
				}
			}
		});

		mPasswordEditText = (EditText) view
				.findViewById(R.id.app_account_regist_edit_password);
		mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					app_regist_line2.setBackgroundColor(getResources().getColor(R.color.pure_white));
				else
					app_regist_line2.setBackgroundColor(0x54ffffff);
			}
		});
		mPasswordCloseView = view
				.findViewById(R.id.app_account_regist_close_password);
		mPasswordEditText.addTextChangedListener(new SimpleOnTextChangeListener()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0)
				{
					mPasswordCloseView.setVisibility(View.VISIBLE);
					mPasswordCloseView
							.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									mPasswordEditText.getText().clear();
								}
							});
				}
				else
				{
					mPasswordCloseView.setVisibility(View.INVISIBLE);

					mPasswordCloseView.setOnClickListener(null);
				}
			}
		});

		mVerifyEditText = (EditText) view
				.findViewById(R.id.app_account_regist_edit_verify);
		mVerifyCloseView = view
				.findViewById(R.id.app_account_regist_close_verify);
		
		mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					app_regist_line3.setBackgroundColor(getResources().getColor(R.color.pure_white));
				else
					app_regist_line3.setBackgroundColor(0x54ffffff);
			}
		});
		
		mVerifyEditText.addTextChangedListener(new SimpleOnTextChangeListener()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0)
				{
					mVerifyCloseView.setVisibility(View.VISIBLE);
					mVerifyCloseView
							.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									mVerifyEditText.getText().clear();
								}
							});
				}
				else
				{
					mVerifyCloseView.setVisibility(View.INVISIBLE);

					mVerifyCloseView.setOnClickListener(null);
				}
			}
		});
		
		// Sending needs a non-empty trimmed phone. Focus moves to the code field, the countdown
		// starts and the code request goes out. An empty phone shows a prompt and shakes the phone
		// row instead.
		app_account_regist_btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mMobileEditText.getText().toString().trim())) {
					mVerifyEditText.requestFocus();
					// 60 * 1000 ms total with a tick every 1000 ms, so onTick runs about once per
					// second and the button shows the remaining seconds.
					time = new TimeCount(60 * 1000, 1000);
					time.start();
					send();
				
				}else{
					AppMsg.makeText(mActivity, "请输入手机号", 0).show();
					new ViewShakeHelper(mActivity).shake(app_ll_part1);
				}
			}
		});

		return view;
	}

	/**
	 * Fields are checked in order: phone, password, code. The first empty one shakes its own row
	 * and returns, so only one error shows at a time and no request is made.
	 */
	@Override
	public void submit()
	{
		if (TextUtils.isEmpty(mMobileEditText.getText().toString().trim())) {
			AppMsg.makeText(mActivity, "您有内容未输入", 0).show();
			new ViewShakeHelper(mActivity).shake(app_ll_part1);
			return;
		}

		if (TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
			AppMsg.makeText(mActivity, "您有内容未输入", 0).show();
			new ViewShakeHelper(mActivity).shake(app_ll_part2);
			return;
		}

		if (TextUtils.isEmpty(mVerifyEditText.getText().toString().trim())) {
			AppMsg.makeText(mActivity, "您有内容未输入", 0).show();
			new ViewShakeHelper(mActivity).shake(app_ll_part3);
			return;
		}

		// The loading dialog cannot be closed by an outside touch or by back. It closes only in
		// the response and error callbacks below.
		final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(false);
		builder.setBackTouchable(false);
		builder.show();

		// The untrimmed text is sent; the trim above only decides whether the field counts as
		// empty.
		final String phone = mMobileEditText.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// Only the password is encrypted, using RSAUtils with the activity as context. The phone,
		// code and prefix go as plain text.
		params.put("password",RSAUtils.encrypt(mActivity, mPasswordEditText.getText().toString()));
		params.put("code", mVerifyEditText.getText().toString());
		// Captured as final so the success callback stores the same prefix that was submitted.
		final String prefix = app_tv_code.getText().toString();
		params.put("mobile_prefix",prefix);
		ApiRequest request = new ApiRequest("/user/register", params,
				new OnResponseListener<JSONObject>()
				{
					@Override
					public void onResponse(String url, JSONObject object)
					{
						builder.dismiss();
						String code = object.optString("code");
						String msg = object.optString("msg");
						// A code of "-1" means registration failed. If msg is "fail", the message
						// to show comes from data.phone instead of msg.
						if ("-1".equals(code))
						{
							if(!"fail".equals(msg))
								AppMsg.makeText(mActivity, msg, 0).show();
							else{
								 msg = object.optJSONObject("data").optString("phone");
								AppMsg.makeText(mActivity, msg, 0).show();
							}
						} else
						{
							// Any other code counts as success. The data object is parsed into
							// UserInfo, prefix and account are filled from the submitted values,
							// and the result is saved.
							Gson gson = new Gson();
							UserInfo info = gson.fromJson(object.optString("data"),
									UserInfo.class);
							info.prefix = prefix;
							info.account = phone;
							info.saveConfiguration();
							// When mStartMainState is 0, MainActivity is started first. In every
							// success case the activity returns RESULT_OK and finishes.
							if (((AccountActivity) mActivity).mStartMainState == 0)
							{
								Intent intent = new Intent(mActivity, MainActivity.class);
								startActivity(intent);
							}
							mActivity.setResult(Activity.RESULT_OK);
							mActivity.finish();
						}
					}

					@Override
					public void OnError(String url, VolleyError error)
					{
						builder.dismiss();
						AppMsg.makeText(mActivity, getString(R.string.app_error_regist),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	/**
	 * Requests a verification code with type "1" and the current prefix, and shows a sending
	 * notice before the request goes out.
	 */
	public void send()
	{
		AppMsg.makeText(mActivity, getString(R.string.app_do_sending),
				1).show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mMobileEditText.getText().toString());
		params.put("type", "1");
		final String prefix = app_tv_code.getText().toString();
		params.put("mobile_prefix",prefix);
		ApiRequest request = new ApiRequest("/user/sendcode",
				params, new OnResponseListener<JSONObject>()
				{
					@Override
					public void onResponse(String url, JSONObject object)
					{
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							// Both click paths assign time before calling send, so the countdown
							// can be stopped early and the button made clickable again.
							time.cancel();
							app_account_regist_btn_send.setText("获取");
							app_account_regist_btn_send.setClickable(true);
							AppMsg.makeText(mActivity, msg, 0).show();
						} else {
							// The success notice fills the app_prompt_sending format string with
							// the phone number as currently typed.
							AppMsg.makeText(
									mActivity,
									String.format(
											RegistFragment.this.getString(R.string.app_prompt_sending),
											mMobileEditText.getText().toString()),
											1).show();
						}
					}

					@Override
					public void OnError(String url, VolleyError error)
					{
						// On a network error only a notice is shown. The countdown keeps running,
						// so the button stays locked until it finishes.
						AppMsg.makeText(mActivity, "验证码发送失败",
								0).show();
						error.printStackTrace();
					}
				});
		ApiManager.add(request);
	}

	/**
	 * Only the prefix picker result is handled. A cancelled pick, missing data or an empty code
	 * leaves the current prefix unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GOTO_CODEPAGE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String code = data.getStringExtra("code");
				if (!TextUtils.isEmpty(code)) {
					app_tv_code.setText(code);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onTick keeps the button unclickable and shows whole seconds left. For example,
	 * millisUntilFinished 45300 gives 45300/1000 = 45 by integer division. onFinish restores the
	 * button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			app_account_regist_btn_send.setText("获取");
			app_account_regist_btn_send.setClickable(true);
			// Replaces the original click listener. The replacement checks the phone and restarts
			// the countdown and send, but does not move focus to the code field.
			app_account_regist_btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mMobileEditText.getText().toString().trim())) {
						AppMsg.makeText(mActivity, "请输入手机号", 0).show();
						new ViewShakeHelper(mActivity).shake(app_ll_part1);
						return;
					}
					time = new TimeCount( 60*1000, 1000);
					time.start();
					send();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			app_account_regist_btn_send.setClickable(false);
			app_account_regist_btn_send.setText(millisUntilFinished/1000 + "秒");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records a page event with ZhugeSDK each time the fragment resumes, so returning to the
		// screen counts again.
		ZhugeSDK.getInstance().track(mActivity, "注册界面");
	}

	@Override
	public void onDestroyView() {
		// Cancels a running countdown so later ticks do not update the button after the view is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}
}
