package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.CopyRightProfileInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class MakeSureCoypRightActivity extends BaseActivity
                              implements View.OnClickListener {
    private RelativeLayout app_rl_back;
    private TextView app_tv_unagree;
    private TextView app_tv_agree;
    private WebView app_webview_contract;
    /**
     * Set only by initData, and only when the intent carries a non-empty "workid" extra; onClick
     * later passes this same value to requestAgreeCopyright.
     */
    private String workid;
    private ProgressBar app_webview_pb;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_makesure_copyright_layout);
        // initView runs first because the response callbacks and setWebView write to the views it
        // binds.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without a non-empty extra no request is made, so the WebView stays blank.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("workid"))) {
            workid = intent.getStringExtra("workid");
            requestCopyrightProfile(workid);
        }
    }

    public void requestCopyrightProfile(String work_id) {
        Map<String, String> params = new HashMap<>();
        params.put("work_id", work_id);
        ApiV2Request request = new ApiV2Request("/v2/create_contract", params,
                new OnResponseListener<JSONObject>() {
                    @Override public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {
                            AppMsg.makeText(MakeSureCoypRightActivity.this, msg, 0)
                                    .show();
                        } else {
                            Gson gson = new Gson();
                            CopyRightProfileInfo copyRightProfileInfo = gson.fromJson(
                                    object.optString("data"), CopyRightProfileInfo.class);
                            // The null and empty checks stop an empty or unparsable payload from
                            // reaching the WebView.
                            if (copyRightProfileInfo != null
                                    && !TextUtils.isEmpty(copyRightProfileInfo.data)) {
                                setWebView(copyRightProfileInfo.data);
                            }
                        }
                    }

                    // Transport failures show a generic string resource; there is no retry.
                    @Override public void OnError(String url, VolleyError error) {
                        AppMsg.makeText(MakeSureCoypRightActivity.this,
                                getString(R.string.app_error_login), 0).show();
                    }
                });
        ApiManager.add(request);
    }

    /**
     * Loads the HTML with no base URL. The WebViewClient keeps link clicks inside this WebView
     * instead of handing them to another app. Any exception here is only logged.
     */
    protected void setWebView(String html) {
        try {
            app_webview_contract.loadDataWithBaseURL(null,html,"text/html","utf-8",null);
            app_webview_contract.getSettings().setJavaScriptEnabled(true);
            app_webview_contract.requestFocus();
            app_webview_contract.setWebViewClient(new WebViewClient() {
                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            app_webview_contract.setWebChromeClient(new WebChromeClient(){
                @Override public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden. Below that it is shown again if hidden, so each
                    // later page load, such as a followed link, shows progress again.
                    if (newProgress == 100) {
                        // 网页加载完成
                        app_webview_pb.setVisibility(View.INVISIBLE);
                    } else {
                        // 加载中
                        if(View.INVISIBLE==app_webview_pb.getVisibility())
                        {
                            app_webview_pb.setVisibility(View.VISIBLE);
                        }
                        app_webview_pb.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_tv_unagree = (TextView) findViewById(R.id.app_tv_unagree);
        app_tv_agree = (TextView) findViewById(R.id.app_tv_agree);
        app_webview_contract = (WebView) findViewById(R.id.app_webview_contract);
        app_webview_pb = (ProgressBar) findViewById(R.id.app_webview_pb);
        // All three clickable views share this activity's onClick, which dispatches on view id.
        app_rl_back.setOnClickListener(this);
        app_tv_agree.setOnClickListener(this);
        app_tv_unagree.setOnClickListener(this);
    }

    public void requestAgreeCopyright(String work_id) {
        Map<String, String> params = new HashMap<>();
        params.put("work_id", work_id);
        params.put("is_agree", "1");
        // Disabled before sending so repeated taps can't submit twice. Both failure paths
        // re-enable it; on success it stays disabled because the screen closes.
        app_tv_agree.setEnabled(false);
        ApiV2Request request = new ApiV2Request("/v2/confirm_work_contract", params,
                new OnResponseListener<JSONObject>() {
                    @Override public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {
                            AppMsg.makeText(MakeSureCoypRightActivity.this, msg, 0)
                                    .show();
                            app_tv_agree.setEnabled(true);
                        } else {
                            // onPreExecute shows the success toast on the UI thread.
                            // doInBackground sleeps 2000 ms off the main thread, and onPostExecute
                            // then finishes, so the toast stays visible before the screen closes.
                            new AsyncTask<Void, Void, Void>() {
                                @Override protected void onPreExecute() {
                                    super.onPreExecute();
                                    AppMsg.makeText(MakeSureCoypRightActivity.this, "协议签约成功",1).show();
                                }
                                @Override protected Void doInBackground(Void... params) {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        // An interrupted sleep is only logged; onPostExecute still
                                        // runs and closes the screen.
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                                @Override protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    finish();
                                }
                            }.execute();
                        }
                    }
                    @Override public void OnError(String url, VolleyError error) {
                        AppMsg.makeText(MakeSureCoypRightActivity.this,
                                getString(R.string.app_error_login), 0)
                                .show();
                        app_tv_agree.setEnabled(true);
                    }
                });
        ApiManager.add(request);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_rl_back:
                finish();
                break;
            // Disagreeing sends nothing to the server and behaves like back.
            case R.id.app_tv_unagree:
                finish();
                break;
            case R.id.app_tv_agree:
                    requestAgreeCopyright(workid);
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Records an analytics page event on every resume, including a return from the background.
        ZhugeSDK.getInstance().track(this, "词曲版权协议界面");
    }
}
