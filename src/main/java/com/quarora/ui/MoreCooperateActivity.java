/*
 * Shows a paged list of collaborators loaded from /user/cooperate, 20 per page, optionally for the
 * uid passed in the intent. requestCooperate either reloads page 1 or appends the next page. All
 * loaded rows go into one shared list that the adapter displays. The list footer's visibility
 * marks whether more pages may exist, and scrolling to the bottom while it is visible triggers the
 * next load. Each row shows a name, avatar, level badge, role names cut to fit the screen width
 * and up to four works. Tapping a row's parts opens a chat, the singer detail or the song detail
 * screen.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.CooperateRoleInfo;
import com.quarora.bean.CooperateWorklist;
import com.quarora.bean.Cooperator;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MoreCooperateActivity extends BaseActivity{
	
	/**
	 * The one list behind the adapter: a reload clears it and a page load appends to it. The
	 * adapter keeps this same reference.
	 */
	private ArrayList<Cooperator> cooperators = new ArrayList<Cooperator>();
	ListView app_more_cooperate_lv;
	/**
	 * Pixel width of the default display; it limits how many role names fit on a row.
	 */
	private int window_width = 0;
	/**
	 * Page number to request next; it stays 1 until a non-empty page arrives, then goes up by one
	 * per page.
	 */
	private int currentPage=1;
	private MyAdapter adapter;
	private LinearLayout app_ll_footer;
	/**
	 * True while a next-page request is in flight, so repeated scroll-idle events send no
	 * duplicates; both callbacks clear it.
	 */
	private boolean isLoadingMore = false;
	RelativeLayout app_rl_back;
	/**
	 * Optional; when null or empty the request leaves out the uid parameter.
	 */
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_cooperate);
		setView();
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		// First load: page 1 with the loading dialog shown.
		requestCooperate(true,false);
	}

	private void setView() {
		window_width = getWindowManager().getDefaultDisplay().getWidth();
		window_width = getWindowManager().getDefaultDisplay().getWidth();
		app_more_cooperate_lv = (ListView)findViewById(R.id.app_more_cooperate_lv);
		View app_listview_footer = View.inflate(this, R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout)app_listview_footer.findViewById(R.id.app_ll_footer);
		// The footer is shown only after a full page of 20, so its visibility doubles as the
		// has-more flag checked in the scroll listener.
		app_more_cooperate_lv.addFooterView(app_listview_footer);
		app_more_cooperate_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's count includes the footer, so the last position equals count - 1 once
				// the bottom has been reached and scrolling has stopped.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE                   
		                && view.getLastVisiblePosition() == view.getCount() - 1) {
					if(app_ll_footer.getVisibility() == View.VISIBLE){
			           requestCooperate(false , true);
					}
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		app_rl_back = (RelativeLayout)findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The first call wraps the shared list in a new adapter; later calls only tell it to redraw.
	 */
	public void setAdapter(){
		if(adapter == null){
			adapter = new MyAdapter(cooperators);
			app_more_cooperate_lv.setAdapter(adapter);
		}else{
			adapter.onDateChange(cooperators);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "个人界面相对应的更多合作界面");
	}
	
	class MyAdapter extends SimpleBaseAdapter<Cooperator>{
		private ArrayList<Cooperator> cooperatorlist;
		
		public MyAdapter(ArrayList<Cooperator> cooperatorlist){
			this.cooperatorlist = cooperatorlist;
		}

		@Override
		public int getCount() {
			return cooperatorlist.size();
		}

		@Override
		public Cooperator getItem(int position) {
			return cooperatorlist.get(position);
		}
		
		/**
		 * Rebinds to the given list and redraws; the activity passes the same list each time.
		 */
		public void onDateChange(ArrayList<Cooperator> cooperatorlist){
			this.cooperatorlist = cooperatorlist;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_cooperate_item_parent, parent, false);
				viewholder = new ViewHolder();
				viewholder.displayname = (TextView)convertView.findViewById(R.id.app_cooperate_displayname);
				viewholder.headimg = (SimpleDraweeView)convertView.findViewById(R.id.app_cooperate_headimg);
				viewholder.rolename = (LinearLayout)convertView.findViewById(R.id.app_cooperate_rolename);
				viewholder.worklist = (LinearLayout)convertView.findViewById(R.id.app_cooperate_list);
				viewholder.level = (ImageView)convertView.findViewById(R.id.app_iv_coop_people_level);
				viewholder.app_iv_im = (ImageView)convertView.findViewById(R.id.app_iv_im);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder)convertView.getTag();
			}
			
			// Rows are reused, so every view is set again for the current item. An is_cooperate
			// value other than "0" or "1" leaves the chat icon as the reused row had it.
			final Cooperator cooperatoritem = cooperatorlist.get(position);
			if("0".equals(cooperatoritem.is_cooperate)){
				viewholder.app_iv_im.setVisibility(View.GONE);
			}else if("1".equals(cooperatoritem.is_cooperate)){
				viewholder.app_iv_im.setVisibility(View.VISIBLE);
			}
			
			// The listener is replaced on each bind so it captures this row's item and not the one
			// the row showed before.
			viewholder.app_iv_im.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreCooperateActivity.this,ChatActivity.class);
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.toChatUserId=cooperatoritem.uid;
					intent.putExtra("chatUserInfo",chatUserInfo);
					startActivity(intent);
				}
			});
			
			viewholder.displayname.setText(cooperatoritem.displayname);
			Uri parse = Uri.parse(cooperatoritem.headimg);
			viewholder.headimg.setImageURI(parse);
			viewholder.headimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreCooperateActivity.this, SingerDetailActivity.class);
					intent.putExtra("userId",cooperatoritem.uid );
					intent.putExtra("displayname",cooperatoritem.displayname );
					startActivity(intent);
				}
			});
			// 设置Behinders等级
			LogUtils.showLog(" 合作过的  " + cooperatoritem.toString(),"e");
			// The badge is shown only for levels that LevelUtils accepts, using its 48-size image.
			if (LevelUtils.isBehinderLevel(cooperatoritem.level)) {
				viewholder.level.setVisibility(View.VISIBLE);
				viewholder.level.setBackgroundResource(LevelUtils.getLevelImage(cooperatoritem.level, 48));
			} else {
				viewholder.level.setVisibility(View.GONE);
			}
			ArrayList<CooperateRoleInfo> cooperateRoleInfos = cooperatoritem.rolelist;
			// 合作人员的角色
				int total = 0;
				// Cleared first so a reused row does not keep the roles of its previous item.
				viewholder.rolename.removeAllViews();
				if (cooperateRoleInfos != null && cooperateRoleInfos.size() != 0) {
					for(int i=0;i<cooperateRoleInfos.size();i++) {
						TextView tv = new TextView(MoreCooperateActivity.this);
						tv.setPadding(0, 0, DimensionUtil.dip2px(24), 0);
						tv.setText(cooperateRoleInfos.get(i).role_name);
						tv.setTextSize(14);
						// Role names with no color of their own use the color stored under "其他".
						if(QuaroraApplication.roleColor.containsKey(cooperateRoleInfos.get(i).role_name)){
							tv.setTextColor(QuaroraApplication.roleColor.get(cooperateRoleInfos.get(i).role_name));
						}else{
							tv.setTextColor(QuaroraApplication.roleColor.get("其他"));
						}
						int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						tv.measure(w, h);
						int height = tv.getMeasuredWidth();
						total = total + height;
						if (total >= window_width - DimensionUtil.dip2px(148)) {
							break;
						}
						
						viewholder.rolename.addView(tv);
					}
				}
			
			// Cleared on every bind; any works then go into one horizontal row built fresh each
			// time.
			viewholder.worklist.removeAllViews();
				ArrayList<CooperateWorklist> worklists = cooperatoritem.worklist;
					if(worklists != null && worklists.size() !=0){
						
						LinearLayout.LayoutParams paramswork = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						//2.创建线性布局(子布局)
						LinearLayout layout = new LinearLayout(MoreCooperateActivity.this);
						//水平方向
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setLayoutParams(paramswork);
						layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						
						viewholder.worklist.addView(layout);
						// Four or more works show the first four; fewer show all of them. Both
						// branches build each item the same way.
						if(worklists.size() >= 4){
							for(int i =0;i<4;i++){
								// Final local so the click listener opens the song of this work,
								// not of a later loop item.
								final CooperateWorklist worklist;
								worklist = worklists.get(i);
								RelativeLayout childview = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.app_cooperate_item_child, viewholder.worklist, false);
								layout.addView(childview);
								SimpleDraweeView iconiv = (SimpleDraweeView)childview.findViewById(R.id.app_cooperate_album_item_icon);
								Uri parseicon = Uri.parse(worklist.album_icon);
								iconiv.setImageURI(parseicon);
								iconiv.setOnClickListener(new View.OnClickListener() {
									 
									 @Override
									 public void onClick(View v) {
										 Intent intent = new Intent(MoreCooperateActivity.this, SongDetailActivity.class);
										 intent.putExtra("input_param_id",worklist.song_id );
										 startActivity(intent);
									 }
								 });
								
								TextView tvname = (TextView)childview.findViewById(R.id.app_cooperate_album_item_name);
								tvname.setText(worklist.song_name);
							}
						}else{
							for(int i =0;i<worklists.size();i++){
								final CooperateWorklist worklist;
								worklist = worklists.get(i);
								RelativeLayout childview = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.app_cooperate_item_child, viewholder.worklist, false);
								layout.addView(childview);
								SimpleDraweeView iconiv = (SimpleDraweeView)childview.findViewById(R.id.app_cooperate_album_item_icon);
								Uri ivuri = Uri.parse(worklist.album_icon);
								iconiv.setImageURI(ivuri);
								iconiv.setOnClickListener(new View.OnClickListener() {
									 @Override
									 public void onClick(View v) {
										 Intent intent = new Intent(MoreCooperateActivity.this, SongDetailActivity.class);
										 intent.putExtra("input_param_id", worklist.song_id);
										 startActivity(intent);
									 }
								 });
								
								TextView tvname = (TextView)childview.findViewById(R.id.app_cooperate_album_item_name);
								tvname.setText(worklist.song_name);
							}
						}
					}
					
				
			return convertView;
		}

	public class ViewHolder{
	TextView displayname;
	SimpleDraweeView headimg;
	LinearLayout rolename;
	LinearLayout worklist;
	ImageView level;
	ImageView app_iv_im;
	}
	}
	
	/**
	 * isFirstLoad only decides whether the loading dialog appears. isUpLoad appends the next page;
	 * otherwise page 1 is reloaded.
	 */
	private void requestCooperate(boolean isFirstLoad,final boolean isUpLoad) {
		// No append before anything has loaded; the first page has to come from a reload.
		if(currentPage == 1 && isUpLoad){
			return;
		}
		if(isUpLoad){
			if(isLoadingMore){
				return;
			}
			isLoadingMore = true;
		}
		// A reload restarts paging; currentPage rises again only when the reply has data.
		if(!isUpLoad){
			currentPage = 1;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(MoreCooperateActivity.this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if(isFirstLoad){
			builder.show();
		}
		HashMap<String,String> parmars=new HashMap<String,String>();
		parmars.put("limit","20");
		// "start" carries the page number, not a row offset.
		parmars.put("start",currentPage+"");
		if(!TextUtils.isEmpty(uid)){
			parmars.put("uid", uid);
		}
		ApiRequest request=new ApiRequest("/user/cooperate",parmars,new OnResponseListener<JSONObject>(){

			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				if(isUpLoad){
					isLoadingMore = false;
				}
				String code =  object.optString("code");
				String msg =  object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(MoreCooperateActivity.this,msg,0).show();
				}else{
					// The list is cleared only after a successful reply, so a failed reload keeps
					// the old rows on screen.
					if(!isUpLoad){
						cooperators.clear();
					}
					Gson gson = new Gson();
					ArrayList<Cooperator> cooperator = gson.fromJson(object.optString("data"),   
							new TypeToken<ArrayList<Cooperator>>(){}.getType());
					if(cooperator != null && cooperator.size() > 0){
						currentPage++;
						cooperators.addAll(cooperator);
						// Exactly 20 rows keeps the footer. If the total is a multiple of 20, the
						// next load returns an empty page and the "no more data" message appears.
						if(cooperator.size() == 20){
							app_ll_footer.setVisibility(View.VISIBLE);
						}else{
							app_ll_footer.setVisibility(View.GONE);
							if(isUpLoad){
								AppMsg.makeText(MoreCooperateActivity.this, "没有更多数据了", 0).show();
							}
						}
	 				}else{
	 					app_ll_footer.setVisibility(View.GONE);
						if(isUpLoad){
							AppMsg.makeText(MoreCooperateActivity.this, "没有更多数据了", 0).show();
						}else{
							AppMsg.makeText(MoreCooperateActivity.this,"暂无数据",0).show();
						}
	 				}
					// Runs for empty results as well, so a cleared list is redrawn empty.
					setAdapter(); 
					}
				}
			
			@Override
			public void OnError(String url, VolleyError error) {
				// On error the dialog is dismissed and the flag released; currentPage is
				// unchanged, so the next scroll asks for the same page.
				builder.dismiss();
				if(isUpLoad){
					isLoadingMore = false;
				}
				AppMsg.makeText(MoreCooperateActivity.this,getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

}
