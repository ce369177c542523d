/*
 * Collects a certification request: the user picks a song on ChooseWorksActivity, edits a stage
 * name prefilled from stored configuration, and enters a role name. Submitting sends the verify
 * type from the intent extra, both names and the chosen song id to "/v2/applyBhLevel" through
 * ApiManager while a loading overlay is shown. A response code of "0" opens VerifySuccessActivity
 * and closes this screen, "-1" shows the server's message, and a network error shows a generic
 * error text.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.SongV2;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;
import com.quarora.commons.ioc.OnClick;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请B.H认证页面
 */
@ContentView(R.layout.app_application_identification)
public class ApplyForCertification extends BaseActivity {

    /**
     * Intent extra key whose value is sent as the request's "type" parameter.
     */
    public static final String PARAM_INPUT_VERIFY_TYPE = "param_input_verify_type";
    // 曲目封面
    @InjectView(R.id.app_apply_verify_cover) SimpleDraweeView mSelectSongCoverView;
    // 曲目名字
    @InjectView(R.id.app_apply_verify_name) TextView mSelectSongNameView;
    // 曲目专辑、艺人信息
    @InjectView(R.id.app_apply_verify_info) TextView mSelectSongInfoView;
    // B.H艺人名输入框
    @InjectView(R.id.app_apply_verify_input_name) EditText mInputNameView;
    // 角色名输入框
    @InjectView(R.id.app_apply_verify_input_role) EditText mInputRoleView;
    // 歌曲专辑布局
    @InjectView(R.id.app_apply_verify_real_album) View mRealAlbum;

    // 认证类型
    protected String mVerifyType;
    // 曲目信息
    protected SongV2 mSongInfo;

    // loading框
    private KyLoadingBuilder mLoadingBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The annotated views are read right after super.onCreate, so they must already be
        // injected by then.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The name is prefilled and the cursor moved to its end only when the intent has
            // extras; mVerifyType defaults to "" if the key is missing.
            mInputNameView.setText(Configuration.getString("config_user_display_name"));
            mInputNameView.setSelection(mInputNameView.getText().length());
            mVerifyType = extras.getString(PARAM_INPUT_VERIFY_TYPE, "");
        }
    }

    @OnClick(R.id.app_apply_verify_new)
    void chooseSong() {
        Intent intent = new Intent(this, ChooseWorksActivity.class);
        // The result comes back in onActivityResult, which does not check this request code.
        startActivityForResult(intent, 1);
    }

    // 页面后退
    @OnClick(R.id.app_back)
    void onPageBack() {
        finish();
    }

    // 发送认证信息
    @OnClick(R.id.app_apply_verify_btn)
    void submitVerify() {
        showLoadingWindow("正在加载...");
        HashMap<String, String> params = new HashMap<>();
        params.put("type", mVerifyType);
        params.put("stage_name", mInputNameView.getText().toString());
        // Without a chosen song an empty song_id is sent rather than leaving the key out.
        params.put("song_id", mSongInfo == null ? "" : mSongInfo.song_id);
        params.put("role_name", mInputRoleView.getText().toString());
        LogUtils.showLog(params.toString(), "e");
        ApiV2Request request = new ApiV2Request("/v2/applyBhLevel", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                super.onResponse(url, response);
                LogUtils.showLog(response.toString(), "e");
                String s_code = response.optString("code");
                String msg = response.optString("msg");
                // For codes other than "-1" and "0" the overlay is only dismissed and the user
                // stays on the page.
                if ("-1".equals(s_code)) {
                    AppMsg.makeText(ApplyForCertification.this, msg, 0).show();
                    dismissLoadingWindow();
                } else {
                    if ("0".equals(s_code)) {
                        Intent successIntent = new Intent(ApplyForCertification.this, VerifySuccessActivity.class);
                        ApplyForCertification.this.startActivity(successIntent);
                        ApplyForCertification.this.finish();
                    }
                    dismissLoadingWindow();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                super.OnError(url, error);
                AppMsg.makeText(ApplyForCertification.this, getString(R.string.app_error_login), 0).show();
                dismissLoadingWindow();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Creates the overlay on first use and dismisses it before showing again, so a repeat call
     * just replaces the text.
     */
    protected void showLoadingWindow(String text) {
        if (mLoadingBuilder == null) {
            mLoadingBuilder = generateLoadingWindow();
        }
        mLoadingBuilder.dismiss();
        mLoadingBuilder.setText(text);
        mLoadingBuilder.show();
    }

    protected void dismissLoadingWindow() {
        if (mLoadingBuilder != null) {
            mLoadingBuilder.dismiss();
        }
    }

    /**
     * The overlay cannot be closed by an outside touch or the back key; only dismissLoadingWindow
     * removes it.
     */
    protected KyLoadingBuilder generateLoadingWindow() {
        KyLoadingBuilder builder = new KyLoadingBuilder(ApplyForCertification.this);
        builder.setIcon(R.drawable.loading02);
        builder.setOutsideTouchable(false);
        builder.setBackTouchable(false);
        return builder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data is treated as a chosen song, whatever the request or result
        // code.
        if (data != null) {
            mSongInfo = (SongV2) data.getSerializableExtra("result_song");
            mSelectSongCoverView.setImageURI(Uri.parse(mSongInfo.album_img));
            mSelectSongNameView.setText(mSongInfo.song_name);
            String songInfo = "";
            String[] singer = mSongInfo.singer;
            // Joins the singers with single spaces before the album name: singers "A" and "B" on
            // album "X" give "A B/X".
            for (int i = 0; i < singer.length; i++) {
                songInfo += singer[i];
                if (i != singer.length - 1) {
                    songInfo += " ";
                }
            }
            mSelectSongInfoView.setText(songInfo + "/" + mSongInfo.album_name);
            mRealAlbum.setVisibility(View.VISIBLE);
        }
    }
}
