/*
 * Runs the phone-and-password login page inside AccountActivity, which can also trigger submit()
 * through AccountSubmit. Each field gets a clear button shown only while it has text, and an
 * underline that brightens on focus. The country prefix label is filled from CountyCodeActivity's
 * result. submit() checks the fields, encrypts the password and posts to "/user/login". On success
 * it registers the user with the analytics SDK and saves the user data, then starts MainActivity
 * or just returns RESULT_OK, and finishes the host activity.
 */
package com.quarora.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
  * 内容登录
  */
public class LoginFragment extends BaseFragment implements AccountActivity.AccountSubmit { 
	public EditText mMobileEditText;
	private View mMobileCloseView;
	private View app_login_line1;
	
	public EditText mPasswordEditText;
	private View mPasswordCloseView;
	private View app_login_line2;
	private LinearLayout app_ll_part1;
	private LinearLayout app_ll_part2;
	private TextView app_tv_code;
	/**
	 * This request code is used when opening the country code picker, and onActivityResult matches
	 * on it.
	 */
	public static final int GOTO_CODEPAGE = 603;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// container must be non-null, because its context is used for inflation.
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.app_fragment_login, container, false);
		app_login_line1=view.findViewById(R.id.app_login_line1);
		app_login_line2=view.findViewById(R.id.app_login_line2);
		app_ll_part1=(LinearLayout)view.findViewById(R.id.app_ll_part1);
		app_ll_part2=(LinearLayout)view.findViewById(R.id.app_ll_part2);
		
		// This link and the next switch the host activity's pager, to pages 2 and 0.
		view.findViewById(R.id.app_account_link_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountActivity) mActivity).setCurrentPage(2);
            }
        });
		view.findViewById(R.id.app_account_link_forget).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                ((AccountActivity) mActivity).setCurrentPage(0); 
            }
        });
		// 手机号码
		mMobileEditText = (EditText) view.findViewById(R.id.app_account_login_edit_mobile);
		// Focus starts on the phone field.
		mMobileEditText.requestFocus();
		mMobileCloseView = view.findViewById(R.id.app_account_login_close_mobile);
		mMobileEditText.addTextChangedListener(new SimpleOnTextChangeListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button and its listener are set together on each change. When the
				// field is empty, the listener is removed along with the button being hidden.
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
		mMobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The focused underline is pure white. The unfocused one is white at alpha 0x54
				// (84/255, about a third opaque).
				if(hasFocus){
					app_login_line1.setBackgroundColor(getResources().getColor(R.color.pure_white));
				}else{
					app_login_line1.setBackgroundColor(0x54FFFFFF);
				}
			}
		});
        // 密码
		mPasswordEditText = (EditText) view.findViewById(R.id.app_account_login_edit_password);
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                switch (actionId) {
                // Only the Done key submits, and it returns true to consume the event. Other
                // actions return false and get the default handling.
                case EditorInfo.IME_ACTION_DONE:
                	submit();
                    handle = true;
                    break;
                }
                return handle;
            }
        });
		mPasswordCloseView = view.findViewById(R.id.app_account_login_close_password);
		mPasswordEditText.addTextChangedListener(new SimpleOnTextChangeListener() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mPasswordCloseView.setVisibility(View.VISIBLE);
					mPasswordCloseView.setOnClickListener(new View.OnClickListener() {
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
		mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					app_login_line2.setBackgroundColor(getResources().getColor(R.color.pure_white));
				}else{
					app_login_line2.setBackgroundColor(0x54FFFFFF);
				}
			}
		});
		LinearLayout app_ll_code=(LinearLayout)view.findViewById(R.id.app_ll_code);
		// The picker's result comes back through onActivityResult with GOTO_CODEPAGE. The slide
		// animation is applied right after the launch.
		app_ll_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,CountyCodeActivity.class);
				startActivityForResult(intent, GOTO_CODEPAGE);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			}
		});
		app_tv_code=(TextView)view.findViewById(R.id.app_tv_code);
		return view;
	}

	// 登录提交
	@Override
	public void submit() {
		// The trimmed text decides emptiness, so spaces alone count as empty. The row being
		// checked shakes, and the method stops before any request is made.
		if (TextUtils.isEmpty(mMobileEditText.getText().toString().trim())) {
			AppMsg.makeText(mActivity, "你有内容未输入", 0).show();
			ViewShakeHelper shakeHelper=new ViewShakeHelper(mActivity);
			shakeHelper.shake(app_ll_part1);
			return;
		}
		if (TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
			AppMsg.makeText(mActivity, "你有内容未输入", 0).show();
			ViewShakeHelper shakeHelper=new ViewShakeHelper(mActivity);
			shakeHelper.shake(app_ll_part2);
			return;
		}
		
		// The dialog can't be dismissed by outside taps or back. Only the callbacks close it.
		final KyLoadingBuilder builder=new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(false);
		builder.setBackTouchable(false);
		builder.show();
        // Only the output of RSAUtils.encrypt goes into the request. The password text is
        // encrypted untrimmed.
        String pwd = RSAUtils.encrypt(mActivity, mPasswordEditText.getText().toString());
		Map<String, String> params = new HashMap<String, String>();
		final String phone=mMobileEditText.getText().toString();
		params.put("phone", phone);
		// The prefix is whatever the code label shows, as set by onActivityResult.
		final String prefix=app_tv_code.getText().toString();
		params.put("mobile_prefix", prefix);
		params.put("password", pwd);
		ApiRequest request = new ApiRequest("/user/login", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				String code = object.optString("code");
				String msg = object.optString("msg");

				// Only the code "-1" is a failure. Any other code goes down the success path.
				if ("-1".equals(code)) {
					AppMsg.makeText(mActivity, msg, 0).show();
				} else {
					Gson gson=new Gson();
					UserInfo userInfo = gson.fromJson(object.optString("data"),UserInfo.class);
					// The analytics profile is built and sent inside the try, so a JSONException
					// skips identify but the login still completes.
					JSONObject personObject=new JSONObject();
					try {
						personObject.put("avatar", userInfo.headimg);
						personObject.put("name", userInfo.displayname);
						personObject.put("quaroraID", userInfo.quaroraID);
						personObject.put("city", userInfo.city);
						personObject.put("cover", userInfo.cover);
						personObject.put("description", userInfo.description);
						personObject.put("headimg", userInfo.headimg);
						personObject.put("invite_type", userInfo.invite_type);
						personObject.put("level", userInfo.level);
						personObject.put("modify_count", userInfo.modify_count);
						personObject.put("phone", userInfo.phone);
						personObject.put("province", userInfo.province);
						personObject.put("realname", userInfo.realname);
						personObject.put("signature", userInfo.signature);
						personObject.put("social_status", userInfo.social_status);
						personObject.put("suggest", userInfo.suggest);
						personObject.put("uid", userInfo.uid);
						//诸葛iO用户ids属性
						ZhugeSDK.getInstance().identify(mActivity, userInfo.uid,personObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The prefix and account are set before saveConfiguration so that they are
					// stored with the rest of the user data.
					userInfo.prefix=prefix;
					userInfo.account=phone;
					userInfo.saveConfiguration();
					// When mStartMainState is 0, MainActivity is started with CLEAR_TOP. Otherwise
					// the caller just receives RESULT_OK.
					if(((AccountActivity)mActivity).mStartMainState == 0){
						Intent intent = new Intent(mActivity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				// Every network error shows the same generic message. The fields keep their text
				// so the user can retry.
				builder.dismiss();
				AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
	@Override
	public void onResume() {
		super.onResume();
		//诸葛Io页面统计
		ZhugeSDK.getInstance().track(mActivity, "登录界面");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's request is handled. A cancelled pick, a null intent or an empty code
		// leaves the current prefix.
		switch (requestCode) {
		case GOTO_CODEPAGE:
			if ((resultCode == Activity.RESULT_OK) && (data != null)) {
				String code = data.getStringExtra("code");
				if(!TextUtils.isEmpty(code)){
					app_tv_code.setText(code);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
 
}
