/*
 * Shows the cooperation agreement for an order. The order_no extra is sent to the contract-info
 * endpoint, and the HTML string found under data.data in the response is rendered in a WebView.
 * Without an order_no no request is made and the page stays blank. Links tapped inside the
 * agreement open in the same WebView.
 */
package com.quarora.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 合作协议
 */
public class CoopAgreementActivity extends BaseActivity {

    RelativeLayout app_rl_back;
    WebView app_webview_contract_inof;
    private String order_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coop_agreement_layout);
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_webview_contract_inof = (WebView) findViewById(R.id.app_webview_contract_inof);

        order_no = getIntent().getStringExtra("order_no");
        // TextUtils.isEmpty covers both a missing extra, which is null, and an empty string.
        if (!TextUtils.isEmpty(order_no)) {
            requestServiceContractinfo(order_no);
        }
        app_rl_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(this, "合作协议界面");
    }

    /**
     * 请求数据详情
     */
    private void requestServiceContractinfo(String order_no) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("order_no", order_no);
            ApiV2Request request = new ApiV2Request("/v2/get_contract_info", params, new OnResponseListener<JSONObject>() {
                @Override
                public void onResponse(String url, JSONObject object) {
                    String code = object.optString("code");
                    String msg = object.optString("msg");
                    // "-1" shows the server message. Other codes expect an inner data object, and
                    // when it is missing the callback returns with the page left blank.
                    if ("-1".equals(code)) {
                        AppMsg.makeText(CoopAgreementActivity.this, msg, 0).show();
                    } else {
                        JSONObject data = object.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        try {
                            // getString throws JSONException when the inner "data" key is absent;
                            // it is caught and logged, and nothing is displayed.
                            String datas = data.getString("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                setWebView(datas.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnError(String url, VolleyError error) {
                    AppMsg.makeText(CoopAgreementActivity.this, getString(R.string.app_error_login), 0).show();
                }
            });
            ApiManager.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setWebView(String html) {
        try {
            // With a null base URL, relative links in the HTML have no base to resolve against;
            // the content is declared as UTF-8 HTML.
            app_webview_contract_inof.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            app_webview_contract_inof.getSettings().setJavaScriptEnabled(true);
            app_webview_contract_inof.requestFocus();

            app_webview_contract_inof.setWebViewClient(new WebViewClient() {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
