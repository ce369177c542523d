/*
 * Builds a screen with a list of team services paged 20 at a time, under a header that holds a
 * banner carousel, the user's order cards and a menu bar of category tabs plus a sort drop-down. A
 * second copy of the menu bar sits in the fragment root and is shown only once the header copy has
 * scrolled away. onCreateView inflates and wires everything once through initView, then initData
 * sends the banner, free-status, menu and first-page requests; onResume and pull-to-refresh reload
 * the order cards. The filters sort_id and team_category_id, the page counter and the teamServices
 * list (shared with the adapter) are the state every list request reads. Menu positions measured
 * after the order list loads are the scroll thresholds onScroll uses to switch between the two
 * menu bars.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.Advert;
import com.quarora.bean.NavInfo;
import com.quarora.bean.Orderinfo;
import com.quarora.bean.SortInfo;
import com.quarora.bean.TeamService;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.ConfigUtils;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.tools.OrderStatusTransferUtils;
import com.quarora.commons.widgets.MyHorizontalScrollView;
import com.quarora.commons.widgets.VpSwipeRefreshLayout;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customeviewpager.SlideViewPager;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.AccountActivity;
import com.quarora.ui.OrderDetailBuyerActivity;
import com.quarora.ui.OrderDetailProducerActivity;
import com.quarora.ui.OrderDetailTeamMemberActivity;
import com.quarora.ui.SureContractActivity;
import com.quarora.ui.TeamServiceDetail;
import com.easemob.chatuidemo.activity.ConversationListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我是行家的Fragment
 * 
 */
@SuppressLint("InflateParams")
public class PROFragment extends BaseFragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{
	//viewpager轮播自定义view
	private SlideViewPager app_slide_viewpager;
	//listview
	private ListView app_lv_pro;
	//头部view
	private View headview;
	//listview适配器
	private Myadapter adapter;
	//容器
	private ViewGroup view;
	//刷新
	private VpSwipeRefreshLayout app_main_pro_refresh;
	//自定义的弹出菜单
	private PopupWindow app_pw_sele;
	//订单列表布局
	private LinearLayout app_ll_order_list;
	//当前页
	private int currentPage=1;
	//顶部菜单栏类型
	private int columnSelectIndex=0;
	//listview的数据数组
	private ArrayList<TeamService> teamServices=new ArrayList<TeamService>();
	//处于自由状态的标记
	private String freeStatus ="-1";
	//设置member是否空闲
	private LinearLayout app_ll_im_free;
	/**
	 * Option in the free-status popup that sends "0" to the server, but only when the current
	 * status is "1".
	 */
	private LinearLayout app_ll_im_not_free;
	/**
	 * Toggle that shows the current free status and opens the popup; it is hidden when no session
	 * id is stored or the status is "2".
	 */
	private LinearLayout app_ll_free;
	//处于空闲状态的标记
	private TextView app_tv_free;
	private ImageView app_iv_free;
	/**
	 * Whether the free-status popup counts as open; app_ll_free's click flips it, and both popup
	 * options and the dismiss listener clear it.
	 */
	protected boolean showPop=false;
	/**
	 * Last tab index passed to selectItem; starting at -100 lets the first tap on any tab,
	 * including index 0, get past the repeat check.
	 */
	private int oldSelectNum=-100;
	/**
	 * Unread-message badge, refreshed by the broadcast receiver and by getUnReadCount.
	 */
	private TextView app_tv_unread_number;
	//获取分类
	private String sort_id;
	//顶部导航种类
	private String team_category_id;
	//listview底部的footer布局
	private LinearLayout app_ll_footer;
	//底部view的布局参数
	private LinearLayout.LayoutParams bg_view_params;
	//底部透明view
	private TextView app_footer_bg;
	//底部文本
	private TextView app_tv_footer;
	//转圈的progressbar
	private ProgressBarCircularIndeterminate progress_wheel;
	//菜单栏UI
	private LinearLayout app_ll_meunbar;
	//菜单栏
	private LinearLayout app_layout_sele;
	/**
	 * Horizontal scroller of the header menu bar; onScroll copies its offset to and from the
	 * floating bar's scroller so both show the same tabs.
	 */
	private MyHorizontalScrollView app_horiz_sv;
	/**
	 * Nav tabs from the menu response; child index i in either menu bar corresponds to
	 * navInfos.get(i), which selectItem relies on.
	 */
	private ArrayList<NavInfo> navInfos;

