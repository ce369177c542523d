/*
 * Shows three certification buttons. Their text, color, background and click action depend on two
 * stored values: the user level and the apply status. onCreate renders them at once from what
 * Configuration already holds. Then updateUserInfo, which also runs on every onResume, fetches
 * /user/show for the stored uid, saves the returned userinfo and renders again from Configuration,
 * so both passes read the same stored keys. handleUIData is the only code here that changes the
 * buttons, and the two listeners it may attach open ApplyForCertification with the type "next" or
 * "pro".
 */
package com.quarora.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.SingerInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;
import com.quarora.commons.ioc.OnClick;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.app_activity_verify)
public class VerifyActivity extends BaseActivity {

    @InjectView(R.id.app_verify_root)
    View mRootView;
    @InjectView(R.id.app_verify_next_btn)
    TextView mNextVerifyButton;
    @InjectView(R.id.app_verify_pro_btn)
    TextView mProVerifyButton;
    @InjectView(R.id.app_verify_master_btn)
    TextView mMasterVerifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleUIData uses the injected views, so they must be bound by the time super.onCreate
        // returns. Rendering from the cached values first gives the screen a state before the
        // network answers.
        String apply_status = Configuration.getString("config_user_apply_status");
        String level = Configuration.getString("config_user_level");
        handleUIData(apply_status, level);
        updateUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes each time the screen returns to the foreground, for example when the
        // ApplyForCertification screen started by the listeners finishes.
        updateUserInfo();

    }

    protected void updateUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request identifies the user only by the uid stored in Configuration.
        params.put("uid", Configuration.getString("config_user_uid"));
        ApiRequest apiRequest = new ApiRequest("/user/show", params, new OnResponseListener<JSONObject>() {

            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                LogUtils.showLog(object.toString(), "e");
                // On a "-1" code only the server message is shown, and the buttons keep their
                // current state.
                if ("-1".equals(code)) {
                    AppMsg.makeText(VerifyActivity.this, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    JSONObject jsonObject = object.optJSONObject("data");
                    SingerInfo singerInfo = gson.fromJson(jsonObject.toString(), SingerInfo.class);
                    // If the response has no userinfo, the save is skipped, but the screen is
                    // still re-rendered from whatever is already stored.
                    if (singerInfo != null && singerInfo.userinfo != null) {
                        singerInfo.userinfo.saveConfiguration();
                    }
                    // The values are read back from Configuration instead of from singerInfo, so
                    // the UI shows exactly what the save wrote.
                    String apply_status = Configuration.getString("config_user_apply_status");
                    String level = Configuration.getString("config_user_level");
                    handleUIData(apply_status, level);
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                // A network failure shows only a toast. The buttons keep the state rendered from
                // the cached values.
                AppMsg.makeText(VerifyActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(apiRequest);
    }

    /**
     * Chooses a button state from the level first, then from the apply status, parsing both as
     * integers. Level 0 or 3 with status 0 leaves both apply buttons open. Status 1 or 2 greys
     * both buttons and shows the in-progress text on the next or the pro button. Level 1 marks pro
     * as held. Level 4 marks next as held and keeps pro open unless the status is 2. Level 5 marks
     * all three as held. Any other level or status leaves the buttons exactly as they were.
     */
    private void handleUIData(String apply_status, String level) {
        LogUtils.showLog("apply_status="+apply_status+" level="+level, "e");
        if (!TextUtils.isEmpty(level)) {
            switch (Integer.parseInt(level)) {
            // Levels 0 and 3 share one branch, so they render the same for every apply status.
            case 0:
            case 3:
                switch (Integer.parseInt(apply_status)) {
                case 0:
                    mNextVerifyButton.setText("申请认证");
                    // parseColor reads this as ARGB. An alpha of 0x50 (80 of 255, about 31%) gives
                    // a faint tint over the color F74343.
                    mNextVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mNextVerifyButton.setBackgroundResource(R.drawable.app_red_round_btu);
                    mNextVerifyButton.setOnClickListener(onNextClickListener);

                    mProVerifyButton.setText("申请认证");
                    mProVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mProVerifyButton.setBackgroundResource(R.drawable.app_red_round_btu);
                    mProVerifyButton.setOnClickListener(onProClickListener);

                    mMasterVerifyButton.setText("幕后圈官方认证");
                    mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                    break;
                case 1:
                    mNextVerifyButton.setText("认证进行中");
                    mNextVerifyButton.setTextColor(Color.parseColor("#FFFFFF"));
                    mNextVerifyButton.setBackgroundResource(R.drawable.app_gray_btu_circle);
                    // The views are reused across calls, so each branch must reset every property.
                    // Clearing the listener here removes one that an earlier render may have
                    // attached.
                    mNextVerifyButton.setOnClickListener(null);

                    mProVerifyButton.setText("申请认证");
                    mProVerifyButton.setTextColor(Color.parseColor("#FFFFFF"));
                    mProVerifyButton.setBackgroundResource(R.drawable.app_gray_btu_circle);
                    mProVerifyButton.setOnClickListener(null);

                    mMasterVerifyButton.setText("幕后圈官方认证");
                    mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                    break;
                case 2:
                    mNextVerifyButton.setText("申请认证");
                    mNextVerifyButton.setTextColor(Color.parseColor("#FFFFFF"));
                    mNextVerifyButton.setBackgroundResource(R.drawable.app_gray_btu_circle);
                    mNextVerifyButton.setOnClickListener(null);

                    mProVerifyButton.setText("认证进行中");
                    mProVerifyButton.setTextColor(Color.parseColor("#FFFFFF"));
                    mProVerifyButton.setBackgroundResource(R.drawable.app_gray_btu_circle);
                    mProVerifyButton.setOnClickListener(null);

                    mMasterVerifyButton.setText("幕后圈官方认证");
                    mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                    break;
                default:
                    break;
                }
                break;
            // For level 1, statuses 0, 1 and 2 all render the same held-pro state.
            case 1:
                switch (Integer.parseInt(apply_status)) {
                case 0:
                case 1:
                case 2:
                    mNextVerifyButton.setText("已获得 PRO 认证");
                    // An alpha of 0x68 (104 of 255, about 41%) gives a muted black for labels that
                    // are not actionable.
                    mNextVerifyButton.setTextColor(Color.parseColor("#68000000"));
                    mNextVerifyButton.setBackgroundResource(android.R.color.transparent);
                    mNextVerifyButton.setOnClickListener(null);

                    mProVerifyButton.setText("已认证");
                    mProVerifyButton.setTextColor(Color.parseColor("#68000000"));
                    mProVerifyButton.setBackgroundResource(android.R.color.transparent);
                    mProVerifyButton.setOnClickListener(null);

                    mMasterVerifyButton.setText("幕后圈官方认证");
                    mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                    break;
                default:
                    break;
                }
                break;
            // For level 4, statuses 0 and 1 still allow a pro application; status 2 shows pro as
            // in progress.
            case 4:

                switch (Integer.parseInt(apply_status)) {
                case 0:
                case 1:
                    mNextVerifyButton.setText("已认证");
                    mNextVerifyButton.setTextColor(Color.parseColor("#68000000"));
                    mNextVerifyButton.setBackgroundResource(android.R.color.transparent);
                    mNextVerifyButton.setOnClickListener(null);

                    mProVerifyButton.setText("申请认证");
                    mProVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mProVerifyButton.setBackgroundResource(R.drawable.app_red_round_btu);
                    mProVerifyButton.setOnClickListener(onProClickListener);

                    mMasterVerifyButton.setText("幕后圈官方认证");
                    mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                    break;
                case 2:
                    mNextVerifyButton.setText("已认证");
                    mNextVerifyButton.setTextColor(Color.parseColor("#68000000"));
                    mNextVerifyButton.setBackgroundResource(android.R.color.transparent);
                    mNextVerifyButton.setOnClickListener(null);

                    mProVerifyButton.setText("认证进行中");
                    mProVerifyButton.setTextColor(Color.parseColor("#FFFFFF"));
                    mProVerifyButton.setBackgroundResource(R.drawable.app_gray_btu_circle);
                    mProVerifyButton.setOnClickListener(null);

                    mMasterVerifyButton.setText("幕后圈官方认证");
                    mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
                    mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                    break;
                default:
                    break;
                }
                break;
            // Level 5 never parses apply_status, so any status value gives the all-held state.
            case 5:
                mNextVerifyButton.setText("已获得 MASTER 认证");
                mNextVerifyButton.setTextColor(Color.parseColor("#68000000"));
                mNextVerifyButton.setBackgroundResource(android.R.color.transparent);
                mNextVerifyButton.setOnClickListener(null);

                mProVerifyButton.setText("已获得 MASTER 认证");
                mProVerifyButton.setTextColor(Color.parseColor("#68000000"));
                mProVerifyButton.setBackgroundResource(android.R.color.transparent);
                mProVerifyButton.setOnClickListener(null);

                mMasterVerifyButton.setText("已认证");
                mMasterVerifyButton.setTextColor(Color.parseColor("#68000000"));
                mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
                break;
            default:
                break;
            }
        } else {
            // An empty level, such as before anything is stored, renders the same as level 0 with
            // status 0, with both apply buttons clickable.
            mNextVerifyButton.setText("申请认证");
            mNextVerifyButton.setTextColor(Color.parseColor("#50F74343"));
            mNextVerifyButton.setBackgroundResource(R.drawable.app_red_round_btu);
            mNextVerifyButton.setOnClickListener(onNextClickListener);

            mProVerifyButton.setText("申请认证");
            mProVerifyButton.setTextColor(Color.parseColor("#50F74343"));
            mProVerifyButton.setBackgroundResource(R.drawable.app_red_round_btu);
            mProVerifyButton.setOnClickListener(onProClickListener);

            mMasterVerifyButton.setText("幕后圈官方认证");
            mMasterVerifyButton.setTextColor(Color.parseColor("#50F74343"));
            mMasterVerifyButton.setBackgroundResource(android.R.color.transparent);
        }
        // Runs after every branch, including the default cases that change nothing, so the root is
        // shown whatever the stored values are.
        mRootView.setVisibility(View.VISIBLE);
    }

    /**
     * The "param_input_verify_type" extra tells ApplyForCertification which application to start;
     * this listener sends "next" and the one below sends "pro".
     */
    View.OnClickListener onNextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(VerifyActivity.this, ApplyForCertification.class);
            intent.putExtra("param_input_verify_type", "next");
            startActivity(intent);
        }
    };
    View.OnClickListener onProClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(VerifyActivity.this, ApplyForCertification.class);
            intent.putExtra("param_input_verify_type", "pro");
            startActivity(intent);
        }
    };

    /**
     * The back control is bound through the OnClick annotation instead of a listener set in code.
     */
    @OnClick(R.id.app_ll_back)
    void onPageBack() {
        finish();
    }
}
