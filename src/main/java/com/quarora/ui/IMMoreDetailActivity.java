/*
 * Shows the chat partner's avatar, level badge, nickname and status, and lets the user block or
 * unblock them. onCreate binds views and starts an info request keyed by the toChatUserId extra;
 * its response fills the fields that later clicks read: uid and displayname for the profile
 * screen, block_code for the dialog. Choosing block or unblock in the dialog posts to the block
 * endpoint, and any reply other than code "-1" triggers a fresh info request, so the screen shows
 * the new status.
 */
package com.quarora.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM朋友详情更多界面
 */

public class IMMoreDetailActivity extends BaseActivity {
    SimpleDraweeView app_iv_im_detail_head;
    ImageView app_iv_level;
    TextView app_tv_display_name;
    TextView app_tv_status;
    RelativeLayout app_rl_back;
    TextView app_tv_nav_more;
    /**
     * Read once from the launching intent and used as the uid parameter of both the info request
     * and the block request.
     */
    private String toChatUserId; //聊天对象的用户id
    private String displayname;
    /**
     * Filled from the "user" object of the info response, so it stays null until that request
     * succeeds.
     */
    private String uid;
    /**
     * Block status from the info response: "1" means blocked, "0" not blocked, and null before the
     * first successful response.
     */
    private String block_code;  //屏蔽的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_detail_more);
        initData();
    }

    /**
     * 执行数据逻辑功能
     */
    private void initData() {
        // All lookups must come before the listeners below and before the request, because the
        // response callback writes into these views.
        app_tv_status = (TextView) findViewById(R.id.app_tv_status);
        app_iv_im_detail_head = (SimpleDraweeView) findViewById(R.id.app_iv_im_detail_head);
        app_tv_display_name = (TextView) findViewById(R.id.app_tv_display_name);
        app_tv_nav_more = (TextView) findViewById(R.id.app_tv_nav_more);
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_iv_level = (ImageView) findViewById(R.id.app_iv_level);

        app_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMMoreDetailActivity.this.finish();
            }
        });
        //查询详情
        app_iv_im_detail_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the info request succeeds, uid and displayname are still null and are
                // passed as such.
                Intent intent = new Intent(IMMoreDetailActivity.this, SingerDetailActivity.class);
                intent.putExtra("userId", uid);
                intent.putExtra("displayname", displayname);
                startActivity(intent);
            }
        });
        //弹出屏蔽弹框
        app_tv_nav_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockDialog();
            }
        });
        // Read after the listeners are set, so the avatar and menu taps work while the request is
        // in flight.
        toChatUserId = getIntent().getStringExtra("toChatUserId");
        requestIMDetailStatus(toChatUserId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records a tracking event each time the screen comes to the foreground, not only on first
        // open.
        ZhugeSDK.getInstance().track(IMMoreDetailActivity.this, "聊天消息界面");
    }

    /**
     * 1.请求接口，设置屏蔽解除屏蔽
     */
    private void requestRemoveBlack(final String block) {
        // block is "1" to block or "0" to unblock, as passed by the dialog buttons.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", toChatUserId);
        params.put("block", block);
        ApiRequest apiRequest = new ApiRequest("/project/chat/block", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(final String url, final JSONObject object) {
                final String code = object.optString("code");
                final String msg = object.optString("msg");
                // Only "-1" counts as failure; any other code, including an empty one when the key
                // is missing, leads to a re-fetch.
                if ("-1".equals(code)) {
                    AppMsg.makeText(IMMoreDetailActivity.this, msg, 0)
                            .show();
                } else {
                    //重新获取数据
                    requestIMDetailStatus(toChatUserId);
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(IMMoreDetailActivity.this, getString(R.string.app_error_login), 0)
                        .show();
            }
        });

        ApiManager.add(apiRequest);
    }

	/**
     * 1.请求朋友详情数据状态，获取头像，昵称
     */
    private void requestIMDetailStatus(final String userid) {
        HashMap<String, String> parmars = new HashMap<String, String>();
        parmars.put("uid", userid);
        ApiRequest apiRequest = new ApiRequest("/project/chat/info", parmars, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(final String url, final JSONObject object) {
                try {
                    String code = object.optString("code");
                    String msg = object.optString("msg");
                    // Reads data as a string and reparses it for each field; text that is not a
                    // JSON object throws JSONException, which is caught below and leaves the
                    // screen unchanged.
                    String data = object.optString("data");
                    if ("-1".equals(code)) {
                        AppMsg.makeText(IMMoreDetailActivity.this, msg, 0)
                                .show();
                    } else if (!TextUtils.isEmpty(data)) {
                        // optObject never returns null, so a missing "block" section gives an
                        // empty status and block_code becomes "".
                        block_code = optObject(new JSONObject(data), "block").optString("status");
                        //状态的描述
                        String status = optObject(new JSONObject(data), "status").optString("msg");
                        //显示头像
                        String headimg = optObject(new JSONObject(data), "user").optString("headimg");
                        //显示昵称
                        displayname = optObject(new JSONObject(data), "user").optString("displayname");
                        uid = optObject(new JSONObject(data), "user").optString("uid");
                        String level = optObject(new JSONObject(data), "user").optString("level");
                        // Empty values are skipped, so the labels and image keep whatever they
                        // showed before.
                        if (!TextUtils.isEmpty(status)) {
                            app_tv_status.setText(status);
                        }
                        if (!TextUtils.isEmpty(headimg)) {
                            Uri uri = Uri.parse(headimg);
                            app_iv_im_detail_head.setImageURI(uri);
                        }
                        // The badge is shown with a level image only when LevelUtils accepts the
                        // level; otherwise it is removed from the layout.
                        if(LevelUtils.isBehinderLevel(level)) {
                            app_iv_level.setVisibility(View.VISIBLE);
                            app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(level, 48));
                        } else{
                            app_iv_level.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(displayname)) {
                            app_tv_display_name.setText(displayname);
                        }
                        // Overwrites the label set above; with an empty status the text is just
                        // the bar and the blocked suffix.
                        if ("1".equals(block_code)) {
                            app_tv_status.setText(status + "|已屏蔽");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(IMMoreDetailActivity.this, getString(R.string.app_error_login), 0)
                        .show();
            }
        });

        ApiManager.add(apiRequest);
    }

    /**
     * Gives an empty object when the key is missing or not an object, so optString calls on it
     * return "" instead of failing; for example {"user":"x"} yields headimg "".
     */
    private static JSONObject optObject(JSONObject source, String name) {
        JSONObject result = source.optJSONObject(name);
        return result != null ? result : new JSONObject();
    }

    /**
     * 2.朋友关系 - 点击更多弹出屏蔽解除屏蔽弹框
     */
    private void showBlockDialog() {
        // The dialog reads block_code when it opens, so it reflects the last successful info
        // response.
        DialogUtils.showDialog(this, R.layout.app_popupwindow_alert_dialog, new DialogUtils.DialogBack() {
            @Override
            public void setInitDataAndListener(View contentView, final Dialog dialog) {
                TextView app_tv_block = (TextView) contentView.findViewById(R.id.app_tv_block);
                app_tv_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before the request, so the dialog closes whether or not the
                        // request succeeds.
                        dialog.dismiss();
                        requestRemoveBlack("1");
                    }
                });
                TextView app_tv_unblock = (TextView) contentView.findViewById(R.id.app_tv_unblock);
                app_tv_unblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestRemoveBlack("0");
                    }
                });
                TextView app_tv_cancel = (TextView) contentView.findViewById(R.id.app_tv_cancel);
                app_tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Any other value, such as null before data arrives, leaves both buttons as the
                // layout defines them.
                if ("0".equals(block_code)) {
                    app_tv_block.setVisibility(View.VISIBLE);
                    app_tv_unblock.setVisibility(View.GONE);

                } else if ("1".equals(block_code)) {
                    app_tv_block.setVisibility(View.GONE);
                    app_tv_unblock.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
