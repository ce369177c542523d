/*
 * Shows a buyer's view of one team-service order. It reads an order number from a deep link or an
 * intent extra, fetches the order from /v2/teamServiceOrder, and fills the header, the action
 * buttons, the detail rows, the member list and up to three recent timeline entries. The parsed
 * OrderDetailInfo and the derived myStatus string are kept in fields, and the click handlers, the
 * result handler and the per-row listeners read them later, so order-related clicks work only
 * after a response has arrived. Pull-to-refresh, confirming receipt, and returning from the full
 * timeline or from evaluation all re-run the same request, which rebuilds the dynamic rows. Text
 * or images returned by the posting screens are inserted at the top of the timeline locally, and
 * audio entries share one SongDemoPlayer that is bound to the row tapped last.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.RelativeLayout;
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
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every fixed control wired in initView and as the refresh
 * listener of the swipe layout, so both kinds of callback route back into this class.
 */
public class OrderDetailBuyerActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    private LinearLayout app_ll_text;
    /**
     * Container of the inline timeline rows. The detail response rebuilds it with at most three
     * children, and onActivityResult keeps that cap when it inserts a posted item at the top.
     */
    private LinearLayout app_ll_my_status;
    private LinearLayout app_ll_service;
    private LinearLayout app_ll_img;
    private LinearLayout app_ll_music;
    /**
     * Back control; onClick lets it through even before any order has loaded.
     */
    private LinearLayout app_ll_back;
    /**
     * Leader avatar in the header; tapping it opens the leader's profile with the uid and display
     * name from the loaded order.
     */
    private SimpleDraweeView app_iv_avatar;
    private SimpleDraweeView app_iv_cover;
    private TextView app_tv_name;
    private TextView app_tv_timeline;
    private TextView app_tv_money;
    private TextView app_tv_deal;
    /**
     * Cancel and complaint are shown together for early statuses and for the
     * waiting-for-confirmation status, and hidden whenever the reorder button is shown.
     */
    private Button app_btn_cancel;
    private Button app_btn_complaint;
    private Button app_btn_more_service;

    private LinearLayout app_ll_order_no;//订单编号
    private LinearLayout app_ll_order_at;//下单时间
    private LinearLayout app_ll_copyright;//合作说明书版权完成成比例
    private LinearLayout app_ll_order_discount;//优惠信息
    private LinearLayout app_ll_receive_money;//订单实收金额
    private LinearLayout app_ll_price;//订单金额
    private LinearLayout app_ll_pay_time;//支付时间
    /**
     * Wrapper of the member section, hidden when the response has no members; app_ll_other_roles
     * below holds the inflated member rows themselves.
     */
    private LinearLayout app_ll_others;//其他角色
    /**
     * Made visible whenever the response has at least one timeline entry.
     */
    private LinearLayout app_ll_status;//订单进度

    private LinearLayout app_ll_order_settlement_time;//结算时间
    private LinearLayout app_ll_order_settlement_money;//牛人可结算金额
    private LinearLayout app_ll_order_settlement_percent;//牛人可结算比例
    private LinearLayout app_ll_order_settlement_remark;//留言备注

    private LinearLayout app_ll_order_product_id;//订单商品id
    private LinearLayout app_ll_order_evaluate;//是否已点评
    private LinearLayout app_ll_order_refund_money;//订单退款金额

    /**
     * Cleared at the start of each render, so a refresh replaces the member rows instead of
     * appending a second set.
     */
    private LinearLayout app_ll_other_roles;//其他角色列表

    private TextView app_tv_order_no;//订单编号
    private TextView app_tv_order_at;//下单时间
    private TextView app_tv_copyright_progress;//合作说明版权完成比例
    private TextView app_tv_receive_money;//订单实收金额
    private TextView app_tv_price;//订单金额
    private TextView app_tv_pay_time;//支付时间

    private TextView app_tv_order_settlement_time;//结算时间
    private TextView app_tv_order_settlement_money;//结算金额
    private TextView app_tv_order_settlement_remark;//留言备注

    private TextView app_tv_order_product_id;//订单商品id
    private TextView app_tv_order_evaluate;//是否已点评
    private TextView app_tv_order_refund_money;//订单退款金额

    /**
     * Scrolled back to the top whenever a child screen returns, so a row just inserted at the top
     * of the timeline is in view.
     */
    private ScrollView app_scrollview;
    private TextView app_tv_status;
    private RelativeLayout app_rl_copyright;
    private TextView app_tv_team_name;
    private SwipeRefreshLayout app_order_detail_refresh;
    private ImageView app_iv_level;
    private TextView app_tv_lead_role;
    /**
     * Opens chat with the order leader through onClick.
     */
    private ImageView app_iv_im;

    /**
     * Order id resolved in initData; pull-to-refresh and the reloads after the full-timeline and
     * evaluation screens reuse it.
     */
    private String order_no;

    private TextView app_tv_finish;
    /**
     * Link to the full timeline. It gets its own listener on each render instead of going through
     * onClick, and its text carries the total entry count.
     */
    private TextView app_tv_all_status;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Text and image posts
     * insert a local timeline row, while the all-work and evaluate screens trigger a full reload.
     */
    private final int SEND_TEXT = 601;
    private final int SEND_IMG = 602;
    private final int GOTO_ALL_WORK = 603;
    private final int GOTO_EVALUATE = 604;

    /**
     * Last parsed order. It is null until the first successful response or a state restore, and
     * each reload replaces it as a whole. Listeners that look it up at click time therefore see
     * the newest copy.
     */
    private OrderDetailInfo orderDetailInfo;
    /**
     * Status code derived from the order state, the settlement flag and the comment flag. It
     * decides the status label, which action buttons show, what the finish text does, and the
     * query sent to the process page. It may contain a dot, because the status click handler
     * strips a fractional part.
     */
    private String myStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_order_detail_buyer_layout);
        // Views must be bound before initData runs, because the request it starts writes into
        // these fields from its callback.
        initView();
        initData();
    }

    /**
     * Looks up every fixed view and routes its clicks to onClick. Member rows and timeline rows
     * are built later, in the response handler. setColorScheme receives color resource ids, which
     * is what the lint suppression covers.
     */
    @SuppressLint("ResourceAsColor")
    private void initView()
    {

        app_ll_order_no = (LinearLayout) findViewById(R.id.app_ll_order_no);
        app_ll_order_at = (LinearLayout) findViewById(R.id.app_ll_order_at);
        app_ll_copyright = (LinearLayout) findViewById(R.id.app_ll_copyright);
        app_ll_order_discount = (LinearLayout) findViewById(R.id.app_ll_order_discount);
        app_ll_receive_money = (LinearLayout) findViewById(R.id.app_ll_receive_money);
        app_ll_price = (LinearLayout) findViewById(R.id.app_ll_price);
        app_ll_pay_time = (LinearLayout) findViewById(R.id.app_ll_pay_time);
        app_ll_others = (LinearLayout) findViewById(R.id.app_ll_others);
        app_ll_order_settlement_time = (LinearLayout) findViewById(R.id.app_ll_order_settlement_time);
        app_ll_order_settlement_money = (LinearLayout) findViewById(R.id.app_ll_order_settlement_money);
        app_ll_order_settlement_percent = (LinearLayout) findViewById(R.id.app_ll_order_settlement_percent);
        app_ll_order_settlement_remark = (LinearLayout) findViewById(R.id.app_ll_order_settlement_remark);

        app_ll_order_product_id = (LinearLayout) findViewById(R.id.app_ll_order_product_id);
        app_ll_order_evaluate = (LinearLayout) findViewById(R.id.app_ll_order_evaluate);
        app_ll_order_refund_money = (LinearLayout) findViewById(R.id.app_ll_order_refund_money);
        app_ll_other_roles = (LinearLayout) findViewById(R.id.app_ll_other_roles);

        app_order_detail_refresh = (SwipeRefreshLayout) findViewById(R.id.app_order_detail_refresh);
        // Pulling down calls onRefresh, which re-runs the detail request; both response paths stop
        // the spinner.
        app_order_detail_refresh.setOnRefreshListener(this);
        app_order_detail_refresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        app_scrollview = (ScrollView) findViewById(R.id.app_scrollview);
        app_tv_order_no = (TextView) findViewById(R.id.app_tv_order_no);
        app_tv_order_at = (TextView) findViewById(R.id.app_tv_order_at);
        app_tv_copyright_progress = (TextView) findViewById(R.id.app_tv_copyright_progress);
        app_tv_receive_money = (TextView) findViewById(R.id.app_tv_receive_money);
        app_tv_price = (TextView) findViewById(R.id.app_tv_price);
        app_tv_pay_time = (TextView) findViewById(R.id.app_tv_pay_time);

        app_tv_order_settlement_time = (TextView) findViewById(R.id.app_tv_order_settlement_time);
        app_tv_order_settlement_money = (TextView) findViewById(R.id.app_tv_order_settlement_money);
        app_tv_order_settlement_remark = (TextView) findViewById(R.id.app_tv_order_settlement_remark);

        app_tv_order_product_id = (TextView) findViewById(R.id.app_tv_order_product_id);
        app_tv_order_evaluate = (TextView) findViewById(R.id.app_tv_order_evaluate);
        app_tv_order_refund_money = (TextView) findViewById(R.id.app_tv_order_refund_money);

        app_ll_back = (LinearLayout) findViewById(R.id.app_ll_back);
        app_tv_status = (TextView) findViewById(R.id.app_tv_status);
        app_ll_my_status = (LinearLayout) findViewById(R.id.app_ll_my_status);
        app_iv_avatar = (SimpleDraweeView) findViewById(R.id.app_iv_avatar);
        app_iv_level = (ImageView) findViewById(R.id.app_iv_level);
        app_tv_lead_role = (TextView) findViewById(R.id.app_tv_lead_role);
        app_iv_im = (ImageView) findViewById(R.id.app_iv_im);
        app_tv_name = (TextView) findViewById(R.id.app_tv_name);
        app_tv_timeline = (TextView) findViewById(R.id.app_tv_timeline);
        app_tv_money = (TextView) findViewById(R.id.app_tv_money);
        app_tv_deal = (TextView) findViewById(R.id.app_tv_deal);
        app_iv_cover = (SimpleDraweeView) findViewById(R.id.app_iv_cover);
        app_tv_team_name = (TextView) findViewById(R.id.app_tv_team_name);
        app_btn_cancel = (Button) findViewById(R.id.app_btn_cancel);
        app_btn_complaint = (Button) findViewById(R.id.app_btn_complaint);
        app_ll_service = (LinearLayout) findViewById(R.id.app_ll_service);

        app_ll_status = (LinearLayout) findViewById(R.id.app_ll_status);
        app_ll_text = (LinearLayout) findViewById(R.id.app_ll_text);
        app_ll_img = (LinearLayout) findViewById(R.id.app_ll_img);
        app_ll_music = (LinearLayout) findViewById(R.id.app_ll_music);
        app_tv_all_status = (TextView) findViewById(R.id.app_tv_all_status);

        app_tv_finish = (TextView) findViewById(R.id.app_tv_finish);
        app_btn_more_service = (Button) findViewById(R.id.app_btn_more_service);

        // Each view registered below is dispatched through the switch in onClick; member rows,
        // timeline rows and the view-all link use their own anonymous listeners.
        app_tv_finish.setOnClickListener(this);
        app_ll_text.setOnClickListener(this);
        app_ll_img.setOnClickListener(this);
        app_ll_music.setOnClickListener(this);
        app_ll_service.setOnClickListener(this);
        app_ll_back.setOnClickListener(this);
        app_iv_avatar.setOnClickListener(this);
        app_iv_im.setOnClickListener(this);
        app_tv_deal.setOnClickListener(this);
        app_btn_cancel.setOnClickListener(this);
        app_btn_complaint.setOnClickListener(this);
        app_ll_copyright.setOnClickListener(this);
        app_tv_status.setOnClickListener(this);
        app_btn_more_service.setOnClickListener(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(this,"买家订单详情界面");
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("orderDetailInfo", orderDetailInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (orderDetailInfo == null)
        {
            orderDetailInfo = (OrderDetailInfo) savedInstanceState.getSerializable("orderDetailInfo");
        }
    }

    /**
     * Resolves the order number from the launch intent and starts the first load. A VIEW intent
     * carries it as the last segment of the encoded URI path, so a path of /order/8812 yields
     * 8812; any other intent uses the order_no extra. When no number is found, no request is made
     * and the screen keeps its layout defaults.
     */
    private void initData()
    {
        Intent intent = getIntent();

        if (intent != null)
        {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action))
            {
                Uri uri = intent.getData();
                if (uri != null)
                {
                    String encodedPath = uri.getEncodedPath();
                    // lastIndexOf returns -1 when the path has no slash, so the whole path is
                    // used; a trailing slash yields an empty string, which the check below treats
                    // as absent.
                    order_no = encodedPath.substring(encodedPath.lastIndexOf("/") + 1);
                }
            } else
            {
                order_no = intent.getStringExtra("order_no");
            }

            if (!TextUtils.isEmpty(order_no))
            {
                requestOrderDetail(order_no);
            }
        }
    }

    /**
     * Queues a request for one order through ApiManager. The callback stops the refresh spinner,
     * shows the server message for code -1, and otherwise parses data into orderDetailInfo and
     * rebuilds every part of the screen that depends on it. Both the success and error paths stop
     * the spinner, so a pull-to-refresh always ends.
     */
    private void requestOrderDetail(String orderid)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ID", orderid);
        ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder", params, new OnResponseListener<JSONObject>()
        {
            @Override
            public void onResponse(String url, JSONObject object)
            {
                // The spinner is stopped before the code is checked, so a server-side failure also
                // ends the refresh.
                app_order_detail_refresh.setRefreshing(false);
                String code = object.optString("code");
                String msg = object.optString("msg");
                // The server signals failure with code -1 plus a msg. Any other code is handled as
                // success, including the empty string optString returns when the field is missing.
                if ("-1".equals(code))
                {
                    AppMsg.makeText(OrderDetailBuyerActivity.this, msg, 0).show();
                } else
                {
                    Gson gson = new Gson();
                    JSONObject data = object.optJSONObject("data");
                    // Gson maps the data object onto OrderDetailInfo. The field is replaced before
                    // any view work, so click handlers and row listeners read this new copy from
                    // here on.
                    orderDetailInfo = gson.fromJson(data.toString(), OrderDetailInfo.class);
                    if (orderDetailInfo != null)
                    {
                        //我的状态
                        myStatus = OrderStatusTransferUtils.getMyStatus(orderDetailInfo.order_state, orderDetailInfo.isSettle,orderDetailInfo.is_comment);
                        // Looks up the label text and color for this status on the buyer detail
                        // page. A null map leaves the label unchanged. The color string goes
                        // through Color.parseColor, which accepts forms such as #RRGGBB.
                        HashMap<String, String> nowstatus = OrderStatusTransferUtils
                                .getText(OrderStatusTransferUtils.PAGE_DETAIL, OrderStatusTransferUtils.ROLE_BUYER,
                                        myStatus);
                        if (nowstatus != null)
                        {
                            app_tv_status.setText(nowstatus.get(OrderStatusTransferUtils.KEY_CONTENT));
                            app_tv_status.setBackgroundColor(Color.parseColor(nowstatus.get(OrderStatusTransferUtils.KEY_COLOR)));
                        }

                        // The cover image and title come from the ordered service; the leader's
                        // avatar and name fill the header.
                        Uri parse = Uri.parse(orderDetailInfo.team_service_good.imgURL);
                        app_iv_cover.setImageURI(parse);
                        app_tv_team_name.setText(orderDetailInfo.team_service_good.title);

                        Uri parseitem = Uri.parse(orderDetailInfo.leader.avatar_url);
                        app_iv_avatar.setImageURI(parseitem);
                        app_tv_name.setText(orderDetailInfo.leader.display_name);
                        // Chooses one of three button layouts. Waiting for buyer confirmation
                        // shows the finish text for confirming receipt, plus cancel and complaint.
                        // Finished and awaiting evaluation, settled or not, shows the finish text
                        // for evaluation plus the reorder button. Every other status is split
                        // numerically below. The finish text's click handler tests the same
                        // constants, so the label and its action stay matched.
                        if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(myStatus))
                        {
                            app_tv_finish.setVisibility(View.VISIBLE);
                            app_tv_finish.setText("确认已收到成品");
                            app_btn_more_service.setVisibility(View.GONE);
                            app_btn_cancel.setVisibility(View.VISIBLE);
                            app_btn_complaint.setVisibility(View.VISIBLE);
                        } else if (OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE.equals(myStatus) || OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE.equals(myStatus))
                        {
                            app_tv_finish.setVisibility(View.VISIBLE);
                            app_tv_finish.setText("评价");
                            app_btn_more_service.setVisibility(View.VISIBLE);
                            app_btn_cancel.setVisibility(View.GONE);
                            app_btn_complaint.setVisibility(View.GONE);
                        } else
                        {

                            //状态不大于3时显示取消订单和投诉按钮，否则显示再来一单
                            if (Float.parseFloat(myStatus) <= 3)
                            {
                                // The status string is parsed as a float. A value such as 2 shows
                                // cancel and complaint; 4, or a dotted value such as 3.5, hides
                                // them and shows the reorder button instead.
                                app_tv_finish.setVisibility(View.GONE);
                                app_btn_more_service.setVisibility(View.GONE);
                                app_btn_cancel.setVisibility(View.VISIBLE);
                                app_btn_complaint.setVisibility(View.VISIBLE);
                            } else
                            {
                                app_tv_finish.setVisibility(View.GONE);
                                app_btn_more_service.setVisibility(View.VISIBLE);
                                app_btn_cancel.setVisibility(View.GONE);
                                app_btn_complaint.setVisibility(View.GONE);
                            }
                        }

                        //达到等级时显示等级图标
                        if (LevelUtils.isBehinderLevel(orderDetailInfo.leader.level))
                        {
                            // The leader badge is requested at size 32, while member rows below
                            // use 48.
                            app_iv_level.setVisibility(View.VISIBLE);
                            app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(orderDetailInfo.leader.level, 32));
                        } else
                        {
                            app_iv_level.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(orderDetailInfo.leader_role_name))
                        {
                            // Without a role name, the layout's default text stays.
                            app_tv_lead_role.setText(orderDetailInfo.leader_role_name);
                        }
                        //截至时间
                        if (!TextUtils.isEmpty(orderDetailInfo.dead_line))
                        {
                            // dead_line is in epoch seconds and is multiplied by 1000 for Date. It
                            // is shown as a date only, formatted in the fixed GMT+8 zone whatever
                            // the device zone is; for example, 1000000000 formats as 2001-09-09.
                            Date date = new Date(Long.parseLong(orderDetailInfo.dead_line) * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            String date_str = sdf.format(date);
                            if (!TextUtils.isEmpty(date_str))
                            {
                                app_tv_timeline.setText(date_str);
                            }
                        }
                        //价格
                        if (!TextUtils.isEmpty(orderDetailInfo.price))
                        {
                            // The header shows the price with a currency word appended; the same
                            // price fills the price row below with a currency sign in front.
                            app_tv_money.setText(orderDetailInfo.price + "元");
                        }

                        //订单编号
                        if (!TextUtils.isEmpty(orderDetailInfo.id))
                        {
                            // In this and the following rows, an empty value hides the row, and a
                            // present value is shown as it arrives or after date formatting.
                            app_tv_order_no.setText(orderDetailInfo.id);
                        } else
                        {
                            app_ll_order_no.setVisibility(View.GONE);
                        }

                        //下单时间
                        if (!TextUtils.isEmpty(orderDetailInfo.order_at))
                        {
                            // Order time has minute precision in GMT+8, so an order_at of 0 reads
                            // 1970-01-01 08:00.
                            Date date = new Date(Long.parseLong(orderDetailInfo.order_at) * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            String date_str = sdf.format(date);
                            if (!TextUtils.isEmpty(date_str))
                            {
                                app_tv_order_at.setText(date_str);
                            }
                        } else
                        {
                            app_ll_order_at.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(orderDetailInfo.order_amount))
                        {
                            // order_amount is the amount actually received, prefixed with a
                            // currency sign; the list price gets its own row next.
                            app_tv_receive_money.setText("￥" + orderDetailInfo.order_amount);
                        } else
                        {
                            app_ll_receive_money.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(orderDetailInfo.price))
                        {
                            app_tv_price.setText("￥" + orderDetailInfo.price);
                        } else
                        {
                            app_ll_price.setVisibility(View.GONE);
                        }

                        // The discount row is only shown or hidden; this screen sets no discount
                        // text. A value of "0" counts as no discount.
                        if (!TextUtils.isEmpty(orderDetailInfo.discount_info) && !"0".equals(orderDetailInfo.discount_info))
                        {
                            app_ll_order_discount.setVisibility(View.VISIBLE);
                        } else
                        {
                            app_ll_order_discount.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(orderDetailInfo.pay_at))
                        {
                            // Pay time uses the same seconds-to-minute format and GMT+8 zone as
                            // the order time.
                            Date date = new Date(Long.parseLong(orderDetailInfo.pay_at) * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            String date_str = sdf.format(date);
                            if (!TextUtils.isEmpty(date_str))
                            {
                                app_tv_pay_time.setText(date_str);
                            }
                        } else
                        {
                            app_ll_pay_time.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(orderDetailInfo.copyright_percent) && !"0".equals(orderDetailInfo.copyright_percent))
                        {
                            app_ll_copyright.setVisibility(View.VISIBLE);
                            app_tv_copyright_progress.setText(orderDetailInfo.copyright_percent + "%");
                        } else
                        {
                            app_ll_copyright.setVisibility(View.GONE);
                        }

                        // Settlement time is filled only when isSettle is exactly "1"; otherwise
                        // the settlement time row is hidden. An isSettle of "1" with an empty
                        // settle_at leaves the row showing its layout text.
                        if (!TextUtils.isEmpty(orderDetailInfo.isSettle) && orderDetailInfo.isSettle.equals("1"))
                        {
                            if (!TextUtils.isEmpty(orderDetailInfo.settle_at))
                            {
                                Date date = new Date(Long.parseLong(orderDetailInfo.settle_at) * 1000);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                String date_str = sdf.format(date);
                                if (!TextUtils.isEmpty(date_str))
                                {
                                    app_tv_order_settlement_time.setText(date_str);
                                }
                            }
                        } else
                        {
                            app_ll_order_settlement_time.setVisibility(View.GONE);
                            app_ll_order_settlement_remark.setVisibility(View.GONE);
                        }

                        // The settlement amount and percentage rows are always hidden for the
                        // buyer. The remark row is hidden here as well, but the settle_comment
                        // check further down sets its final visibility, so that check must stay
                        // after this line.
                        app_ll_order_settlement_money.setVisibility(View.GONE);
                        app_ll_order_settlement_percent.setVisibility(View.GONE);
                        app_ll_order_settlement_remark.setVisibility(View.GONE);

                        // The evaluated row shows whenever is_comment is present: "0" shows the no
                        // text, "1" shows the yes text, and any other value keeps the layout's
                        // text.
                        if (!TextUtils.isEmpty(orderDetailInfo.is_comment))
                        {
                            app_ll_order_evaluate.setVisibility(View.VISIBLE);
                            if("0".equals(orderDetailInfo.is_comment)){
                                app_tv_order_evaluate.setText("否");
                            }else if("1".equals(orderDetailInfo.is_comment)){
                                app_tv_order_evaluate.setText("是");
                            }
                        } else
                        {
                            app_ll_order_evaluate.setVisibility(View.GONE);
                        }

                        // song_id fills the product id row; an empty value or "0" hides it.
                        if (!TextUtils.isEmpty(orderDetailInfo.song_id) && !"0".equals(orderDetailInfo.song_id))
                        {
                            app_ll_order_product_id.setVisibility(View.VISIBLE);
                            app_tv_order_product_id.setText(orderDetailInfo.song_id);
                        } else
                        {
                            app_ll_order_product_id.setVisibility(View.GONE);
                        }


                        // This check has the last word on the remark row, overriding the two hides
                        // above.
                        if (!TextUtils.isEmpty(orderDetailInfo.settle_comment))
                        {
                            app_ll_order_settlement_remark.setVisibility(View.VISIBLE);
                            app_tv_order_settlement_remark.setText(orderDetailInfo.settle_comment);
                        } else
                        {
                            app_ll_order_settlement_remark.setVisibility(View.GONE);
                        }


                        // The refund row appears only for a non-empty amount other than "0", and
                        // shows the raw string without a currency sign.
                        if (!TextUtils.isEmpty(orderDetailInfo.refund_money) && !"0".equals(orderDetailInfo.refund_money))
                        {
                            app_tv_order_refund_money.setText(orderDetailInfo.refund_money);
                            app_ll_order_refund_money.setVisibility(View.VISIBLE);
                        } else
                        {
                            app_ll_order_refund_money.setVisibility(View.GONE);
                        }


                        // Clearing first keeps a refresh from stacking a second copy of every
                        // member row.
                        app_ll_other_roles.removeAllViews();
                        //其他角色列表
                        if (orderDetailInfo.member != null && orderDetailInfo.member.size() > 0)
                        {
                            app_ll_others.setVisibility(View.VISIBLE);
                            // Each member gets an inflated row whose avatar, name and introduction
                            // come from its entry. The chat, phone and avatar listeners capture
                            // the loop index and look the member up again in orderDetailInfo when
                            // tapped.
                            for (int i = 0; i < orderDetailInfo.member.size(); i++)
                            {
                                // The row is inflated without a parent and attached right away, so
                                // the views found below already belong to the container.
                                View otherRoleView = View.inflate(OrderDetailBuyerActivity.this, R.layout.app_other_role_item_layout, null);
                                app_ll_other_roles.addView(otherRoleView);
                                SimpleDraweeView app_iv_headimg = (SimpleDraweeView) otherRoleView.findViewById(R.id.app_iv_headimg);
                                // This local app_iv_level shadows the header field of the same
                                // name, so the badge updates below affect only this member row.
                                ImageView app_iv_level = (ImageView) otherRoleView.findViewById(R.id.app_iv_level);
                                TextView app_tv_role_name = (TextView) otherRoleView.findViewById(R.id.app_tv_role_name);
                                TextView app_tv_role_rolename = (TextView) otherRoleView.findViewById(R.id.app_tv_role_rolename);
                                ImageView app_iv_other_im = (ImageView) otherRoleView.findViewById(R.id.app_iv_other_im);
                                ImageView app_iv_other_phone = (ImageView) otherRoleView.findViewById(R.id.app_iv_other_phone);

                                //  设置头像
                                Uri avatarurl = Uri.parse(orderDetailInfo.member.get(i).avatar_url);
                                app_iv_headimg.setImageURI(avatarurl);
                                //设置昵称
                                app_tv_role_name.setText(orderDetailInfo.member.get(i).display_name);
                                //设置角色
                                app_tv_role_rolename.setText(orderDetailInfo.member.get(i).introduction);
                                //聊天按钮
                                final int z = i;
                                //打开聊天界面
                                app_iv_other_im.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Opens chat with this member's uid, resolved from the
                                        // current orderDetailInfo at tap time.
                                        Intent intent = new Intent(OrderDetailBuyerActivity.this, ChatActivity.class);
                                        ChatUserInfo chatUserInfo = new ChatUserInfo();
                                        chatUserInfo.toChatUserId = orderDetailInfo.member.get(z).uid;
                                        intent.putExtra("chatUserInfo", chatUserInfo);
                                        startActivity(intent);
                                    }
                                });

                                // 设置其他角色等级
                                if (LevelUtils.isBehinderLevel(orderDetailInfo.member.get(i).level))
                                {
                                    // Member badges use the larger size 48 with the same level
                                    // threshold as the leader badge.
                                    app_iv_level.setVisibility(View.VISIBLE);
                                    app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(orderDetailInfo.member.get(i).level, 48));
                                } else
                                {
                                    app_iv_level.setVisibility(View.GONE);
                                }

                                //打电话
                                final int j = i;
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // places no call. The tel: URI is built from the member's
                                // phone_number at tap time.
                                app_iv_other_phone.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetailInfo.member.get(j).phone_number));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                });
                                //其他角色点击头像查看个人详情
                                app_iv_headimg.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Opens the member's profile with uid and display name.
                                        // Index j holds the same value as z above.
                                        Intent intent = new Intent(OrderDetailBuyerActivity.this, SingerDetailActivity.class);
                                        intent.putExtra("userId", orderDetailInfo.member.get(j).uid);
                                        intent.putExtra("displayname", orderDetailInfo.member.get(j).display_name);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else
                        {
                            // With no members the whole section is hidden; the container was
                            // already emptied above.
                            app_ll_others.setVisibility(View.GONE);
                        }


                        if (orderDetailInfo.timeline != null && orderDetailInfo.timeline.size() > 0)
                        {
                            //添加timeline
                            app_ll_status.setVisibility(View.VISIBLE);
                            // Shows the total entry count in parentheses, for example 7 for a
                            // seven-entry timeline, while at most three entries are rendered
                            // inline.
                            app_tv_all_status.setText("查看全部(" + orderDetailInfo.timeline.size() + ")");
                            app_tv_all_status.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Passes the whole current order; a RESULT_OK return triggers
                                    // a reload in onActivityResult.
                                    Intent intent = new Intent(OrderDetailBuyerActivity.this, AllWorkStateActivity.class);
                                    intent.putExtra("orderDetailInfo", orderDetailInfo);
                                    startActivityForResult(intent, GOTO_ALL_WORK);
                                }
                            });


                            //client端目前是3条状态
                            app_ll_my_status.removeAllViews();
                            // Renders at most entries 0, 1 and 2, in list order. Locally posted
                            // items are inserted at index 0 of the same list, so they count among
                            // these three.
                            for (int i = 0; i < orderDetailInfo.timeline.size() && i <= 2; i++)
                            {
                                // The entry type picks the row layout: 1 for text, 2 for images, 3
                                // for audio. Any other type adds no row.
                                if ("1".equals(orderDetailInfo.timeline.get(i).type))
                                {
                                    //文字，type是1
                                    ViewGroup view = (ViewGroup) ViewGroup.inflate(OrderDetailBuyerActivity.this, R.layout.app_status_text_item, null);
                                    TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
                                    // Text content is selectable so it can be copied.
                                    app_tv_text_content.setTextIsSelectable(true);
                                    TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                                    app_ll_my_status.addView(view);
                                    app_tv_text_content.setText(orderDetailInfo.timeline.get(i).text);
                                    if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp))
                                    {
                                        // Age in seconds from the entry's epoch-second timestamp,
                                        // shown in the coarsest unit whose whole count exceeds 1:
                                        // days, then hours, then minutes, else within one minute.
                                        // An age of 100000 s is 1 whole day, which is not above 1,
                                        // so it falls to hours and shows 27 hours. An age of 90 s
                                        // is 1 whole minute and shows within one minute.
                                        long now = System.currentTimeMillis() / 1000;
                                        long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);

                                        long date = now - create_at;
                                        if ((((date / 60) / 60) / 24) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + (((date / 60) / 60) / 24) + "天前");
                                        } else if (((date / 60) / 60) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + ((date / 60) / 60) + "小时前");

                                        } else if ((date / 60) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + (date / 60) + "分钟前");
                                        } else
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");

                                        }

                                    }
                                } else if ("2".equals(orderDetailInfo.timeline.get(i).type))
                                {
                                    //图片，进度是2
                                    View view = View.inflate(OrderDetailBuyerActivity.this, R.layout.app_status_imgs_item, null);
                                    LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
                                    // The cast requires the images container to sit inside a
                                    // FrameLayout in app_status_imgs_item. DimensionUtil converts
                                    // the 8 dp left margin to pixels before it is set.
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) app_ll_images.getLayoutParams();
                                    params.leftMargin = DimensionUtil.dip2px(8.0f);
                                    app_ll_images.setLayoutParams(params);
                                    TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                                    app_ll_my_status.addView(view);

                                    if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp))
                                    {
                                        // Same relative-time rule as the text rows: integer
                                        // division, with each unit shown only when its whole count
                                        // is above 1.
                                        long now = System.currentTimeMillis() / 1000;
                                        long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);

                                        long date = now - create_at;
                                        if ((((date / 60) / 60) / 24) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + (((date / 60) / 60) / 24) + "天前");
                                        } else if (((date / 60) / 60) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + ((date / 60) / 60) + "小时前");

                                        } else if ((date / 60) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + (date / 60) + "分钟前");
                                        } else
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");

                                        }
                                    }
                                    // Adds one gallery thumbnail per image URL. Each thumbnail
                                    // opens the full-size viewer on the whole list, starting at
                                    // its own index, which is passed as a string under the postion
                                    // key.
                                    for (int j = 0; j < orderDetailInfo.timeline.get(i).imgURLs.length; j++)
                                    {
                                        LinearLayout imgview = (LinearLayout) View
                                                .inflate(OrderDetailBuyerActivity.this,R.layout.activity_index_gallery_item, null);
                                        SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview
                                                .findViewById(R.id.app_simple_item_image);
                                        app_ll_images.addView(imgview);
                                        Uri imageurl = Uri.parse(orderDetailInfo.timeline.get(i).imgURLs[j]);
                                        id_index_gallery_item_image.setImageURI(imageurl);

                                        // imgs is rebuilt for every thumbnail with identical
                                        // contents, so each listener holds its own list.
                                        final ArrayList<String> imgs = new ArrayList<String>();
                                        for (String item : orderDetailInfo.timeline.get(i).imgURLs)
                                        {
                                            imgs.add(item);
                                        }
                                        final int z = j;
                                        //点击浏览大图
                                        imgview.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                Intent intent = new Intent(OrderDetailBuyerActivity.this, BIgimageActivity.class);
                                                intent.putStringArrayListExtra("currentimgs", imgs);
                                                intent.putExtra("postion", "" + z);
                                                startActivity(intent);
                                            }
                                        });

                                    }

                                } else if ("3".equals(orderDetailInfo.timeline.get(i).type))
                                {
                                    //音乐播放，进度是3
                                    final View view = View.inflate(OrderDetailBuyerActivity.this, R.layout.app_status_music_item, null);
                                    // These views are final because the play-button listener below
                                    // changes them after this loop has finished.
                                    final LinearLayout app_ll_seekbar = (LinearLayout) view.findViewById(R.id.app_ll_seekbar);
                                    final TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                                    final TextView app_tv_music_name = (TextView) view.findViewById(R.id.app_tv_music_name);
                                    final TextView app_tv_song_time = (TextView) view.findViewById(R.id.app_tv_song_time);
                                    final ImageView app_iv_music = (ImageView) view.findViewById(R.id.app_iv_music);
                                    final SeekBar app_music_progress = (SeekBar) view.findViewById(R.id.app_music_progress);
                                    app_ll_my_status.addView(view);
                                    // Each audio row gets its own seek listener, but every
                                    // listener seeks the one shared player, whichever track it is
                                    // currently playing.
                                    app_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                    // Only the first song of the entry is named here, and only
                                    // that song is played.
                                    app_tv_music_name.setText(orderDetailInfo.timeline.get(i).song.get(0).title);

                                    final int j = i;
                                    app_iv_music.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {

                                            // When musicstate is 1, the player behind
                                            // musicPlayService is paused first, so two sources do
                                            // not play at once.
                                            if (QuaroraApplication.musicstate == 1)
                                            {
                                                musicPlayService.pauseMusic();
                                            }
                                            // Rebinds the shared player to this row's seek bar,
                                            // time text and button, so progress updates go to the
                                            // row tapped last.
                                            SongDemoPlayer.getSongPlayer().setSeekBar(app_music_progress);
                                            SongDemoPlayer.getSongPlayer().setCurrentPosition(app_tv_song_time);
                                            SongDemoPlayer.getSongPlayer().setPlayerBtn(app_iv_music);
                                            // Resets every other audio row to its idle look: play
                                            // icon, progress 0, name visible, seek bar hidden.
                                            // Text and image rows have no app_iv_music, so
                                            // findViewById returns null for them and they are
                                            // skipped.
                                            for (int z = 0; z < app_ll_my_status.getChildCount(); z++)
                                            {
                                                if (view != app_ll_my_status.getChildAt(z))
                                                {
                                                    ImageView my_app_iv_music_child = (ImageView) app_ll_my_status
                                                            .getChildAt(z).findViewById(R.id.app_iv_music);
                                                    if (my_app_iv_music_child != null)
                                                    {
                                                        my_app_iv_music_child
                                                                .setBackgroundResource(R.drawable.btn_play);

                                                        SeekBar my_app_music_progress = (SeekBar) app_ll_my_status
                                                                .getChildAt(z)
                                                                .findViewById(R.id.app_music_progress);
                                                        my_app_music_progress.setProgress(0);
                                                        LinearLayout my_app_ll_seekbar = (LinearLayout) app_ll_my_status
                                                                .getChildAt(z).findViewById(R.id.app_ll_seekbar);
                                                        TextView my_app_tv_music_name = (TextView) app_ll_my_status
                                                                .getChildAt(z).findViewById(R.id.app_tv_music_name);
                                                        my_app_ll_seekbar.setVisibility(View.GONE);
                                                        my_app_tv_music_name.setVisibility(View.VISIBLE);
                                                    }

                                                }
                                            }
                                            //点击播放或暂停
                                            if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(j).song.get(0).mp3URL))
                                            {
                                                // Four cases. Playing the same URL pauses it and
                                                // restores the idle look. Playing a different URL
                                                // starts the new one. Stopped on the same URL
                                                // resumes it with play(). Stopped on another URL
                                                // loads and plays the new one. An empty mp3URL makes
                                                // the tap only reset the other rows.
                                                if (SongDemoPlayer.getSongPlayer().getMediaPlayer()
                                                        .isPlaying())
                                                {
                                                    if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL
                                                            .equals(SongDemoPlayer.getSongPlayer().getPlayUrl()))
                                                    {
                                                        SongDemoPlayer.getSongPlayer().pause();
                                                        app_iv_music.setBackgroundResource(R.drawable.btn_play);
                                                        app_tv_music_name
                                                                .setVisibility(View.VISIBLE);
                                                        app_ll_seekbar.setVisibility(View.GONE);
                                                    } else
                                                    {
                                                        app_iv_music.setBackgroundResource(R.drawable.btn_pause);
                                                        app_tv_music_name.setVisibility(View.GONE);
                                                        app_ll_seekbar.setVisibility(View.VISIBLE);
                                                        // playUrl runs on a new thread, which keeps the
                                                        // loading of a new URL off the UI thread; the button
                                                        // already shows pause before playback starts.
                                                        new Thread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                SongDemoPlayer.getSongPlayer()
                                                                        .playUrl(orderDetailInfo.timeline.get(j).song
                                                                                .get(0).mp3URL);
                                                            }
                                                        }).start();
                                                    }
                                                } else
                                                {
                                                    app_iv_music.setBackgroundResource(R.drawable.btn_pause);
                                                    app_tv_music_name.setVisibility(View.GONE);
                                                    app_ll_seekbar.setVisibility(View.VISIBLE);
                                                    if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL
                                                            .equals(SongDemoPlayer.getSongPlayer().getPlayUrl()))
                                                    {
                                                        // Same URL while stopped: play() resumes the loaded
                                                        // track instead of loading it again.
                                                        SongDemoPlayer.getSongPlayer().play();
                                                    } else
                                                    {
                                                        new Thread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                SongDemoPlayer.getSongPlayer()
                                                                        .playUrl(orderDetailInfo.timeline.get(j).song
                                                                                .get(0).mp3URL);
                                                            }
                                                        }).start();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // The audio row's age label follows the same day, hour, minute
                                    // rule as the other row types.
                                    if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp))
                                    {
                                        long now = System.currentTimeMillis() / 1000;
                                        long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);

                                        long date = now - create_at;
                                        if ((((date / 60) / 60) / 24) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + (((date / 60) / 60) / 24) + "天前");
                                        } else if (((date / 60) / 60) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + ((date / 60) / 60) + "小时前");

                                        } else if ((date / 60) > 1)
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + (date / 60) + "分钟前");
                                        } else
                                        {
                                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");

                                        }
                                    }

                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error)
            {
                // On a network error, the spinner stops and a generic error string from resources
                // is shown; orderDetailInfo keeps its previous value.
                app_order_detail_refresh.setRefreshing(false);
                AppMsg.makeText(OrderDetailBuyerActivity.this, getString(R.string.app_error_login), 0)
                        .show();
            }
        });
        // The request completes asynchronously, so nothing that runs right after this line can
        // rely on orderDetailInfo being updated.
        ApiManager.add(request);
    }


    /**
     * Sends the buyer's confirmation of receipt for one order. On any code other than -1, the
     * inline timeline is cleared and the whole order is reloaded, so the status label and buttons
     * move to the new status; on -1, the server message is shown and the screen stays unchanged.
     * onClick calls it while myStatus equals the waiting-for-confirmation constant.
     */
    public void requestConfirm(String id)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", id);
        ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder/confirm", params, new OnResponseListener<JSONObject>()
        {
            @Override
            public void onResponse(String url, JSONObject object)
            {

                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code))
                {
                    AppMsg.makeText(OrderDetailBuyerActivity.this, msg, 0).show();
                } else
                {
                    app_ll_my_status.removeAllViews();
                    // The reload uses the id of the parsed order rather than order_no.
                    requestOrderDetail(orderDetailInfo.id);

                }
            }

            @Override
            public void OnError(String url, VolleyError error)
            {
                // A failed confirmation leaves the screen unchanged; the buyer can tap again.
                AppMsg.makeText(OrderDetailBuyerActivity.this, getString(R.string.app_error_login), 0)
                        .show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Gives the passed group a layout animation built from R.anim.slide_left. ORDER_NORMAL starts
     * the children in their child order. It is applied to a freshly inserted timeline row, so that
     * row's contents animate in when it is first laid out.
     */
    private void startLayoutAnim(ViewGroup view)
    {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        view.setLayoutAnimation(lac);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // Scrolls to the top on every return, whatever the request code or result, so the area
        // where new rows are inserted is visible.
        app_scrollview.smoothScrollTo(0, 0);
        // A posted text arrives in the content extra and is shown at once as the newest row,
        // labeled with the stored display name and the within-one-minute text, without asking the
        // server.
        if (SEND_TEXT == requestCode && Activity.RESULT_OK == resultCode)
        {
            String content = data.getStringExtra("content");
            ViewGroup view = (ViewGroup) ViewGroup.inflate(OrderDetailBuyerActivity.this, R.layout.app_status_text_item, null);
            TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);

            TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
            app_tv_text_content.setText(content);
            app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-1分钟内");
            // Keeps at most three inline rows. With two or fewer, the new row is simply added at
            // index 0. With three, the bottom row at index 2 is removed first, so rows A, B, C
            // become new, A, B.
            if (app_ll_my_status.getChildCount() <= 2)
            {
                app_ll_my_status.addView(view, 0);
            } else
            {
                app_ll_my_status.removeViewAt(2);
                app_ll_my_status.addView(view, 0);
            }
            startLayoutAnim(view);


            // The same entry is also prepended to orderDetailInfo.timeline so the full-timeline
            // screen, which receives the whole order, includes it. The list is created if the
            // order had none.
            long now = System.currentTimeMillis() / 1000;
            OrderTimelineInfo info = new OrderTimelineInfo();
            info.from = Configuration.getString("config_user_display_name", "");
            info.text = content;
            info.timestamp = String.valueOf(now);
            info.type = "1";
            if (orderDetailInfo.timeline == null)
            {
                orderDetailInfo.timeline = new ArrayList<OrderTimelineInfo>();
            }
            orderDetailInfo.timeline.add(0, info);
        } else if (SEND_IMG == requestCode && Activity.RESULT_OK == resultCode)
        {
            ArrayList<String> imgArrayList = new ArrayList<String>();
            String list_str = data.getStringExtra("imgArrayList");
            try
            {
                JSONArray jsonArray = new JSONArray(list_str);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    imgArrayList.add(jsonArray.optString(i));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            ViewGroup view = (ViewGroup) ViewGroup.inflate(OrderDetailBuyerActivity.this, R.layout.app_status_imgs_item, null);
            LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
            TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
            app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-1分钟内");

            for (int j = 0; j < imgArrayList.size(); j++)
            {
                View imgview = View.inflate(OrderDetailBuyerActivity.this, R.layout.activity_index_gallery_item, null);
                SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview
                        .findViewById(R.id.app_simple_item_image);
                app_ll_images.addView(imgview);
                Uri parse = Uri.parse("file://" + imgArrayList.get(j));
                id_index_gallery_item_image.setImageURI(parse);

                final ArrayList<String> imgs = new ArrayList<String>();
                for (String item : imgArrayList)
                {
                    imgs.add(item);
                }
                final int z = j;
                //点击浏览大图
                imgview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(OrderDetailBuyerActivity.this, BIgimageActivity.class);
                        intent.putStringArrayListExtra("currentimgs", imgs);
                        intent.putExtra("postion", "" + z);
                        startActivity(intent);
                    }
                });
            }

            // Same three-row cap as for posted text: the bottom row is dropped before the new one
            // goes on top.
            if (app_ll_my_status.getChildCount() <= 2)
            {
                app_ll_my_status.addView(view, 0);
            } else
            {
                app_ll_my_status.removeViewAt(2);
                app_ll_my_status.addView(view, 0);
            }
            startLayoutAnim(view);

            // Records the post as a type 2 timeline entry holding a copy of the paths and the
            // current epoch-second time, at the head of the order's list.
            long now = System.currentTimeMillis() / 1000;
            OrderTimelineInfo info = new OrderTimelineInfo();
            info.from = Configuration.getString("config_user_display_name", "");
            info.imgURLs = new String[imgArrayList.size()];
            for (int i = 0; i < imgArrayList.size(); i++)
            {
                info.imgURLs[i] = imgArrayList.get(i);
            }
            info.timestamp = String.valueOf(now);
            info.type = "2";
            if (orderDetailInfo.timeline == null)
            {
                orderDetailInfo.timeline = new ArrayList<OrderTimelineInfo>();
            }
            orderDetailInfo.timeline.add(0, info);
        } else if (GOTO_ALL_WORK == requestCode && Activity.RESULT_OK == resultCode)
        {
            // Returning from the full timeline with RESULT_OK reloads the order by order_no,
            // replacing any locally inserted rows with server data.
            requestOrderDetail(order_no);
        }else if (GOTO_EVALUATE == requestCode && Activity.RESULT_OK == resultCode)
        {
            // A completed evaluation reloads the order, so the status moves on and the finish text
            // and buttons are recomputed.
            requestOrderDetail(order_no);
        }
    }


    @Override
    public void onClick(View v)
    {
        // The order-related cases read orderDetailInfo and myStatus, so they do nothing until a
        // detail response has been handled.
        if ((orderDetailInfo == null && v.getId() != R.id.app_ll_back && v.getId() != R.id.app_ll_music
                && v.getId() != R.id.app_tv_deal) || (myStatus == null && v.getId() == R.id.app_tv_status))
        {
            return;
        }
        switch (v.getId())
        {
            // Each case that opens an order-related screen passes either the order id or the whole
            // OrderDetailInfo, taken from the field at tap time.
            case R.id.app_ll_back:
                finish();
                break;
            case R.id.app_ll_text:
                // The posting screens get the order id and report back through onActivityResult
                // under SEND_TEXT or SEND_IMG.
                Intent intent5 = new Intent(OrderDetailBuyerActivity.this, SendTextActivity.class);
                intent5.putExtra("order_id", orderDetailInfo.id);
                startActivityForResult(intent5, SEND_TEXT);
                break;
            case R.id.app_ll_img:
                //进入上传图片界面
                Intent intentimg = new Intent(OrderDetailBuyerActivity.this, WorkPhotoActivity.class);
                intentimg.putExtra("order_id", orderDetailInfo.id);
                startActivityForResult(intentimg, SEND_IMG);
                break;
            case R.id.app_ll_music:
                // Opens a static help page in the in-app web view; it needs no order data.
                Intent intent6 = new Intent(OrderDetailBuyerActivity.this, WebViewActivity.class);
                intent6.putExtra("url", "http://www.orders.example/m/pages/help/OMA_how_to_post_music");
                startActivity(intent6);
                break;
            case R.id.app_ll_service:
                //抢单
                Intent intent4 = new Intent(this, SnapActivity.class);
                intent4.putExtra("orderDetailInfo", orderDetailInfo);
                startActivity(intent4);
                break;
            case R.id.app_ll_copyright:
                // The cooperation agreement screen receives the order's id under the order_no key.
                Intent intent12 = new Intent(this, CoopAgreementActivity.class);
                intent12.putExtra("order_no", orderDetailInfo.id);
                startActivity(intent12);
                break;
            case R.id.app_iv_im:
                Intent intent11 = new Intent(OrderDetailBuyerActivity.this, ChatActivity.class);
                ChatUserInfo chatUserInfo = new ChatUserInfo();
                chatUserInfo.toChatUserId = orderDetailInfo.leader.uid;
                intent11.putExtra("chatUserInfo", chatUserInfo);
                startActivity(intent11);
                break;
            case R.id.app_tv_status:
            {
                Intent intent = new Intent(this, WebViewActivity.class);
                // The process page takes the part of the status before its last dot, so 3.5 is
                // sent as 3 and 3 is sent unchanged. indexOf > 0 means a status beginning with a
                // dot is sent whole.
                if (myStatus.indexOf(".") > 0)
                {
                    String status = myStatus.substring(0, myStatus.lastIndexOf("."));
                    intent.putExtra("url", "http://www.orders.example/m/pages/process/OMA_client?orderstate=" + status);
                } else
                {
                    intent.putExtra("url", "http://www.orders.example/m/pages/process/OMA_client?orderstate=" + myStatus);
                }
                startActivity(intent);
                break;
            }
            case R.id.app_btn_cancel:
                // Cancellation opens a policy page whose web view also gets the customer-service
                // uid from the ordered service.
                Intent intent8 = new Intent(this, CancelOrderWebViewActivity.class);
                intent8.putExtra("title", "取消政策");
                intent8.putExtra("url", "http://www.orders.example/m/pages/terms/OMA_cancellation_client");
                intent8.putExtra("custom_service_uid", orderDetailInfo.team_service_good.custom_service_uid);
                startActivity(intent8);

                break;
            case R.id.app_iv_avatar:
                Intent intent2 = new Intent(this, SingerDetailActivity.class);
                intent2.putExtra("userId", orderDetailInfo.leader.uid);
                intent2.putExtra("displayname", orderDetailInfo.leader.display_name);
                startActivity(intent2);
                break;
            case R.id.app_tv_deal:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url", "http://www.orders.example/m/pages/help/whats_secured_transaction");
                startActivity(intent1);
                break;
            case R.id.app_btn_complaint:
                //进入投诉界面
                Intent intent7 = new Intent(this, ComplaintActivity.class);
                // The complaint screen gets the whole current order.
                intent7.putExtra("orderDetailInfo", orderDetailInfo);
                startActivity(intent7);
                break;
            case R.id.app_btn_more_service:
                //再次进入抢单界面
                Intent intentservice = new Intent(OrderDetailBuyerActivity.this, SnapActivity.class);
                intentservice.putExtra("orderDetailInfo", orderDetailInfo);
                startActivity(intentservice);
                break;
            case R.id.app_tv_finish:
                //确认收货或进入评价
                if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(myStatus))
                {
                    // The finish text follows the same status constants used when the buttons were
                    // laid out. Confirming receipt calls requestConfirm; evaluation opens
                    // EvaluateActivity, whose RESULT_OK triggers a reload. Any other status does
                    // nothing.
                    requestConfirm(orderDetailInfo.id);
                }else if(OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE.equals(myStatus) || OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE.equals(myStatus)){
                    Intent intent = new Intent(OrderDetailBuyerActivity.this, EvaluateActivity.class);
                    intent.putExtra("order_id", orderDetailInfo.id);
                    startActivityForResult(intent, GOTO_EVALUATE);
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh re-runs the detail request with order_no; the response or error callback
        // stops the spinner.
        requestOrderDetail(order_no);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pauses the shared player only if it is playing, so audio started from this screen does
        // not continue after it closes.
        if (SongDemoPlayer.getSongPlayer() != null
                && SongDemoPlayer.getSongPlayer().getMediaPlayer().isPlaying())
        {
            SongDemoPlayer.getSongPlayer().pause();
        }
    }

    /**
     * Maps a seek bar position to a millisecond offset in the shared player's current track, and
     * seeks there when the user lets go. progress holds the last computed offset.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
    {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Scaled as duration times position divided by max; with a 240000 ms track and max
            // 100, position 25 gives 60000 ms. fromUser is not checked, so player-driven progress
            // updates also overwrite the stored offset.
            this.progress = SongDemoPlayer.getSongPlayer().getMediaPlayer()
                    .getDuration() * progress / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Seeks once, on release, rather than on every move of the thumb.
            SongDemoPlayer.getSongPlayer().getMediaPlayer().seekTo(progress);
        }

    }

}
