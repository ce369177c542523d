/*
 * Shows the signed-in user's cancelled service orders in a pull-to-refresh list. onCreate looks up
 * the views and fires the first request, and every swipe runs the same request again. The request
 * sends the stored uid with cancel set to "1". Its response handler empties the shared orderinfos
 * list, refills it from the JSON "data" array and installs a fresh adapter that reads that list
 * directly. While binding each row, the adapter rewrites the order's status and role, then uses
 * them to choose the row's look and the screen a tap opens.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.Orderinfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.OrderStatusTransferUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**   
 * @Description:  取消订单界面
 */
@SuppressLint("ResourceAsColor")
public class CancelOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private RelativeLayout app_ll_back;// 返回按钮

	private SwipeRefreshLayout app_cancelorder_refresh;// 刷新控件
	private ListView app_lv_my_cancelorder;// 列表控件

	private String myRole = "-1";// 配置的我的角色
	private String myStatus = "-1";// 需要显示的状态参数
	/**
	 * Shared state between two sides: the response handler refills it, and the adapter reads it by
	 * position. It is the list view's only data source.
	 */
	ArrayList<Orderinfo> orderinfos = new ArrayList<Orderinfo>();// 订单集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_cancel_order);
		// 1.初始化控件
		initView();
		// 2.请求我的订单
		requestMyCancelOrder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 发送取消订单界面事件
		ZhugeSDK.getInstance().track(this, "取消订单界面");
	}

	/**
	 * Must run before requestMyCancelOrder, since the response and error handlers use the refresh
	 * view and list view looked up here.
	 */
	private void initView() {
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
		app_cancelorder_refresh = (SwipeRefreshLayout) findViewById(R.id.app_cancelorder_refresh);
		app_cancelorder_refresh.setOnRefreshListener(this);
		app_cancelorder_refresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		app_lv_my_cancelorder = (ListView) findViewById(R.id.app_lv_my_cancelorder);
		// 返回事件
		app_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// Reuses the first-load request; both the response path and the error path stop the
		// spinner with setRefreshing(false).
		requestMyCancelOrder();
	}

	/**
	 * 请求已取消订单
	 */
	private void requestMyCancelOrder() {
		// A new loading dialog is built on every call, including pull-to-refresh, and each
		// callback dismisses the dialog its own call created.
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Configuration.getString("config_user_uid"));
		// 只请求已取消的订单
		params.put("cancel", "1");
		ApiV2Request request = new ApiV2Request("/v2/user_service_orders", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				// Clearing and rebinding before parsing means an error code or an empty data array
				// leaves no rows from the previous load on screen.
				orderinfos.clear();
				setCancelOrderInfosAdapter();
				String code = object.optString("code");
				String msg = object.optString("msg");
				app_cancelorder_refresh.setRefreshing(false);
				// Only a code of "-1" counts as failure, and its msg text is shown. Any other
				// code, including a missing one (optString gives ""), is handled as success.
				if ("-1".equals(code)) {
					AppMsg.makeText(CancelOrderActivity.this, msg, 0).show();
				} else {
					Gson gson = new Gson();
					// Gson turns the data text into a list. Missing data gives an empty string,
					// which parses to null, so the check below guards against it.
					ArrayList<Orderinfo> orderinfo = gson.fromJson(object.optString("data"), new TypeToken<ArrayList<Orderinfo>>() {
					}.getType());
					// Only a non-empty result is added, and the adapter is rebound so the new rows
					// appear.
					if (orderinfo != null && orderinfo.size() > 0) {
						orderinfos.addAll(orderinfo);
						// 填充界面
						setCancelOrderInfosAdapter();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				app_cancelorder_refresh.setRefreshing(false);
				// Network errors show a fixed string resource rather than any server message.
				AppMsg.makeText(CancelOrderActivity.this, getString(R.string.app_error_login), 0)
						.show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * 数据填充ListView
	 */
	protected void setCancelOrderInfosAdapter() {
		// A new adapter is made on every call instead of notifying the old one. It holds no copy
		// of the orders, only reads orderinfos.
		OrderInfosAdapter adapter = new OrderInfosAdapter();
		app_lv_my_cancelorder.setAdapter(adapter);
	}

	/**
	 * 数据Adapter适配器
	 */
	private class OrderInfosAdapter extends SimpleBaseAdapter<Orderinfo> {

		@Override
		public int getCount() {
			return orderinfos.size();
		}

		@Override
		public Orderinfo getItem(int position) {
			return orderinfos.get(position);
		}

		/**
		 * Binds one order row. Child views are looked up once per inflated row and kept in an
		 * OrderViewHolder tag, so recycled rows skip findViewById.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OrderViewHolder viewholder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_my_order_item, parent,
						false);
				viewholder = new OrderViewHolder();
				viewholder.app_tv_myorder_state = (TextView) convertView.findViewById(R.id.app_tv_myorder_state);
				viewholder.app_tv_myorder_leader = (TextView) convertView.findViewById(R.id.app_tv_myorder_leader);
				viewholder.app_civ_headimg = (SimpleDraweeView) convertView.findViewById(R.id.app_civ_headimg);
				viewholder.app_riv_teamimg = (SimpleDraweeView) convertView.findViewById(R.id.app_riv_teamimg);
				viewholder.app_tv_name = (TextView) convertView.findViewById(R.id.app_tv_name);
				viewholder.app_tv_current_state = (TextView) convertView.findViewById(R.id.app_tv_current_state);
				viewholder.app_tv_distance_day = (TextView) convertView.findViewById(R.id.app_tv_distance_day);
				viewholder.app_ll_leader_days = (LinearLayout) convertView.findViewById(R.id.app_ll_leader_days);
				viewholder.app_tv_order_pay_state = (TextView) convertView.findViewById(R.id.app_tv_order_pay_state);
				convertView.setTag(viewholder);
			} else {
				viewholder = (OrderViewHolder) convertView.getTag();
			}
			final Orderinfo item = orderinfos.get(position);
			// 目前状态需要转型
			item.status = OrderStatusTransferUtils.getMyStatus(item.status, item.settlement_state, item.is_comment);
			// Role comes from type and is_manager. Type "0" gives the buyer role, type "1" with
			// is_manager "1" gives the producer role, and type "1" with "0" gives the team-member
			// role. Any other values leave role as it was.
			if ("0".equals(item.type)) {
				// 创始人type为0
				item.role = OrderStatusTransferUtils.ROLE_BUYER;
			} else if ("1".equals(item.type)) {
				// 队员type为1
				if ("1".equals(item.is_manager)) {
					// 队长
					item.role = OrderStatusTransferUtils.ROLE_PRODUCER;
				} else if ("0".equals(item.is_manager)) {
					item.role = OrderStatusTransferUtils.ROLE_TEAM_MEMBER;
					// 队员
				}
			}
			// Buyer rows show the team image and deadline text, and hide the head image, leader
			// tag and days panel.
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)) {
				viewholder.app_tv_myorder_state.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_state.setText("我下的订单");
				viewholder.app_tv_myorder_state.setBackgroundColor(getResources().getColor(R.color.orange));
				viewholder.app_tv_myorder_leader.setVisibility(View.GONE);
				viewholder.app_riv_teamimg.setVisibility(View.VISIBLE);
				viewholder.app_civ_headimg.setVisibility(View.GONE);
				Uri parse = Uri.parse(item.team.list_image);
				viewholder.app_riv_teamimg.setImageURI(parse);
				viewholder.app_tv_current_state.setText(item.deadline);
				viewholder.app_ll_leader_days.setVisibility(View.GONE);
			} else if (OrderStatusTransferUtils.ROLE_PRODUCER.equals(item.role)) {
				// Producer rows show the user's head image, the leader tag and the jobs text. The
				// remaining-days panel appears only while the status is waiting for client
				// confirmation or in work and last_days is non-empty.
				viewholder.app_tv_myorder_state.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_state.setText("收到订单");
				viewholder.app_tv_myorder_state.setBackgroundColor(getResources().getColor(R.color.blue));
				viewholder.app_tv_myorder_leader.setVisibility(View.VISIBLE);
				viewholder.app_riv_teamimg.setVisibility(View.GONE);
				viewholder.app_civ_headimg.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_leader.setVisibility(View.VISIBLE);
				Uri parse = Uri.parse(item.user.headimg);
				viewholder.app_civ_headimg.setImageURI(parse);
				viewholder.app_tv_current_state.setText("我负责" + item.jobs);
				if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(item.status) || OrderStatusTransferUtils.ORDER_WORKING.equals(item.status)) {
					viewholder.app_ll_leader_days.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(item.last_days)) {
						String last_days = item.last_days;
						String day;
						// Keeps the whole-day part of a decimal, e.g. "12.5" gives "12". Text with
						// no dot keeps its whole value; a leading dot such as ".5" gives "0".
						if (item.last_days.indexOf(".") > 0) {
							day = item.last_days.substring(0, item.last_days.indexOf("."));
						} else {
							day = item.last_days.indexOf(".") < 0 ? item.last_days : "0";
						}
						viewholder.app_tv_distance_day.setText(day);
						// Three days or fewer uses the red day color, more uses blue. For example,
						// "2" is red and "10" is blue.
						if (Integer.parseInt(day) <= 3) {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_red));
						} else {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_blue));
						}
						// Text size shrinks with digit count so the number fits: one digit is 60,
						// two is 40, three or more is 20, all in scaled pixels.
						if (day.length() == 1) {
							viewholder.app_tv_distance_day.setTextSize(60);
						} else if (day.length() == 2) {
							viewholder.app_tv_distance_day.setTextSize(40);
						} else if (day.length() >= 3) {
							viewholder.app_tv_distance_day.setTextSize(20);
						}
					} else {
						viewholder.app_ll_leader_days.setVisibility(View.GONE);
					}
				} else {
					viewholder.app_ll_leader_days.setVisibility(View.GONE);
				}
			} else if (OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(item.role)) {
				// Team-member rows match producer rows except that the leader tag is hidden.
				viewholder.app_tv_myorder_state.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_state.setText("收到订单");
				viewholder.app_tv_myorder_state.setBackgroundColor(getResources().getColor(R.color.blue));
				viewholder.app_tv_myorder_leader.setVisibility(View.GONE);
				viewholder.app_riv_teamimg.setVisibility(View.GONE);
				viewholder.app_civ_headimg.setVisibility(View.VISIBLE);
				Uri parse = Uri.parse(item.user.headimg);
				viewholder.app_civ_headimg.setImageURI(parse);
				viewholder.app_tv_current_state.setText("我负责" + item.jobs);
				if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(item.status) || OrderStatusTransferUtils.ORDER_WORKING.equals(item.status)) {
					viewholder.app_ll_leader_days.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(item.last_days)) {
						String day = item.last_days;
						// Trims only when the dot comes after the first character, so "7.25" gives
						// "7". Text with no dot is used unchanged.
						if (item.last_days.indexOf(".") > 0) {
							day = item.last_days.substring(0, item.last_days.indexOf("."));
						}
						viewholder.app_tv_distance_day.setText(day);
						if (Integer.parseInt(day) <= 3) {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_red));
						} else {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_blue));
						}
						if (day.length() == 1) {
							viewholder.app_tv_distance_day.setTextSize(60);
						} else if (day.length() == 2) {
							viewholder.app_tv_distance_day.setTextSize(40);
						} else if (day.length() >= 3) {
							viewholder.app_tv_distance_day.setTextSize(20);
						}
					} else {
						viewholder.app_ll_leader_days.setVisibility(View.GONE);
					}
				} else {
					viewholder.app_ll_leader_days.setVisibility(View.GONE);
				}
			}
			// Setting empty text explicitly clears a recycled row's previous name.
			if (!TextUtils.isEmpty(item.name)) {
				viewholder.app_tv_name.setText(item.name);
			} else {
				viewholder.app_tv_name.setText("");
			}
			// getText maps the list page, role and status to a label and a color string. A null
			// map blanks the label so a recycled row does not keep its old one.
			HashMap<String, String> nowstatus = OrderStatusTransferUtils.getText(OrderStatusTransferUtils.PAGE_LIST, item.role, item.status);
			if (nowstatus != null) {
				viewholder.app_tv_order_pay_state.setText(nowstatus.get(OrderStatusTransferUtils.KEY_CONTENT));
				viewholder.app_tv_order_pay_state.setTextColor(Color.parseColor(nowstatus.get(OrderStatusTransferUtils.KEY_COLOR)));
			} else {
				viewholder.app_tv_order_pay_state.setText("");
			}
			// A new listener is set on every bind, replacing the previous item's listener, so a
			// recycled row opens the order it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 待支付订单，点击进入到购买页；待确认合同状态，点击进入到待确认合同页；其余进入对应角色的订单详情
					if (OrderStatusTransferUtils.ROLE_BUYER.equals(item.role) && OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)) {
						Intent intent = new Intent(CancelOrderActivity.this, TeamServiceDetail.class);
						intent.putExtra("id", item.team_id);
						startActivity(intent);
					} else if (OrderStatusTransferUtils.ROLE_BUYER.equals(item.role) && OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)) {
						Intent intent = new Intent(CancelOrderActivity.this, SureContractActivity.class);
						intent.putExtra("order_no", item.order_no);
						// 客服id不为空时才传递
						if (!TextUtils.isEmpty(item.team.custom_service_uid)) {
							intent.putExtra("custom_service_uid", item.team.custom_service_uid);
						}
						startActivity(intent);
					} else {
						// 创始人角色跳转详情
						if (OrderStatusTransferUtils.ROLE_BUYER.equals(item.role) && !OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status) && !OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)) {
							Intent intent = new Intent(CancelOrderActivity.this, OrderDetailBuyerActivity.class);
							intent.putExtra("order_no", item.order_no);
							startActivity(intent);
						} else if (OrderStatusTransferUtils.ROLE_PRODUCER.equals(item.role) && !OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status) && !OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)) {
							Intent intent = new Intent(CancelOrderActivity.this, OrderDetailProducerActivity.class);
							intent.putExtra("order_no", item.order_no);
							startActivity(intent);
						} else if (OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(item.role) && !OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status) && !OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)) {
							Intent intent = new Intent(CancelOrderActivity.this, OrderDetailTeamMemberActivity.class);
							intent.putExtra("order_no", item.order_no);
							startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * ViewHodel属性
	 */
	private static class OrderViewHolder {
		SimpleDraweeView app_civ_headimg;// 头像
		TextView app_tv_name;// 名字
		SimpleDraweeView app_riv_teamimg;// 团队图标
		TextView app_tv_current_state;// 状态
		TextView app_tv_order_pay_state;// 支付状态---文本
		TextView app_tv_myorder_state;// 角色标识
		TextView app_tv_myorder_leader;// 角色担任
		TextView app_tv_distance_day;// 距离服务完成时间
		/**
		 * Holds the remaining-days number, and is hidden unless the row shows days.
		 */
		LinearLayout app_ll_leader_days;
	}
}
