package com.quarora.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.NotPaidOrderCount;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.ConfigUtils;
import com.quarora.commons.tools.ImageLoaderUtil;
import com.quarora.commons.tools.LevelApplyStatusUtils;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.ScrollViewX;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.AccountActivity;
import com.quarora.ui.ClaimMoreRoleActivity;
import com.quarora.ui.InformationActivity;
import com.quarora.ui.InviteFriendActivity;
import com.quarora.ui.MyBalanceCopyRightActivity;
import com.quarora.ui.MyCircleProjectActivity;
import com.quarora.ui.MyOrderActivity;
import com.quarora.ui.MySellActivity;
import com.quarora.ui.MylikeRoleActivity;
import com.quarora.ui.SettingActivity;
import com.quarora.ui.SingerDetailActivity;
import com.quarora.ui.VerifyActivity;
import com.easemob.chatuidemo.activity.ConversationListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

//会员中心
public class MeFragment extends BaseFragment {
    private LinearLayout app_my_ll_setting;
    private LinearLayout my_ll_card;
    private View app_my_friend;
    private SimpleDraweeView app_my_cri_imgage;
    private TextView app_me_tv_behindid;//user id
    private TextView app_me_tv_name;
    private LinearLayout app_top_ll_role;
    private Button app_btn_me_lever;
    private TextView app_tv_username;
    private LinearLayout app_my_ll_project;
    private LinearLayout app_my_ll_music;
    private LinearLayout app_my_ll_role;
    private RelativeLayout app_rl_me_top;
    private LinearLayout app_ll_my_top;
    private ScrollViewX app_my_scroll;
    private ImageView app_iv_my_consersation;
    private TextView app_tv_unread_number;
    private ImageView app_iv_level;
    private int height;
    /**
     * Root view, inflated once by initView and reused; its null check in onCreateView is what
     * keeps initView, and with it the receiver registration, from running twice.
     */
    private View mylayout;
    private RelativeLayout my_ll_order;
    private LinearLayout my_ll_balance_copyright;
    private TextView app_tv_order_count;
    private TextView app_tv_copyright_count;
    private LinearLayout my_ll_sell;
    /**
     * Last counts parsed in requestNotPaidOrderCount; replaced on each successful reply.
     */
    private NotPaidOrderCount notPaidOrderCount;
    /**
     * Created and registered at the end of initView; onDestroy unregisters it only when it is
     * non-null.
     */
    private Receiver receiver;

    /**
     * Reuses the cached view instead of inflating again. A view can have only one parent, so it is
     * detached from any earlier container before being returned. Any exception during this is
     * ignored and whatever mylayout holds at that point is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (null == mylayout) {
                initView(inflater, container);
            }
            ViewGroup parent = (ViewGroup) mylayout.getParent();
            if (null != parent) {
                parent.removeView(mylayout);
            }
        } catch (Exception e) {

        }
        return mylayout;
    }

    /**
     * Before initView has run the badge field is still null, so the refresh is skipped instead of
     * passing null to requestUnReadCount.
     */
    @Override
    public void getUnReadCount() {
        if (null != app_tv_unread_number) {
            requestUnReadCount(app_tv_unread_number);
        }
    }

