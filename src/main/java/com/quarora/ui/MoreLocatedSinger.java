/*
 * Shows a paged, pull-to-refresh list of users fetched from "/user/list" with a fixed role filter;
 * each row shows a name, an avatar, the role tags that fit the screen width and up to four works.
 * onCreate builds the views and sends the first request, onRefresh restarts from page 1, and the
 * scroll listener asks for the next page once the footer is visible and the list's end is reached.
 * Every path goes through requestSinger, whose callbacks share currentPape, producers, loadingMore
 * and requestSeq with it, then pass the shared producers list to MyAdapter through setAdapter.
 * Tapping an avatar or a work opens its detail screen.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.Producer;
import com.quarora.bean.Worklist;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MoreLocatedSinger extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	ListView app_locate_singer;
	SwipeRefreshLayout app_locate_refresh;
	RelativeLayout app_rl_back;
	private LinearLayout app_ll_footer;
	/**
	 * Next page number to send as "start"; it begins at 1 and grows by one after each non-empty
	 * response.
	 */
	private int currentPape=1;
	/**
	 * Screen width in pixels, read once in initView; getView uses it to cap how many role tags a
	 * row shows.
	 */
	private int window_width;
	/**
	 * The adapter is given this same list object, so clearing or appending here changes its rows
	 * once it is notified.
	 */
	private ArrayList<Producer> producers = new ArrayList<Producer>();
	/**
	 * Raised for every request sent; a callback whose captured number no longer matches is stale
	 * and only closes its own dialog.
	 */
	private int requestSeq = 0;
	/**
	 * True while a load-more request is pending, so repeated scroll stops don't send a second one.
	 */
	private boolean loadingMore = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_locate_singer);
		initView();
		// The first load shows the blocking loading dialog and, like a refresh, starts from page
		// 1.
		requestSinger(true,false);
	}
	

	@SuppressLint("ResourceAsColor")
	private void initView() {
		
		app_locate_singer = (ListView)findViewById(R.id.app_locate_singer);

		//添加底布局
		View app_listview_footer= View.inflate(this, R.layout.app_listview_footer, null);
		// The footer's visibility doubles as the "more pages exist" flag: the response handler
		// shows it only after a full page of 20.
		app_ll_footer = (LinearLayout)app_listview_footer.findViewById(R.id.app_ll_footer);
		app_locate_singer.addFooterView(app_listview_footer);

		app_rl_back  = (RelativeLayout)findViewById(R.id.app_rl_back);
		
		app_locate_refresh = (SwipeRefreshLayout)findViewById(R.id.app_locate_refresh);
		app_locate_refresh.setOnRefreshListener(this);
		app_locate_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		app_locate_singer.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer row, so the last position is the footer itself; the
				// footer check keeps this from firing after the final page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
									app_ll_footer.getVisibility() == View.VISIBLE &&
									view.getLastVisiblePosition()==view.getCount()-1) {
								requestSinger(false,true);
					
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		window_width = getWindowManager().getDefaultDisplay().getWidth();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "更多歌手界面");
	}
	
	public void setAdapter(){
		// The adapter is created on the first response and only notified afterwards; the back
		// button gets its click listener here, so only once a response has been handled.
		if (adapter == null) {
			adapter = new MyAdapter(producers);
			app_locate_singer.setAdapter(adapter);
		}
		else {
			adapter.onDateChange(producers);
		}
		
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 当前适配器
	 */
	private MyAdapter adapter;

	private void requestSinger(final boolean isFirstLoad,final boolean isUpLoad){
		// A refresh or first load always proceeds; a load-more proceeds only if currentPape is not
		// 1 and no load-more is pending. For example, after a failed first load currentPape stays
		// 1, so scrolling sends nothing.
		if ((currentPape != 1 || !isUpLoad) && !(isUpLoad && loadingMore)) {
			final int seq = ++requestSeq;
			loadingMore = isUpLoad;
			final KyLoadingBuilder builder = new KyLoadingBuilder(this);
			builder.setIcon(R.drawable.loading02);
			builder.setText("正在加载中...");
			builder.setOutsideTouchable(true);
			builder.setBackTouchable(true);
			// isFirstLoad only decides whether the dialog is shown; a refresh relies on the swipe
			// spinner instead.
			if (isFirstLoad) {
				builder.show();
			}

			// A refresh that fails gives back the page reached before it, so load-more goes on.
			final int pageBefore = currentPape;
			if (!isUpLoad) {
				// The reset happens before the parameters are built, so a refresh always asks for
				// start=1.
				currentPape = 1;
			}

			HashMap<String, String> parmars = new HashMap<String, String>();
			// "start" carries the page number, not an item offset; "limit" 20 matches the
			// full-page check in the response handler.
			parmars.put("start", ""+currentPape);
			parmars.put("limit", "20");
			parmars.put("sort", "all");
			parmars.put("role", "歌手");
			ApiRequest request = new ApiRequest("/user/list", parmars,
					new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String url, JSONObject object) {
							// A newer request was sent after this one, so this answer is dropped
							// and must not touch the list, the page or the flags.
							if (seq != requestSeq) {
								builder.dismiss();
								return;
							}
							loadingMore = false;
							app_locate_refresh.setRefreshing(false);
							builder.dismiss();
							String code = object.optString("code");
							String msg = object.optString("msg");
							// A "-1" code puts the page back and shows the server's msg; the rows
							// already shown stay unchanged.
							if ("-1".equals(code)) {
								currentPape = pageBefore;
								AppMsg.makeText(MoreLocatedSinger.this, msg,
										0).show();
							}else {
								if (!isUpLoad) {
									// Old rows are cleared only after a non-error answer, so a
									// failed refresh keeps what was on screen.
									producers.clear();
								}

								Gson gson = new Gson();
								ArrayList<Producer> producer = gson.fromJson(
										object.optString("data"),
										new TypeToken<ArrayList<Producer>>() {
										}.getType());
								// Example: the first load asks for start=1 and gets 20 rows, so
								// currentPape becomes 2 and the footer shows; the next load-more
								// gets 7 rows, so currentPape becomes 3, the footer hides and "no
								// more data" is shown.
								if (producer != null && producer.size() > 0) {
									currentPape = currentPape + 1;
									producers.addAll(producer);
									if (producer.size() == 20) {
										app_ll_footer.setVisibility(View.VISIBLE);
									}
									else {
										app_ll_footer.setVisibility(View.GONE);
										if (isUpLoad) {
											AppMsg.makeText(MoreLocatedSinger.this, "没有更多数据了", 
													0).show();
										}
									}
								}else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpLoad) {
										AppMsg.makeText(MoreLocatedSinger.this, "没有更多数据了", 
												0).show();
									}else {
										AppMsg.makeText(MoreLocatedSinger.this, "暂无数据", 
												0).show();
									}
								}
								// Runs even when nothing came back, so an empty refresh still
								// clears the rows on screen.
								setAdapter();
								
							}
						}
						
						@Override
						public void OnError(String url, VolleyError error) {
							if (seq != requestSeq) {
								builder.dismiss();
								return;
							}
							loadingMore = false;
							// A network error also puts the page back, so the next load-more asks
							// for the same page again.
							currentPape = pageBefore;
							app_locate_refresh.setRefreshing(false);
							builder.dismiss();
							AppMsg.makeText(MoreLocatedSinger.this, MoreLocatedSinger.this.getString(R.string.app_error_login), 
									0).show();
						}
					});
			ApiManager.add(request);
		}

	}
	/**
	 * Caches the four views looked up in a row, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder{
		public TextView displayname;
		public SimpleDraweeView headimg;
		public LinearLayout rolename;
		public LinearLayout worklist;

	}

	@Override
	public void onRefresh() {
		requestSinger(false,false);
	}

	class MyAdapter extends SimpleBaseAdapter<Producer> {

		/**
		 * 当前数据源
		 */
		private ArrayList<Producer> producers;
	
		public MyAdapter(ArrayList<Producer> producers){
			this.producers = producers;
		}
	
		@Override
		public int getCount() {
			return producers.size();
		}

		@Override
		public Producer getItem(int position) {
			return producers.get(position);
		}
	
		/**
		 * Swaps the list reference and redraws; setAdapter passes the same list each time, so the
		 * notify is what refreshes the screen.
		 */
		public void onDateChange(ArrayList<Producer> producers) {
			this.producers = producers;
			notifyDataSetChanged();
		}

	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_film_produceritem, parent, false);
				viewholder = new ViewHolder();
				viewholder.displayname = (TextView) convertView.findViewById(R.id.app_film_producer_displayname);
				viewholder.headimg = (SimpleDraweeView) convertView.findViewById(R.id.app_film_producer_headimg);
				viewholder.rolename = (LinearLayout)convertView.findViewById(R.id.app_film_producer_item_rolename);
				viewholder.worklist = (LinearLayout)convertView.findViewById(R.id.app_film_producer_work_list);
				convertView.setTag(viewholder);
			}else {
				viewholder = (ViewHolder)convertView.getTag();
			}
			
			// A recycled row may still hold another user's content and listeners, so everything
			// below is set again for this position.
			final Producer producer = producers.get(position);
			viewholder.displayname.setText(producer.displayname);
			Uri parse = Uri.parse(producer.headimg);
			viewholder.headimg.setImageURI(parse);

			viewholder.headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreLocatedSinger.this,SingerDetailActivity.class);
					intent.putExtra("userId",producer.uid);
					intent.putExtra("displayname", producer.displayname);
					startActivity(intent);
				}
			});

			/*******创建职位标签********/
			ArrayList<String> rolename = producer.rolename;
			//计算标签总长度
			int w_dTotal = 0;
			// Tags from the user this row showed before are removed before new ones are added.
			viewholder.rolename.removeAllViews();
			if (rolename != null && rolename.size() != 0) {
				for (int i = 0; i < rolename.size(); i++) {
					String name = rolename.get(i);
					TextView tv = new TextView(MoreLocatedSinger.this);
					tv.setPadding(0, 0, DimensionUtil.dip2px(24), 0);//标签间距
					tv.setText(name);
					tv.setTextSize(14);
					// Roles missing from the application's color map fall back to the "其他" entry.
					if (QuaroraApplication.roleColor.containsKey(rolename.get(i))) {
						tv.setTextColor(QuaroraApplication.roleColor.get(rolename.get(i)));
					}else {
						tv.setTextColor(QuaroraApplication.roleColor.get("其他"));
					}
					
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);  
			        int h = View.MeasureSpec.makeMeasureSpec(0,   
			                View.MeasureSpec.UNSPECIFIED);     
			        tv.measure(w, h); 
			        //当前标签总长度 = 各标签测量宽度之和（含24dp右侧间距）
			        w_dTotal += tv.getMeasuredWidth();
			        // Example: if the limit is 792px and tags measure 300, 300 and 250, the sum
			        // reaches 850 on the third, so only the first two are added; a tag is dropped
			        // as soon as the running sum meets the limit, even if later ones are shorter.
			        if (w_dTotal >= (window_width) - DimensionUtil.dip2px(96)) {//超出可用宽度则不再添加标签
			        	break;
					}
					viewholder.rolename.addView(tv);
				}
			}

			/*********添加合作列表**********/
			viewholder.worklist.removeAllViews();
			// Works are rebuilt from scratch each bind for the same reason as the tags.
			final ArrayList<Worklist> worklists  = producer.work_list;
			if (worklists != null && worklists.size() != 0) {
				LinearLayout.LayoutParams paramswork = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// All works go into one horizontal row inside the work-list container.
				LinearLayout layout = new LinearLayout(MoreLocatedSinger.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(paramswork);
				layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				viewholder.worklist.addView(layout);
				//显示4个合作歌曲
				if (worklists.size() >= 4) {
					for (int i = 0; i < 4; i++) {
						// The index is copied into a final local so each click listener opens the
						// song at its own position.
						final int j = i;
						Worklist worklist = worklists.get(i);
						RelativeLayout childview = (RelativeLayout) LayoutInflater.from(parent.getContext())
								.inflate(R.layout.app_cooperate_item_child,viewholder.worklist, false);
						layout.addView(childview);
						SimpleDraweeView iconiv = (SimpleDraweeView) childview.findViewById(R.id.app_cooperate_album_item_icon);
						Uri parseicon = Uri.parse(worklist.icon);
						iconiv.setImageURI(parseicon);
						iconiv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MoreLocatedSinger.this,SongDetailActivity.class);
								intent.putExtra("input_param_id", worklists.get(j).song_id);
								startActivity(intent);
							}
						});
						TextView tvname = (TextView) childview.findViewById(R.id.app_cooperate_album_item_name);
						tvname.setText(worklist.name);
					}
				}else {
					//显示合作歌曲不足4的个数
					for (int i = 0; i < worklists.size(); i++) {
						final int j = i;
						Worklist worklist = worklists.get(i);
						RelativeLayout childview = (RelativeLayout) LayoutInflater.from(parent.getContext())
								.inflate(R.layout.app_cooperate_item_child,viewholder.worklist, false);
						layout.addView(childview);
						SimpleDraweeView iconiv = (SimpleDraweeView) childview.findViewById(R.id.app_cooperate_album_item_icon);
						Uri parseicon = Uri.parse(worklist.icon);
						iconiv.setImageURI(parseicon);
						iconiv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MoreLocatedSinger.this,SongDetailActivity.class);
								intent.putExtra("input_param_id", worklists.get(j).song_id);
								startActivity(intent);
							}
						});
						TextView tvname = (TextView) childview.findViewById(R.id.app_cooperate_album_item_name);
						tvname.setText(worklist.name);
					}
				}
			}

			// Returns the (possibly recycled) row with name, avatar, tags and works all bound for
			// this position.
			return convertView;
		}	
	}

}
