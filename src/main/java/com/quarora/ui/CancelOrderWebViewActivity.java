/*
 * Shows a web page whose title and URL come from the launching intent, with a back button and a
 * button that opens a chat with customer service. JavaScript, wide viewport with overview mode,
 * and zoom are enabled before loading. The service uid also comes from the intent and is used when
 * the chat button is tapped.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

public class CancelOrderWebViewActivity extends BaseActivity {
	private TextView app_tv_service;// 联系客服
	private String  custom_service_uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_cancel_order_webview_layout);
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView app_webview_title = (TextView) findViewById(R.id.app_webview_title);
		WebView app_webview = (WebView) findViewById(R.id.app_webview);
		WebSettings setting = app_webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setSupportZoom(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(title)) {
			app_webview_title.setText(title);
		}
		// An empty or missing url leaves the WebView blank. An empty title keeps the layout's own
		// title text.
		if (!TextUtils.isEmpty(url)) {
			app_webview.loadUrl(url);
		}
		app_tv_service = (TextView) findViewById(R.id.app_tv_service);
		app_tv_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancelOrderWebViewActivity.this, ChatActivity.class);
				ChatUserInfo chatUserInfo = new ChatUserInfo();
				// The field is read only when the button is tapped, so assigning it after the
				// listener is registered still takes effect. A missing extra leaves it null.
				chatUserInfo.toChatUserId = custom_service_uid;
				intent.putExtra("chatUserInfo", chatUserInfo);
				startActivity(intent);
			}
		});
		custom_service_uid = getIntent().getStringExtra("custom_service_uid");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 发送取消订单WebView界面事件
		ZhugeSDK.getInstance().track(this, "取消订单WebView界面");
	}
}
