/*
 * Shows an order's snapshot page in a WebView along with the time the snapshot was last updated.
 * onCreate sets the layout and wires the views and WebView settings in initView. initData then
 * reads the serialized order from the intent and, when it has an id, starts both the page load and
 * a separate API request for the update time. The page request carries the stored user id, token
 * and device id as headers, and the WebViewClient sends tapped links either to native screens or
 * back into the WebView. The time response also fills snapDetailInfo, which the consult button
 * later reads for the chat target.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.OrderDetailInfo;
import com.quarora.bean.SnapDetailInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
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
 * 快照详情
 * 
 */
public class SnapActivity extends BaseActivity {

	private TextView app_tv_title;
	private RelativeLayout app_rl_back;
	private LinearLayout app_ll_consult;
	private WebView app_webview_detail;
	private TextView app_tv_snap_time;

	private OrderDetailInfo orderDetailInfo;
	/**
	 * Filled only by a successful time response and null until then; the consult tap depends on
	 * it.
	 */
	private SnapDetailInfo snapDetailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_snap_layout);
		initView();
		// initData must follow initView because it writes to the title label and the WebView bound
		// there.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics page event on every resume, not only on first creation.
		ZhugeSDK.getInstance().track(this, "快照界面");
	}

	private void initData() {
		orderDetailInfo = (OrderDetailInfo) getIntent().getSerializableExtra("orderDetailInfo");
		// Without the extra, or without an order id, the screen keeps the layout's default title
		// and loads nothing.
		if (orderDetailInfo != null) {
			if (!TextUtils.isEmpty(orderDetailInfo.team_service_good.title)) {
				app_tv_title.setText(orderDetailInfo.team_service_good.title);
			}
			if (!TextUtils.isEmpty(orderDetailInfo.id)) {
				// The order id is appended as the last path segment of the snapshot page address.
				loadUrl("http://www.app.example/h5/oma/teamSnapshot/" + orderDetailInfo.id);
				requestSnapTime(orderDetailInfo.id);
			}
		}
	}

	/**
	 * 获取快照更新时间
	 */
	private void requestSnapTime(String orderid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_no", orderid);
		ApiV2Request request = new ApiV2Request("/v2/team_members_snaps", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject json) {
				String code = json.optString("code");
				String msg = json.optString("msg");
				// Code "-1" marks a server-side failure whose msg is shown as a toast; any other
				// code is treated as success.
				if ("-1".equals(code)) {
					AppMsg.makeText(SnapActivity.this, msg, 0).show();
				} else {
					Gson gson = new Gson();
					JSONObject jsonObject = json.optJSONObject("data");
					// A missing data object leaves snapDetailInfo null, so the time label keeps
					// its previous text.
					snapDetailInfo = jsonObject == null ? null : gson.fromJson(jsonObject.toString(), SnapDetailInfo.class);
					if (snapDetailInfo != null) {
						app_tv_snap_time.setText(snapDetailInfo.snap_update_time);
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// Network failures show a fixed resource string rather than a server message.
				AppMsg.makeText(SnapActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	private void loadUrl(final String url) {
		// The header map is final so the link handler below can reuse it when it reloads app-host
		// pages.
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("uid", Configuration.getString("config_user_uid"));
		headers.put("X-Token", Configuration.getString("config_user_sid"));
		headers.put("X-Ieme", QuaroraApplication.application.getDeviceId_2());
		app_webview_detail.loadUrl(url, headers);
		app_webview_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final String startWith;
				if (url.startsWith("http")) {
					startWith = "http://www.app.example";
				} else if (url.startsWith("bh")) {
					startWith = "bh://app.example";
				} else {
					startWith = "";
				}

				if (url.startsWith(startWith + "/profile/")) {
					// The id is whatever follows the last slash, so a link ending in "/" gives an
					// empty id and is ignored.
					String uid = url.substring(url.lastIndexOf("/") + 1);
					if (!TextUtils.isEmpty(uid)) {
						Intent intent = new Intent(SnapActivity.this, SingerDetailActivity.class);
						intent.putExtra("userId", uid);
						SnapActivity.this.startActivity(intent);
					}
				} else if (url.startsWith(startWith + "/help/")) {
					Intent intent = new Intent(SnapActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					SnapActivity.this.startActivity(intent);
				} else if(url.startsWith(startWith + "/m/share/teamServiceOrderPayment/")){
					String order_no =  url.substring(url.lastIndexOf("/") + 1);
					if(!TextUtils.isEmpty(order_no)){
						Intent intent = new Intent(SnapActivity.this,PayOrederActivity.class);
						intent.putExtra("order_no", order_no);
						/*通过给 intent 添加 flag Intent.FLAG_ACTIVITY_CLEAR_TOP，
						如果要启动的 activity 已经存在于当前任务中，那么要启动的这个 activity 上面所有的 activity 都将被关闭。*/
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// The snapshot screen closes once payment opens, so back does not return
						// here.
						finish();
					}
				}else if(url.startsWith("http://www.letv.com")){
					// Links on that one external video host are handed to the system, so another
					// app or a browser opens them.
					Uri content_url = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					startActivity(intent);
				} else if (isAppHost(url)) {
					// Only pages on the app's own http or https host get the auth headers again;
					// all other links load without them.
					app_webview_detail.loadUrl(url, headers);
				} else {
					app_webview_detail.loadUrl(url);
				}
				// Returning true in every branch keeps the WebView from loading the link on its
				// own, so each navigation goes through the branches above.
				return true;
			}
		});
	}

	private static boolean isAppHost(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "www.app.example".equalsIgnoreCase(uri.getHost());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		app_tv_title = (TextView) findViewById(R.id.app_tv_title);
		app_tv_snap_time = (TextView) findViewById(R.id.app_tv_snap_time);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_ll_consult = (LinearLayout) findViewById(R.id.app_ll_consult);
		app_webview_detail = (WebView) findViewById(R.id.app_webview_detail);

		app_rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_ll_consult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat opens only for a logged-in user, judged by a non-empty stored session
				// token.
				if (!TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
					try {
						Intent intent = new Intent(SnapActivity.this, ChatActivity.class);
						ChatUserInfo chatUserInfo = new ChatUserInfo();
						// snapDetailInfo stays null until the time request succeeds; reading it
						// before then throws inside the try, and the empty catch means the tap
						// does nothing.
						chatUserInfo.toChatUserId = snapDetailInfo.service_uid;
						intent.putExtra("chatUserInfo", chatUserInfo);
						SnapActivity.this.startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		WebSettings setting = app_webview_detail.getSettings();
		// JavaScript is on for the snapshot page, the wide viewport with overview mode fits the
		// page width to the screen, and zoom is allowed.
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setSupportZoom(true);
		setting.setPluginState(WebSettings.PluginState.ON);
	}
}
