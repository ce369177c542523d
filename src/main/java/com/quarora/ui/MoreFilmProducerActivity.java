/*
 * Shows a pull-to-refresh list of users with the producer role, fetched from "/user/list" in pages
 * of 20. onCreate builds the views and requests page 1 with a loading dialog. Scrolling onto the
 * visible footer asks for the next page, and a swipe refresh asks for page 1 again after a
 * two-second delay. All three paths go through requestProducer, whose response handler updates the
 * shared producers list, the page counter, the footer's visibility and the isLoadingMore guard,
 * then binds the list through setAdapter. Each row shows an avatar, the role names that fit the
 * screen width and up to four works.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

@SuppressLint("ResourceAsColor")
public class MoreFilmProducerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Created once by setAdapter; later responses reuse it.
	 */
	private MyAdapter adapter;
	/**
	 * Next page number to request. It is 1 until a non-empty page arrives, and it goes back to 1
	 * when a refresh succeeds.
	 */
	private int currentPaper=1;
	/**
	 * True while a load-more request is in flight, so repeated idle-scroll events at the bottom
	 * don't send the same page twice; both callbacks clear it.
	 */
	private boolean isLoadingMore=false;
	RelativeLayout app_rl_back;
	ListView app_more_film_producer_lv;
	SwipeRefreshLayout app_more_refresh;
	/**
	 * Its visibility also acts as the "more pages may exist" flag: it is set visible after a full
	 * 20-item page, and the scroll listener loads more only while it is visible.
	 */
	private LinearLayout app_ll_footer;
	/**
	 * The adapter holds this same list object, so clear() and addAll() in the response change the
	 * adapter's data directly.
	 */
	private ArrayList<Producer>producers=new ArrayList<Producer>();
	/**
	 * Screen width in pixels, used to limit how many role labels fit on one row.
	 */
	private int window_width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before the request starts, because its callbacks touch the footer,
		// the refresh layout and the list.
		initView();
		initData();
	}
	private void initData() {
		requestProducer(true, false);
	}
	private void initView() {
		setContentView(R.layout.app_more_film_producer);
		app_more_film_producer_lv=(ListView) findViewById(R.id.app_more_film_producer_lv);
		// The footer is added here, before any adapter is set, which older ListView versions
		// require.
		View app_listview_footer = View.inflate(this, R.layout.app_listview_footer, null);//listview底部加载图标
		app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
		app_more_film_producer_lv.addFooterView(app_listview_footer);//设置底部按钮加载
		app_more_refresh = (SwipeRefreshLayout) findViewById(R.id.app_more_refresh);
		app_more_refresh.setOnRefreshListener(this);
		app_more_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		window_width = getWindowManager().getDefaultDisplay().getWidth();
		app_rl_back=(RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_more_film_producer_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the footer, so this matches when the footer row is the last
				// one visible; with 20 producers the count is 21 and the last index is 20.
				if (scrollState == SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					requestProducer(false, true);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this,"更多制作人界面");
	}
	/**
	 * The first call creates the adapter on the shared list; later calls pass that same list and
	 * trigger a redraw.
	 */
	public void setAdapter(){
		if (adapter==null) {
			adapter=new MyAdapter(producers);
			app_more_film_producer_lv.setAdapter(adapter);
		}else{
			adapter.onDateChange(producers);
		}
	}
	//加载网络
	private void requestProducer(final boolean isFirstLoad, final boolean isUpLoad) {
		// A load-more is ignored until a non-empty page has arrived, because the counter is still
		// 1 until then.
		if(currentPaper==1&&isUpLoad){//防止第一次加载的时候刷新
			return;
		}
		if(isUpLoad){
			if(isLoadingMore){
				return;
			}
			isLoadingMore=true;
		}
		// A new dialog is built on each call but shown only on the first load; both callbacks
		// dismiss it either way.
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isFirstLoad) {
			builder.show();
		}
		int page=currentPaper;
		//不是上拉加载更多
		if(!isUpLoad){
			// Any request that is not load-more restarts at page 1. The old list and the counter
			// are reset only when that response succeeds, so after an error they stay.
			page=1;
		}
		HashMap<String, String> parmars = new HashMap<String, String>();
		// "start" carries a page number, not an offset, and "limit" 20 matches the full-page check
		// below.
		parmars.put("start", page + "");
		parmars.put("limit", "20");
		parmars.put("sort", "all");
		parmars.put("role", "制作人");

		ApiRequest request = new ApiRequest("/user/list", parmars,
				new OnResponseListener<JSONObject>() {
					@Override
					public void OnError(String url, VolleyError error) {
						// Clearing the guard lets the next scroll retry; the counter is unchanged,
						// so the retry asks for the same page.
						if(isUpLoad){
							isLoadingMore=false;
						}
						builder.dismiss();
						app_more_refresh.setRefreshing(false);
						AppMsg.makeText(MoreFilmProducerActivity.this, getString(R.string.app_error_login),
								0).show();
					}
					@Override
					public void onResponse(String url, JSONObject object) {
						if(isUpLoad){
							isLoadingMore=false;
						}
						builder.dismiss();
						app_more_refresh.setRefreshing(false);
						// Only code "-1" counts as a failure, and it leaves the list untouched;
						// any other value, including a missing code, is parsed as data.
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(MoreFilmProducerActivity.this, msg, 0)
										.show();
						} else {
							//不是上拉加载
							if(!isUpLoad){
								// The old rows are dropped only once a reload succeeds, so a
								// failed refresh keeps the current list on screen.
								producers.clear();
								currentPaper=1;
							}
							// 解析并绑定数据
							Gson gson = new Gson();
							// An empty or unparsable result leaves producer null, which the branch
							// below treats as an empty page.
							ArrayList<Producer> producer = gson.fromJson(
									object.optString("data"),
									new TypeToken<ArrayList<Producer>>() {
									}.getType());
							if (producer != null && producer.size() > 0) {
								// Example: after a refresh the counter is 1; a 20-item page makes
								// it 2 and shows the footer. The next scroll requests page 2; if 7
								// items come back, the counter becomes 3, the footer hides and "no
								// more data" is shown.
								currentPaper+=1;
								producers.addAll(producer);
								if(producer.size()==20){
									app_ll_footer.setVisibility(View.VISIBLE);
								}else{
									app_ll_footer.setVisibility(View.GONE);
									if(isUpLoad){
										AppMsg.makeText(MoreFilmProducerActivity.this, "没有更多数据了", 0)
										.show();
									}
								}
							}else {
								// On an empty page the counter is not advanced, so no page is
								// skipped.
								app_ll_footer.setVisibility(View.GONE);
								if(isUpLoad){
									AppMsg.makeText(MoreFilmProducerActivity.this, "没有更多数据了", 0)
									.show();
								}else{
									AppMsg.makeText(MoreFilmProducerActivity.this, "暂无数据", 0)
									.show();
								}
							}
							// This also runs on an empty page, so a successful refresh that
							// returns nothing redraws an empty list.
							setAdapter();
						}
					}
				});

		ApiManager.add(request);
	}
	class MyAdapter extends SimpleBaseAdapter<Producer> {

		private ArrayList<Producer> producers;

		@Override
		public int getCount() {
			return producers.size();
		}
		@Override
		public Producer getItem(int position) {
			return producers.get(position);
		}
		public MyAdapter(ArrayList<Producer> producers) {
			super();
			this.producers = producers;
		}
		/**
		 * Replaces the reference and redraws; the activity always passes its own shared list.
		 */
		public void onDateChange(ArrayList<Producer> producers) {
			this.producers = producers;
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// New rows are inflated once and their child views are cached in the tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_film_produceritem, parent, false);
				viewholder = new ViewHolder();

				viewholder.displayname = (TextView) convertView.findViewById(R.id.app_film_producer_displayname);
				viewholder.headimg = (SimpleDraweeView) convertView.findViewById(R.id.app_film_producer_headimg);
				viewholder.rolename = (LinearLayout) convertView.findViewById(R.id.app_film_producer_item_rolename);
				viewholder.worklist = (LinearLayout) convertView.findViewById(R.id.app_film_producer_work_list);
				

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			final Producer producer = producers.get(position);
			viewholder.displayname.setText(producer.displayname);
			
			Uri parse = Uri.parse(producer.headimg);
			viewholder.headimg.setImageURI(parse);
			// The listener is set on every bind so that a recycled row opens the producer it
			// currently shows.
			viewholder.headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MoreFilmProducerActivity.this,SingerDetailActivity.class);
					intent.putExtra("userId", producer.uid);
					intent.putExtra("displayname", producer.displayname);
					startActivity(intent);
				}
			});

			ArrayList<String> rolename = producer.rolename;
			
			//动态添加角色名称
			viewholder.rolename.removeAllViews();
			// Labels are added left to right until their summed width would exceed the screen
			// width minus 96dp.
			if(rolename!=null&&rolename.size()!=0){
				int total=0;
				for (int i = 0; i < rolename.size(); i++) {
					TextView tv=new TextView(MoreFilmProducerActivity.this);
					tv.setPadding(0, 0, DimensionUtil.dip2px(24), 0);
					tv.setText(rolename.get(i));
					tv.setTextSize(14);
					// Roles without their own color use the color mapped to the "其他" key.
					if(QuaroraApplication.roleColor.containsKey(rolename.get(i))){
						tv.setTextColor(QuaroraApplication.roleColor.get(rolename.get(i)));
					}else{
						tv.setTextColor(QuaroraApplication.roleColor.get("其他"));
					}
					
					// UNSPECIFIED specs give the label's natural width, including its 24dp right
					// padding.
					int w = View.MeasureSpec.makeMeasureSpec(0, 
	                        View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, 
	                        View.MeasureSpec.UNSPECIFIED);
	                // 重新计算控件的宽高  
	                tv.measure(w, h);

					int measuredWidth = tv.getMeasuredWidth();
					total+=measuredWidth;
					// Example: width 1080px, 96dp = 288px at density 3, so the limit is 792;
					// labels of 300, 300 and 250 give totals 300, 600 and 850, so the third is
					// dropped. The loop stops at the first label that doesn't fit, so later,
					// shorter ones are never tried.
					if(total<window_width-DimensionUtil.dip2px(96)){
						viewholder.rolename.addView(tv);
					}else{
						break;
					}
					
				}
			}
			
			//动态添加作品
			viewholder.worklist.removeAllViews();
			final ArrayList<Worklist> worklists = producer.work_list;
			// With no works the container stays empty, since it was cleared just above.
			if(worklists==null||worklists.size()==0){
				
			}else{
				// All works go into one horizontal row inside the cleared container.
				LinearLayout.LayoutParams paramswork = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout layout=new LinearLayout(MoreFilmProducerActivity.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(paramswork);
				layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				viewholder.worklist.addView(layout);
				// At most the first four works are shown; a shorter list is shown whole by the
				// branch below.
				if(worklists.size()>=4){
					for (int i = 0; i < 4; i++) {
						// The index is copied into a final variable so the click handler can read
						// this work's song_id when it is tapped.
						final int j=i;
						Worklist worklist = worklists.get(i);
						RelativeLayout childview=(RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.app_cooperate_item_child, viewholder.worklist, false);
						layout.addView(childview);
						SimpleDraweeView iconiv = (SimpleDraweeView) childview.findViewById(R.id.app_cooperate_album_item_icon);
						Uri parseicon = Uri.parse(worklist.icon);
						iconiv.setImageURI(parseicon);
						iconiv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(MoreFilmProducerActivity.this,SongDetailActivity.class);
								intent.putExtra("input_param_id", worklists.get(j).song_id);
								startActivity(intent);
							}
						});
						TextView tvname = (TextView) childview.findViewById(R.id.app_cooperate_album_item_name);
						tvname.setText(worklist.name);
					}
				}else{
					// Same binding as above, used for lists with fewer than four works.
					for (int i = 0; i < worklists.size(); i++) {
						final int j=i;
						Worklist worklist = worklists.get(i);
						RelativeLayout childview=(RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.app_cooperate_item_child, viewholder.worklist, false);
						layout.addView(childview);
						SimpleDraweeView iconiv = (SimpleDraweeView) childview.findViewById(R.id.app_cooperate_album_item_icon);
						Uri parseuri = Uri.parse(worklist.icon);
						iconiv.setImageURI(parseuri);
						iconiv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(MoreFilmProducerActivity.this,SongDetailActivity.class);
								intent.putExtra("input_param_id", worklists.get(j).song_id);
								startActivity(intent);
							}
						});
						TextView tvname = (TextView) childview.findViewById(R.id.app_cooperate_album_item_name);
						tvname.setText(worklist.name);
					}
				}
			}

			return convertView;
		}

		/**
		 * Cached in each row's tag so getView doesn't have to look up the child views again.
		 */
		public class ViewHolder {
			SimpleDraweeView headimg;
			TextView displayname;
			LinearLayout rolename;
			LinearLayout worklist;
		}
	}
	@Override
	public void onRefresh() {
		Handler handler = new Handler();
		// After a two-second delay, page 1 is requested without the dialog; the swipe spinner
		// keeps spinning until a callback turns it off.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//重置当前页面从第一页开始加载
				requestProducer(false, false);
			}
		}, 2000);
	}

}
