package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 通用网页界面：加载 extra "url"，标题取网页标题。extra "anmi" 为 "out" 时退出时向下滑出。
 */
public class WebViewActivity extends BaseActivity {

	private WebView app_webview;
	private TextView app_tv_title;
	private ProgressBar app_pb_web;
	private String anmi;

	/**
	 * 打开一个网页
	 */
	public static void open(Activity activity, String url) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_webview_activity_layout);
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_tv_title = (TextView) findViewById(R.id.app_tv_title);
		app_pb_web = (ProgressBar) findViewById(R.id.app_pb_web);
		app_webview = (WebView) findViewById(R.id.app_webview);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings setting = app_webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setSupportZoom(true);
		app_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http(s) pages stay in this view; other schemes (tel:, mailto:, app links) go to
				// whatever app handles them.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		app_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				app_pb_web.setProgress(newProgress);
				app_pb_web.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!TextUtils.isEmpty(title)) {
					app_tv_title.setText(title);
				}
			}
		});

		Intent intent = getIntent();
		anmi = intent.getStringExtra("anmi");
		String url = intent.getStringExtra("url");
		// Without a url the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			app_webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first, then leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && app_webview.canGoBack()) {
			app_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		if ("out".equals(anmi)) {
			overridePendingTransition(0, R.anim.slide_out_bottom);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "网页界面");
	}

	@Override
	protected void onDestroy() {
		app_webview.destroy();
		super.onDestroy();
	}
}