	/**
	 * Scroller and tab container of the floating menu bar, found by the same ids inside
	 * app_layout_sele1.
	 */
	private MyHorizontalScrollView app_horiz_sv1;
	private LinearLayout app_ll_menu1;
	/**
	 * The show animation turns an arrow 0 to 180 degrees and the cancel one turns it back;
	 * fillAfter keeps the end angle, and both are shared by the sort arrows and the free-status
	 * arrow.
	 */
	private RotateAnimation showPopAnimation;
	private RotateAnimation cancelPopAnimation;
	/**
	 * Screen width in pixels, used to center the chosen tab and to estimate each service row as
	 * screenWidth/2 tall when sizing the footer spacer.
	 */
	private int screenWidth;
	/**
	 * Dim overlay shown when the sort popup opens and hidden by the popup's dismiss listener.
	 */
	private View app_popup_bg;
	private ArrayList<SortInfo> sortInfos;
	/**
	 * Label, arrow and logo views come in pairs, one in the header menu and one in the floating
	 * menu; each sort choice updates both so they look alike.
	 */
	private TextView app_tv_sele;
	private TextView app_tv_sele1;
	private ImageView app_iv_sele_small_icon;
	private ImageView app_iv_sele_small_icon1;
	private SimpleDraweeView app_iv_sele;
	private SimpleDraweeView app_iv_sele1;
	/**
	 * Anchor below which the sort popup drops down.
	 */
	private LinearLayout app_ll_menu;
	//第二排菜单栏
	private LinearLayout app_ll_meunbar1;
	/**
	 * Floating menu placed in the fragment root rather than the list header, so it stays put while
	 * onScroll toggles its visibility.
	 */
	private LinearLayout app_layout_sele1;
	/**
	 * Sort trigger of the floating menu; its click is forwarded to app_ll_sele so both triggers
	 * share one code path.
	 */
	private LinearLayout app_ll_sele1;
	//屏幕高度
	private int screenHeight;
	//菜单1的top位置
	private int app_layout_sele_top;
	//listview的header高度
	private int headviewheight;
	//菜单1的高度
	private int app_layout_sele_height;
	//菜单1的宽度
	private int app_layout_sele_width;
	//listview距离顶部的距离
	private int app_sv_pro_top;
	/**
	 * Sort trigger of the header menu, which scrolls the list and toggles the sort popup.
	 */
	private LinearLayout app_ll_sele;
	//悬浮菜单中ListView的滚动监听位置
	int scrollY;
	/**
	 * scrollX is the offset taken from whichever menu bar is visible; scrollX1 and scrollX2 hold
	 * the raw offsets of the header and floating scrollers.
	 */
	int scrollX;
	int scrollX1;
	int scrollX2;
	/**
	 * Light font loaded once from assets in initView and applied to prices and to the producer's
	 * day counter.
	 */
	private Typeface typeface;
	/**
	 * The root view is kept in a field, so it is inflated and wired only on the first call; later
	 * calls reuse it. Any exception thrown here is caught with no action and the current value of
	 * view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 初始化View
		 */
		try {
			if (view == null) {
				initView(inflater, container);
			}
			// A view can have only one parent, so a reused root is removed from its old container
			// before being returned for attachment again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			// Runs on every onCreateView, so each recreation of the view sends the banner, status,
			// menu and first-page requests again.
			initData();
		} catch (Exception e) {

		}
		return view;
	}
	/**
	 * 初始化主数据
	 */
	private void initData() {
		/**
		 * 请求轮播图片
		 */
		requestBanner();
		/**
		 * 获取空闲状态
		 */
		requestFreeStatus();
		/**
		 * 请求顶部菜单栏和下面悬浮的菜单分类表
		 */
		requestMenuData();
		//请求listivew的数据
		requestPROList(true,true);
	}
	/**
	 * 请求顶部菜单分类
	 */
	public void requestMenuData(){
		// Fetches the nav tabs and the sort entries in one call. A "code" of "-1" means failure
		// and "msg" is shown; otherwise the "data" object holds a "sort" array and a "nav" array,
		// each parsed by Gson into bean lists.
		ApiV2Request request = new ApiV2Request("/v2/GetIndexTeamCategoryList",null, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(mActivity, msg, 0).show();
				}else{
					Gson gson=new Gson();
					JSONObject json = object.optJSONObject("data");
					if(json!=null){
						JSONArray joSorts = json.optJSONArray("sort");
						sortInfos=gson.fromJson(joSorts.toString(), new TypeToken<ArrayList<SortInfo>>() {}.getType());
						JSONArray joNavs = json.optJSONArray("nav");
						navInfos=gson.fromJson(joNavs.toString(), new TypeToken<ArrayList<NavInfo>>() {}.getType());
						// Both menu bars are built from the same navInfos list so their children
						// line up index for index; an empty list leaves any earlier tabs in place.
						if(navInfos!=null&&navInfos.size()>0){
							//初始化菜单栏
							initNavView(app_ll_meunbar,app_horiz_sv,navInfos);
							//初始化带图标的悬浮导航栏
							initNavView(app_ll_meunbar1,app_horiz_sv1,navInfos);
						}
						if(sortInfos!=null&&sortInfos.size()>0){
							initSortView(sortInfos);
						}
					}
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				// Network failures only show a generic error toast; the menus stay as they were.
				AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
			}
		});
		// ApiManager.add queues the request; both callbacks run later, after initView has set up
		// the views they touch.
		ApiManager.add(request);
	}
	//初始化品牌Adapter
	private SimpleBaseAdapter<SortInfo> sortAdapter=new SimpleBaseAdapter<SortInfo>() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SortHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.app_menu_sele_item_layout, parent,false);
				holder=new SortHolder(convertView);
				convertView.setTag(holder);
			}
			SortInfo sortInfo = (SortInfo) getItem(position);
			holder=(SortHolder) convertView.getTag();
			holder.app_tv_sele_name.setText(sortInfo.sort_name);
			// sort_logo is parsed into a Uri and handed to the drawee view to load.
			Uri uri = Uri.parse(sortInfo.sort_logo);
			holder.app_iv_sele_icon.setImageURI(uri);
			// The divider under a row is hidden only for the last row, so the list ends without a
			// trailing line.
			if(position==sortAdapter.getCount()-1){
				holder.app_view_bottom.setVisibility (View.GONE);
			}else{
				holder.app_view_bottom.setVisibility (View.VISIBLE);
			}
			uri = Uri.parse(sortInfo.sort_logo);
			holder.app_iv_sele_icon.setImageURI(uri);
		return convertView;
		}
		// Caches the three views of a row and is stored as the row's tag, so recycled rows skip
		// findViewById.
		class SortHolder{
			SimpleDraweeView app_iv_sele_icon;
			TextView app_tv_sele_name;
			View app_view_bottom;
			public SortHolder(View v){
				app_iv_sele_icon=(SimpleDraweeView) v.findViewById(R.id.app_iv_sele_icon);
				app_tv_sele_name=(TextView) v.findViewById(R.id.app_tv_sele_name);
				app_view_bottom=v.findViewById(R.id.app_view_bottom);
			}
		}
	};
	/**
	 * 请求后初始化分类菜单
	 * @param sortInfos
	 */
	protected void initSortView(ArrayList<SortInfo> sortInfos) {
		// Clears before adding, so a repeated menu request replaces the sort rows instead of
		// appending a second copy.
		sortAdapter.clear();
		sortAdapter.addNotify(sortInfos);
	}
	/**
	 * Builds one TextView tab per nav entry and is called once for each menu bar. Tab i gets id i
	 * and a click that calls selectItem(i); the tab matching columnSelectIndex starts selected.
	 */
	private void initNavView(LinearLayout menu_bar_view,final HorizontalScrollView hscrollview,ArrayList<NavInfo> navinfos){
		// Existing tabs are removed first so a second menu response does not duplicate them.
		menu_bar_view.removeAllViews();
		for(int i=0 ; i<navinfos.size() ; i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView columnTextView=new TextView(mActivity);
			columnTextView.setTextSize(16);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(DimensionUtil.dip2px(10), DimensionUtil.dip2px(2), DimensionUtil.dip2px(10), DimensionUtil.dip2px(2));
			columnTextView.setId(i);
			columnTextView.setBackgroundResource(R.drawable.app_menu_bg);
			columnTextView.setTextColor(mActivity.getResources().getColorStateList(R.color.app_menu_color));
			columnTextView.setText(navinfos.get(i).name);
			// columnSelectIndex keeps the last chosen tab, so rebuilding the bars after a refresh
			// keeps the same tab highlighted.
			if(columnSelectIndex == i){
				columnTextView.setSelected(true);
			}
			// Final copy of the loop index for the click listener to capture.
			final int j=i;
			columnTextView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					selectItem(j);
				}
			});
			// Inserted at position i so child index equals navInfos index.
			menu_bar_view.addView(columnTextView,i ,params);
		}
	}
	/**
	 * 选中tab方法
	 * @param selectNum
	 */
	private void selectItem(int selectNum)
	  {
		// A tap on the tab that is already chosen returns at once, so it does not reload the list.
		if(selectNum==oldSelectNum) return;
			oldSelectNum=selectNum;
			
			// Only the header bar's loop sets team_category_id, taken from navInfos at the chosen
			// index; the floating bar's loop just mirrors the selection and scroll.
			for(int i = 0; i < app_ll_meunbar.getChildCount();  i++){
		    	TextView localView = (TextView) app_ll_meunbar.getChildAt(i);
		    	if (i != selectNum){
		    		localView.setSelected(false);
		    	}else{
		    		localView.setSelected(true);
		    		team_category_id=navInfos.get(i).id;
		    		selectTab(app_ll_meunbar,app_horiz_sv,i);
		    	}
		    }
			// Same selection for the floating bar, which has the same number of tabs in the same
			// order.
			for(int i = 0; i < app_ll_meunbar1.getChildCount();  i++){
		    	TextView localView = (TextView) app_ll_meunbar1.getChildAt(i);
		    	if (i != selectNum){
		    		localView.setSelected(false);
		    	}else{
		    		localView.setSelected(true);
		    		selectTab(app_ll_meunbar1,app_horiz_sv1,i);
		    	}
		    }
		    //请求数据
			requestPROList(true,false);
	  }

	/**
	 * Records the chosen index and scrolls the bar so the tab's center lines up with the screen
	 * center: target = left + width/2 - screenWidth/2. Example: left 900, width 120, screen 1080
	 * gives 900 + 60 - 540 = 420. The first loop's body never reads its own index, so each pass
	 * sends the same target.
	 */
	private void selectTab(LinearLayout meunbar,MyHorizontalScrollView horiz,int tab_postion){
		columnSelectIndex = tab_postion;
		for(int i =0 ; i< meunbar.getChildCount(); i++){
			View checkView = meunbar.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int i2 = l + k / 2 - screenWidth / 2;
			horiz.smoothScrollTo(i2, 0);
		}
		//判断是否选中
		for(int j = 0; j <meunbar.getChildCount();  j++){
			View checkView = meunbar.getChildAt(j);
			boolean ischeck;
			if(j ==tab_postion){
				ischeck = true;
			}else{
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * Reloads the user's order cards into the header. With no stored session id nothing is
	 * requested: menu positions are still measured and the refresh spinner is stopped. Otherwise
	 * the "uid" parameter is filled from config_user_sid.
	 */
	public void requestOrderList() {
		if(TextUtils.isEmpty(Configuration.getString("config_user_sid"))){
			// Waits 100 ms so layout has placed the header menu before its height, width and top
			// are read; onScroll uses these values as its show and hide thresholds.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					app_layout_sele_height = app_layout_sele.getMeasuredHeight();
					app_layout_sele_width = app_layout_sele.getMeasuredWidth();
					app_layout_sele_top = app_layout_sele.getTop();
					app_sv_pro_top = app_main_pro_refresh.getTop();
				}
			}, 100);
			// No request will stop the pull-to-refresh spinner on this path, so it is stopped
			// here.
			app_main_pro_refresh.setRefreshing(false);
			return;
		}
		Map<String,String> params=new HashMap<String,String>();
		params.put("uid", Configuration.getString("config_user_sid",""));
		ApiV2Request request = new ApiV2Request("/v2/user_team_service_orders",params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				// Every response stops the spinner, whatever the code.
				app_main_pro_refresh.setRefreshing(false);
				String code = object.optString("code");
				String msg = object.optString("msg");
				// Old cards are removed before new ones are built, so each reload replaces the
				// list; on a "-1" code the list is left empty.
				app_ll_order_list.removeAllViews();
				if("-1".equals(code)){
					AppMsg.makeText(mActivity, msg, 0).show();
				}else{
					Gson gson=new Gson();
					// "data" is read as a string and parsed by Gson into a list of Orderinfo.
					ArrayList<Orderinfo> orderinfos=gson.fromJson(object.optString("data"), new TypeToken<ArrayList<Orderinfo>>() {}.getType());
					if(orderinfos!=null&&orderinfos.size()>0){
						for(int i=0; i<orderinfos.size(); i++){
							Orderinfo item =  orderinfos.get(i);
							// status is replaced by the value getMyStatus derives from status,
							// settlement_state and is_comment; every later status check compares
							// against this derived value.
							item.status = OrderStatusTransferUtils.getMyStatus(item.status, item.settlement_state, item.is_comment);
							// Role is decided by type: "0" is the buyer; "1" with is_manager "1"
							// is the producer and with "0" the team member. Any other value leaves
							// role as parsed, and that card then takes none of the role branches
							// below.
							if("0".equals(item.type)){
								//客户
								item.role=OrderStatusTransferUtils.ROLE_BUYER;
							}else if("1".equals(item.type)){
								//行家,is_manager（0普通成员1团长）
								if("1".equals(item.is_manager)){
									item.role=OrderStatusTransferUtils.ROLE_PRODUCER;
								}else if("0".equals(item.is_manager)){
									item.role=OrderStatusTransferUtils.ROLE_TEAM_MEMBER;
								}
							}
							// A new card is inflated for each order with no parent.
							LinearLayout view= (LinearLayout) View.inflate(mActivity, R.layout.app_my_order_item, null);
							TextView app_tv_myorder_state=(TextView) view.findViewById(R.id.app_tv_myorder_state);
							TextView app_tv_myorder_leader=(TextView) view.findViewById(R.id.app_tv_myorder_leader);
							SimpleDraweeView app_civ_headimg=(SimpleDraweeView) view.findViewById(R.id.app_civ_headimg);
							SimpleDraweeView app_riv_teamimg=(SimpleDraweeView) view.findViewById(R.id.app_riv_teamimg);
							TextView app_tv_name=(TextView) view.findViewById(R.id.app_tv_name);
							TextView app_tv_current_state=(TextView) view.findViewById(R.id.app_tv_current_state);
							TextView app_tv_distance_day=(TextView) view.findViewById(R.id.app_tv_distance_day);
							LinearLayout app_ll_leader_days=(LinearLayout) view.findViewById(R.id.app_ll_leader_days);
							TextView app_tv_order_pay_state=(TextView) view.findViewById(R.id.app_tv_order_pay_state);
							// Buyer card: orange "我下的订单" tag, the team's cover image instead of an
							// avatar, the deadline as the state line, and no day counter.
							if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)){
								app_tv_myorder_state.setVisibility(View.VISIBLE);
								app_tv_myorder_state.setText("我下的订单");
								app_tv_myorder_state.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
								//客户不显示团长标记
								app_tv_myorder_leader.setVisibility(View.GONE);
								//非组长显示服务封面
								app_riv_teamimg.setVisibility(View.VISIBLE);
								app_civ_headimg.setVisibility(View.GONE);
								Uri uri = Uri.parse(item.team.list_image);
								app_riv_teamimg.setImageURI(uri);
								app_tv_current_state.setText(item.deadline);
								app_ll_leader_days.setVisibility(View.GONE);
							}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(item.role)){
								app_tv_myorder_state.setVisibility(View.VISIBLE);
								app_tv_myorder_state.setText("收到订单");
								app_tv_myorder_state.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
								app_tv_myorder_leader.setVisibility(View.VISIBLE);
								app_riv_teamimg.setVisibility(View.GONE);
								app_civ_headimg.setVisibility(View.VISIBLE);
								app_tv_myorder_leader.setVisibility(View.VISIBLE);
								Uri uri = Uri.parse(item.user.headimg);
								app_civ_headimg.setImageURI(uri);
								app_tv_current_state.setText("我负责"+item.jobs);
								if(OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(item.status)||OrderStatusTransferUtils.ORDER_WORKING.equals(item.status)){
									//显示天数
									app_ll_leader_days.setVisibility(View.VISIBLE);
									if(!TextUtils.isEmpty(item.last_days)){
										String lastDay = item.last_days;
										// Cuts last_days at its first dot when the dot is not at
										// index 0, so "12.5" becomes "12". Integer.parseInt below
										// then needs a plain integer string and throws
										// NumberFormatException otherwise.
										if(item.last_days.indexOf(".")>0){
											lastDay = item.last_days.substring(0, item.last_days.indexOf("."));
										}
										app_tv_distance_day.setTypeface(typeface);
										app_tv_distance_day.setText(lastDay);
										app_tv_distance_day.setText(lastDay);
										// Three days or fewer shows in the red color, anything
										// more in the blue.
										if(Integer.parseInt(lastDay)<=3){
											app_tv_distance_day.setTextColor(mActivity.getResources().getColor(R.color.lastday_red));
										}else{
											app_tv_distance_day.setTextColor(mActivity.getResources().getColor(R.color.lastday_blue));
										}
										// Text size in sp follows digit count: "5" is drawn at 64,
										// "15" at 32, "120" at 20.
										if(lastDay.length()==1){
											app_tv_distance_day.setTextSize(64);
										}else if(lastDay.length()==2){
											app_tv_distance_day.setTextSize(32);
										}else if(lastDay.length()>=3){
											app_tv_distance_day.setTextSize(20);
										}
									}else{
										//隐藏天数
										app_ll_leader_days.setVisibility(View.GONE);
									}
								}else{
									app_ll_leader_days.setVisibility(View.GONE);
								}
							}else if(OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(item.role)){
								app_tv_myorder_state.setVisibility(View.VISIBLE);
								app_tv_myorder_state.setText("收到订单");
								app_tv_myorder_state.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
								app_tv_myorder_leader.setVisibility(View.GONE);
								app_riv_teamimg.setVisibility(View.GONE);
								app_civ_headimg.setVisibility(View.VISIBLE);
								Uri uri = Uri.parse(item.user.headimg);
								app_civ_headimg.setImageURI(uri);
								app_tv_current_state.setText("我负责"+item.jobs);
								if(OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(item.status)||OrderStatusTransferUtils.ORDER_WORKING.equals(item.status)){
									//显示天数
									app_ll_leader_days.setVisibility(View.VISIBLE);
									if(!TextUtils.isEmpty(item.last_days)){
										String lastDay = item.last_days;
										if(item.last_days.indexOf(".")>0){
											lastDay = item.last_days.substring(0, item.last_days.indexOf("."));
										}
										app_tv_distance_day.setText(lastDay);
										if(Integer.parseInt(lastDay)<=3){
											app_tv_distance_day.setTextColor(mActivity.getResources().getColor(R.color.lastday_red));
										}else{
											app_tv_distance_day.setTextColor(mActivity.getResources().getColor(R.color.lastday_blue));
										}
										if(lastDay.length()==1){
											app_tv_distance_day.setTextSize(64);
										}else if(lastDay.length()==2){
											app_tv_distance_day.setTextSize(32);
										}else if(lastDay.length()>=3){
											app_tv_distance_day.setTextSize(20);
										}
									}else{
										//隐藏天数
										app_ll_leader_days.setVisibility(View.GONE);
									}
								}
							}
							// An empty name leaves the layout's own text in place.
							if(!TextUtils.isEmpty(item.name)){
								app_tv_name.setText(item.name);
							}
							// getText returns the list-page content and color for this role and
							// status; with null the pay-state line keeps its layout default.
							// Color.parseColor throws IllegalArgumentException on a malformed
							// color string.
							HashMap<String, String> nowstatus = OrderStatusTransferUtils.getText(OrderStatusTransferUtils.PAGE_LIST,item.role, item.status);
							 if(nowstatus!=null){
								 app_tv_order_pay_state.setText(nowstatus.get(OrderStatusTransferUtils.KEY_CONTENT));
							     app_tv_order_pay_state.setTextColor(Color.parseColor(nowstatus.get(OrderStatusTransferUtils.KEY_COLOR)));
							 }
							// Routes a tap by role and status. A buyer waiting to pay goes to the
							// service detail with team_id; a buyer waiting to confirm the contract
							// goes to contract confirmation with order_no and the customer service
							// uid; other buyer states open the buyer detail. A producer or team
							// member opens their own detail page unless the status is one of those
							// two, in which case the tap does nothing.
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)&&OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)){
										Intent intent =new Intent(mActivity,TeamServiceDetail.class);
										intent.putExtra("id", item.team_id);
										startActivity(intent);
									}else if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)&&OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)){
										Intent intent =new Intent(mActivity,SureContractActivity.class);
										intent.putExtra("order_no", item.order_no);
										intent.putExtra("custom_service_uid", item.team.custom_service_uid);
										startActivity(intent);
									}else if(OrderStatusTransferUtils.ROLE_BUYER.equals(item.role)&&!OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)&&!OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)){
										Intent intent =new Intent(mActivity,OrderDetailBuyerActivity.class);
										intent.putExtra("order_no", item.order_no);
										startActivity(intent);
									}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(item.role)&&!OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)&&!OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)){
										Intent intent =new Intent(mActivity,OrderDetailProducerActivity.class);
										intent.putExtra("order_no", item.order_no);
										startActivity(intent);
									}else if(OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(item.role)&&!OrderStatusTransferUtils.WAIT_FOR_PAY.equals(item.status)&&!OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(item.status)){
										Intent intent =new Intent(mActivity,OrderDetailTeamMemberActivity.class);
										intent.putExtra("order_no", item.order_no);
										startActivity(intent);
									}
								}
							});
							
							// addView throws IllegalStateException for a view that already has a
							// parent, so any parent is removed first; a card inflated with no root
							// takes no branch here.
							ViewParent vp = view.getParent();
							if (vp instanceof ViewGroup) {
								vp = (ViewGroup) vp;
								((ViewGroup) vp).removeView(view);
							}
							app_ll_order_list.addView(view);
						}
					}
					//获取高度
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							app_layout_sele_height = app_layout_sele.getMeasuredHeight();
							app_layout_sele_width = app_layout_sele.getMeasuredWidth();
							app_layout_sele_top = app_layout_sele.getTop();
							app_sv_pro_top = app_main_pro_refresh.getTop();
						}
					}, 100);
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				// A failed request still stops the spinner, and the old cards have not been
				// removed.
				app_main_pro_refresh.setRefreshing(false);
				AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
	/**
	 * Runs once per fragment instance, from onCreateView while view is null. It sets up the
	 * receiver, fonts, list, header, footer, both menus and both popups; every request callback
	 * relies on the fields assigned here.
	 */
	@SuppressLint("ResourceAsColor")
	private void initView(LayoutInflater inflater, ViewGroup container) {
		// When the fragment is not attached the screen sizes stay 0, which skews tab centering and
		// the footer spacer height.
		if(isAdded()){
			screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
			screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
		}
		//注册未读信息更新广播
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.behinder.refreshunreadmsgstate");
		mActivity.registerReceiver(receiver, filter);
		
		WindowManager manager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		// The font is created once here and shared by the adapter and the order cards.
		String fontPath = "fonts/Roboto-Light.ttf";
		typeface = Typeface.createFromAsset(mActivity.getAssets(), fontPath);

		view= (ViewGroup) inflater.inflate(R.layout.app_fragment_main_pro, container, false);
		app_tv_free = (TextView) view.findViewById(R.id.app_tv_free);
		app_iv_free = (ImageView) view.findViewById(R.id.app_iv_free);
		app_ll_free = (LinearLayout) view.findViewById(R.id.app_ll_free);
		

		app_tv_unread_number = (TextView) view.findViewById(R.id.app_tv_unread_number);
		app_main_pro_refresh = (VpSwipeRefreshLayout) view.findViewById(R.id.app_main_pro_refresh);
		// A pull-down calls onRefresh.
		app_main_pro_refresh.setOnRefreshListener(this);
		app_main_pro_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		//未读按钮
		app_rl_conver = (RelativeLayout) view.findViewById(R.id.app_rl_conver);
		app_rl_conver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(Configuration.getString("config_user_uid"))){
					Intent intent=new Intent(QuaroraApplication.getInstance(),AccountActivity.class);
					intent.putExtra("login_interface", "login_other");
					intent.putExtra("input_param_select_page", 2);
					// The login screen is started from the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					QuaroraApplication.getInstance().startActivity(intent);
				}else{
					startActivity(new Intent(mActivity, ConversationListActivity.class));
				}
			}
		});
		//头部View
		headview= inflater.inflate(R.layout.app_pro_header_layout, null,false);
		app_slide_viewpager = (SlideViewPager) headview.findViewById(R.id.app_slide_viewpager);
		app_lv_pro = (ListView) view.findViewById(R.id.app_lv_pro);
		// A long press fades the row's team name in from alpha 0.1 to 1 over 500 ms; returning
		// false leaves the event unconsumed.
		app_lv_pro.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView app_tv_team_name=(TextView) arg1.findViewById(R.id.app_tv_team_name);  
				Animation fade = new AlphaAnimation(0.1f, 1.0f);
				fade.setDuration(500);
				app_tv_team_name.startAnimation(fade);  
				return false;
			}
		});
		// The fragment itself handles scroll events: onScroll switches the floating menu and
		// onScrollStateChanged loads the next page.
		app_lv_pro.setOnScrollListener(this);
		//滚动布局添加头布局对象
		app_lv_pro.addHeaderView(headview);
		
		//列表底部自定义的footerview
		View app_listview_footer=inflater.inflate(R.layout.app_listview_footer, null,false);
		//占位布局,最后一个的item的分割线
		app_ll_footer= (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
		// The wheel's visibility also serves as the "more pages" flag: onScrollStateChanged loads
		// the next page only while it is visible at the bottom.
		progress_wheel = (ProgressBarCircularIndeterminate) app_listview_footer.findViewById(R.id.progress_wheel);
		//footerview资源绑定
		app_tv_footer=(TextView) app_listview_footer.findViewById(R.id.app_tv_text);
		app_footer_bg=(TextView) app_listview_footer.findViewById(R.id.app_footer_bg);
		// Layout params of the footer's blank view, kept so requestPROList can resize it after
		// each load.
		bg_view_params= (LinearLayout.LayoutParams) app_footer_bg.getLayoutParams();
		// The footer is added as not selectable, so taps on it are not list item clicks.
		app_lv_pro.addFooterView(app_listview_footer,null,false);
		// The adapter holds the same teamServices list object, so clearing or appending to the
		// field and calling notifyDataSetChanged updates the rows.
		adapter = new Myadapter(mActivity, teamServices);
		app_lv_pro.setAdapter(adapter);
		app_ll_order_list = (LinearLayout) headview.findViewById(R.id.app_ll_order_list);
		
		//菜单1
		app_layout_sele = (LinearLayout) headview.findViewById(R.id.app_layout_sele);
		app_horiz_sv = (MyHorizontalScrollView) app_layout_sele.findViewById(R.id.app_horiz_sv);
		app_ll_meunbar = (LinearLayout) app_layout_sele.findViewById(R.id.app_ll_meunbar);
		app_ll_menu = (LinearLayout) app_layout_sele.findViewById(R.id.app_ll_menu);
		app_ll_sele = (LinearLayout) app_layout_sele.findViewById(R.id.app_ll_sele);
		app_tv_sele = (TextView) app_layout_sele.findViewById(R.id.app_tv_sele);
		app_iv_sele_small_icon = (ImageView) app_layout_sele.findViewById(R.id.app_iv_sele_small_icon);
		
		app_iv_sele = (SimpleDraweeView) app_layout_sele.findViewById(R.id.app_iv_sele);
		//菜单2
		app_layout_sele1 = (LinearLayout) view.findViewById(R.id.app_layout_sele1);
		// The floating menu reuses the header menu's layout, so the same ids are looked up inside
		// app_layout_sele1 to get its own copies.
		app_horiz_sv1 = (MyHorizontalScrollView) app_layout_sele1.findViewById(R.id.app_horiz_sv);
		app_ll_meunbar1 = (LinearLayout) app_layout_sele1.findViewById(R.id.app_ll_meunbar);
		app_ll_menu1 = (LinearLayout) app_layout_sele1.findViewById(R.id.app_ll_menu);
		app_ll_sele1 = (LinearLayout) app_layout_sele1.findViewById(R.id.app_ll_sele);
		app_tv_sele1 = (TextView) app_layout_sele1.findViewById(R.id.app_tv_sele);
		app_iv_sele_small_icon1 = (ImageView) app_layout_sele1.findViewById(R.id.app_iv_sele_small_icon);
		
		app_iv_sele1 = (SimpleDraweeView) app_layout_sele1.findViewById(R.id.app_iv_sele);
		// Tapping the sort trigger first scrolls the list so the first service row sits 46 dp
		// below the top. A background task then waits 200 ms while the scroll runs, and the popup
		// is toggled on the UI thread anchored below app_ll_menu.
		app_ll_sele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						app_lv_pro.smoothScrollToPositionFromTop(1, DimensionUtil.dip2px(46));
					}
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// The same trigger closes an open popup; opening shows the overlay and
						// turns both arrows.
						if (app_pw_sele != null && app_pw_sele.isShowing()) {
							app_pw_sele.dismiss();
						} else {
							app_pw_sele.showAsDropDown(app_ll_menu);
							app_popup_bg.setVisibility(View.VISIBLE);
							app_iv_sele_small_icon.startAnimation(showPopAnimation);
							app_iv_sele_small_icon1.startAnimation(showPopAnimation);
						}
					}
				}.execute();
			}
		});
		app_ll_sele1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The floating trigger reuses the header trigger's handler.
				app_ll_sele.performClick();
			}
		});
		app_popup_bg = view.findViewById(R.id.app_popup_bg);
		//list列表
		View app_pop_menulist = View.inflate(mActivity, R.layout.app_pop_menulist, null);
		ListView app_lv_menu = (ListView) app_pop_menulist.findViewById(R.id.app_lv_menu);
		app_lv_menu.setAdapter(sortAdapter);
		RelativeLayout app_sele_footer = (RelativeLayout) app_pop_menulist.findViewById(R.id.app_sele_footer);
		app_sele_footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(app_pw_sele!=null&&app_pw_sele.isShowing()){
					app_pw_sele.dismiss();
				}
			}
		});
		app_lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Choosing a sort updates both labels, stores its id as the list filter, closes
				// the popup, shows its logo in both menus and reloads the list from page 1.
				app_tv_sele.setText(((SortInfo) sortAdapter.getItem(arg2)).sort_short_name);
				app_tv_sele1.setText(((SortInfo) sortAdapter.getItem(arg2)).sort_short_name);
				sort_id = ((SortInfo) sortAdapter.getItem(arg2)).id;
				if(app_pw_sele!=null&&app_pw_sele.isShowing()){
					app_pw_sele.dismiss();
				}				
				Uri parsesprt_logo = Uri.parse(((SortInfo) sortAdapter.getItem(arg2)).sort_logo);
				app_iv_sele.setImageURI(parsesprt_logo);
				app_iv_sele1.setImageURI(parsesprt_logo);
				app_iv_sele.setVisibility(View.VISIBLE);
				app_iv_sele1.setVisibility(View.VISIBLE);
				requestPROList(true,false);
			
			}
		});
		//菜单
		app_pw_sele = new PopupWindow(app_pop_menulist,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		app_pw_sele.setAnimationStyle(R.style.popupAnimation);
		app_pw_sele.update();
		app_pw_sele.setTouchable(true);
		app_pw_sele.setOutsideTouchable(true);
		app_pw_sele.setFocusable(true);
		app_pw_sele.setBackgroundDrawable(new BitmapDrawable());
		// Runs on every dismissal, whether by tap outside, footer, item choice or trigger, so the
		// overlay and arrows always reset.
		app_pw_sele.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				app_popup_bg.setVisibility(View.GONE);
				app_iv_sele_small_icon.startAnimation(cancelPopAnimation);
				app_iv_sele_small_icon1.startAnimation(cancelPopAnimation);
			}
		});
		
		// The rotations are created here, after the listeners that use them, which only works
		// because those listeners run on later clicks.
		showPopAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		showPopAnimation.setDuration(200);
		showPopAnimation.setRepeatCount(0);
		showPopAnimation.setFillAfter(true);
		
		cancelPopAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		cancelPopAnimation.setDuration(200);
		cancelPopAnimation.setRepeatCount(0);
		cancelPopAnimation.setFillAfter(true);
		
		//空闲状态 弹出popup
		// 一个自定义的布局，作为显示的内容
		View popview = LayoutInflater.from(getActivity()).inflate(R.layout.app_pop_free_layout, null);
		final PopupWindow popupWindow = new PopupWindow(popview,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		// Any dismissal marks the popup closed and turns the arrow back.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						showPop = false;
						app_iv_free.startAnimation(cancelPopAnimation);
					}
				});
		app_ll_im_free = (LinearLayout) popview.findViewById(R.id.app_ll_im_free);
		app_ll_im_not_free = (LinearLayout) popview.findViewById(R.id.app_ll_im_not_free);
		// Sends "1" only when the status is "0"; choosing the status already in effect just closes
		// the popup.
		app_ll_im_free.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app_iv_free.startAnimation(cancelPopAnimation);
				showPop = false;
				popupWindow.dismiss();
				if("0".equals(freeStatus)){
					requestSetFree("1");
				}
			}
		});
		app_ll_im_not_free.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app_iv_free.startAnimation(cancelPopAnimation);
				showPop = false;
				popupWindow.dismiss();
				if("1".equals(freeStatus)){
					requestSetFree("0");
				}
				
			}
		});
		
		// Flips showPop: when it turns true the arrow turns and the popup drops below the toggle;
		// when it turns false only the arrow turns back.
		app_ll_free.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop=!showPop;
				if(showPop){
					app_iv_free.startAnimation(showPopAnimation);
					popupWindow
					.showAsDropDown(app_ll_free);
				}else{
					app_iv_free.startAnimation(cancelPopAnimation);
				}
			}
		});
	}
	/**
	 * Order cards are reloaded every time the fragment resumes, so changes made on detail screens
	 * show on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//请求订单列表
		requestOrderList();
	}
	/**
	 * 插入广告
	 * @param list
	 */
	public void insertBanner(ArrayList<Advert> list){
		// An empty list hides the carousel; a non-empty list shows it and passes the adverts on.
		if(list.size()>0){
			app_slide_viewpager.setVisibility(View.VISIBLE);
			app_slide_viewpager.setUrls(list);
		}else{
			app_slide_viewpager.setVisibility(View.GONE);
		}
	}
	/**
	 * 请求首页轮播图片
	 */
	public void requestBanner(){
		// Loads the carousel adverts from "/banner" and keeps only entries whose type is "1".
		// insertBanner is called even when none are kept, which hides the carousel.
		ApiRequest request = new ApiRequest("/banner",null, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(mActivity, msg, 0).show();
				}else{
					Gson gson=new Gson();
					ArrayList<Advert> list=gson.fromJson(object.optString("data"), new TypeToken<ArrayList<Advert>>() {}.getType());
					ArrayList<Advert> newlist=new ArrayList<Advert>();
					if(list!=null&&list.size()>0){
						for (int i = 0; i < list.size(); i++) {
							if("1".equals(list.get(i).type)){
								newlist.add(list.get(i));
							}
						}
					}
					insertBanner(newlist);
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
	/**
	 * Reacts to the unread-state broadcast registered in initView by reloading the unread badge.
	 */
	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.behinder.refreshunreadmsgstate".equals(intent.getAction())){
				requestUnReadCount(app_tv_unread_number);
			}
		}
    	
    }
	private Receiver receiver;
	private RelativeLayout app_rl_conver;
	/**
	 * Unregisters the receiver that initView registered on the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			mActivity.unregisterReceiver(receiver);
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The order cards are always reloaded, and their callback stops the spinner. The service
		// list is reloaded only when empty, and the menu only while the header bar has no tabs.
		requestOrderList();
		if(teamServices.size()==0){
			requestPROList(true,false);
		}
		if(app_ll_meunbar.getChildCount()==0){
			//请求顶部菜单分类
			requestMenuData();
		}
	}
	/**
	 * 获取未读
	 */
	@Override
	public void getUnReadCount(){
		//获取未读的个数
		if(app_tv_unread_number!=null){
			// The badge may not exist yet when this is called before initView, hence the null
			// check.
			requestUnReadCount(app_tv_unread_number);
		}
	}
	/**
	 * 请求首页的列表
	 * @param isrefrensh 是否需要刷新
	 * @param isfirst 第一次加载
	 */
	private void requestPROList(final boolean isrefrensh,final boolean isfirst){
		// Sends a request only for a refresh or when a page has already loaded. A refresh resets
		// to page 1; a load-more sends the current page. Example: after a first page of 20 rows
		// currentPage is 2, so the next scroll to the bottom sends page=2.
		if(currentPage!=1||isrefrensh){
			final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
			builder.setIcon(R.drawable.loading02);
			builder.setText("正在加载中...");
			builder.setOutsideTouchable(true);
			builder.setBackTouchable(true);
			// Only a refresh shows the loading dialog; for a load-more the builder is made but
			// never shown, and dismiss is still called in the callbacks.
			if(isrefrensh){
				builder.show();
				currentPage=1;
			}
			// On the first load the footer starts blank with no wheel until the response decides
			// what it shows.
			if(isfirst){
				app_tv_footer.setText("");
				progress_wheel.setVisibility(View.GONE);
			}
			Map<String,String> params= new HashMap<>();
			params.put("page", ""+currentPage);
			// The page size is 20; a full page means more rows may exist.
			params.put("limit", "20");
			// Each filter is sent only once it has been chosen from the menus.
			if(!TextUtils.isEmpty(sort_id)){
				params.put("sort_id", sort_id);
			}
			if(!TextUtils.isEmpty(team_category_id)){
				params.put("team_category_id", team_category_id);
			}
			ApiV2Request request = new ApiV2Request("/v2/team_services",params, new OnResponseListener<JSONObject>() {
				@Override
				public void onResponse(String url, JSONObject object) {
					builder.dismiss();
					String code = object.optString("code");
					String msg = object.optString("msg");
					if("-1".equals(code)){
						AppMsg.makeText(mActivity, msg, 0).show();
					}else{
						// The old rows are cleared only after a successful refresh, so a failed
						// refresh keeps them.
						if(isrefrensh){
							teamServices.clear();
						}
						Gson gson=new Gson();
						ArrayList<TeamService>	list=gson.fromJson(object.optString("data"), new TypeToken<ArrayList<TeamService>>() {}.getType());
						// A full page of 20 shows the loading text and the wheel, which allows the
						// next load-more; fewer shows "没有更多数据了" and hides the wheel, ending
						// paging. Example: pages of 20, 20 and 7 load three pages and stop; with
						// exactly 40 rows a third request returns 0 rows and stops.
						if(list!=null&&20==list.size()){
							app_tv_footer.setText("努力加载中...");
							progress_wheel.setVisibility(View.VISIBLE);
						}else{
							app_tv_footer.setText("没有更多数据了");
							progress_wheel.setVisibility(View.GONE);
						}
						// currentPage advances only when rows arrive, so an empty page is not
						// skipped past.
						if(list!=null&& list.size() > 0){
							teamServices.addAll(list);
							currentPage++;
						}
						adapter.notifyDataSetChanged();
						//修改底部占位view的高度
						int height = screenHeight-DimensionUtil.dip2px(56)-DimensionUtil.dip2px(50)-DimensionUtil.dip2px(48)-getStatusBarHeight()-teamServices.size()*screenWidth/2;
						if(isfirst){
							height -= DimensionUtil.dip2px(150);
						}
						// A negative result, as with many rows, becomes a height of 0.
						if(height > 0){
							bg_view_params.height = height;
						}else{
							bg_view_params.height = 0;
						}
						app_footer_bg.setLayoutParams(bg_view_params);

						// After a filter change the list scrolls so the first service row sits 46
						// dp below the top; with a header that row is position 1.
						if(isrefrensh&&!isfirst){
							//滚动到第一行，偏移46dp的高度
							if(app_lv_pro.getHeaderViewsCount()>0){
								app_lv_pro.smoothScrollToPositionFromTop(1, DimensionUtil.dip2px(46));
							}else{
								app_lv_pro.smoothScrollToPositionFromTop(0, DimensionUtil.dip2px(46));
							}
						}
					}
				}
				@Override
				public void OnError(String url, VolleyError error) {
					// On failure the dialog closes and the list and page counter stay unchanged.
					builder.dismiss();
					AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
				}
			});
			ApiManager.add(request);
		}
	}
	/**
	 * 获取状态栏的高度
	 * @return
	 */
	public int getStatusBarHeight() {  
		// Reads the platform's "status_bar_height" dimension; gives 0 when the fragment is
		// detached or the resource id is not found.
		int result = 0;  
		if(isAdded()){
			int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");  
	        if (resourceId > 0) {  
	            result = mActivity.getResources().getDimensionPixelSize(resourceId);  
	        }
		}
        return result;  
    }
	/**
	 * listview的滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// scrollY is an estimate of how far the list has scrolled. Each call copies the visible
		// bar's horizontal offset into both scrollers, so swapping bars does not make the tabs
		// jump.
		scrollY = getScrollY(view);  
		if(app_horiz_sv!=null&&app_horiz_sv1!=null&&app_layout_sele1!=null){
			scrollX1 = app_horiz_sv.getScrollX();
			scrollX2 = app_horiz_sv1.getScrollX();
			//判断哪一层是显示的
			if(app_layout_sele1.getVisibility() == View.VISIBLE){
				scrollX = scrollX2;
			}else{
				scrollX = scrollX1;
			}
			app_horiz_sv.scrollTo(scrollX, 0);
			app_horiz_sv1.scrollTo(scrollX, 0);
			//在悬浮栏上面
			if(scrollY > app_layout_sele_top ){
				if(app_layout_sele1.getVisibility() == View.GONE){
					app_layout_sele1.setVisibility(View.VISIBLE);
				}
			}else if(scrollY > 0 && scrollY<=(app_layout_sele_top+app_sv_pro_top)){
				LogUtils.showLog("****************"+app_sv_pro_top);
				if(app_layout_sele1.getVisibility() == View.VISIBLE){
					app_layout_sele1.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//判断滚动到底部
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition() == (view.getCount() - 1)&&progress_wheel.getVisibility()==View.VISIBLE){
			//加载更多功能的代码
			requestPROList(false,false);
		}
	}
	/**
	 * 获取listview的滚动位置
	 * @param mListView
	 * @return
	 */
	public  int getScrollY(AbsListView mListView) {  
		// Measures against the second visible child: scrollY = -top + header height +
		// firstVisiblePosition * child height, which assumes rows of equal height. Example: header
		// 800, first visible 0 and child top 700 give -700 + 800 = 100. With fewer than two
		// children the result is 0.
		View c = mListView.getChildAt(1);
		int scrollY = 0;  
		int count = mListView.getChildCount();
		if (count > 1) {
			if (c == null) {  
				return 0;  
			}  

			int firstVisiblePosition = mListView.getFirstVisiblePosition();  
			int top = c.getTop();  
			if(headview!=null){
				// The header height is read again on each call, since order cards change it.
				headviewheight = headview.getHeight();
			}
			scrollY = -top + headviewheight + (firstVisiblePosition * c.getHeight());  
		}
		return scrollY;  
	}  

	/**
	 * Adapter for the service rows; it reads the list object it was given, which is the fragment's
	 * teamServices.
	 */
	private class Myadapter extends BaseAdapter{
		public ArrayList<TeamService> teamServices;
		public Context context;
		public Myadapter(Context context, ArrayList<TeamService> teamServices) {
			super();
			this.context = context;
			this.teamServices = teamServices;
		}

		@Override
		public int getCount(){

			return teamServices.size();
		}

		@Override
		public TeamService getItem(int arg0) {

			return teamServices.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// The item id is just the position.
			return arg0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int position,View view, ViewGroup arg2) {
			ViewHoler holer ;
			// Views are looked up only for a new row and kept in a holder stored as its tag.
			if(view==null){
				view=LayoutInflater.from(arg2.getContext()).inflate(R.layout.app_fragment_main_teamservice_item, arg2,false);
				holer=new ViewHoler();
				holer.app_iv_teamservice=(SimpleDraweeView) view.findViewById(R.id.app_iv_teamservice);
				holer.app_ll_medals = (LinearLayout) view.findViewById(R.id.app_ll_medals);
				
				holer.app_tv_team_name=(TextView) view.findViewById(R.id.app_tv_team_name);
				holer.app_tv_list_content=(TextView) view.findViewById(R.id.app_tv_list_content);
				holer.app_tv_base_price=(TextView) view.findViewById(R.id.app_tv_base_price);
				holer.app_tv_market_price=(TextView) view.findViewById(R.id.app_tv_market_price);
				holer.app_iv_line=(ImageView) view.findViewById(R.id.app_iv_line);
				holer.app_tv_tags=(TextView) view.findViewById(R.id.app_tv_tags);
				view.setTag(holer);
			}
			holer= (ViewHoler) view.getTag();
			final TeamService item = getItem(position);
			//判断图片上面有无文字
			if("1".equals(item.is_picture_has_name)){
				holer.app_tv_team_name.setVisibility(View.GONE);
				holer.app_tv_list_content.setVisibility(View.GONE);
			}else if("0".equals(item.is_picture_has_name)){
				holer.app_tv_team_name.setVisibility(View.VISIBLE);
				holer.app_tv_list_content.setVisibility(View.VISIBLE);
			}
			//团队名字
			if(!TextUtils.isEmpty(item.team_name)){
				holer.app_tv_team_name.setText(item.team_name);
			}else{
				holer.app_tv_team_name.setText("");
			}
			//服务简介
			if(!TextUtils.isEmpty(item.list_content)){
				holer.app_tv_list_content.setText(item.list_content);
			}else{
				holer.app_tv_list_content.setText("");
			}
			//标签
			if(!TextUtils.isEmpty(item.team_service)){
				holer.app_tv_tags.setText(item.team_service);
			}else{
				holer.app_tv_tags.setText("");
			}
			//价格
			if(!TextUtils.isEmpty(item.base_price)){
				holer.app_tv_base_price.setText("￥"+item.base_price);
				holer.app_tv_base_price.setTypeface(typeface);
			}else{
				holer.app_tv_base_price.setText("");
			}
			//市场价
			if(!TextUtils.isEmpty(item.market_price)){
				holer.app_tv_market_price.setText("￥"+item.market_price);
				holer.app_tv_market_price.setTypeface(typeface);
				
				//测量市场价宽度，让划线与之等宽
				int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				holer.app_tv_market_price.measure(w, h);
				int width = holer.app_tv_market_price.getMeasuredWidth();

				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)holer.app_iv_line.getLayoutParams();
				para.width = width;
				para.height = 1;
				holer.app_iv_line.setLayoutParams(para);
				//market_price>0？
				if("0".equals(item.market_price)){
					holer.app_tv_market_price.setVisibility(View.GONE);
					holer.app_iv_line.setVisibility(View.GONE);
				}else{
					holer.app_tv_market_price.setVisibility(View.VISIBLE);
					holer.app_iv_line.setVisibility(View.VISIBLE);
				}

			}else{
				holer.app_tv_market_price.setVisibility(View.GONE);
				holer.app_iv_line.setVisibility(View.GONE);
			}
			//勋章
			holer.app_ll_medals.removeAllViews();
			if(item.medal!=null&&item.medal.size()>0){
				for (int i1 =0; i1<item.medal.size(); i1++ ){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin=DimensionUtil.dip2px(5);
					params.rightMargin=DimensionUtil.dip2px(5);
					TextView columnTextView=new TextView(mActivity);

					columnTextView.setTextSize(10);
					columnTextView.setGravity(Gravity.CENTER);
					columnTextView.setPadding(DimensionUtil.dip2px(10), DimensionUtil.dip2px(4),
							DimensionUtil.dip2px(10), DimensionUtil.dip2px(4));

					// Eight radii, one x and y pair per corner, each 10 px, round the medal's
					// background.
					float[] outerR = new float[] {10,10,10,10,10,10,10,10};
					RoundRectShape rr = new RoundRectShape(outerR, null, null);
					ShapeDrawable drawable = new ShapeDrawable(rr);
					// The fill color is set only for a non-empty value; Color.parseColor throws
					// IllegalArgumentException on a malformed string.
					if(!TextUtils.isEmpty(item.medal.get(i1).color)){
						drawable.getPaint().setColor(Color.parseColor(item.medal.get(i1).color));
					}
					drawable.getPaint().setStyle(Paint.Style.FILL);
					columnTextView.setBackgroundDrawable(drawable);
					// Reading resources needs the fragment attached, so a detached fragment leaves
					// the medal text color unset.
					if(isAdded()){
						columnTextView.setTextColor(mActivity.getResources().getColor(R.color.write));
					}
					columnTextView.setText(item.medal.get(i1).name);
					holer.app_ll_medals.addView(columnTextView,i1,params);
				}
			}
			Uri uri = Uri.parse(item.list_image);
			holer.app_iv_teamservice.setImageURI(uri);
			// Tapping the image opens the service detail with the item's id under "id".
			holer.app_iv_teamservice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, TeamServiceDetail.class);
					Bundle data = new Bundle();
					data.putSerializable("id", item.id);
					intent.putExtras(data);
					startActivity(intent);
				}
			});

			return view;

		}
		class ViewHoler{
			public SimpleDraweeView app_iv_teamservice;
			public LinearLayout app_ll_medals;
			public TextView app_tv_team_name;
			public TextView app_tv_list_content;
			public TextView app_tv_base_price;
			public TextView app_tv_market_price;
			public ImageView app_iv_line;
			public TextView app_tv_tags;

		}

	}
	/**
	 * The free-status toggle is loaded only when ConfigUtils.isBehinderLevel() returns true.
	 */
	private void requestFreeStatus() {
		if (ConfigUtils.isBehinderLevel()) {
			// 获取空闲状态
			requestGetFree();
		}
	}

	/**
	 * 请求当前的空闲或忙碌状态
	 */
	public void requestGetFree(){
		// Without a stored session id the toggle is hidden and nothing is requested.
		if(TextUtils.isEmpty(Configuration.getString("config_user_sid"))){
			app_ll_free.setVisibility(View.GONE);
			return;
		}
		Map<String,String> params=new HashMap<String,String>();
		params.put("uid", Configuration.getString("config_user_uid"));
		ApiV2Request request = new ApiV2Request("/v2/is_behinder_free",params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(mActivity,msg, 0).show();
				}else{
					Gson gson=new Gson();
					
					JSONObject json = object.optJSONObject("data");
					// The status is kept for the popup handlers: "0" shows red "没空", "1" shows
					// blue "有空", "2" hides the toggle, and any other value leaves the toggle as it
					// was.
					freeStatus =json.optString("status");
					if("0".equals(freeStatus)){
						app_ll_free.setVisibility(View.VISIBLE);
						app_ll_free.setBackgroundResource(R.drawable.app_free_red_round);
						app_tv_free.setText("没空");
					}else if("1".equals(freeStatus)){
						app_ll_free.setVisibility(View.VISIBLE);
						app_ll_free.setBackgroundResource(R.drawable.app_blue_round);
						app_tv_free.setText("有空");
					}else if("2".equals(freeStatus)){
						app_ll_free.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(mActivity,getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
	/**
	 * Sends the new status as "is_free" ("0" busy, "1" free) and reads the result from the
	 * response's "is_free" key, not "status", then applies the same display rules as
	 * requestGetFree.
	 */
	public void requestSetFree(String isfree){
		//isfree(0没空，1有空）
		Map<String,String> params=new HashMap<String,String>();
		params.put("uid", Configuration.getString("config_user_uid"));
		params.put("is_free", isfree);
		ApiV2Request request = new ApiV2Request("/v2/set_behinder_free",params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(mActivity,msg, 0).show();
				}else{
					JSONObject json = object.optJSONObject("data");
					freeStatus =json.optString("is_free");
					if("0".equals(freeStatus)){
						app_ll_free.setVisibility(View.VISIBLE);
						app_ll_free.setBackgroundResource(R.drawable.app_free_red_round);
						app_tv_free.setText("没空");
					}else if("1".equals(freeStatus)){
						app_ll_free.setVisibility(View.VISIBLE);
						app_ll_free.setBackgroundResource(R.drawable.app_blue_round);
						app_tv_free.setText("有空");
					}else if("2".equals(freeStatus)){
						app_ll_free.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(mActivity,getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
}
