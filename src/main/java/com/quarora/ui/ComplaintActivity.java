/*
 * Collects a free-text complaint about an order and posts it with that order's id. The order is
 * passed in as a serialized OrderDetailInfo extra. On success the activity opens the confirmation
 * screen and closes itself. The keyboard is hidden both on back and on success, so it does not
 * linger over the next screen. Submitting needs non-blank text and an order; without the order the
 * tap does nothing.
 */
package com.quarora.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.OrderDetailInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @category 投诉页
 */
public class ComplaintActivity extends BaseActivity {

    private Button app_btn_commit;//投诉按钮
    private OrderDetailInfo orderDetailInfo;//订单信息实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_complaint_layout);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is cast back to OrderDetailInfo; when it is absent, orderDetailInfo stays
            // null and submit has no effect.
            orderDetailInfo = (OrderDetailInfo) intent.getSerializableExtra("orderDetailInfo");//订单信息对象
        }
    }

    private void exitKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit text's window token identifies the window to hide the keyboard from.
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(app_et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(this, "提交投诉界面");
    }

    /**
     * Declared below their first use; field order does not matter for use inside methods.
     */
    private EditText app_et_content;
    private LinearLayout app_ll_back;

    /**
     * @category 关联控件，设置监听
     */
    private void initView() {
        app_et_content = (EditText) findViewById(R.id.app_et_content);
        app_btn_commit = (Button) findViewById(R.id.app_btn_commit);
        app_ll_back = (LinearLayout) findViewById(R.id.app_ll_back);
        //提交按钮的点击事件监听
        app_btn_commit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, and the trimmed text is what gets sent as
                // the reason.
                if (TextUtils.isEmpty(app_et_content.getText().toString().trim())) {
                    AppMsg.makeText(ComplaintActivity.this, "请输入内容后进行提交", 0).show();
                } else {
                    if (orderDetailInfo != null) {
                        requestComplain(orderDetailInfo.id, app_et_content.getText().toString().trim());
                    }
                }
            }
        });
        //头部布局中返回按钮的点击事件的监听
        app_ll_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitKeyBoard();//隐藏软键盘
                finish();
            }
        });
    }


    /**
     * @category 投诉请求接口
     */
    public void requestComplain(String id, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", id);
        params.put("reason", reason);
        ApiV2Request request = new ApiV2Request("/v2/order/teamServiceOrder/complain", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                // A "-1" code shows the server message and keeps the form for another try; any
                // other code counts as success.
                if ("-1".equals(code)) {
                    AppMsg.makeText(ComplaintActivity.this, msg, 0).show();
                } else {
                    //进入投诉成功界面
                    Intent intent = new Intent(ComplaintActivity.this, ComplaintSuccessActivity.class);
                    startActivity(intent);
                    exitKeyBoard();//隐藏显示在界面的软件盘
                    finish();
                }

            }

            @Override
            public void OnError(String url, VolleyError error) {
                // Network failures only show a generic string resource; the typed text stays in
                // place.
                AppMsg.makeText(ComplaintActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

}
