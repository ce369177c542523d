/*
 * Confirmation screen shown after a complaint is filed. Both the acknowledge button and the header
 * back area just finish it, returning to the screen below it in the stack. Each resume records a
 * page-view analytics event, so returning to the screen counts again.
 */
package com.quarora.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * @category 投诉成功界面
 */
public class ComplaintSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_complaint_success_layout);
        // Views are looked up as locals because nothing else in the class needs them after their
        // listeners are set.
        Button app_btn_ok = (Button) findViewById(R.id.app_btn_ok);//知道了按钮
        app_btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();//          退出activity
            }
        });
        RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);//返回按钮
        app_rl_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();  //退出activity
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(this, "投诉成功界面");
    }
}
