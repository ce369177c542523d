/*
 * Collects a trimmed text entry for the order whose id arrives as the "order_id" extra, posts it
 * to the server and, on success, returns it to the caller. The save button sends nothing unless
 * both the text and the order id are non-empty, and gives no feedback in that case. The server's
 * "code" decides the outcome: "-1" keeps the screen open with the server's message, and any other
 * value finishes with RESULT_OK, a "content" extra holding the text and a "from" extra holding the
 * current time in whole seconds.
 */
package com.quarora.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class SendTextActivity extends BaseActivity {


    /**
     * Captured when save is tapped and read again by the response callback, so the text returned
     * is the text that was sent, not later edits.
     */
    private String content;
    private String orderid;
    private EditText app_et_content;
    private RelativeLayout app_rl_save;
    private TextView app_tv_save;
    private RelativeLayout backll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_send_text_layout);
        if (getIntent() != null) {
            orderid = getIntent().getStringExtra("order_id");
        }
        app_et_content = (EditText) findViewById(R.id.app_et_content);
        app_rl_save = (RelativeLayout) findViewById(R.id.app_rl_save);
        app_tv_save = (TextView) findViewById(R.id.app_tv_save);
        backll = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_rl_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means whitespace-only input counts as empty and is never sent.
                content = app_et_content.getText().toString().trim();
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(orderid)) {
                    request();
                }
            }
        });
        backll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitKeyBoard();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(SendTextActivity.this, "订单详情此刻项目界面");
    }

    private void exitKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(app_et_content.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void request() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ID", orderid);
        params.put("text", content);
        ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder/post/create", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                // Only "-1" counts as failure; a missing code reads as an empty string and is
                // treated as success.
                if ("-1".equals(code)) {
                    AppMsg.makeText(SendTextActivity.this, msg, 0).show();
                } else {
                    AppMsg.makeText(SendTextActivity.this, msg, 1).show();
                    // Seconds since the epoch, passed as a string, e.g. 1500000000123 ms becomes
                    // "1500000000".
                    long now = System.currentTimeMillis() / 1000;
                    Intent intent = new Intent();
                    intent.putExtra("from", String.valueOf(now));
                    intent.putExtra("content", content);
                    intent.putExtra("content", content);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    exitKeyBoard();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                // Network errors leave the screen open with the typed text, so the user can tap
                // save again.
                AppMsg.makeText(SendTextActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }
}
