/*
 * Shows one service order to its producer: it loads the order from the server and lets the
 * producer post progress, contact the people involved and confirm completion. onCreate binds views
 * in initView, then initData takes the order number from a deep link or an extra and calls
 * requestOrderDetail, whose response handler stores orderDetailInfo and myStatus and rebuilds each
 * section from them. Click handlers read these two fields, so actions that need the order do
 * nothing until the first response arrives. onActivityResult puts entries posted in child screens
 * at the top of the progress list, and pull-to-refresh, the all-progress screen and a confirmed
 * completion each reload the order.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.OrderDetailInfo;
import com.quarora.bean.OrderTimelineInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.OrderStatusTransferUtils;
import com.quarora.commons.tools.SongDemoPlayer;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every fixed view and as the swipe listener, so
 * onClick dispatches on view id and onRefresh handles the pull gesture.
 */
public class OrderDetailProducerActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes passed to startActivityForResult: SEND_TEXT for the text-posting screen,
     * SEND_IMG for the photo screen and GOTO_ALL_WORK for the all-progress screen.
     * onActivityResult branches on them, so the three values must stay distinct.
     */
    private final int SEND_TEXT = 601;
    private final int SEND_IMG = 602;
    private final int GOTO_ALL_WORK = 603;

    private LinearLayout app_ll_back;
    private TextView app_tv_status;
    private LinearLayout app_ll_my_status;

    private LinearLayout app_ll_status;

    // 头部view
    private SimpleDraweeView app_iv_avatar;
    private ImageView app_iv_level;
    private TextView app_tv_lead_role;
    private ImageView app_iv_im;
    private ImageView app_iv_phone;
    private TextView app_tv_name;
    private TextView app_tv_timeline;
    private TextView app_tv_order_at;
    private TextView app_tv_order_no;

    // 基本信息view
    private SimpleDraweeView app_iv_cover;
    private TextView app_tv_order_product_id;
    private TextView app_tv_team_name;
    private TextView app_tv_order_settlement_money;
    private TextView app_tv_order_settlement_percent;
    private TextView app_tv_order_refund_money;

    // 订单服务
    private LinearLayout app_ll_service;
    private LinearLayout app_ll_text;
    private LinearLayout app_ll_img;
    private LinearLayout app_ll_music;

    // 全部进度
    private TextView app_tv_all_status;

    /**
     * Null until the first successful load, then set by getMyStatus from order_state, isSettle and
     * is_comment. It can carry a decimal part, which the status click strips before building the
     * help page address, while the bottom-button logic compares it numerically with 3.
     */
    private String myStatus;// 本订单角色状态,与服务器端返回角色状态无关系,但是和订单状态有关系

    // 状态布局
    private LinearLayout app_ll_roles;
    private LinearLayout app_ll_others;
    private LinearLayout app_ll_other_roles;

    // 订单信息
    private LinearLayout app_ll_order_no;
    private LinearLayout app_ll_order_at;
    private LinearLayout app_ll_copyright;
    private TextView app_tv_commission_instruction;
    private LinearLayout app_ll_order_discount;
    private LinearLayout app_ll_receive_money;
    private LinearLayout app_ll_price;
    private ScrollView app_scrollview;
    private LinearLayout app_ll_pay_time;
    private LinearLayout app_ll_order_settlement_time;
    private LinearLayout app_ll_order_settlement_money;
    private LinearLayout app_ll_order_settlement_percent;
    private TextView app_tv_order_settlement_time;
    private TextView app_tv_order_settlement_remark;
    private LinearLayout app_ll_order_settlement_remark;
    private LinearLayout app_ll_order_product_id;
    private LinearLayout app_ll_order_evaluate;
    private LinearLayout app_ll_order_refund_money;

    // 按钮
    private Button app_btn_more_service;
    private Button app_btn_cancel;// 取消订单按钮
    private Button app_btn_finish;// 制作人完成订单按钮
    private Button app_btn_complaint;// 申诉

    // 下拉布局
    private SwipeRefreshLayout app_order_detail_refresh;

    /**
     * Replaced by each successful load. Listeners created in the response handler read this field
     * at click time rather than a captured copy, so after a reload they act on the new order.
     * onActivityResult also prepends locally posted entries to its timeline, so the all-progress
     * screen receives them.
     */
    private OrderDetailInfo orderDetailInfo;
    /**
     * Set once in initData and reused by pull-to-refresh, by the all-progress result and by the
     * completion dialog, so a reload always targets the order the screen was opened for.
     */
    private String order_no;// 该订单ID

    // 完成制作对话框
    private Dialog dialog;

    /**
     * initView must run before initData, because the response handler started by initData writes
     * into the view fields that initView fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_order_detail_producer_layout);

        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view with the analytics SDK on every resume, not only on first creation,
        // so returning from a child screen counts again.
        ZhugeSDK.getInstance().track(this, "制片人订单详情界面");
    }

    /**
     * Looks up each view once and keeps it in a field for the response handler and
     * onActivityResult. The SwipeRefreshLayout gets this activity as its listener, so a pull calls
     * onRefresh, and its spinner cycles through the four system colours.
     */
    @SuppressLint("ResourceAsColor")
    private void initView() {
        app_ll_back = (LinearLayout) findViewById(R.id.app_ll_back);
        app_tv_status = (TextView) findViewById(R.id.app_tv_status);
        app_ll_my_status = (LinearLayout) findViewById(R.id.app_ll_my_status);
        app_ll_status = (LinearLayout) findViewById(R.id.app_ll_status);
        app_iv_avatar = (SimpleDraweeView) findViewById(R.id.app_iv_avatar);
        app_iv_level = (ImageView) findViewById(R.id.app_iv_level);
        app_tv_lead_role = (TextView) findViewById(R.id.app_tv_lead_role);
        app_iv_im = (ImageView) findViewById(R.id.app_iv_im);
        app_tv_name = (TextView) findViewById(R.id.app_tv_name);
        app_tv_timeline = (TextView) findViewById(R.id.app_tv_timeline);
        app_tv_order_at = (TextView) findViewById(R.id.app_tv_order_at);
        app_tv_order_no = (TextView) findViewById(R.id.app_tv_order_no);
        app_iv_cover = (SimpleDraweeView) findViewById(R.id.app_iv_cover);
        app_tv_order_product_id = (TextView) findViewById(R.id.app_tv_order_product_id);
        app_tv_team_name = (TextView) findViewById(R.id.app_tv_team_name);
        app_btn_cancel = (Button) findViewById(R.id.app_btn_cancel);
        app_btn_complaint = (Button) findViewById(R.id.app_btn_complaint);
        app_tv_order_settlement_money = (TextView) findViewById(R.id.app_tv_order_settlement_money);
        app_ll_service = (LinearLayout) findViewById(R.id.app_ll_service);
        app_ll_status = (LinearLayout) findViewById(R.id.app_ll_status);
        app_ll_text = (LinearLayout) findViewById(R.id.app_ll_text);
        app_ll_img = (LinearLayout) findViewById(R.id.app_ll_img);
        app_ll_music = (LinearLayout) findViewById(R.id.app_ll_music);
        app_tv_all_status = (TextView) findViewById(R.id.app_tv_all_status);
        app_tv_order_settlement_percent = (TextView) findViewById(R.id.app_tv_order_settlement_percent);

        app_btn_more_service = (Button) findViewById(R.id.app_btn_more_service);

        app_iv_phone = (ImageView) findViewById(R.id.app_iv_phone);

        app_ll_roles = (LinearLayout) findViewById(R.id.app_ll_roles);

        app_btn_finish = (Button) findViewById(R.id.app_btn_finish);

        app_ll_others = (LinearLayout) findViewById(R.id.app_ll_others);
        app_ll_other_roles = (LinearLayout) findViewById(R.id.app_ll_other_roles);

        app_tv_order_settlement_time = (TextView) findViewById(R.id.app_tv_order_settlement_time);
        app_tv_order_settlement_remark = (TextView) findViewById(R.id.app_tv_order_settlement_remark);

        app_ll_order_no = (LinearLayout) findViewById(R.id.app_ll_order_no);
        app_ll_order_at = (LinearLayout) findViewById(R.id.app_ll_order_at);
        app_ll_copyright = (LinearLayout) findViewById(R.id.app_ll_copyright);
        app_tv_commission_instruction = (TextView) findViewById(R.id.app_tv_commission_instruction);
        app_tv_order_refund_money = (TextView) findViewById(R.id.app_tv_order_refund_money);
        app_ll_order_discount = (LinearLayout) findViewById(R.id.app_ll_order_discount);
        app_ll_receive_money = (LinearLayout) findViewById(R.id.app_ll_receive_money);
        app_ll_price = (LinearLayout) findViewById(R.id.app_ll_price);
        app_scrollview = (ScrollView) findViewById(R.id.app_scrollview);
        app_ll_pay_time = (LinearLayout) findViewById(R.id.app_ll_pay_time);
        app_ll_order_settlement_time = (LinearLayout) findViewById(R.id.app_ll_order_settlement_time);
        app_ll_order_settlement_money = (LinearLayout) findViewById(R.id.app_ll_order_settlement_money);
        app_ll_order_settlement_percent = (LinearLayout) findViewById(R.id.app_ll_order_settlement_percent);
        app_ll_order_settlement_remark = (LinearLayout) findViewById(R.id.app_ll_order_settlement_remark);
        app_ll_order_product_id = (LinearLayout) findViewById(R.id.app_ll_order_product_id);
        app_ll_order_evaluate = (LinearLayout) findViewById(R.id.app_ll_order_evaluate);
        app_ll_order_refund_money = (LinearLayout) findViewById(R.id.app_ll_order_refund_money);

        app_order_detail_refresh = (SwipeRefreshLayout) findViewById(R.id.app_order_detail_refresh);
        app_order_detail_refresh.setOnRefreshListener(this);
        app_order_detail_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Rows hidden here stay hidden for the producer view; only settlement money and settlement
        // percent are made visible again, by requestOrderDetail, when the server fills those
        // values.
        app_ll_copyright.setVisibility(View.GONE);
        app_ll_order_discount.setVisibility(View.GONE);
        app_ll_receive_money.setVisibility(View.GONE);
        app_ll_price.setVisibility(View.GONE);
        app_ll_pay_time.setVisibility(View.GONE);
        app_ll_order_evaluate.setVisibility(View.GONE);
        app_ll_order_refund_money.setVisibility(View.GONE);
        app_ll_order_settlement_money.setVisibility(View.GONE);
        app_ll_order_settlement_percent.setVisibility(View.GONE);

        app_tv_commission_instruction.setOnClickListener(this);
        app_btn_finish.setOnClickListener(this);

        // The phone button is given this activity as listener, but onClick has no case for its id,
        // so a tap does nothing until requestOrderDetail replaces the listener with one that dials
        // the customer.
        app_iv_phone.setOnClickListener(this);

        app_ll_text.setOnClickListener(this);
        app_ll_img.setOnClickListener(this);
        app_ll_music.setOnClickListener(this);
        app_ll_service.setOnClickListener(this);
        app_ll_back.setOnClickListener(this);

        app_iv_avatar.setOnClickListener(this);
        app_iv_im.setOnClickListener(this);
        app_btn_cancel.setOnClickListener(this);
        app_btn_complaint.setOnClickListener(this);
        app_tv_status.setOnClickListener(this);

    }

    /**
     * Accepts two entry paths: a VIEW intent whose URI path ends in the order number, or a plain
     * intent carrying it as the "order_no" extra. When neither yields a non-empty number no
     * request is sent and the page keeps its layout defaults.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String encodedPath = uri.getEncodedPath();
                    // Takes everything after the last slash of the encoded path, e.g. "/order/123"
                    // gives "123". A path without a slash makes lastIndexOf return -1, so the +1
                    // starts at index 0 and the whole path is used.
                    order_no = encodedPath.substring(encodedPath.lastIndexOf("/") + 1);
                }
            } else {
                order_no = intent.getStringExtra("order_no");
            }

            if (!TextUtils.isEmpty(order_no)) {
                // 从网络接口获取数据
                requestOrderDetail(order_no);
            }
        }

    }

    /**
     * Acts only when a known request code comes back with RESULT_OK; cancelled or unknown results
     * leave the page unchanged apart from the scroll below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scrolls to the top before any branch, so the entry inserted at index 0 of the progress
        // preview is in view when the user returns.
        app_scrollview.smoothScrollTo(0, 0);

        if (SEND_TEXT == requestCode && RESULT_OK == resultCode) {
            // The text-posting screen returns the sent text as "content". The row is built locally
            // with the current user's display name and a within-one-minute label, so it appears
            // without waiting for a reload.
            String content = data.getStringExtra("content");
            ViewGroup view = (ViewGroup) ViewGroup.inflate(this, R.layout.app_status_text_item, null);
            TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
            app_tv_text_content.setTextIsSelectable(true);
            TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);

            app_tv_text_content.setText(content);
            app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-1分钟内");

            // Keeps the preview at no more than three rows, newest first. With two or fewer rows
            // the new one is inserted at index 0; with three, the row at index 2, the oldest
            // shown, is removed first, so the count goes 3 to 2 to 3.
            if (app_ll_my_status.getChildCount() <= 2) {
                app_ll_my_status.addView(view, 0);
            } else {
                app_ll_my_status.removeViewAt(2);
                app_ll_my_status.addView(view, 0);
            }
            // Attaches a slide-in layout animation to the new row so its children animate in when
            // it is first laid out.
            startLayoutAnim(view);

            // Stored in seconds, matching the server timeline timestamps that requestOrderDetail
            // parses as seconds when it computes relative ages.
            long now = System.currentTimeMillis() / 1000;

            OrderTimelineInfo info = new OrderTimelineInfo();
            info.from = Configuration.getString("config_user_display_name", "");
            info.text = content;
            info.timestamp = String.valueOf(now);
            // Type "1" marks a text entry, the same code requestOrderDetail uses to choose the
            // text layout.
            info.type = "1";

            // orderDetailInfo may still be loading after the activity was recreated; the pending
            // reload then brings the entry from the server.
            if (orderDetailInfo != null) {
                if (orderDetailInfo.timeline == null) {
                    orderDetailInfo.timeline = new ArrayList<OrderTimelineInfo>();
                }

                // Prepending keeps the cached model in the same newest-first order as the preview;
                // the all-progress screen, which receives orderDetailInfo as an extra, then gets
                // this entry without a reload.
                orderDetailInfo.timeline.add(0, info);
            }

        } else if (SEND_IMG == requestCode && RESULT_OK == resultCode) {
            ArrayList<String> imgArrayList = new ArrayList<String>();

            // The photo screen returns the chosen paths as a JSON array string under
            // "imgArrayList". If the string does not parse as an array, the trace is printed, the
            // list stays empty and an entry with no thumbnails is still added.
            String list_str = data.getStringExtra("imgArrayList");

            try {
                JSONArray jsonArray = new JSONArray(list_str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    imgArrayList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ViewGroup view = (ViewGroup) ViewGroup.inflate(this, R.layout.app_status_imgs_item, null);
            LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
            TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);

            app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-1分钟内");

            for (int j = 0; j < imgArrayList.size(); j++) {
                final int z = j;
                View imgview = View.inflate(this, R.layout.activity_index_gallery_item, null);
                SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview
                        .findViewById(R.id.app_simple_item_image);
                app_ll_images.addView(imgview);

                Uri parse = Uri.parse("file://" + imgArrayList.get(j));
                id_index_gallery_item_image.setImageURI(parse);
                // Each thumbnail gets its own copy of the full path list plus its index z, so the
                // large-image screen opens on the tapped picture and can page through the others;
                // the index travels as a string under "postion".
                final ArrayList<String> imgs = new ArrayList<String>();
                for (String item : imgArrayList) {
                    imgs.add(item);
                }
                imgview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderDetailProducerActivity.this, BIgimageActivity.class);
                        intent.putStringArrayListExtra("currentimgs", imgs);
                        intent.putExtra("postion", z + "");
                        startActivity(intent);
                    }
                });
            }

            if (app_ll_my_status.getChildCount() <= 2) {
                app_ll_my_status.addView(view, 0);
            } else {
                app_ll_my_status.removeViewAt(2);
                app_ll_my_status.addView(view, 0);
            }

            startLayoutAnim(view);

            long now = System.currentTimeMillis() / 1000;

            OrderTimelineInfo info = new OrderTimelineInfo();
            info.from = Configuration.getString("config_user_display_name", "");

            // The same paths are copied into imgURLs with type "2", the code the preview uses for
            // image entries, so a reopened all-progress screen can render them.
            info.imgURLs = new String[imgArrayList.size()];
            for (int i = 0; i < imgArrayList.size(); i++) {
                info.imgURLs[i] = imgArrayList.get(i);
            }

            info.timestamp = String.valueOf(now);
            info.type = "2";

            if (orderDetailInfo != null) {
                if (orderDetailInfo.timeline == null) {
                    orderDetailInfo.timeline = new ArrayList<OrderTimelineInfo>();
                }

                orderDetailInfo.timeline.add(0, info);
            }

        } else if (GOTO_ALL_WORK == requestCode && RESULT_OK == resultCode) {
            // The all-progress screen returning RESULT_OK triggers a full reload of the order,
            // replacing orderDetailInfo and every list built from it.
            requestOrderDetail(order_no);
        }
    }

    /**
     * Builds the controller from the slide_left resource; ORDER_NORMAL starts the children in
     * index order, and the animation runs on the group's children the next time it lays them out.
     */
    private void startLayoutAnim(ViewGroup view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        view.setLayoutAnimation(lac);
    }

    /**
     * 获取订单详情
     */
    private void requestOrderDetail(String orderid) {
        // Sends the order number as "ID" and fills the page from the response. ApiManager.add only
        // queues the request, so this method returns before any view changes; each call rebuilds
        // the role, member and progress lists from scratch.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ID", orderid);
        ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder", params, new OnResponseListener<JSONObject>() {

            @SuppressLint("SimpleDateFormat")
            public void onResponse(String url, JSONObject object) {
                // Clearing the spinner first makes it stop for both the error-code and the data
                // branches; OnError does the same for network failures.
                app_order_detail_refresh.setRefreshing(false);
                String code = object.optString("code");
                String msg = object.optString("msg");
                // A code of "-1" means the server refused the request: its msg is shown as a toast
                // and the page keeps its previous content and model.
                if ("-1".equals(code)) {
                    AppMsg.makeText(OrderDetailProducerActivity.this, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = object.optJSONObject("data");
                    // Gson maps the "data" object onto OrderDetailInfo. The code below reads
                    // customer, team_service_good and commissions directly, so the response must
                    // carry them.
                    orderDetailInfo = gson.fromJson(data.toString(), OrderDetailInfo.class);

                    if (orderDetailInfo != null) {

                        // The producer-side status is derived from three server fields, then
                        // getText looks up its label and colour for the detail page. When no
                        // mapping exists the status badge keeps its previous text and colour;
                        // parseColor expects a string such as "#RRGGBB".
                        myStatus = OrderStatusTransferUtils.getMyStatus(orderDetailInfo.order_state,
                                orderDetailInfo.isSettle, orderDetailInfo.is_comment);
                        HashMap<String, String> nowstatus = OrderStatusTransferUtils.getText(OrderStatusTransferUtils.PAGE_DETAIL,
                                OrderStatusTransferUtils.ROLE_PRODUCER, myStatus);
                        if (nowstatus != null) {
                            app_tv_status.setText(nowstatus.get(OrderStatusTransferUtils.KEY_CONTENT));
                            app_tv_status.setBackgroundColor(Color.parseColor(nowstatus.get(OrderStatusTransferUtils.KEY_COLOR)));
                        }


                        // 电话按钮
                        app_iv_phone.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer with the customer's number filled
                                // in; it does not place the call, so no call permission is needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                        + orderDetailInfo.customer.phone_number));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        // 订单中部
                        Uri coveriv = Uri.parse(orderDetailInfo.team_service_good.imgURL);
                        // Cover image and service title come from the purchased team service item
                        // of the order.
                        app_iv_cover.setImageURI(coveriv);
                        app_tv_team_name.setText(orderDetailInfo.team_service_good.title);
                        // A song id that is empty or "0" hides the product id row; any other value
                        // shows the row and its id.
                        if(TextUtils.isEmpty(orderDetailInfo.song_id) || "0".equals(orderDetailInfo.song_id)){
                            app_ll_order_product_id.setVisibility(View.GONE);
                        }else {
                            app_ll_order_product_id.setVisibility(View.VISIBLE);
                            app_tv_order_product_id.setText(orderDetailInfo.song_id);
                        }
                        Uri avatarurl = Uri.parse(orderDetailInfo.customer.avatar_url);
                        app_iv_avatar.setImageURI(avatarurl);
                        app_tv_name.setText(orderDetailInfo.customer.display_name);
                        // The settlement money and percent rows are shown only for non-empty
                        // server values, reversing the hiding done in initView; an empty value
                        // hides them again on reload.
                        if (!TextUtils.isEmpty(orderDetailInfo.settlement_commission_total)) {
                            app_ll_order_settlement_money.setVisibility(View.VISIBLE);
                            app_tv_order_settlement_money.setText(orderDetailInfo.settlement_commission_total);
                        } else {
                            app_ll_order_settlement_money.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(orderDetailInfo.settlement_copyright_percent_total)) {
                            app_ll_order_settlement_percent.setVisibility(View.GONE);
                        } else {
                            app_ll_order_settlement_percent.setVisibility(View.VISIBLE);
                            app_tv_order_settlement_percent.setText(orderDetailInfo.settlement_copyright_percent_total);
                        }

                        // 底部按钮
                        if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(myStatus)
                                || OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE.equals(myStatus)
                                || OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE.equals(myStatus)) {

                            // In the waiting-for-client-confirmation state and both
                            // finished-awaiting-evaluation states, with or without balance, only
                            // the complaint button remains visible.
                            app_btn_finish.setVisibility(View.GONE);
                            app_btn_more_service.setVisibility(View.GONE);
                            app_btn_cancel.setVisibility(View.GONE);
                            app_btn_complaint.setVisibility(View.VISIBLE);

                        } else {
                            // Otherwise a status equal to 3 as a float ("3" or "3.0", not "3.1")
                            // shows finish, cancel and complaint; every other status shows only
                            // the more-service button. parseFloat needs myStatus to be numeric
                            // text.
                            if (Float.parseFloat(myStatus) == 3) {
                                app_btn_finish.setVisibility(View.VISIBLE);
                                app_btn_more_service.setVisibility(View.GONE);
                                app_btn_cancel.setVisibility(View.VISIBLE);
                                app_btn_complaint.setVisibility(View.VISIBLE);
                            } else {
                                app_btn_finish.setVisibility(View.GONE);
                                app_btn_more_service.setVisibility(View.VISIBLE);
                                app_btn_cancel.setVisibility(View.GONE);
                                app_btn_complaint.setVisibility(View.GONE);
                            }
                        }

                        app_tv_order_refund_money.setText(orderDetailInfo.refund_money);

                        // The customer's level badge appears only when isBehinderLevel accepts the
                        // level; getLevelImage receives 32 here and 48 for member rows.
                        if (LevelUtils.isBehinderLevel(orderDetailInfo.customer.level)) {
                            app_iv_level.setVisibility(View.VISIBLE);
                            app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(orderDetailInfo.customer.level, 32));
                        } else {
                            app_iv_level.setVisibility(View.GONE);
                        }
                        app_tv_lead_role.setText("委托人");
                        if (!TextUtils.isEmpty(orderDetailInfo.dead_line)) {
                            // dead_line is epoch seconds as a decimal string; multiplying by 1000
                            // gives the milliseconds Date expects, and the result is formatted as
                            // yyyy-MM-dd in the device's default time zone.
                            long dead_line = Long.parseLong(orderDetailInfo.dead_line);

                            Date date = new Date(dead_line * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String date_str = sdf.format(date);

                            if (!TextUtils.isEmpty(date_str)) {
                                app_tv_timeline.setText(date_str);
                            }
                        }
                        // An empty order id hides the order number row; otherwise the id is shown
                        // as the order number.
                        if (TextUtils.isEmpty(orderDetailInfo.id)) {
                            app_ll_order_no.setVisibility(View.GONE);
                        } else {
                            app_tv_order_no.setText(orderDetailInfo.id);
                        }
                        if (!TextUtils.isEmpty(orderDetailInfo.order_at)) {
                            // Same seconds-to-milliseconds conversion as the deadline, but
                            // formatted with hours and minutes; an empty order_at hides the order
                            // time row.
                            long order_at = Long.parseLong(orderDetailInfo.order_at);

                            Date date = new Date(order_at * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String date_str = sdf.format(date);

                            if (!TextUtils.isEmpty(date_str)) {
                                app_tv_order_at.setText(date_str);
                            } else {
                                app_ll_order_at.setVisibility(View.GONE);
                            }
                        } else {
                            app_ll_order_at.setVisibility(View.GONE);
                        }

                        // Settlement time and remark appear only when isSettle is "1"; any other
                        // value, including empty, hides both rows.
                        if (!TextUtils.isEmpty(orderDetailInfo.isSettle) && "1".equals(orderDetailInfo.isSettle)) {

                            if (!TextUtils.isEmpty(orderDetailInfo.settle_at)) {
                                long order_at = Long.parseLong(orderDetailInfo.settle_at);

                                Date date = new Date(order_at * 1000);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String date_str = sdf.format(date);

                                if (!TextUtils.isEmpty(date_str)) {
                                    app_ll_order_settlement_time.setVisibility(View.VISIBLE);
                                    app_tv_order_settlement_time.setText(date_str);
                                } else {
                                    app_ll_order_settlement_time.setVisibility(View.GONE);
                                }
                            } else {
                                app_ll_order_settlement_time.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(orderDetailInfo.settle_comment)) {
                                app_ll_order_settlement_remark.setVisibility(View.VISIBLE);
                                app_tv_order_settlement_remark.setText(orderDetailInfo.settle_comment);
                            } else {
                                app_ll_order_settlement_remark.setVisibility(View.GONE);
                            }

                        } else {
                            app_ll_order_settlement_time.setVisibility(View.GONE);
                            app_ll_order_settlement_remark.setVisibility(View.GONE);
                        }

                        app_ll_roles.removeAllViews();
                        for (int i = 0; i < orderDetailInfo.commissions.size(); i++) {
                            View roleView = View.inflate(OrderDetailProducerActivity.this, R.layout.app_role_item_layout, null);
                            app_ll_roles.addView(roleView);
                            TextView app_tv_role = (TextView) roleView.findViewById(R.id.app_tv_role);
                            TextView app_tv_commission_money = (TextView) roleView.findViewById(R.id.app_tv_commission_money);
                            TextView app_tv_commission_percent = (TextView) roleView.findViewById(R.id.app_tv_commission_percent);

                            app_tv_role.setText(orderDetailInfo.commissions.get(i).role_name);
                            app_tv_commission_money.setText(orderDetailInfo.commissions.get(i).commission + "元");
                            app_tv_commission_percent.setText(orderDetailInfo.commissions.get(i).copyright_percent + "%");

                        }

                        // Cleared first for the same reason as the role rows; a null or empty
                        // member list hides the whole others section.
                        app_ll_other_roles.removeAllViews();

                        if (orderDetailInfo.member != null && orderDetailInfo.member.size() > 0) {
                            app_ll_others.setVisibility(View.VISIBLE);
                            for (int i = 0; i < orderDetailInfo.member.size(); i++) {

                                View otherRoleView = View.inflate(OrderDetailProducerActivity.this, R.layout.app_other_role_item_layout,
                                        null);
                                app_ll_other_roles.addView(otherRoleView);

                                SimpleDraweeView app_iv_headimg = (SimpleDraweeView) otherRoleView.findViewById(R.id.app_iv_headimg);
                                ImageView app_iv_level = (ImageView) otherRoleView.findViewById(R.id.app_iv_level);
                                TextView app_tv_role_name = (TextView) otherRoleView.findViewById(R.id.app_tv_role_name);
                                TextView app_tv_role_rolename = (TextView) otherRoleView.findViewById(R.id.app_tv_role_rolename);
                                ImageView app_iv_other_im = (ImageView) otherRoleView.findViewById(R.id.app_iv_other_im);
                                ImageView app_iv_other_phone = (ImageView) otherRoleView.findViewById(R.id.app_iv_other_phone);

                                Uri headurl = Uri.parse(orderDetailInfo.member.get(i).avatar_url);
                                app_iv_headimg.setImageURI(headurl);
                                app_tv_role_name.setText(orderDetailInfo.member.get(i).display_name);
                                app_tv_role_rolename.setText(orderDetailInfo.member.get(i).introduction);

                                // The final copies z and j of i let each listener find its member.
                                // They look up orderDetailInfo.member at click time, so after a
                                // reload they follow the newly loaded list by index.
                                final int z = i;
                                app_iv_other_im.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OrderDetailProducerActivity.this, ChatActivity.class);
                                        ChatUserInfo chatUserInfo = new ChatUserInfo();
                                        // Chat opens with the member's uid as the conversation
                                        // target, passed inside a ChatUserInfo extra, the same way
                                        // the customer chat is opened in onClick.
                                        chatUserInfo.toChatUserId = orderDetailInfo.member.get(z).uid;
                                        intent.putExtra("chatUserInfo", chatUserInfo);
                                        startActivity(intent);
                                    }
                                });

                                // Member badges use size 48, larger than the customer badge, and
                                // are hidden when isBehinderLevel rejects the level.
                                if (LevelUtils.isBehinderLevel(orderDetailInfo.member.get(i).level)) {
                                    app_iv_level.setVisibility(View.VISIBLE);
                                    app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(orderDetailInfo.member.get(i).level, 48));
                                } else {
                                    app_iv_level.setVisibility(View.GONE);
                                }

                                final int j = i;
                                app_iv_other_phone.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                                + orderDetailInfo.member.get(j).phone_number));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    }
                                });

                                // Tapping a member avatar opens their profile with uid and display
                                // name, as the customer avatar does in onClick.
                                app_iv_headimg.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OrderDetailProducerActivity.this, SingerDetailActivity.class);
                                        intent.putExtra("userId", orderDetailInfo.member.get(j).uid);
                                        intent.putExtra("displayname", orderDetailInfo.member.get(j).display_name);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            app_ll_others.setVisibility(View.GONE);
                        }

                        // The progress section is shown only when entries exist, and the link
                        // shows the total count, e.g. 7 entries give "查看全部(7)", while at most
                        // three rows are drawn below. There is no else branch, so an empty
                        // timeline leaves the section as it was.
                        if (orderDetailInfo.timeline != null && orderDetailInfo.timeline.size() > 0) {
                            app_ll_status.setVisibility(View.VISIBLE);
                            app_tv_all_status.setText("查看全部(" + orderDetailInfo.timeline.size() + ")");
                            app_tv_all_status.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The all-progress screen receives the whole model and is
                                    // started for a result, so its RESULT_OK triggers a reload
                                    // through onActivityResult.
                                    Intent intent = new Intent(OrderDetailProducerActivity.this, AllWorkStateActivity.class);
                                    intent.putExtra("orderDetailInfo", orderDetailInfo);
                                    startActivityForResult(intent, GOTO_ALL_WORK);
                                }
                            });
                            // Rebuilds the preview from scratch; only indices 0 to 2 are drawn
                            // although the loop visits every entry. Type "1" draws text, "2"
                            // images and "3" audio; any other type draws nothing.
                            app_ll_my_status.removeAllViews();
                            for (int i = 0; i < orderDetailInfo.timeline.size(); i++) {
                                if (i <= 2) {
                                    if ("1".equals(orderDetailInfo.timeline.get(i).type)) {
                                        View view = View.inflate(OrderDetailProducerActivity.this, R.layout.app_status_text_item, null);
                                        TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
                                        TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                                        app_ll_my_status.addView(view);
                                        app_tv_text_content.setText(orderDetailInfo.timeline.get(i).text);

                                        // Age is now minus creation time, both in seconds. Integer
                                        // division makes each "> 1" test mean at least two units:
                                        // 90000 s divides to 1 day, which fails, so "25小时前" is
                                        // shown; 100 s divides to 1 minute, so the
                                        // within-one-minute label is used.
                                        if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
                                            long now = System.currentTimeMillis() / 1000;
                                            long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
                                            long date = now - create_at;
                                            if (date / 60 / 60 / 24 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60
                                                        / 60 / 24 + "天前");
                                            } else if (date / 60 / 60 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60
                                                        + "小时前");
                                            } else if (date / 60 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
                                            } else {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
                                            }

                                        }

                                    } else if ("2".equals(orderDetailInfo.timeline.get(i).type)) {
                                        View view = View.inflate(OrderDetailProducerActivity.this, R.layout.app_status_imgs_item, null);
                                        LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
                                        // The image row's params are cast to
                                        // FrameLayout.LayoutParams, so its parent in this layout
                                        // must be a FrameLayout; the row gets an 8 dp left margin
                                        // converted to pixels.
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) app_ll_images.getLayoutParams();
                                        params.leftMargin = DimensionUtil.dip2px(8);
                                        app_ll_images.setLayoutParams(params);

                                        TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                                        app_ll_my_status.addView(view);

                                        if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
                                            long now = System.currentTimeMillis() / 1000;
                                            long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
                                            long date = now - create_at;
                                            if (date / 60 / 60 / 24 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60
                                                        / 24 + "天前");
                                            } else if (date / 60 / 60 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60
                                                        + "小时前");
                                            } else if (date / 60 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
                                            } else {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
                                            }
                                        }

                                        for (int j = 0; j < orderDetailInfo.timeline.get(i).imgURLs.length; j++) {
                                            final int z = j;
                                            View imgview = View.inflate(OrderDetailProducerActivity.this,
                                                    R.layout.activity_index_gallery_item, null);
                                            SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview
                                                    .findViewById(R.id.app_simple_item_image);
                                            app_ll_images.addView(imgview);

                                            Uri gallery = Uri.parse(orderDetailInfo.timeline.get(i).imgURLs[j]);
                                            id_index_gallery_item_image.setImageURI(gallery);
                                            final ArrayList<String> imgs = new ArrayList<String>();
                                            for (String item : orderDetailInfo.timeline.get(i).imgURLs) {
                                                imgs.add(item);
                                            }
                                            imgview.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(OrderDetailProducerActivity.this,
                                                            BIgimageActivity.class);
                                                    intent.putStringArrayListExtra("currentimgs", imgs);
                                                    intent.putExtra("postion", z + "");
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                    } else if ("3".equals(orderDetailInfo.timeline.get(i).type)) {
                                        // Views are final because the play listener below uses
                                        // them. Only the first song of the entry's song list is
                                        // used, so that list must hold at least one song.
                                        final View view = View.inflate(OrderDetailProducerActivity.this, R.layout.app_status_music_item, null);
                                        final LinearLayout app_ll_seekbar = (LinearLayout) view.findViewById(R.id.app_ll_seekbar);
                                        final TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                                        final TextView app_tv_music_name = (TextView) view.findViewById(R.id.app_tv_music_name);
                                        final TextView app_tv_song_time = (TextView) view.findViewById(R.id.app_tv_song_time);
                                        final ImageView app_iv_music = (ImageView) view.findViewById(R.id.app_iv_music);

                                        final SeekBar app_music_progress = (SeekBar) view.findViewById(R.id.app_music_progress);

                                        app_ll_my_status.addView(view);

                                        // Each audio row gets its own SeekBarChangeEvent, but all
                                        // of them seek the single shared demo player.
                                        app_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

                                        app_tv_music_name.setText(orderDetailInfo.timeline.get(i).song.get(0).title);

                                        final int j = i;
                                        app_iv_music.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {// 停止当前和其它所有歌曲
                                                // When QuaroraApplication.musicstate is 1,
                                                // musicPlayService is paused before the demo player
                                                // is used.
                                                if (QuaroraApplication.musicstate == 1) {
                                                    musicPlayService.pauseMusic();
                                                }

                                                // Rebinds the shared player to this row's seek bar,
                                                // time text and button, so playback progress is
                                                // shown on the row tapped last.
                                                SongDemoPlayer.getSongPlayer().setSeekBar(app_music_progress);
                                                SongDemoPlayer.getSongPlayer().setCurrentPosition(app_tv_song_time);
                                                SongDemoPlayer.getSongPlayer().setPlayerBtn(app_iv_music);

                                                // Resets each other row that has a music button:
                                                // play icon, progress 0, seek bar hidden and song
                                                // name shown. Text and image rows have no such
                                                // button, so findViewById returns null and they are
                                                // skipped.
                                                for (int z = 0; z < app_ll_my_status.getChildCount(); z++) {
                                                    if (view != app_ll_my_status.getChildAt(z)) {
                                                        ImageView my_app_iv_music_child = (ImageView) app_ll_my_status.getChildAt(z)
                                                                .findViewById(R.id.app_iv_music);
                                                        if (my_app_iv_music_child != null) {
                                                            my_app_iv_music_child.setBackgroundResource(R.drawable.btn_play);
                                                            SeekBar my_app_music_progress = (SeekBar) app_ll_my_status.getChildAt(z)
                                                                    .findViewById(R.id.app_music_progress);
                                                            my_app_music_progress.setProgress(0);
                                                            LinearLayout my_app_ll_seekbar = (LinearLayout) app_ll_my_status.getChildAt(z)
                                                                    .findViewById(R.id.app_ll_seekbar);
                                                            TextView my_app_tv_music_name = (TextView) app_ll_my_status.getChildAt(z)
                                                                    .findViewById(R.id.app_tv_music_name);
                                                            my_app_ll_seekbar.setVisibility(View.GONE);
                                                            my_app_tv_music_name.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }

                                                // With an empty mp3URL nothing more happens, though
                                                // the player is already rebound. Otherwise: playing
                                                // this URL pauses and collapses the row; playing
                                                // another switches to this one; idle on this URL
                                                // resumes; idle on another starts this URL. playUrl
                                                // runs on a new thread, off the main thread.
                                                if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(j).song.get(0).mp3URL)) {
                                                    if (SongDemoPlayer.getSongPlayer().getMediaPlayer().isPlaying()) {
                                                        if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL.equals(SongDemoPlayer
                                                                .getSongPlayer().getPlayUrl())) {
                                                            SongDemoPlayer.getSongPlayer().pause();
                                                            app_iv_music.setBackgroundResource(R.drawable.btn_play);
                                                            app_tv_music_name.setVisibility(View.VISIBLE);
                                                            app_ll_seekbar.setVisibility(View.GONE);
                                                        } else {

                                                            app_iv_music.setBackgroundResource(R.drawable.btn_pause);
                                                            app_tv_music_name.setVisibility(View.GONE);
                                                            app_ll_seekbar.setVisibility(View.VISIBLE);

                                                            new Thread(new Runnable() {
                                                                public void run() {
                                                                    SongDemoPlayer.getSongPlayer().playUrl(
                                                                            orderDetailInfo.timeline.get(j).song.get(0).mp3URL);
                                                                }
                                                            }).start();
                                                        }
                                                    } else {

                                                        app_iv_music.setBackgroundResource(R.drawable.btn_pause);
                                                        app_tv_music_name.setVisibility(View.GONE);
                                                        app_ll_seekbar.setVisibility(View.VISIBLE);

                                                        if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL.equals(SongDemoPlayer
                                                                .getSongPlayer().getPlayUrl())) {
                                                            SongDemoPlayer.getSongPlayer().play();
                                                        } else {
                                                            new Thread(new Runnable() {
                                                                public void run() {
                                                                    SongDemoPlayer.getSongPlayer().playUrl(
                                                                            orderDetailInfo.timeline.get(j).song.get(0).mp3URL);
                                                                }
                                                            }).start();
                                                        }

                                                    }
                                                }
                                            }
                                        });

                                        // Same relative-time rule as the text and image rows: at
                                        // least two days, hours or minutes are needed for each
                                        // unit label.
                                        if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
                                            long now = System.currentTimeMillis() / 1000;
                                            long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
                                            long date = now - create_at;
                                            if (date / 60 / 60 / 24 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60
                                                        / 24 + "天前");
                                            } else if (date / 60 / 60 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60
                                                        + "小时前");
                                            } else if (date / 60 > 1) {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
                                            } else {
                                                app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A network failure stops the spinner and shows a generic error string; the page keeps
            // whatever it showed before.
            public void OnError(String url, VolleyError error) {
                app_order_detail_refresh.setRefreshing(false);
                AppMsg.makeText(OrderDetailProducerActivity.this, getString(R.string.app_error_login), 0)
                        .show();
            }
        });

        // Queues the request; the listener above runs when the response or the error arrives.
        ApiManager.add(request);
    }

    /**
     * 确认完成制作接口
     */
    public void requestConfirm(String id) {
        // Sends the order id as "ID" to the confirm endpoint. On success it reloads with
        // orderDetailInfo.id, so a loaded order is required; a "-1" code shows the server message
        // instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", id);
        ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder/confirm", params, new OnResponseListener<JSONObject>() {

            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(OrderDetailProducerActivity.this, msg, 0).show();
                } else {
                    requestOrderDetail(orderDetailInfo.id);
                }

            }

            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(OrderDetailProducerActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * 弹出确认完成制作对话框
     */
    private void showRZDialog() {

        // A new Dialog is built on each tap and kept in the field so its button listeners can
        // dismiss it; the message warns the producer that confirming cannot be undone.
        dialog = new Dialog(this, "确定已经完成制作吗?", "你确定已经完成制作,并且委托人表示满意么?此按钮点击后不可撤销");

        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog before sending, so the confirm request runs once per accept
                // tap and its result arrives through the reload.
                dialog.dismiss();
                requestConfirm(order_no);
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
        // The accept label is set after show(), replacing the library's default text with "确定".
        dialog.getButtonAccept().setText("确定");
    }

    @Override
    public void onClick(View v) {
        // Handlers that read fields of orderDetailInfo return early while it is null, that is
        // before the first successful load; service, complaint and more-service pass the field as
        // an extra as it stands.
        switch (v.getId()) {
        case R.id.app_ll_back: {
            finish();
        }
        break;

        case R.id.app_ll_text: {
            if (orderDetailInfo == null) break;
            Intent intent = new Intent(OrderDetailProducerActivity.this, SendTextActivity.class);
            intent.putExtra("order_id", orderDetailInfo.id);
            startActivityForResult(intent, SEND_TEXT);
        }
        break;

        case R.id.app_ll_img: {
            if (orderDetailInfo == null) break;
             Intent intentimg = new Intent(OrderDetailProducerActivity.this, WorkPhotoActivity.class);
             intentimg.putExtra("order_id", orderDetailInfo.id);
             startActivityForResult(intentimg, SEND_IMG);
        }
        break;
        // Opens a help page explaining how to send music, since audio entries are not posted from
        // this screen.
        case R.id.app_ll_music: {// 跳转h5页面说明如何发送音乐
            Intent intent6 = new Intent(OrderDetailProducerActivity.this, WebViewActivity.class);
            intent6.putExtra("url", "http://www.studio.example/m/pages/help/OMA_how_to_post_music");
            startActivity(intent6);
        }
        break;
        case R.id.app_ll_service: {// 加服务按钮
            Intent intent4 = new Intent(OrderDetailProducerActivity.this, SnapActivity.class);
            intent4.putExtra("orderDetailInfo", orderDetailInfo);
            startActivity(intent4);
        }
        break;
        case R.id.app_iv_im: {
            if (orderDetailInfo == null) break;
            Intent intent11 = new Intent(OrderDetailProducerActivity.this, ChatActivity.class);
            ChatUserInfo chatUserInfo = new ChatUserInfo();
            chatUserInfo.toChatUserId = orderDetailInfo.customer.uid;
            intent11.putExtra("chatUserInfo", chatUserInfo);
            startActivity(intent11);
        }
        break;

        case R.id.app_tv_status: {// 点击h5跳到详细状态说明
            if (myStatus == null) break;

            Intent intent = new Intent(OrderDetailProducerActivity.this, WebViewActivity.class);
            // Drops the part after the last dot, e.g. "3.1" becomes "3" and "4" stays "4". indexOf
            // greater than 0 requires a dot after the first character, so a string starting with a
            // dot is sent unchanged.
            if (myStatus.indexOf(".") > 0) {
                String status = myStatus.substring(0, myStatus.lastIndexOf("."));
                intent.putExtra("url", "http://www.studio.example/m/pages/process/OMA_client?orderstate=" + status);
            } else {
                intent.putExtra("url", "http://www.studio.example/m/pages/process/OMA_client?orderstate=" + myStatus);
            }
            startActivity(intent);
        }

        break;
        case R.id.app_btn_cancel: {
            if (orderDetailInfo == null) break;
            Intent intent9 = new Intent(OrderDetailProducerActivity.this, CancelOrderWebViewActivity.class);
            intent9.putExtra("title", "取消政策");
            intent9.putExtra("url", "http://www.studio.example/m/pages/terms/OMA_cancellation_client");
            // The cancel screen receives a title, the cancellation policy page and the service's
            // custom_service_uid.
            intent9.putExtra("custom_service_uid", orderDetailInfo.team_service_good.custom_service_uid);
            startActivity(intent9);
        }
        break;
        case R.id.app_iv_avatar: {
            if (orderDetailInfo == null) break;
            Intent intent2 = new Intent(OrderDetailProducerActivity.this, SingerDetailActivity.class);
            intent2.putExtra("userId", orderDetailInfo.customer.uid);
            intent2.putExtra("displayname", orderDetailInfo.customer.display_name);
            startActivity(intent2);
        }
        break;
        case R.id.app_btn_complaint: {// 申诉
            Intent intent7 = new Intent(OrderDetailProducerActivity.this, ComplaintActivity.class);
            intent7.putExtra("orderDetailInfo", orderDetailInfo);
            startActivity(intent7);
        }
        break;
        case R.id.app_btn_more_service:
        	Intent intentservice = new Intent(OrderDetailProducerActivity.this, SnapActivity.class);
        	intentservice.putExtra("orderDetailInfo", orderDetailInfo);
			startActivity(intentservice);
			break;
        case R.id.app_tv_commission_instruction: {
            Intent intent8 = new Intent(OrderDetailProducerActivity.this, WebViewActivity.class);
            intent8.putExtra("url", "http://www.studio.example/m/pages/help/about_my_role_and_payment");
            startActivity(intent8);
        }
        break;

        // The finish button only opens the confirmation dialog; requestConfirm is sent from the
        // dialog's accept button.
        case R.id.app_btn_finish: {
            showRZDialog();
        }
            break;
        }
    }

    /**
     * Reloads the same order; the spinner stops in both the response and the error path of
     * requestOrderDetail.
     */
    @Override
    public void onRefresh() {
        requestOrderDetail(order_no);
    }

    /**
     * Pauses the shared demo player when it is playing, so audio started from this screen does not
     * keep playing after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SongDemoPlayer.getSongPlayer() != null && SongDemoPlayer.getSongPlayer().getMediaPlayer().isPlaying()) {
            SongDemoPlayer.getSongPlayer().pause();
        }
    }

    /**
     * Converts a seek bar position into milliseconds of the current track, e.g. duration 180000
     * ms, max 100 and progress 25 give 45000. onProgressChanged also fires for programmatic
     * updates, but seekTo runs only when a touch ends, so only a drag moves playback.
     */
    private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        /**
         * Holds the last computed target in milliseconds, not the bar position, ready for
         * onStopTrackingTouch.
         */
        private int progress;

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = SongDemoPlayer.getSongPlayer().getMediaPlayer().getDuration() * progress / seekBar.getMax();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            SongDemoPlayer.getSongPlayer().getMediaPlayer().seekTo(progress);
        }
    }
}
