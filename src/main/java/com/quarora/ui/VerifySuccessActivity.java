package com.quarora.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 认证申请提交成功界面（ApplyForCertification 提交成功后打开，无 extra）
 */
public class VerifySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_verify_success_layout);
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		Button app_btn_verify_done = (Button) findViewById(R.id.app_btn_verify_done);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		app_rl_back.setOnClickListener(back);
		app_btn_verify_done.setOnClickListener(back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "认证提交成功界面");
	}
}