    /**
     * Shown to users who are neither verified nor applying. Accept opens VerifyActivity and closes
     * the dialog; the added cancel button only closes it. The accept button's text is set after
     * show().
     */
    private void showRZDialog() {
        final Dialog dialog = new Dialog(mActivity, "您还未认证", "请完成幕后人认证再进行后续操作");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, VerifyActivity.class));
                dialog.dismiss();
            }
        });
        dialog.addCancelButton("取消");
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getButtonAccept().setText("确定");
    }

    /**
     * Shown while a verification is in progress; its single button only closes the dialog.
     */
    private void showRZingDialog() {
        final Dialog dialog = new Dialog(mActivity, "提示", "认证进行中，请等待认证完成再发布项目");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getButtonAccept().setText("确定");
    }

    /**
     * Inflates with attachToRoot false so onCreateView can attach the view itself, looks up every
     * widget and binds its listener. All lookups must finish before the listeners, which read
     * those fields. Calling it again would register a second receiver, which the null check in
     * onCreateView prevents.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mylayout = inflater.inflate(R.layout.app_fragment_main_me, container, false);
        app_my_ll_setting = (LinearLayout) mylayout.findViewById(R.id.app_my_ll_setting);
        my_ll_card = (LinearLayout) mylayout.findViewById(R.id.my_ll_card);
        app_my_friend = mylayout.findViewById(R.id.app_my_friend);
        app_my_ll_project = (LinearLayout) mylayout.findViewById(R.id.app_my_ll_project);
        app_my_ll_music = (LinearLayout) mylayout.findViewById(R.id.app_my_ll_music);
        app_iv_my_consersation = (ImageView) mylayout.findViewById(R.id.app_iv_my_consersation);
        app_my_ll_role = (LinearLayout) mylayout.findViewById(R.id.app_my_ll_role);
        app_my_cri_imgage = (SimpleDraweeView) mylayout.findViewById(R.id.app_my_cri_imgage);
        app_me_tv_behindid = (TextView) mylayout.findViewById(R.id.app_me_tv_behindid);
        app_me_tv_name = (TextView) mylayout.findViewById(R.id.app_me_tv_name);
        app_top_ll_role = (LinearLayout) mylayout.findViewById(R.id.app_top_ll_role);
        app_btn_me_lever = (Button) mylayout.findViewById(R.id.app_btn_me_lever);
        app_tv_username = (TextView) mylayout.findViewById(R.id.app_tv_username);
        app_rl_me_top = (RelativeLayout) mylayout.findViewById(R.id.app_rl_me_top);
        app_ll_my_top = (LinearLayout) mylayout.findViewById(R.id.app_ll_my_top);
        app_my_scroll = (ScrollViewX) mylayout.findViewById(R.id.app_my_scroll);

        app_tv_unread_number = (TextView) mylayout.findViewById(R.id.app_tv_unread_number);
        app_iv_level = (ImageView) mylayout.findViewById(R.id.app_iv_level);
        my_ll_order = (RelativeLayout) mylayout.findViewById(R.id.my_ll_order);
        my_ll_balance_copyright = (LinearLayout) mylayout.findViewById(R.id.my_ll_balance_copyright);
        my_ll_sell = (LinearLayout) mylayout.findViewById(R.id.my_ll_sell);
        app_tv_order_count = (TextView) mylayout.findViewById(R.id.app_tv_order_count);
        app_tv_copyright_count = (TextView) mylayout.findViewById(R.id.app_tv_copyright_count);
        //设置
        app_my_ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingActivity.class);
                startActivity(intent);
            }
        });
        //邀请好友，仅限已认证用户
        app_my_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only verified users reach the invite screen, and QuaroraApplication.isinvite is
                // set to false just before it starts. Others get the in-progress dialog if
                // ConfigUtils.isApplying() is true, or the prompt to verify otherwise.
                if (ConfigUtils.isBehinderLevel()) {
                    Intent intent = new Intent(mActivity, InviteFriendActivity.class);
                    QuaroraApplication.isinvite = false;
                    startActivity(intent);
                } else {
                    //如果正在认证中则不允许发布项目
                    if (ConfigUtils.isApplying()) {
                        showRZingDialog();
                    } else {
                        showRZDialog();
                    }
                }
            }
        });

        //我发布的项目
        app_my_ll_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyCircleProjectActivity.class);
                startActivity(intent);
            }
        });
        //我喜欢的作品
        app_my_ll_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MylikeRoleActivity.class);
                mActivity.startActivity(intent);
            }
        });

        //会话
        app_iv_my_consersation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored session id means the user is not logged in, so AccountActivity
                // starts with input_param_start_main_activity set to 1 instead of the conversation
                // list.
                if (TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
                    Intent intent = new Intent(mActivity, AccountActivity.class);
                    intent.putExtra("input_param_start_main_activity", 1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mActivity, ConversationListActivity.class));
                }
            }
        });
        //认领角色

        app_my_ll_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ClaimMoreRoleActivity.class));
            }
        });
        //我的名片
        my_ll_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for the current user, passing the uid and display name
                // stored in Configuration.
                Intent intent = new Intent(mActivity, SingerDetailActivity.class);
                intent.putExtra("userId", Configuration.getString("config_user_uid"));
                intent.putExtra("displayname", Configuration.getString("config_user_display_name"));
                startActivity(intent);
            }
        });

        //滑动事件
        app_my_scroll.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewX v, int l, int t, int oldl,
                                        int oldt) {
                // Recomputes only the alpha of the white title from the current scroll offset, so
                // the title grows more opaque the further the page is scrolled.
                app_tv_username.setTextColor(Color.argb((int) getAlphaforActionBar(v.getScrollY()),
                        255, 255, 255));
            }

            // 标题透明度随滚动距离在0到300之间线性变化
            private int getAlphaforActionBar(int scrollY) {
                // Maps scrollY linearly onto 0..255 over the first 300 pixels. For example, 150
                // gives 255.0 / 300 * 150 = 127.5, cast to 127; 300 gives 255, anything above 300
                // returns 255, and a negative offset returns 0.
                int dimension = 300;
                int minDist = 0, maxDist = dimension;
                if (scrollY > maxDist) {
                    return 255;
                } else if (scrollY < minDist) {
                    return 0;
                } else {
                    return (int) (255.0 / maxDist * scrollY);
                }
            }
        });


        my_ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyOrderActivity.class);
                startActivity(intent);
            }
        });

        my_ll_balance_copyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyBalanceCopyRightActivity.class);
                startActivity(intent);

            }
        });
        my_ll_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MySellActivity.class);
                startActivity(intent);
            }
        });

        // Registered on the host activity rather than the fragment, so it has to be unregistered
        // through mActivity as well, which onDestroy does.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.behinder.refreshunreadmsgstate");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Both requests run on every resume, and only when a session id is stored, so the header and
     * badges are refreshed after returning from any screen opened here. The analytics event is
     * tracked whether or not the user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
            requestStatus(Configuration.getString("config_user_uid"));
            //获取待付款的订单数
            requestNotPaidOrderCount();
        }
        ZhugeSDK.getInstance().track(mActivity, "我的界面");
    }


    /**
     * Requests the counts with no parameters. A code of "-1" shows the server's msg as a toast.
     * Otherwise a JSON object under data is mapped onto NotPaidOrderCount and drives two badges.
     */
    private void requestNotPaidOrderCount() {
        ApiV2Request request = new ApiV2Request("/v2/GetNeedCancelNum", null, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(mActivity, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = object.optJSONObject("data");
                    if (null != data) {
                        // optJSONObject has already confirmed that data is an object, so its
                        // string form is what Gson parses.
                        notPaidOrderCount = gson.fromJson(object.optString("data"), NotPaidOrderCount.class);
                        if (notPaidOrderCount != null) {
                            // Counts arrive as strings and are compared literally: empty or
                            // exactly "0" hides the badge, and any other text, for example "3", is
                            // shown as given.
                            if (TextUtils.isEmpty(notPaidOrderCount.doingOrderCount) || "0".equals(notPaidOrderCount.doingOrderCount)) {
                                app_tv_order_count.setVisibility(View.GONE);
                            } else {
                                app_tv_order_count.setVisibility(View.VISIBLE);
                                app_tv_order_count.setText(notPaidOrderCount.doingOrderCount);
                            }

                            if (TextUtils.isEmpty(notPaidOrderCount.workCount) || "0".equals(notPaidOrderCount.workCount)) {
                                app_tv_copyright_count.setVisibility(View.GONE);
                            } else {
                                app_tv_copyright_count.setVisibility(View.VISIBLE);
                                app_tv_copyright_count.setText(notPaidOrderCount.workCount);
                            }

                        }
                    }
                }
            }

            @Override
            public void OnError(String url, com.android.volley.VolleyError error) {
                // Any network failure shows the same generic error string; the badges keep their
                // previous state.
                AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * 根据用户id取得个人信息
     */
    private void requestStatus(String userid) {
        // The loading dialog is set up every time but shown only for a non-empty userid; with an
        // empty id no request is made and nothing changes. Both callbacks dismiss it.
        final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        if (!TextUtils.isEmpty(userid)) {
            builder.show();
            HashMap<String, String> parmars = new HashMap<>();
            parmars.put("uid", userid);
            ApiRequest request = new ApiRequest("/user/show", parmars, new OnResponseListener<JSONObject>() {
                @Override
                public void onResponse(String url, JSONObject object) {
                    try {
                        // Dismissed first, inside the try, so the dialog closes even if parsing or
                        // the view updates below throw.
                        builder.dismiss();
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {
                            AppMsg.makeText(mActivity, msg, 0).show();
                        } else {
                            Gson gson = new Gson();
                            JSONObject data = object.optJSONObject("data");
                            // A missing data object leaves info null, and the whole view update is
                            // skipped.
                            SingerInfo info = null == data ? null : gson.fromJson(data.toString(), SingerInfo.class);
                            if (null != info) {
                                UserInfo user = info.userinfo;
                                LogUtils.showLog(data.toString(), "e");
                                if (null != user) {
                                    // Called on the parsed user before any of the views below are
                                    // touched.
                                    user.saveConfiguration();
                                    if (!TextUtils.isEmpty(user.headimg)) {
                                        ImageLoaderUtil.display(mActivity, app_my_cri_imgage, user.headimg);
                                    }
                                    // The avatar becomes clickable only after a profile has
                                    // loaded, and then opens InformationActivity.
                                    app_my_cri_imgage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mActivity, InformationActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    LogUtils.showLog(user.toString(), "e");
                                    if (!TextUtils.isEmpty(user.level)) {
                                        // For a level that LevelUtils accepts, the level image
                                        // (size 64) replaces the verify button and the role labels
                                        // are shown.
                                        if (LevelUtils.isBehinderLevel(user.level)) {
                                            app_iv_level.setVisibility(View.VISIBLE);
                                            app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(user.level, 64));
                                            app_btn_me_lever.setVisibility(View.GONE);
                                            app_top_ll_role.setVisibility(View.VISIBLE);
                                            // Clearing first keeps repeated resumes from stacking
                                            // duplicate role labels.
                                            app_top_ll_role.removeAllViews();
                                            // The description is split on "/": "A/B" yields labels
                                            // "A" and "B". A null description becomes "", which
                                            // yields one empty label, and roles[0] is "", which
                                            // gets the fallback color.
                                            String[] roles = (null == user.description ? "" : user.description).split("/");
                                            LogUtils.showLog("------- " + roles[0], "e");
                                            // The first role picks the background color of both
                                            // header containers from QuaroraApplication.roleColor;
                                            // a role missing from the map uses the "其他" entry.
                                            if (QuaroraApplication.roleColor.containsKey(roles[0])) {
                                                int color = QuaroraApplication.roleColor.get(roles[0]);
                                                app_rl_me_top.setBackgroundColor(color);
                                                app_ll_my_top.setBackgroundColor(color);
                                            } else {
                                                int color = QuaroraApplication.roleColor.get("其他");
                                                app_rl_me_top.setBackgroundColor(color);
                                                app_ll_my_top.setBackgroundColor(color);
                                            }
                                            for (int i = 0; i < roles.length; i++) {
                                                TextView tv = new TextView(mActivity);
                                                tv.setText(roles[i]);
                                                tv.setPadding(0, 0, 10, 0);
                                                tv.setTextColor(Color.WHITE);
                                                app_top_ll_role.addView(tv);
                                            }

                                        } else {
                                            // Unverified levels hide the badge and role row and
                                            // show the verify button instead.
                                            app_iv_level.setVisibility(View.GONE);
                                            app_btn_me_lever.setVisibility(View.VISIBLE);
                                            app_top_ll_role.setVisibility(View.GONE);
                                            // For level "0" the button text reflects the
                                            // application in progress (NEXT, then PRO), or invites
                                            // the user to verify if neither is pending; the click
                                            // opens VerifyActivity in all three cases.
                                            if ("0".equals(user.level)) {
                                                if (LevelApplyStatusUtils.isApplyingNext(user.apply_status)) {
                                                    app_btn_me_lever.setText("NEXT 认证进行中");
                                                } else if (LevelApplyStatusUtils.isApplyingPro(user.apply_status)) {
                                                    app_btn_me_lever.setText("PRO 认证进行中");
                                                } else {
                                                    app_btn_me_lever.setText("我是职业幕后人，我要认证");
                                                }
                                                app_btn_me_lever.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mActivity, VerifyActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else if ("3".equals(user.level)) {
                                                app_btn_me_lever.setText("我是职业幕后人，我要认证");
                                                app_btn_me_lever.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mActivity, VerifyActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                        }
                                    }


                                    // The ID and names are overwritten only when the reply has
                                    // them, so empty fields keep the previous text.
                                    if (!TextUtils.isEmpty(user.quaroraID)) {
                                        app_me_tv_behindid.setText(user.quaroraID);
                                    }
                                    if (!TextUtils.isEmpty(user.displayname)) {
                                        app_me_tv_name.setText(user.displayname);
                                        app_tv_username.setText(user.displayname);
                                        // The title is reset to fully transparent; the next scroll
                                        // event recomputes its alpha from the actual offset.
                                        app_tv_username.setTextColor(Color.argb(0, 255, 255, 255));
                                    }
                                }

                            }

                        }
                    } catch (Exception e) {
                        // Any exception while parsing or updating views is only printed, leaving
                        // the screen partly updated.
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnError(String url, VolleyError error) {
                    // On a failed request the loading dialog is closed and a generic error toast
                    // appears; the current header stays as it is.
                    builder.dismiss();
                    AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
                }
            });
            ApiManager.add(request);
        }
    }

    /**
     * Pairs with the registration in initView. The receiver is registered on the activity, so it
     * must be removed before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Reacts only to the refreshunreadmsgstate action and re-requests the unread count into the
     * badge view.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.behinder.refreshunreadmsgstate".equals(intent.getAction())) {
                requestUnReadCount(app_tv_unread_number);
            }
        }
    }

}
