/*
 * Shows a song role contract identified by the "signNo" extra and lets the user accept it.
 * onCreate only binds views and reads signNo. onResume calls requestSignDetail on every resume, so
 * changes made elsewhere, such as real-name verification opened from this screen, show when the
 * user returns. The detail response fills the name, certificate number, role price rows and
 * contract HTML, and toggles the verification prompt and the agree button. The parsed
 * SongOnLineContrackInfo is kept in a field read by the support-chat handler and by the agreement
 * step. Agreeing goes through a confirmation dialog. requestAgreeContract then posts signNo and,
 * on success, opens SongContractFinishActivity with the stored info and closes this screen.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.SongOnLineContrackInfo;
import com.quarora.bean.SongRoleItemInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public  class MakeSureSongContractActivity extends BaseActivity {

    private RelativeLayout app_rl_ask;
    private TextView app_tv_contract_name;
    private TextView app_tv_contract_num;
    private LinearLayout app_ll_contract_roles;
    private WebView app_webview_contract;
    private TextView app_tv_contract_agree;
    private String signNo;
    /**
     * Null until the first successful detail response and replaced on every reload; the ask
     * handler and requestAgreeContract read it.
     */
    private SongOnLineContrackInfo songOnLineContrackInfo;
    private TextView app_tv_rz;
    private RelativeLayout app_rl_contract_name;
    private RelativeLayout app_rl_back;
    /**
     * The server sends status flags as the strings "0" and "1". The *_CONTRACT pair is compared
     * with sign_status and the *_AUTH pair with authentication.
     */
    protected static final String INVALID_CONTRACT = "0";
    protected static final String VALID_CONTRACT = "1";
    protected static final String NOT_AUTH = "0";
    protected static final String HAS_AUTH = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls setContentView itself, so it must run before any findViewById.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // If the extra is absent signNo is null, and onResume then never requests details.
        signNo = intent.getStringExtra("signNo");

    }

    @Override protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(signNo)) {
            requestSignDetail(signNo);
        }
    }

    private void initView() {
        setContentView(R.layout.app_song_contract_layout);
        app_rl_ask = (RelativeLayout) findViewById(R.id.app_rl_ask);
        app_tv_contract_name = (TextView) findViewById(R.id.app_tv_contract_name);
        app_tv_contract_num = (TextView) findViewById(R.id.app_tv_contract_num);
        app_ll_contract_roles = (LinearLayout) findViewById(R.id.app_ll_contract_roles);
        app_webview_contract = (WebView) findViewById(R.id.app_web_contract_detail);
        app_tv_contract_agree = (TextView) findViewById(R.id.app_tv_contract_agree);
        app_tv_rz = (TextView) findViewById(R.id.app_tv_rz);
        app_rl_contract_name = (RelativeLayout) findViewById(R.id.app_rl_contract_name);
        app_rl_back = (RelativeLayout)findViewById(R.id.app_rl_back);
        app_rl_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户向客户咨询
                if(songOnLineContrackInfo != null && !TextUtils.isEmpty(songOnLineContrackInfo.customer_uid)) {
                    Intent intent = new Intent(MakeSureSongContractActivity.this,
                            ChatActivity.class);
                    ChatUserInfo chatUserInfo = new ChatUserInfo();
                    chatUserInfo.toChatUserId = songOnLineContrackInfo.customer_uid;//客户id
                    intent.putExtra("chatUserInfo", chatUserInfo);
                    startActivity(intent);
                }
            }
        });
        app_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        app_tv_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verification result is picked up by the reload in onResume when this screen
                // comes back.
                Intent intent = new Intent(MakeSureSongContractActivity.this,RealnameVerifyActivity.class);
                startActivity(intent);
            }
        });
       
        app_tv_contract_agree.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final Dialog dialog = new Dialog(MakeSureSongContractActivity.this, "合约内容", "确认已了解合约内容并同意合约?");
                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The request runs asynchronously, so the dialog closes at once while the
                        // loading indicator stays up until a callback dismisses it.
                        requestAgreeContract();
                        dialog.dismiss();
                    }
                });
                dialog.addCancelButton("取消");
                dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getButtonAccept().setText("确定");
            }
        });
    }

    public void requestSignDetail(String signNo) {
        // Outside touch and back can close the indicator early. Both callbacks also dismiss it,
        // whichever way the request ends.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();
        Map<String, String> params = new HashMap<>();
        params.put("sign_no", signNo);
        ApiV2Request request =
                new ApiV2Request("/v2/roleContractInfo", params, new OnResponseListener<JSONObject>() {
                    @Override public void onResponse(String url, JSONObject object) {
                        builder.dismiss();
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        // "-1" shows msg. Any other code, including a missing one, parses "data"
                        // as a JSON string into the bean.
                        if ("-1".equals(code)) {
                            AppMsg.makeText(MakeSureSongContractActivity.this, msg, 0).show();
                        } else {
                            Gson gson = new Gson();
                            songOnLineContrackInfo =
                                    gson.fromJson(object.optString("data"), SongOnLineContrackInfo.class);
                            if (songOnLineContrackInfo != null) {
                                // Name and certificate are only overwritten when non-empty, so on
                                // a reload an empty field keeps the previously shown text.
                                if(!TextUtils.isEmpty(songOnLineContrackInfo.name))
                                {
                                    app_tv_contract_name.setText(songOnLineContrackInfo.name);
                                }
                                if(!TextUtils.isEmpty(songOnLineContrackInfo.certificate_id))
                                {
                                    app_tv_contract_num.setText(songOnLineContrackInfo.certificate_id);
                                }
                                setWebView(songOnLineContrackInfo.contract);

                                // Only "0" shows the verification prompt. Any other value,
                                // including null, hides it and shows the contract name row,
                                // because NOT_AUTH.equals(null) is false.
                                if(NOT_AUTH.equals(songOnLineContrackInfo.authentication))
                                {
                                    app_tv_rz.setVisibility(View.VISIBLE);
                                    app_rl_contract_name.setVisibility(View.GONE);
                                }
                                else{
                                    app_tv_rz.setVisibility(View.GONE);
                                    app_rl_contract_name.setVisibility(View.VISIBLE);
                                }
                                // "1" shows the agree button and "0" hides it. Any other value
                                // leaves whatever visibility it already had from the layout or an
                                // earlier load.
                                if(VALID_CONTRACT.equals(songOnLineContrackInfo.sign_status)) {
                                    app_tv_contract_agree.setVisibility(View.VISIBLE);
                                }else if(INVALID_CONTRACT.equals(songOnLineContrackInfo.sign_status)) {
                                    app_tv_contract_agree.setVisibility(View.GONE);
                                }
                                // Cleared before rebuilding because details reload on every
                                // resume. Two roles loaded twice would otherwise leave four rows.
                                app_ll_contract_roles.removeAllViews();
                                // role.size() is called without a null check, so every non-error
                                // response is expected to include a role list.
                                for(int i=0;i< songOnLineContrackInfo.role.size();i++)
                                {
                                    SongRoleItemInfo songRoleItemInfo = songOnLineContrackInfo.role.get(i);
                                    View roleitemView = View.inflate(MakeSureSongContractActivity.this,
                                            R.layout.app_role_contract_item_layout,null);
                                    TextView app_tv_rolename = (TextView) roleitemView.findViewById(R.id.app_tv_rolename);
                                    TextView app_tv_roleprice = (TextView) roleitemView.findViewById(R.id.app_tv_roleprice);
                                    app_tv_rolename.setText(songRoleItemInfo.name);
                                    // The price is appended after a yuan sign as-is; a price of
                                    // 200 displays as ￥200.
                                    app_tv_roleprice.setText("￥"+songRoleItemInfo.price);
                                    app_ll_contract_roles.addView(roleitemView);
                                }
                            }
                        }
                    }

                    @Override public void OnError(String url, VolleyError error) {
                        builder.dismiss();
                        AppMsg.makeText(MakeSureSongContractActivity.this, getString(R.string.app_error_login),
                                0).show();
                    }
                });
        ApiManager.add(request);
    }


    /**
     * Uses the signNo field rather than a parameter. On success it forwards the last loaded bean
     * as an extra, which requires SongOnLineContrackInfo to be Serializable or Parcelable.
     */
    public void requestAgreeContract() {
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();
        Map<String, String> params = new HashMap<>();
        params.put("sign_no",signNo);
        ApiV2Request request =
                new ApiV2Request("/v2/agreeRoleContract", params, new OnResponseListener<JSONObject>() {
                    @Override public void onResponse(String url, JSONObject object) {
                        builder.dismiss();
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {
                            AppMsg.makeText(MakeSureSongContractActivity.this, msg, 0).show();
                        } else {
                            Intent intent = new Intent(MakeSureSongContractActivity.this,SongContractFinishActivity.class);
                            intent.putExtra("songOnLineContrackInfo",songOnLineContrackInfo);
                            startActivity(intent);
                            // Finishing after starting the next screen means back from that screen
                            // doesn't return to this already-accepted contract.
                            finish();
                        }
                    }

                    @Override public void OnError(String url, VolleyError error) {
                        builder.dismiss();
                        AppMsg.makeText(MakeSureSongContractActivity.this, getString(R.string.app_error_login),
                                0).show();
                    }
                });
        ApiManager.add(request);
    }

    /**
     * Loads the HTML with no base URL. The WebViewClient keeps clicked links inside this WebView.
     * Any exception, for example from an unusable contract string, is only logged.
     */
    protected void setWebView(String html) {
        try {
            app_webview_contract.loadDataWithBaseURL(null,html,"text/html","utf-8",null);
            app_webview_contract.setWebViewClient(new WebViewClient() {
                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
