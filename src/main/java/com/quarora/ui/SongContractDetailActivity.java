/*
 * Renders a contract's HTML text in a WebView and offers a button that opens chat with the
 * contract's customer. onCreate calls initView, which sets the layout and binds the views.
 * initData then reads the serialized contract from the intent and passes its contract field to
 * setWebView. Links tapped in the rendered contract load in the same WebView.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.SongOnLineContrackInfo;
import com.easemob.chatuidemo.activity.ChatActivity;

/**
 * 合同详情界面
 * 
 */
public class SongContractDetailActivity extends BaseActivity {

	private WebView app_web_contract_detail;
	private RelativeLayout app_rl_ask;
	private RelativeLayout app_rl_back;

	private SongOnLineContrackInfo songOnLineContrackInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it calls setContentView, and the WebView used by
		// initData comes from that layout.
		initView();
		initData();
	}

	private void initData() {
		songOnLineContrackInfo = (SongOnLineContrackInfo) getIntent().getSerializableExtra("songOnLineContrackInfo");
		if (songOnLineContrackInfo != null) {
			setWebView(songOnLineContrackInfo.contract);
		}
	}

	protected void setWebView(String data) {
		try {
			// The HTML is loaded from a string with no base URL, so relative links in it have no
			// page to resolve against.
			app_web_contract_detail.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			app_web_contract_detail.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Tapped links replace the contract inside this WebView instead of opening
					// another app.
					view.loadUrl(url);
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		setContentView(R.layout.app_song_contract_detail_layout);
		app_web_contract_detail = (WebView) findViewById(R.id.app_web_contract_detail);

		app_rl_ask = (RelativeLayout) findViewById(R.id.app_rl_ask);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		app_rl_ask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the contract that initData stored; chat opens only when the contract names
				// a customer uid.
				if (!TextUtils.isEmpty(songOnLineContrackInfo.customer_uid)) {
					Intent intent1 = new Intent(SongContractDetailActivity.this, ChatActivity.class);
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.toChatUserId = songOnLineContrackInfo.customer_uid;
					intent1.putExtra("chatUserInfo", chatUserInfo);
					startActivity(intent1);
				}
			}
		});
	}
}
