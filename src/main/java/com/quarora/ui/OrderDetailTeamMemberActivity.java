/*
 * Shows one team service order to a team member. It reads an order id from a deep link or an
 * extra, fetches the order from the teamServiceOrder endpoint, and fills views bound in initView
 * with the status, dates, settlement, commission rows, the other members and the newest three
 * timeline entries. The parsed OrderDetailInfo and the derived myStatus are kept as fields and
 * read later by click handlers, result handling and refresh. Before the first response some
 * handlers return early, while others pass the null info along. Text or images posted through
 * child activities are prepended on screen and to the cached timeline without a reload, and music
 * entries share one SongDemoPlayer, so starting one resets the controls of the others.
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
import android.view.View.OnClickListener;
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
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队订单详情
 */


public class OrderDetailTeamMemberActivity extends BaseActivity implements OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Scrolled back to the top whenever any child activity returns; see onActivityResult.
	 */
	private ScrollView app_scrollview;
	/**
	 * Pull-to-refresh wrapper. Its spinner is stopped in both the success and error callbacks of
	 * requestOrderDetail.
	 */
	private SwipeRefreshLayout app_order_detail_refresh;
	/**
	 * Shows the label and background colour looked up for myStatus. Tapping it opens a process
	 * page keyed by the integer part of myStatus.
	 */
	private TextView app_tv_status;
	private LinearLayout app_ll_my_status;	//自己发布的工作流
	/**
	 * Holds the timeline block. It is made visible only when a response carries at least one
	 * timeline entry.
	 */
	private LinearLayout app_ll_status;
	/**
	 * Receives the deadline formatted as yyyy-MM-dd; left unchanged when the response has no
	 * deadline.
	 */
	private TextView app_tv_timeline;
	private TextView app_tv_order_at;
	private SimpleDraweeView app_iv_cover;
	private TextView app_tv_order_no;
    private TextView app_tv_order_product_id;
	private TextView app_tv_team_name;
	private Button app_btn_cancel;
	private Button app_btn_complaint;
	private LinearLayout app_ll_service;
	/**
	 * Settlement total and percent are shown only while the server sends non-empty values for
	 * them.
	 */
	private TextView app_tv_order_settlement_money;
	private TextView app_tv_order_settlement_percent;

	/**
	 * Entry points for posting a text entry, posting images, and opening the music help page.
	 */
	private LinearLayout app_ll_text;
	private LinearLayout app_ll_img;
	private LinearLayout app_ll_music;
	/**
	 * Shows the total timeline count and opens AllWorkStateActivity with request code
	 * GOTO_ALL_WORK.
	 */
	private TextView app_tv_all_status;
	/**
	 * Visible only for statuses that take the last branch of the button rules in
	 * requestOrderDetail.
	 */
	private Button app_btn_more_service;
	
	private LinearLayout app_ll_roles; //不同角色信息
	private LinearLayout app_ll_other_roles; //其他角色信息 详情
	
	/**
	 * Last parsed response, null until the first successful load. It is replaced on every reload
	 * and also changed in place when a text or image entry is posted here.
	 */
	private OrderDetailInfo orderDetailInfo;
	private LinearLayout app_ll_back;
	/**
	 * Order id taken from the deep-link path or the order_no extra. Pull-to-refresh and the
	 * GOTO_ALL_WORK result reuse it.
	 */
	private String order_no;
	private TextView app_tv_order_settlement_time;
	private TextView app_tv_order_settlement_remark;
	private LinearLayout app_ll_order_no;
	private LinearLayout app_ll_order_at;
	private LinearLayout app_ll_copyright;
	private LinearLayout app_ll_others;
	private TextView app_tv_commission_instruction;
	private TextView app_tv_order_refund_money;
	private LinearLayout app_ll_order_discount;
	
	private LinearLayout app_ll_receive_money;
	private LinearLayout app_ll_price;
	private LinearLayout app_ll_pay_time;
	private LinearLayout app_ll_order_settlement_time;
	private LinearLayout app_ll_order_settlement_money;
	private LinearLayout app_ll_order_settlement_percent;
	private LinearLayout app_ll_order_settlement_remark;
	private LinearLayout app_ll_order_product_id;
	private LinearLayout app_ll_order_evaluate;
	private LinearLayout app_ll_order_refund_money;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult acts on each only when it comes
	 * back with RESULT_OK.
	 */
	private final int SEND_TEXT = 601;
	private final int SEND_IMG = 602;
	private final int GOTO_ALL_WORK = 603;
	/**
	 * Status key built from order_state, isSettle and is_comment. It drives the buttons, the
	 * status label and the process page URL. It is parsed with Float.parseFloat and cut at its
	 * last dot, so it is expected as numeric text.
	 */
	private String myStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initData, because the request callback writes straight into
		// the fields initView fills.
		setContentView(R.layout.app_order_detail_team_member_layout);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports a page view to the analytics SDK each time the screen comes to the front, not
		// only on creation.
		ZhugeSDK.getInstance().track(this, "团队成员界面");
	}
	
	@SuppressLint("ResourceAsColor")
	private void initView() {
		// Binds every view field by id. The layout must contain all these ids with matching view
		// types, or a cast fails here.
		app_ll_back = (LinearLayout) findViewById(R.id.app_ll_back);

		app_tv_status = (TextView) findViewById(R.id.app_tv_status);
		app_ll_my_status = (LinearLayout) findViewById(R.id.app_ll_my_status);
		app_ll_status = (LinearLayout) findViewById(R.id.app_ll_status);
		app_tv_timeline = (TextView) findViewById(R.id.app_tv_timeline);
		app_tv_order_at = (TextView) findViewById(R.id.app_tv_order_at);
		app_iv_cover = (SimpleDraweeView) findViewById(R.id.app_iv_cover);
		app_tv_order_no = (TextView) findViewById(R.id.app_tv_order_no);
        app_tv_order_product_id = (TextView) findViewById(R.id.app_tv_order_product_id);
		app_tv_team_name = (TextView) findViewById(R.id.app_tv_team_name);
		app_btn_cancel = (Button) findViewById(R.id.app_btn_cancel);
		app_btn_complaint = (Button) findViewById(R.id.app_btn_complaint);
		app_ll_service = (LinearLayout) findViewById(R.id.app_ll_service);
		app_tv_order_settlement_money = (TextView) findViewById(R.id.app_tv_order_settlement_money);
		app_ll_status = (LinearLayout) findViewById(R.id.app_ll_status);
		app_tv_order_settlement_percent = (TextView) findViewById(R.id.app_tv_order_settlement_percent);

		app_ll_text = (LinearLayout) findViewById(R.id.app_ll_text);
		app_ll_img = (LinearLayout) findViewById(R.id.app_ll_img);
		app_ll_music = (LinearLayout) findViewById(R.id.app_ll_music);
		
		app_tv_all_status = (TextView) findViewById(R.id.app_tv_all_status);
		app_btn_more_service =(Button)findViewById(R.id.app_btn_more_service);
		app_ll_roles =(LinearLayout)findViewById(R.id.app_ll_roles);
		app_ll_other_roles =(LinearLayout)findViewById(R.id.app_ll_other_roles);
		app_tv_order_settlement_time = (TextView) findViewById(R.id.app_tv_order_settlement_time);
		app_tv_order_settlement_remark = (TextView) findViewById(R.id.app_tv_order_settlement_remark);
		
		app_ll_order_no = (LinearLayout) findViewById(R.id.app_ll_order_no);
		app_ll_order_at = (LinearLayout) findViewById(R.id.app_ll_order_at);
		app_ll_copyright = (LinearLayout) findViewById(R.id.app_ll_copyright);
		app_ll_others = (LinearLayout) findViewById(R.id.app_ll_others);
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

		// The refresh gesture calls onRefresh, which reloads by order_no.
		app_order_detail_refresh = (SwipeRefreshLayout) findViewById(R.id.app_order_detail_refresh);
		app_order_detail_refresh.setOnRefreshListener(this);
		app_order_detail_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// These rows start hidden. Only the settlement money and percent rows are switched back on
		// by a response; the rest stay hidden on this screen.
		app_ll_copyright.setVisibility(View.GONE);
		app_ll_order_discount.setVisibility(View.GONE);
		app_ll_receive_money.setVisibility(View.GONE);
		app_ll_price.setVisibility(View.GONE);
		app_ll_pay_time.setVisibility(View.GONE);
		app_ll_order_evaluate.setVisibility(View.GONE);
		app_ll_order_refund_money.setVisibility(View.GONE);
		app_ll_order_settlement_money.setVisibility(View.GONE);
		app_ll_order_settlement_percent.setVisibility(View.GONE);
		
		// Each of these views routes to onClick below, which dispatches on view id. The timeline
		// count label and the per-row controls get their own anonymous listeners while the
		// response is rendered.
		app_tv_commission_instruction.setOnClickListener(this);
		app_btn_more_service.setOnClickListener(this);
		app_ll_text.setOnClickListener(this);
		app_ll_img.setOnClickListener(this);
		app_ll_music.setOnClickListener(this);
		app_ll_service.setOnClickListener(this);
		app_ll_back.setOnClickListener(this);
		app_btn_cancel.setOnClickListener(this);
		app_btn_complaint.setOnClickListener(this);
		app_tv_status.setOnClickListener(this);
		
		
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A VIEW intent carries the id as the last path segment. For example, the path
			// /order/12345 gives "12345". A path ending in "/" gives an empty id, and then no
			// request is sent.
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					String encodedPath = uri.getEncodedPath();
					order_no = encodedPath.substring(encodedPath.lastIndexOf("/") + 1);
				}
			} else {
				order_no = intent.getStringExtra("order_no");
			}
			// With no id nothing is requested, and the screen keeps its initial layout with the
			// spinner idle.
			if (!TextUtils.isEmpty(order_no)) {
				requestOrderDetail(order_no);
			}
		}
		
	}
	
	/**
	 *	订单详情接口
	 */

	private void requestOrderDetail(String orderid) {
		// The order id is sent under the key "ID". The response is handled on the listener, and
		// the request only runs once it is queued through ApiManager at the end.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", orderid);
		ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder", params, new OnResponseListener<JSONObject>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onResponse(String url, JSONObject object) {
				// Stops the spinner before anything else, so it also stops for a "-1" reply.
				app_order_detail_refresh.setRefreshing(false);
				String code = object.optString("code");
				String msg = object.optString("msg");
				// A code of "-1" is the error signal, and its msg is shown while the current views
				// stay as they are. Any other code, including an absent one (optString then gives
				// ""), is treated as success.
				if ("-1".equals(code)) {
					AppMsg.makeText(OrderDetailTeamMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();	
					JSONObject data = object.optJSONObject("data");
					// Gson maps the data object onto OrderDetailInfo. The result replaces the
					// previous field, so every later click handler sees the freshest data.
					orderDetailInfo = gson.fromJson(data.toString(), OrderDetailInfo.class);
					if (null != orderDetailInfo) {
						
						// Every view decision below reads this combined status rather than the raw
						// server fields.
						myStatus = OrderStatusTransferUtils.getMyStatus(orderDetailInfo.order_state,orderDetailInfo.isSettle,orderDetailInfo.is_comment);
						
						// Looks up text and colour for the detail page and the team-member role. A
						// null map leaves the previous label as it was. The colour string must be
						// in a form Color.parseColor accepts, such as "#RRGGBB".
						HashMap<String, String> nowstatus = OrderStatusTransferUtils.getText(OrderStatusTransferUtils.PAGE_DETAIL, OrderStatusTransferUtils.ROLE_TEAM_MEMBER, myStatus);
						if (null != nowstatus) {
							app_tv_status.setText(nowstatus.get(OrderStatusTransferUtils.KEY_CONTENT));
							app_tv_status.setBackgroundColor(Color.parseColor(nowstatus.get(OrderStatusTransferUtils.KEY_COLOR)));
						}

						// Cover image and team title come from the nested team_service_good
						// object.
						Uri coveriv = Uri.parse(orderDetailInfo.team_service_good.imgURL);
						app_iv_cover.setImageURI(coveriv);

						app_tv_team_name.setText(orderDetailInfo.team_service_good.title);
						
                        // An empty song id and "0" are both treated as no song.
                        if (!TextUtils.isEmpty(orderDetailInfo.song_id) && !"0".equals(orderDetailInfo.song_id)) {
                            app_tv_order_product_id.setText(orderDetailInfo.song_id);
                        }else {
                            app_ll_order_product_id.setVisibility(View.GONE);
                        }

						//结算信息控制
						if (!TextUtils.isEmpty(orderDetailInfo.settlement_commission_total)) {
							app_ll_order_settlement_money.setVisibility(View.VISIBLE);
							app_tv_order_settlement_money.setText(orderDetailInfo.settlement_commission_total);
						}else {
							app_ll_order_settlement_money.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(orderDetailInfo.settlement_copyright_percent_total)) {
							app_ll_order_settlement_percent.setVisibility(View.VISIBLE);
							app_tv_order_settlement_percent.setText(orderDetailInfo.settlement_copyright_percent_total);
						}else {
							app_ll_order_settlement_percent.setVisibility(View.GONE);
						}
						
						// Button rules. The three post-delivery statuses show only the complaint
						// button. Status 3 shows cancel and complaint; it is compared as a float,
						// so "3" and "3.0" both match. Any other status shows only the
						// more-service button.
						if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(myStatus)
								|| OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE.equals(myStatus)
								|| OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE.equals(myStatus)) {
							app_btn_more_service.setVisibility(View.GONE);
							app_btn_cancel.setVisibility(View.GONE);
							app_btn_complaint.setVisibility(View.VISIBLE);
						}else if (Float.parseFloat(myStatus) == 3.0) {
							app_btn_more_service.setVisibility(View.GONE);
							app_btn_cancel.setVisibility(View.VISIBLE);
							app_btn_complaint.setVisibility(View.VISIBLE);
						}else {
							app_btn_more_service.setVisibility(View.VISIBLE);
							app_btn_cancel.setVisibility(View.GONE);
							app_btn_complaint.setVisibility(View.GONE);
						}

						app_tv_order_refund_money.setText(orderDetailInfo.refund_money);


						// Timestamps are seconds since the epoch, multiplied by 1000 for Date; for
						// example 86400 becomes 86400000 ms. SimpleDateFormat renders them in the
						// device's default time zone.
						if (!TextUtils.isEmpty(orderDetailInfo.dead_line)) {
							Date date = new Date(Long.parseLong(orderDetailInfo.dead_line) * 1000);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String date_str = sdf.format(date);
							if (!TextUtils.isEmpty(date_str)) {
								app_tv_timeline.setText(date_str);
							}
						}

						// The order number row is hidden when the id is empty.
						if (TextUtils.isEmpty(orderDetailInfo.id)) {
							app_ll_order_no.setVisibility(View.GONE);
						} else {
							app_tv_order_no.setText(orderDetailInfo.id);
						}

						if (TextUtils.isEmpty(orderDetailInfo.order_at)) {
							app_ll_order_at.setVisibility(View.GONE);
						} else {
							// Same seconds-to-milliseconds conversion as the deadline, this time
							// shown to the minute.
							Date date = new Date(Long.parseLong(orderDetailInfo.order_at) * 1000);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String date_str = sdf.format(date);
							if (!TextUtils.isEmpty(date_str)) {
								app_tv_order_at.setText(date_str);
							}else {
								app_ll_order_at.setVisibility(View.GONE);
							}
						}
						
						//结算时间
						if (!TextUtils.isEmpty(orderDetailInfo.isSettle) && "1".equals(orderDetailInfo.isSettle)) {
							if (!TextUtils.isEmpty(orderDetailInfo.settle_at)) {
								Date date = new Date(Long.parseLong(orderDetailInfo.settle_at) * 1000);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								String date_str = sdf.format(date);
								if (!TextUtils.isEmpty(date_str)) {
									app_tv_order_settlement_time.setText(date_str);
								}else {
									app_ll_order_settlement_time.setVisibility(View.GONE);
								}
							}else {
								app_ll_order_settlement_time.setVisibility(View.GONE);
							}
							if (!TextUtils.isEmpty(orderDetailInfo.settle_comment)) {
								app_tv_order_settlement_remark.setText(orderDetailInfo.settle_comment);
							}else {
								app_ll_order_settlement_remark.setVisibility(View.GONE);
							}
						}else {
							app_ll_order_settlement_time.setVisibility(View.GONE);
							app_ll_order_settlement_remark.setVisibility(View.GONE);
						}

						app_ll_roles.removeAllViews();
						for (int i = 0; i < orderDetailInfo.commissions.size(); i++) {
							View roleView = View.inflate(OrderDetailTeamMemberActivity.this, R.layout.app_role_item_layout, null);
							app_ll_roles.addView(roleView);

							TextView app_tv_role = (TextView) roleView.findViewById(R.id.app_tv_role);
							TextView app_tv_commission_money = (TextView) roleView.findViewById(R.id.app_tv_commission_money);
							TextView app_tv_commission_percent = (TextView) roleView.findViewById(R.id.app_tv_commission_percent);

							app_tv_role.setText(orderDetailInfo.commissions.get(i).role_name);
							app_tv_commission_money.setText(orderDetailInfo.commissions.get(i).commission + "元");
							app_tv_commission_percent.setText(orderDetailInfo.commissions.get(i).copyright_percent + "%");
						}
						//查看其他角色信息
						app_ll_other_roles.removeAllViews();
						if (orderDetailInfo.member != null && orderDetailInfo.member.size() > 0) {
							//如果有其他角色
							app_ll_others.setVisibility(View.VISIBLE);
							for (int i = 0; i < orderDetailInfo.member.size(); i++) {
								View otherRoleView = View.inflate(OrderDetailTeamMemberActivity.this, R.layout.app_other_role_item_layout, null);
								app_ll_other_roles.addView(otherRoleView);
								
								SimpleDraweeView app_iv_headimg = (SimpleDraweeView) otherRoleView.findViewById(R.id.app_iv_headimg);
								ImageView app_iv_level = (ImageView) otherRoleView.findViewById(R.id.app_iv_level);
								TextView app_tv_role_name = (TextView) otherRoleView.findViewById(R.id.app_tv_role_name);
								TextView app_tv_role_rolename = (TextView) otherRoleView.findViewById(R.id.app_tv_role_rolename);
								ImageView app_iv_other_im = (ImageView) otherRoleView.findViewById(R.id.app_iv_other_im);
								ImageView app_iv_other_phone = (ImageView) otherRoleView.findViewById(R.id.app_iv_other_phone);
								
								Uri headimgurl = Uri.parse(orderDetailInfo.member.get(i).avatar_url);
								app_iv_headimg.setImageURI(headimgurl);
								
								app_tv_role_name.setText(orderDetailInfo.member.get(i).display_name);
								app_tv_role_rolename.setText(orderDetailInfo.member.get(i).introduction);
								
								// The index is copied into a final local so the anonymous listener
								// can capture it. The listener reads orderDetailInfo.member when
								// clicked, so it indexes the list of whatever response is current
								// at that moment.
								final int z = i;
								app_iv_other_im.setOnClickListener(new OnClickListener() {
									
									//拉起im
									@Override
									public void onClick(View v) {
										// Opens the chat screen with only the member's uid set in
										// ChatUserInfo.
										Intent intent = new Intent(OrderDetailTeamMemberActivity.this, ChatActivity.class);
										ChatUserInfo chatUserInfo = new ChatUserInfo();
										chatUserInfo.toChatUserId=orderDetailInfo.member.get(z).uid;
										intent.putExtra("chatUserInfo",chatUserInfo);
										startActivity(intent);
									}
								});
								
								// Shows a level badge only for levels LevelUtils accepts, using
								// the 48-size image.
								if (LevelUtils.isBehinderLevel(orderDetailInfo.member.get(i).level)) {
									app_iv_level.setVisibility(View.VISIBLE);
									app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(orderDetailInfo.member.get(i).level, 48));
								}else {
									app_iv_level.setVisibility(View.GONE);
								}
								
								//实现拨打电话
								final int j = i;
								app_iv_other_phone.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// ACTION_DIAL opens the dialer with the number filled in
										// and does not place the call itself.
										Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+ orderDetailInfo.member.get(j).phone_number));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								});
								
								//跳转到职人详情
								app_iv_headimg.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Opens the member's profile, passing uid and display
										// name.
										Intent intent = new Intent(OrderDetailTeamMemberActivity.this,SingerDetailActivity.class);
										intent.putExtra("userId", orderDetailInfo.member.get(j).uid);
										intent.putExtra("displayname", orderDetailInfo.member.get(j).display_name);
										startActivity(intent);
									}
								});
								
							}
						}else {
							app_ll_others.setVisibility(View.GONE);
						}

						// The label shows the full count, for example 7 entries give "查看全部(7)",
						// while only the first three are rendered below.
						if (orderDetailInfo.timeline != null && orderDetailInfo.timeline.size() > 0) {
							app_ll_status.setVisibility(View.VISIBLE);
							app_tv_all_status.setText("查看全部(" + orderDetailInfo.timeline.size() + ")");
							app_tv_all_status.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The whole info object goes along as an extra. A RESULT_OK
									// return from that screen triggers a reload in
									// onActivityResult.
									Intent intent = new Intent(OrderDetailTeamMemberActivity.this, AllWorkStateActivity.class);
									intent.putExtra("orderDetailInfo", orderDetailInfo);
									startActivityForResult(intent, GOTO_ALL_WORK);
								}
							});

							// Cleared, then at most three entries (indices 0 to 2) are rendered.
							// This matches the three-row cap that onActivityResult keeps.
							app_ll_my_status.removeAllViews();
							for (int i = 0; i < orderDetailInfo.timeline.size(); i++) {
								if(i>2){
									break;
								}
								// Type "1" is text, "2" is images, "3" is music. Entries of any
								// other type are skipped but still count toward the three.
								if ("1".equals(orderDetailInfo.timeline.get(i).type)) {// 文字
									final View view = View.inflate(OrderDetailTeamMemberActivity.this, R.layout.app_status_text_item, null);
									TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
									// Selectable, so the user can copy the entry text.
									app_tv_text_content.setTextIsSelectable(true);

									TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);

									app_ll_my_status.addView(view);

									app_tv_text_content.setText(orderDetailInfo.timeline.get(i).text);
									// Relative time works in seconds. Each unit is used only when
									// its value exceeds 1, so a unit is shown from 2 upward. For
									// example, a gap of 129600 s gives 1 day, which fails the
									// check, then 36 hours, so "36小时前". A 90 s gap gives 1 minute,
									// which falls through to "1分钟内".
									if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
										long now = System.currentTimeMillis() / 1000;
										long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
										long date = now - create_at;
										if (date / 60 / 60 / 24 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 / 24 + "天前");
										} else if (date / 60 / 60 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 + "小时前");
										} else if (date / 60 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
										} else {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
										}
									}
								} else if ("2".equals(orderDetailInfo.timeline.get(i).type)) {// 图片
									final View view = View.inflate(OrderDetailTeamMemberActivity.this, R.layout.app_status_imgs_item, null);
									LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
									// The params are cast to FrameLayout.LayoutParams, so
									// app_ll_images must be a direct child of a FrameLayout in
									// app_status_imgs_item. This sets an 8dp left margin.
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) app_ll_images.getLayoutParams();
									params.leftMargin= DimensionUtil.dip2px(8);
									app_ll_images.setLayoutParams(params);
									
									TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);

									app_ll_my_status.addView(view);

									// Same relative-time rule as for text entries.
									if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
										long now = System.currentTimeMillis() / 1000;
										long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
										long date = now - create_at;
										if (date / 60 / 60 / 24 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 / 24 + "天前");
										} else if (date / 60 / 60 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 + "小时前");
										} else if (date / 60 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
										} else {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
										}
									}

									// One thumbnail per image URL. Tapping one opens the
									// large-image viewer with every URL of this entry and the
									// tapped index passed as a string under "postion".
									for (int j = 0; j < orderDetailInfo.timeline.get(i).imgURLs.length; j++) {
										View imgview = View.inflate(OrderDetailTeamMemberActivity.this, R.layout.activity_index_gallery_item, null);
										SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview.findViewById(R.id.app_simple_item_image);
										app_ll_images.addView(imgview);

										Uri gallery = Uri.parse(orderDetailInfo.timeline.get(i).imgURLs[j]);
										id_index_gallery_item_image.setImageURI(gallery);

										// Each thumbnail builds its own copy of the entry's URL
										// list for its listener.
										final ArrayList<String> imgs = new ArrayList<String>();
										for (String item : orderDetailInfo.timeline.get(i).imgURLs) {
											imgs.add(item);
										}
										final int z = j;
										imgview.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(OrderDetailTeamMemberActivity.this, BIgimageActivity.class);
												intent.putStringArrayListExtra("currentimgs", imgs);
												intent.putExtra("postion", z+"");
												startActivity(intent);
											}
										});
									}

								} else if ("3".equals(orderDetailInfo.timeline.get(i).type)) {// 音乐
									final View view = View.inflate(OrderDetailTeamMemberActivity.this, R.layout.app_status_music_item, null);
									// Music row: the song name and the seekbar swap visibility
									// between the idle and playing states.
									final LinearLayout app_ll_seekbar = (LinearLayout) view.findViewById(R.id.app_ll_seekbar);
									TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
									final TextView app_tv_music_name = (TextView) view.findViewById(R.id.app_tv_music_name);
									final TextView app_tv_song_time = (TextView) view.findViewById(R.id.app_tv_song_time);
									final ImageView app_iv_music = (ImageView) view.findViewById(R.id.app_iv_music);
									final SeekBar app_music_progress = (SeekBar) view.findViewById(R.id.app_music_progress);
									app_ll_my_status.addView(view);

									// Every row gets its own SeekBarChangeEvent, but all of them
									// seek the one shared player.
									app_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

									// Only the first song of the entry is shown and played.
									app_tv_music_name.setText(orderDetailInfo.timeline.get(i).song.get(0).title);

									// Final copy of the entry index, read when the play button is
									// clicked.
									final int j = i;
									app_iv_music.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											
											// When the app-wide music state is 1, that playback is
											// paused first so two players don't sound at once.
											if (QuaroraApplication.musicstate == 1) {
												musicPlayService.pauseMusic();
											}
											// The shared player is pointed at this row's seekbar,
											// time label and button, so progress updates go to the
											// row tapped last.
											SongDemoPlayer.getSongPlayer().setSeekBar(app_music_progress);// 时间条
											SongDemoPlayer.getSongPlayer().setCurrentPosition(app_tv_song_time);// 时间播放条
											SongDemoPlayer.getSongPlayer().setPlayerBtn(app_iv_music);
											
											//停止其他音频
											for (int z = 0; z < app_ll_my_status.getChildCount(); z++) {
												if (view != app_ll_my_status.getChildAt(z)) {
													ImageView my_app_iv_music_child = (ImageView) app_ll_my_status.getChildAt(z).findViewById(R.id.app_iv_music);
													if (my_app_iv_music_child != null ) {
														my_app_iv_music_child.setBackgroundResource(R.drawable.btn_play);
														
														SeekBar my_app_music_progress = (SeekBar) app_ll_my_status.getChildAt(z).findViewById(R.id.app_music_progress);
														my_app_music_progress.setProgress(0);
														
														LinearLayout my_app_ll_seekbar = (LinearLayout) app_ll_my_status.getChildAt(z).findViewById(R.id.app_ll_seekbar);
														TextView my_app_tv_music_name = (TextView) app_ll_my_status.getChildAt(z).findViewById(R.id.app_tv_music_name);
														my_app_ll_seekbar.setVisibility(View.GONE);
														my_app_tv_music_name.setVisibility(View.VISIBLE);
													}
												}
											}
											
											// Four cases. Playing the same URL pauses it. Playing
											// another URL switches to this one. Paused on the same
											// URL resumes. Idle with another URL starts this one.
											// An empty mp3URL does nothing beyond the reset above.
											if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(j).song.get(0).mp3URL)) {
												if (SongDemoPlayer.getSongPlayer().getMediaPlayer().isPlaying()) {
													if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL.equals(SongDemoPlayer.getSongPlayer().getPlayUrl())) {
														// 暂停播放
														SongDemoPlayer.getSongPlayer().pause();
														app_iv_music.setBackgroundResource(R.drawable.btn_play);
														app_tv_music_name.setVisibility(View.VISIBLE);
														app_ll_seekbar.setVisibility(View.GONE);
													} else {
														app_iv_music.setBackgroundResource(R.drawable.btn_pause);
														app_tv_music_name.setVisibility(View.GONE);
														app_ll_seekbar.setVisibility(View.VISIBLE);
														
														// playUrl is called on a new thread, off the UI
														// thread.
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																SongDemoPlayer.getSongPlayer().playUrl(orderDetailInfo.timeline.get(j).song.get(0).mp3URL);
															}
														}).start();
														
													}

												} else {
													app_iv_music.setBackgroundResource(R.drawable.btn_pause);
													app_tv_music_name.setVisibility(View.GONE);
													app_ll_seekbar.setVisibility(View.VISIBLE);
													if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL.equals(SongDemoPlayer.getSongPlayer().getPlayUrl())) {
														// 继续播放
														SongDemoPlayer.getSongPlayer().play();
													} else {
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																SongDemoPlayer.getSongPlayer().playUrl(orderDetailInfo.timeline.get(j).song.get(0).mp3URL);
															}
														}).start();
														
													}

												}
											}

										}
									});

									// Same relative-time rule as for text entries.
									if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
										long now = System.currentTimeMillis() / 1000;
										long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
										long date = now - create_at;
										if (date / 60 / 60 / 24 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date /60 / 60 / 24 + "天前");
										} else if (date / 60 / 60 > 1) {
											app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date /60 / 60 + "小时前");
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
			@Override
			public void OnError(String url, VolleyError error) {
				// A network failure stops the spinner and shows a toast. The current content stays on screen.
				app_order_detail_refresh.setRefreshing(false);
				AppMsg.makeText(OrderDetailTeamMemberActivity.this, getString(R.string.app_error_login), Toast.LENGTH_SHORT).show();
			}
		});
		// Queues the request; the listener above receives the result later on.
		ApiManager.add(request);

	}
	
	/**
	 * 订单确认接口
	 */
	
	public void requestConfirm(String id) {
		// Sends the confirm call. On success it reloads through orderDetailInfo.id, so a loaded
		// order is required.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID",id);
		ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder/confirm", params, new OnResponseListener<JSONObject>() {

			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(OrderDetailTeamMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					// The status rows are cleared before the reload re-renders them.
					app_ll_my_status.removeAllViews();
					requestOrderDetail(orderDetailInfo.id);
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(OrderDetailTeamMemberActivity.this, getString(R.string.app_error_login), Toast.LENGTH_SHORT).show();
			}
		});
		ApiManager.add(request);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child activity scrolls the page to the top, including one that was
		// cancelled.
		app_scrollview.smoothScrollTo(0, 0);
		// The new text row goes in at index 0. If three rows are already shown, index 2 is removed
		// first. Example: 3 rows, remove one to get 2, insert at 0 to get 3, so the cap of three
		// holds.
		if ((SEND_TEXT == requestCode) && (RESULT_OK == resultCode)) {
			String content = data.getStringExtra("content");
			// 将内容插入到当前界面并插入到集合中
			ViewGroup view = (ViewGroup) ViewGroup.inflate(this, R.layout.app_status_text_item, null);
			TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
			TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);

			app_tv_text_content.setText(content);
			// Author is the stored display name, marked "-1分钟内" because the entry was just posted.
			app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-1分钟内");
			if (app_ll_my_status.getChildCount() <= 2) {
				app_ll_my_status.addView(view, 0);
			} else {
				app_ll_my_status.removeViewAt(2);
				app_ll_my_status.addView(view, 0);
			}
			// Applies the slide animation to the new row's children when it is laid out.
			startLayoutAnim(view);

			// The entry is also put at the front of the cached timeline, so AllWorkStateActivity
			// receives it without a reload. Nothing is cached while the order is still null.
			long now = System.currentTimeMillis() / 1000;
			OrderTimelineInfo info = new OrderTimelineInfo();
			info.from = Configuration.getString("config_user_display_name", "");
			info.text = content;
			info.timestamp = String.valueOf(now);
			info.type = "1";
			if (orderDetailInfo != null) {
				if (orderDetailInfo.timeline == null) {
					orderDetailInfo.timeline = new ArrayList<OrderTimelineInfo>();
				}
				orderDetailInfo.timeline.add(0, info);
			}
		} else if ((SEND_IMG == requestCode) && (RESULT_OK == resultCode)) {

			ArrayList<String> imgArrayList = new ArrayList<String>();
			// Images come back as a JSON array string of local paths. If parsing fails the list
			// stays empty.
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
				View imgview = View.inflate(this, R.layout.activity_index_gallery_item, null);
				SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview.findViewById(R.id.app_simple_item_image);
				app_ll_images.addView(imgview);

				Uri parse = Uri.parse("file://" + imgArrayList.get(j));
				id_index_gallery_item_image.setImageURI(parse);

				final int z = j;

				final ArrayList<String> imgs = new ArrayList<String>();
				for (String item : imgArrayList) {
					imgs.add(item);
				}

				imgview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailTeamMemberActivity.this, BIgimageActivity.class);

						intent.putStringArrayListExtra("currentimgs", imgs);
						intent.putExtra("postion", z + "");
					
						startActivity(intent);

					}
				});

			}

			// Same three-row cap and front insertion as for a text entry.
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
			// Copies the paths into the array form that OrderTimelineInfo stores.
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
		} else if ((GOTO_ALL_WORK == requestCode) && (RESULT_OK == resultCode)) {
			// Reloads by order_no after the full timeline screen reports a change.
			requestOrderDetail(order_no);
		}

	}
	
	private void startLayoutAnim(ViewGroup view){
		// Builds a layout animation from slide_left that runs over the row's children in normal
		// order. It plays on the view's next layout pass.
		Animation lt =AnimationUtils.loadAnimation(this, R.anim.slide_left);
		LayoutAnimationController lac = new LayoutAnimationController(lt);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		view.setLayoutAnimation(lac);
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from every view registered in initView.
		final int v_id = v.getId();
		switch (v_id) {
		case R.id.app_ll_back:
			finish();
			break;
		case R.id.app_ll_text:
			
			// Posting text or images needs a loaded order to supply its id.
			if (orderDetailInfo == null) break;
			Intent intent5 = new Intent(OrderDetailTeamMemberActivity.this, SendTextActivity.class);
			intent5.putExtra("order_id", orderDetailInfo.id);
			startActivityForResult(intent5, SEND_TEXT);
			break;
		case R.id.app_ll_img:
			if (orderDetailInfo == null) break;
			Intent intentimg = new Intent(OrderDetailTeamMemberActivity.this, WorkPhotoActivity.class);
			intentimg.putExtra("order_id", orderDetailInfo.id);
			startActivityForResult(intentimg, SEND_IMG);
			break;
		case R.id.app_ll_music:
			
			// Opens the music posting help page in the web view.
			Intent intent6 = new Intent(OrderDetailTeamMemberActivity.this, WebViewActivity.class);
			intent6.putExtra("url", "http://www.studio.example/m/pages/help/OMA_how_to_post_music");
			startActivity(intent6);
			break;
		case R.id.app_ll_service:
			// The service row and the more-service button both open SnapActivity with the current
			// info, which is null before the first load.
			Intent intent4 = new Intent(OrderDetailTeamMemberActivity.this, SnapActivity.class);
			intent4.putExtra("orderDetailInfo", orderDetailInfo);
			startActivity(intent4);
			break;
		case R.id.app_btn_more_service:
			Intent intentservice = new Intent(OrderDetailTeamMemberActivity.this, SnapActivity.class);
			intentservice.putExtra("orderDetailInfo", orderDetailInfo);
			startActivity(intentservice);
			break;
		case R.id.app_tv_status:
			
			// Does nothing until a response has set myStatus.
			if (myStatus == null) break;
			Intent intent = new Intent(OrderDetailTeamMemberActivity.this, WebViewActivity.class);
			
			// Drops anything from the last dot on, so "3.0" becomes "3" and "3" is used as is.
			// Because the check is indexOf > 0, a value starting with a dot keeps its full text.
			if (myStatus.indexOf(".") > 0) {
				String status = myStatus.substring(0, myStatus.lastIndexOf("."));
				intent.putExtra("url", "http://www.studio.example/m/pages/process/OMA_client?orderstate=" + status);
			}else {
				intent.putExtra("url", "http://www.studio.example/m/pages/process/OMA_client?orderstate=" + myStatus);
			}
			startActivity(intent);
			break;
		case R.id.app_btn_cancel:
			// Cancel needs a loaded order, because it passes the customer service uid from
			// team_service_good.
			if (orderDetailInfo == null) break;
			Intent intent9 = new Intent(OrderDetailTeamMemberActivity.this,CancelOrderWebViewActivity.class);
			intent9.putExtra("title", "取消政策");
			intent9.putExtra("url", "http://www.studio.example/m/pages/terms/OMA_cancellation_client");
			intent9.putExtra("custom_service_uid", orderDetailInfo.team_service_good.custom_service_uid);
			startActivity(intent9);
			break;
			
		case R.id.app_btn_complaint:
			// Complaint passes the current info, which may still be null.
			Intent intent7 = new Intent(this, ComplaintActivity.class);
			intent7.putExtra("orderDetailInfo", orderDetailInfo);
			startActivity(intent7);
			break;
			
			case R.id.app_tv_commission_instruction:
			// Opens the help page about roles and payment in the web view.
			Intent intent8 = new Intent(OrderDetailTeamMemberActivity.this, WebViewActivity.class);
			intent8.putExtra("url", "http://www.studio.example/m/pages/help/about_my_role_and_payment");
			startActivity(intent8);
			
			break;
			
		}
	}
	

	@Override
	public void onRefresh() {
		// Refresh reloads by the id from the launching intent, not by orderDetailInfo.id.
		requestOrderDetail(order_no);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses the shared player on exit, so a timeline song does not keep playing after the
		// screen closes.
		if (SongDemoPlayer.getSongPlayer() != null && SongDemoPlayer.getSongPlayer().getMediaPlayer().isPlaying()) {
			SongDemoPlayer.getSongPlayer().pause();
		}

	}

	/**
	 * Turns the bar position into milliseconds on every change and seeks only when the touch ends.
	 * Example: a duration of 200000 ms, max 100 and progress 25 give 200000 × 25 / 100 = 50000 ms.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Last computed target in milliseconds. Changes made by the player also update it, since
		 * fromUser is not checked; only the value present at touch end is used.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.progress = (SongDemoPlayer.getSongPlayer().getMediaPlayer().getDuration() * progress / seekBar.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// seekBar开始滑动

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekBar停止滑动
			SongDemoPlayer.getSongPlayer().getMediaPlayer().seekTo(progress);
		}

	}

}
