/*
 * Confirmation screen that picks its message from the "authentication" extra and leads either to
 * real-name verification or back to MainActivity. The system back key is redirected to the back
 * button.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.R;
import com.zhuge.analysis.stat.ZhugeSDK;

public class QuaroraProActivity extends BaseActivity {

	private Button app_but_pro_next_realname, app_btu_pro_back,app_btu_pro_know;

	private LinearLayout app_ll_quarora_pro;

	/**
	 * Stays empty unless the caller passes a non-empty extra.
	 */
	private String authentication = "";
	private TextView app_tv_quarora_pro_realname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_quarora_pro_layout);
		initView();
		initData();
	}

	private void initData() {
		// A missing or empty extra leaves the views as the layout defines them. "0" shows the
		// verification section with the longer text and hides the acknowledge button. Any other
		// value shows the short text and the acknowledge button and hides the section.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("authentication"))) {
			this.authentication = getIntent().getStringExtra("authentication");
			if ("0".equals(authentication)) {
				app_ll_quarora_pro.setVisibility(View.VISIBLE);
				app_btu_pro_know.setVisibility(View.GONE);
				app_tv_quarora_pro_realname.setText("请保持您帐号的手机畅通，我们的签约专员会电话联系您。\n\n "
						+ "签约需要您完成实名认证，建议您在等待期间，先处理实名认证。");
			}else{
				app_tv_quarora_pro_realname.setText("请保持您帐号的手机畅通，我们的签约专员会电话联系您。");
				app_btu_pro_know.setVisibility(View.VISIBLE);
				app_ll_quarora_pro.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag;
		// Key code 4 is KEYCODE_BACK. It is routed to the back button's click, which starts
		// MainActivity without finishing this screen.
		if (keyCode == 4) {
			this.app_btu_pro_back.performClick();
			flag = false;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	private void initView() {
		this.app_but_pro_next_realname = (Button) findViewById(R.id.app_but_pro_next_realname);
		this.app_btu_pro_back = (Button) findViewById(R.id.app_btu_pro_back);
		this.app_ll_quarora_pro = (LinearLayout) findViewById(R.id.app_ll_quarora_pro);
		this.app_btu_pro_know = (Button) findViewById(R.id.app_btu_pro_know);
		this.app_tv_quarora_pro_realname = (TextView) findViewById(R.id.app_tv_quarora_pro_realname);

		this.app_but_pro_next_realname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuaroraProActivity.this, RealnameVerifyActivity.class);
				startActivity(intent);
			}
		});
		// Unlike the acknowledge button, this one leaves this screen on the stack beneath
		// MainActivity.
		app_btu_pro_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuaroraProActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		app_btu_pro_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						QuaroraProActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				// Called after startActivity and finish so the slide-from-bottom animations apply
				// to this exit.
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ZhugeSDK.getInstance().track(this, "确定幕后圈PRO界面");

	}

}
