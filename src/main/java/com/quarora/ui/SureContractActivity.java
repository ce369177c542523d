/*
 * Contract confirmation screen for one order, keyed by order_no from the launching Intent. The
 * screen fetches the user's certification status and the contract HTML. A certified user sees
 * their name, number, the contract and an agree/disagree bar; anyone else sees only a button to
 * the real-name form. Both requests run in onCreate and again in every onResume, so the screen
 * reloads after returning from the real-name form. Agreeing posts the agreement and, on success,
 * replaces this screen with the order detail. Back, the back arrow and disagree all open the same
 * leave-confirmation dialog instead of closing directly.
 */
package com.quarora.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.SureContract;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *协议确认与签署
 */
public class SureContractActivity extends BaseActivity{
	RelativeLayout app_rl_back;
	TextView app_tv_agree;
	TextView app_tv_noagree;
	Button app_my_realnamebtu;
	LinearLayout app_ll_user_info;
	TextView app_tv_name;
	TextView app_tv_no;
	WebView app_webview_contract_inof;
	RelativeLayout app_rl_service;
	/**
	 * Order number from the Intent. All three requests send it as order_no.
	 */
	private String order_no;
	LinearLayout app_ll_bottom;
	/**
	 * Chat target for the customer-service button, taken from the Intent and passed on unchanged.
	 */
	private String custom_service_uid;
	LinearLayout app_ll_protocol_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_sure_contract);
		order_no = getIntent().getStringExtra("order_no");
		custom_service_uid = getIntent().getStringExtra("custom_service_uid");
		initView();
		// With an empty order number no request is sent and the views keep their layout defaults.
		if(!TextUtils.isEmpty(order_no)){
			requestCheckCertificate(order_no);
			requestServiceContractinfo(order_no);
		}
	}
	
	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics event each time the screen comes to the front.
		ZhugeSDK.getInstance().track(SureContractActivity.this, "确定合约界面");
		// onResume also runs right after onCreate, so on first launch both requests go out twice.
		// Running them here also refreshes the status when the user comes back from the real-name
		// form.
		if(!TextUtils.isEmpty(order_no)){
			requestCheckCertificate(order_no);
			requestServiceContractinfo(order_no);
		}
	}
	
	/**
	 * 查看合约内容
	 * @param order_no
	 */
	private void requestServiceContractinfo(String order_no) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_no", order_no);
			ApiV2Request request = new ApiV2Request(
					"/v2/team_service_contract_info", params,
					new OnResponseListener<JSONObject>() {
						@Override
						public void onResponse(String url, JSONObject object) {
							String code = object.optString("code");
							object.optString("msg");
							// A "-1" code is ignored silently here. Only other codes try to read
							// the contract.
							if (!"-1".equals(code)) {
								JSONObject data = object.optJSONObject("data");
								if (data != null) {
									try {
										// The HTML sits in a nested field: data.data of the
										// response.
										String datas  = data.optString("data");
										if(!(TextUtils.isEmpty(data.toString()))){
											setWebView(datas.toString());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						@Override
						public void OnError(String url, VolleyError error) {
							AppMsg.makeText(SureContractActivity.this,
									getString(R.string.app_error_login),
									0).show();
						}
					});
			ApiManager.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/***
	 * 动态加载展示内容
	 * @param html
	 */
	protected void setWebView(String html) {
		try {
			// Loads the HTML as a UTF-8 text/html string with no base URL and no history URL.
			app_webview_contract_inof.loadDataWithBaseURL(null, html,
					"text/html", "utf-8", null);
			// 启用JavaScript
			app_webview_contract_inof.getSettings().setJavaScriptEnabled(true);
			// 获取焦点
			app_webview_contract_inof.requestFocus();

			// 内容跳转在当前界面
			app_webview_contract_inof.setWebViewClient(new WebViewClient() {
				// Opens tapped links inside the same WebView. Returning true after loadUrl stops
				// the default handling.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * 查询认证状态
	 */
	private void requestCheckCertificate(String order_no) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_no", order_no);
		try {
			// Goes through ApiRequest, not ApiV2Request like the other two calls. The endpoint
			// path has no /v2 prefix.
			ApiRequest request = new ApiRequest(
					"/user/check/certificate", params,
					new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String url, JSONObject object) {
							String code = object.optString("code");
							String msg = object.optString("msg");
							if ("-1".equals(code)) {
								AppMsg.makeText(SureContractActivity.this,
										msg, 0).show();
							} else {
								Gson gson = new Gson();
								JSONObject data = object
										.optJSONObject("data");
								// A response with no data object gives null here. Then only the
								// bottom bar is hidden and nothing else changes.
								SureContract surecontract = data == null ? null : gson.fromJson(data.toString(),
										SureContract.class);
								// The bottom bar is hidden before the status is checked. If
								// cert_status is null or empty neither branch runs, and the bar
								// stays hidden.
								app_ll_bottom.setVisibility(View.GONE);
								if (surecontract != null && !TextUtils.isEmpty(surecontract.cert_status)) {
									// Status "1" shows the user's certified name and number,
									// styles the agree and disagree buttons, and reveals the
									// contract and the bottom bar. Any other non-empty status
									// shows the real-name button and hides the user info, the
									// contract and the bar.
									if (surecontract.cert_status.equals("1")) {
										app_ll_user_info
												.setVisibility(View.VISIBLE);
										app_my_realnamebtu
												.setVisibility(View.GONE);
										// Relies on cert being present whenever cert_status is
										// "1".
										app_tv_name
												.setText(surecontract.cert.name);
										app_tv_no
												.setText(surecontract.cert.no);
										app_tv_noagree
												.setBackgroundColor(getResources()
												.getColor(R.color.write));
										app_tv_noagree
												.setTextColor(getResources()
												.getColor(R.color.black));

										app_tv_agree
												.setBackgroundColor(getResources()
												.getColor(R.color.thme_red));
										app_tv_agree.setTextColor(getResources()
												.getColor(R.color.write));
										app_ll_user_info
												.setVisibility(View.VISIBLE);
										app_ll_protocol_content
												.setVisibility(View.VISIBLE);
										app_ll_bottom
												.setVisibility(View.VISIBLE);
									} else {
										app_ll_user_info.setVisibility(View.GONE);
										app_my_realnamebtu
												.setVisibility(View.VISIBLE);
										app_ll_protocol_content
												.setVisibility(View.GONE);
										app_ll_bottom.setVisibility(View.GONE);
									}
								}
							}
						}

						@Override
						public void OnError(String url, VolleyError error) {
							AppMsg.makeText(SureContractActivity.this,
									getString(R.string.app_error_login),
									0).show();
						}
					});
			ApiManager.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 确认合约
	 */
	private void requestContractAgreement() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Agreement is always sent as "1". There is no path that sends a refusal.
			params.put("agree", "1");
			params.put("order_no", order_no);
			ApiV2Request request = new ApiV2Request(
					"/v2/service_contract_agreement", params,
					new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String url, JSONObject object) {
							String code = object.optString("code");
							String msg = object.optString("msg");
							if ("-1".equals(code)) {
								AppMsg.makeText(SureContractActivity.this,
										msg, 0).show();
							} else {
								// On success the order detail opens for the same order and this
								// screen finishes, so Back from the detail does not return here.
								Intent intent = new Intent(SureContractActivity.this,OrderDetailBuyerActivity.class);
								intent.putExtra("order_no",order_no);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void OnError(String url, VolleyError error) {
							AppMsg.makeText(SureContractActivity.this,
									getString(R.string.app_error_login),
									0).show();
						}
					});
			ApiManager.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void initView() {
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_tv_agree = (TextView) findViewById(R.id.app_tv_agree);
		app_tv_noagree = (TextView) findViewById(R.id.app_tv_noagree);
		app_my_realnamebtu = (Button) findViewById(R.id.app_my_realnamebtu);
		app_ll_user_info = (LinearLayout) findViewById(R.id.app_ll_user_info);
		app_tv_name = (TextView) findViewById(R.id.app_tv_name);
		app_tv_no = (TextView) findViewById(R.id.app_tv_no);
		app_webview_contract_inof = (WebView) findViewById(R.id.app_webview_contract_inof);
		app_rl_service = (RelativeLayout) findViewById(R.id.app_rl_service);
		app_ll_bottom = (LinearLayout) findViewById(R.id.app_ll_bottom);
		app_ll_protocol_content = (LinearLayout) findViewById(R.id.app_ll_protocol_content);
		
		
		//返回
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow does not close the screen; it asks first through the leave
				// dialog.
				setDialog();
			}
		});
		
		
		app_rl_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到环信界面 获取环信用户id
				Intent intent = new Intent(SureContractActivity.this,
						ChatActivity.class);
				ChatUserInfo chatUserInfo = new ChatUserInfo();
				// Only the target user id is set on ChatUserInfo.
				chatUserInfo.toChatUserId = custom_service_uid;
				intent.putExtra("chatUserInfo", chatUserInfo);
				startActivity(intent);
			}
		});
		//同意
		app_tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override		
			public void onClick(View v) {
				requestContractAgreement();
			}
		});
		
		//不同意
		app_tv_noagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog();
			}
		});
		
		//我要填写信息
		app_my_realnamebtu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SureContractActivity.this,RealnameVerifyActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 按返回键弹弹框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//检测按键(这个keyCode是实体物理按键的标识码)
		boolean flag = true;
		// For the back key the method returns true without calling super, so the system does not
		// close the activity. Only the dialog's confirm button calls finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//弹框显示
			setDialog();
		}else{
			// Keys other than back keep their default handling and result.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 取消提示框
	 */
	private void setDialog() {
		// 生产dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewAlertDialog);
				
		// The dialog body comes from a shared layout. Its title and message are overwritten below.
		View view = setRelativeLayout(this);
		final AlertDialog alertdialog = builder.create();
		// Zero spacing lets the custom view fill the dialog.
		alertdialog.setView(view, 0, 0, 0, 0);
		alertdialog.show();
		
		Button cancelbtu = (Button)view.findViewById(R.id.app_dialog_cancel);
		cancelbtu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and the close icon only dismiss the dialog and stay on the screen.
				alertdialog.cancel();
			}
		});
		
		Button surebtu = (Button)view.findViewById(R.id.app_dialog_sure);
		TextView app_tv_content = (TextView)view.findViewById(R.id.app_tv_content);
		app_tv_content.setText("您确认协议前，幕后圈无法确认您的订单");
		TextView app_tv_title = (TextView)view.findViewById(R.id.app_tv_title);
		app_tv_title.setText("现在离开?");
		surebtu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before finish, so it is not left attached to the closing
				// activity.
				alertdialog.cancel();
				finish();
			}
		});
		ImageView exitdialogtv = (ImageView)view.findViewById(R.id.app_exit_dialog);
		exitdialogtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertdialog.cancel();
			}
		});
		
		
	}
	
	
	/**
	 * 提示框，加载view
	 * @param activity
	 * @return
	 */
	private View setRelativeLayout(Activity activity) { 
        // FILL_PARENT is the older name for MATCH_PARENT, so the view fills both width and height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT); 
        // Inflated with a null root, so the inflated view has no parent's layout params. That is
        // why they are set explicitly on the next line.
        View view = activity.getLayoutInflater().inflate(R.layout.app_pay_leave_item, null); 
        view.setLayoutParams(layoutParams); 
        return view; 
    }
	
	
}
