/*
 * Shows the signed-in user's service orders in a pull-to-refresh list and opens a different screen
 * for each order when its row is tapped. onCreate binds the views, shows a loading dialog and
 * calls requestMyOrder, and the same request runs again on each swipe refresh. Each response
 * empties the shared orderinfos list, fills it from the parsed "data" array and installs a fresh
 * OrderInfosAdapter, which reads orderinfos directly. While binding a row, the adapter rewrites
 * the order's status and role, and those values then pick the row's styling, status text and tap
 * target.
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

/**我的订单
 */
@SuppressLint("ResourceAsColor")
public class MyOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Views are bound once in initView and reused for every request; the list view receives a new
	 * adapter after each response.
	 */
	ListView app_lv_my_order;
	RelativeLayout app_ll_back;
	TextView app_tv_calcel_order;
	
	/**
	 * Cleared and refilled on every response; the adapter keeps no copy of its own and reads this
	 * list for its count, items and rows.
	 */
	ArrayList<Orderinfo> orderinfos=new ArrayList<Orderinfo>();
	private String myRole="-1";
	private String myStatus = "-1";
	SwipeRefreshLayout app_myorder_refresh;
	/**
	 * Loading dialog shown once in onCreate; both callbacks of requestMyOrder dismiss it, and a
	 * swipe refresh does not show it again.
	 */
	private KyLoadingBuilder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_my_order);
		initView();
		builder = new KyLoadingBuilder(MyOrderActivity.this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();
		requestMyOrder();
	}
	
	/**
	 * Binds the views and wires the swipe layout to this activity's onRefresh, the back button to
	 * finish, and the cancel entry to CancelOrderActivity.
	 */
	private void initView() {
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
		app_tv_calcel_order = (TextView) findViewById(R.id.app_tv_calcel_order);
		app_lv_my_order = (ListView) findViewById(R.id.app_lv_my_order);
		
		app_myorder_refresh = (SwipeRefreshLayout) findViewById(R.id.app_myorder_refresh);
		// A swipe calls onRefresh, which reissues requestMyOrder; the spinner is stopped in
		// whichever callback answers.
		app_myorder_refresh.setOnRefreshListener(this);
		app_myorder_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		app_ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		app_tv_calcel_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOrderActivity.this, CancelOrderActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-view event with the analytics SDK each time the screen comes back to the
		// foreground.
		ZhugeSDK.getInstance().track(this, "我的订单界面");
	}
	
	/**
	 * Asks for the orders of the uid stored in Configuration, with cancel sent as "0"; the request
	 * is queued through ApiManager and the listener below handles the answer.
	 */
	private void requestMyOrder() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("uid", Configuration.getString("config_user_uid"));
		params.put("cancel", "0");
		ApiV2Request rq = new ApiV2Request("/v2/user_service_orders", params, new OnResponseListener<JSONObject>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String url, JSONObject result) {
				// The spinner and dialog are stopped and the list is emptied and rebound before
				// the code is looked at, so a "-1" code or an empty data array both leave an empty
				// list on screen.
				app_myorder_refresh.setRefreshing(false);
				builder.dismiss();
				orderinfos.clear();
				setOrderInfosAdapter();
				String code = result.optString("code");
				String msg = result.optString("msg");
				// A "-1" code shows the server's msg as a toast; any other code is treated as
				// success.
				if ("-1".equals(code)) {
					app_myorder_refresh.setRefreshing(false);
					AppMsg.makeText(MyOrderActivity.this, msg, 0).show();
					builder.dismiss();
				}else {
					Gson gson=new Gson();
					// "data" is read as a JSON string and parsed into a list. The null and size
					// checks cover a missing or empty array, and only a non-empty one installs a
					// new adapter with rows.
					ArrayList<Orderinfo> orderinfo=(ArrayList<Orderinfo>) gson.fromJson(result.optString("data"), new TypeToken<ArrayList<Orderinfo>>(){}.getType());
					if (orderinfo!=null&&orderinfo.size()>0) {
						orderinfos.addAll(orderinfo);
						setOrderInfosAdapter();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				app_myorder_refresh.setRefreshing(false);
				builder.dismiss();
				AppMsg.makeText(MyOrderActivity.this,getString(R.string.app_error_login),0).show();
			}
		});

		ApiManager.add(rq);
	}

	@Override
	public void onRefresh() {
		requestMyOrder();
	}
	
	/**
	 * A new adapter is created rather than notifying the old one; because the adapter reads
	 * orderinfos live, this rebinding is what makes the ListView query the count and rows again.
	 */
	protected void setOrderInfosAdapter() {
		OrderInfosAdapter adapter=new OrderInfosAdapter();
		app_lv_my_order.setAdapter(adapter);
	}
	
	/**
	 * Adapter with no state of its own: the count, the items and the rows all come from the
	 * activity's orderinfos.
	 */
	private class OrderInfosAdapter extends  SimpleBaseAdapter<Orderinfo>{

		@Override
		public int getCount() {
			return orderinfos.size();
		}

		@Override
		public Orderinfo getItem(int position) {
			return orderinfos.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder viewholder;
			// Rows are recycled: a new row is inflated and its child views are cached in an
			// OrderViewHolder stored as the tag, while a reused row gets its holder back from the
			// tag, so each branch below sets visibility and text explicitly.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_my_order_item, parent,false);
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
			
			// The converted status from OrderStatusTransferUtils is written back into the
			// Orderinfo itself, so the status-text lookup and the click handler below both see the
			// converted value.
			item.status=OrderStatusTransferUtils.getMyStatus(item.status, item.settlement_state, item.is_comment);
			
			//判断自己的角色,type为0的话，自己是下单人，
			if ("0".equals(item.type)) {
				item.role=OrderStatusTransferUtils.ROLE_BUYER;
			} else if("1".equals(item.type)){
				if ("1".equals(item.is_manager)) {
					item.role = OrderStatusTransferUtils.ROLE_PRODUCER;
				} else if ("0".equals(item.is_manager)) {
					item.role = OrderStatusTransferUtils.ROLE_TEAM_MEMBER;
				}
			}
			
			//根据自己的角色显示不同的样式
			if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)){
				viewholder.app_tv_myorder_state.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_state.setText("我下的订单");
				viewholder.app_tv_myorder_state.setBackgroundColor(getResources().getColor(R.color.orange));
				viewholder.app_tv_myorder_leader.setVisibility(View.GONE);
				viewholder.app_riv_teamimg.setVisibility(View.VISIBLE);
				viewholder.app_civ_headimg.setVisibility(View.GONE);
				// Buyer rows show the team's list image and the deadline text, and hide the head
				// image and the days panel.
				Uri uri = Uri.parse(item.team.list_image);
				viewholder.app_riv_teamimg.setImageURI(uri);
				viewholder.app_tv_current_state.setText(item.deadline);
				viewholder.app_ll_leader_days.setVisibility(View.GONE);
			}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(item.role)){
				viewholder.app_tv_myorder_state.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_state.setText("收到订单");
				viewholder.app_tv_myorder_state.setBackgroundColor(getResources().getColor(R.color.blue));
				viewholder.app_tv_myorder_leader.setVisibility(View.VISIBLE);
				viewholder.app_riv_teamimg.setVisibility(View.GONE);
				viewholder.app_civ_headimg.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_leader.setVisibility(View.VISIBLE);
				
				// Producer rows show the other party's head image and the leader label, with the
				// jobs text after a fixed prefix.
				Uri uri = Uri.parse(item.user.headimg);
				viewholder.app_civ_headimg.setImageURI(uri);
				viewholder.app_tv_current_state.setText("我负责"+item.jobs);

				// The days-left panel is shown only for the two in-progress statuses and only when
				// last_days is non-empty; every other case hides it.
				if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(item.status)||
						OrderStatusTransferUtils.ORDER_WORKING.equals(item.status)) {
					viewholder.app_ll_leader_days.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(item.last_days)) {
						String last_days = item.last_days;

						String text;
						// last_days is cut at the first "." found after index 0, so "12.5" becomes
						// "12"; a value with no dot is used as it is.
						if (item.last_days.indexOf(".")>0) {
							text = item.last_days.substring(0,item.last_days.indexOf("."));
						} else {
							text = item.last_days;
						}
						viewholder.app_tv_distance_day.setText(text);
						// Three or fewer days turns the number red and more turns it blue, and the
						// font shrinks as digits grow: "12.5" gives "12", which is over 3 so blue,
						// and has two digits so size 40, while "3" gives red at size 60.
						if (Integer.parseInt(text)<=3) {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_red));
						} else {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_blue));
						}
						if (text.length()==1) {
							viewholder.app_tv_distance_day.setTextSize(60);
						} else if (text.length()==2) {
							viewholder.app_tv_distance_day.setTextSize(40);
						} else if (text.length()>=3) {
							viewholder.app_tv_distance_day.setTextSize(20);
						}
					} else {
						viewholder.app_ll_leader_days.setVisibility(View.GONE);
					}
				} else {
					viewholder.app_ll_leader_days.setVisibility(View.GONE);
				}
			}else if(OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(item.role)){
				// Team members get the producer layout except that the leader label stays hidden;
				// the days-panel logic repeats the producer branch step for step.
				viewholder.app_tv_myorder_state.setVisibility(View.VISIBLE);
				viewholder.app_tv_myorder_state.setText("收到订单");
				viewholder.app_tv_myorder_state.setBackgroundColor(getResources().getColor(R.color.blue));
				viewholder.app_tv_myorder_leader.setVisibility(View.GONE);
				viewholder.app_riv_teamimg.setVisibility(View.GONE);
				viewholder.app_civ_headimg.setVisibility(View.VISIBLE);
				
				Uri uri = Uri.parse(item.user.headimg);
				viewholder.app_civ_headimg.setImageURI(uri);
				viewholder.app_tv_current_state.setText("我负责"+item.jobs);
				if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(item.status)||
						OrderStatusTransferUtils.ORDER_WORKING.equals(item.status)) {
					viewholder.app_ll_leader_days.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(item.last_days)) {
						String text;

						if (item.last_days.indexOf(".")>0) {
							text = item.last_days.substring(0,item.last_days.indexOf("."));
						} else {
							text = item.last_days;
						}
						viewholder.app_tv_distance_day.setText(text);
						if (Integer.parseInt(text)<=3) {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_red));
						} else {
							viewholder.app_tv_distance_day.setTextColor(getResources().getColor(R.color.lastday_blue));
						}
						if (text.length()==1) {
							viewholder.app_tv_distance_day.setTextSize(60);
						} else if (text.length()==2) {
							viewholder.app_tv_distance_day.setTextSize(40);
						} else if (text.length()>=3) {
							viewholder.app_tv_distance_day.setTextSize(20);
						}
					} else {
						viewholder.app_ll_leader_days.setVisibility(View.GONE);
					}
				} else {
					viewholder.app_ll_leader_days.setVisibility(View.GONE);
				}
			}
			
			//显示团队标题
			if (!TextUtils.isEmpty(item.name)) {
				viewholder.app_tv_name.setText(item.name);
			} else {
				viewholder.app_tv_name.setText("");
			}
			
			//显示当前的状态
			HashMap<String, String> nowstatus = OrderStatusTransferUtils.getText(OrderStatusTransferUtils.PAGE_LIST, item.role, item.status);
			if (nowstatus!=null) {
				viewholder.app_tv_order_pay_state.setText(nowstatus.get(OrderStatusTransferUtils.KEY_CONTENT));
				viewholder.app_tv_order_pay_state.setTextColor(Color.parseColor(nowstatus.get(OrderStatusTransferUtils.KEY_COLOR)));
			}
			//点击cell,进入相应的页面
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Routing: a buyer waiting to pay opens the team's service page by team_id,
					// and a buyer with a contract to confirm opens the contract screen with
					// order_no plus custom_service_uid when it is non-empty. Any other buyer
					// status, and producer or team-member rows outside those two statuses, open
					// that role's detail screen by order_no. Producer or member rows in those two
					// statuses, and rows with no role, do nothing.
					if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)&&
							OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)){//待付款的界面
						Intent intent = new Intent(MyOrderActivity.this, TeamServiceDetail.class);
						intent.putExtra("id", item.team_id);
						startActivity(intent);
					}else if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)&&
							OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)){//合同待确认界面，要跳转到确认合同界面
						Intent intent = new Intent(MyOrderActivity.this, SureContractActivity.class);
						intent.putExtra("order_no", item.order_no);
						if (!TextUtils.isEmpty(item.team.custom_service_uid)) {
							intent.putExtra("custom_service_uid", item.team.custom_service_uid);
						}
						startActivity(intent);
					}else if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)&&
							!OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)&&
							!OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)){//作为下单人
						Intent intent=new Intent(MyOrderActivity.this,OrderDetailBuyerActivity.class);
						intent.putExtra("order_no", item.order_no);
						startActivity(intent);
					}else if (OrderStatusTransferUtils.ROLE_PRODUCER.equals(item.role)&&
							!OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)&&
							!OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)) {//作为团队队长
						Intent intent=new Intent(MyOrderActivity.this,OrderDetailProducerActivity.class);
						intent.putExtra("order_no", item.order_no);
						startActivity(intent);
					}else if (OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(item.role)&&
							!OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)&&
							!OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)) {//作为团队成员
						Intent intent=new Intent(MyOrderActivity.this,OrderDetailTeamMemberActivity.class);
						intent.putExtra("order_no", item.order_no);
						startActivity(intent);
					}
					
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Caches a row's child views so that getView looks them up only once for each inflated row.
	 */
	private static class OrderViewHolder {
		TextView app_tv_myorder_state, //我的订单类型，下订单或是接订单
		app_tv_myorder_leader, //下订单人的身份，是队长还是成员
		app_tv_name, //团队标题
		app_tv_current_state,
		app_tv_distance_day,//距离到期的天数，结算的天数，评分的天数，取决于是我的订单还是接的订单
		app_tv_order_pay_state;//订单当前的订单接洽状态
		SimpleDraweeView app_riv_teamimg,app_civ_headimg;
		LinearLayout app_ll_leader_days;
	}
	
}
