/*
 * Shows a song search screen that pages results from the "/search" API twenty at a time and lists
 * them with artwork, title, singers and album. A search can start in four ways: on creation with
 * the configured real name as the query, from the keyboard's search key, from pull-to-refresh, or
 * by scrolling onto the footer to load the next page. Each of these goes through requestSong,
 * which fills the shared albumsonglists that the adapter reads. Tapping a row opens
 * SongDetailActivity with that song's id.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.AlbumSong;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ClaimMoreRoleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
	LinearLayout app_claim_more_role_top;
	EditText app_search_edittet;
	ImageView app_iv_clear_text;
	ListView app_show_more_role_result;
	SwipeRefreshLayout app_search_refresh;
	LinearLayout app_ll_empty_view;
	private LinearLayout app_ll_footer;
	private InputMethodManager imm;
	private ArrayList<AlbumSong> albumsonglists = new ArrayList<AlbumSong>();
	private MyAdapter adapter;
	/**
	 * Page counter sent as the "start" parameter. It is 1 for a fresh search and rises by one
	 * after each non-empty page, so after the first page of 20 the next load-more asks for
	 * start=2.
	 */
	private int pagercount = 1;
	/**
	 * Set while a load-more request is in flight and cleared in both response paths, so repeated
	 * idle scroll events do not queue duplicate page requests.
	 */
	private boolean isLoadingMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_claim_more_role);
		app_show_more_role_result = (ListView) findViewById(R.id.app_show_more_role_result);
		app_claim_more_role_top = (LinearLayout) findViewById(R.id.app_claim_more_role_top);
		app_search_edittet = (EditText) findViewById(R.id.app_search_edittet);
		if (!TextUtils.isEmpty(Configuration.getString("config_search_place_holder")))
		{
			app_search_edittet.setHint(Configuration.getString("config_search_place_holder"));
		}
		app_search_refresh = (SwipeRefreshLayout) findViewById(R.id.app_search_refresh);
		app_ll_empty_view = (LinearLayout) findViewById(R.id.app_ll_empty_view);
		app_iv_clear_text = (ImageView) findViewById(R.id.app_iv_clear_text);
		
		//下拉刷新
		app_search_refresh.setOnRefreshListener(this);
		app_search_refresh.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
	            android.R.color.holo_orange_light, 
	            android.R.color.holo_red_light);
		//app_show_more_role_result添加一个页脚(在onResume,onClick不要调用)
        View app_listview_footer = View.inflate(this, R.layout.app_listview_footer, null);
        app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
        app_show_more_role_result.addFooterView(app_listview_footer);
        //listview滑动监听
        app_show_more_role_result.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
	            if (scrollState == SCROLL_STATE_IDLE)
	            {
	            	// getCount includes the footer row, so the last position is the footer itself.
	            	// The next page loads only when the scroll stops with the footer on screen and
	            	// visible, which happens only after a full page of 20.
	            	if (app_ll_footer.getVisibility() == View.VISIBLE && (view.getLastVisiblePosition() == view.getCount() - 1))
	            	{
	            		requestSong(app_search_edittet.getText().toString(), false, true);
	            	}
	            }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A stored real name pre-fills the box, and the caret is placed at its end; the request at
		// the end of onCreate then searches for it at once.
		String username = Configuration.getString("config_user_real_name");
		if (!TextUtils.isEmpty(username))
		{
			app_search_edittet.setText(username);
			app_search_edittet.setSelection(username.length());
		}
		app_iv_clear_text.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				app_search_edittet.setText("");
			}
		});
		app_search_edittet.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Runs before the edit, so the hint is refreshed whenever the box is about to
				// change from empty text.
				if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(Configuration.getString("config_search_place_holder")))
				{
					app_search_edittet.setHint(Configuration.getString("config_search_place_holder"));
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Trimmed text is checked, so a query of only spaces hides the clear button even
				// though the field is not empty.
				if (TextUtils.isEmpty(app_search_edittet.getText().toString().trim()))
				{
					app_iv_clear_text.setVisibility(View.GONE);
				} else
				{
					app_iv_clear_text.setVisibility(View.VISIBLE);
				}
			}
			
		});
		//设置回车搜索监听
		app_search_edittet.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean flag = false;
				// A search-key press starts a fresh search with the loading dialog and returns
				// true to consume the action; other IME actions return false and keep their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					app_ll_empty_view.setVisibility(View.GONE);
					requestSong(app_search_edittet.getText().toString(), true, false);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					flag = true;
				}
				return flag;
			}
			
		});
		app_claim_more_role_top.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				exitKeyBoard();
				finish();
			}

		});
		requestSong(app_search_edittet.getText().toString(), true, false);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		//诸葛io统计
    	ZhugeSDK.getInstance().track(this, "认领更多作品界面");
	}
	private void exitKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
		imm.hideSoftInputFromWindow(app_search_edittet.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	//更新适配器
	public void setAdapter()
	{
		// The adapter is built once around albumsonglists; later calls hand over the same list and
		// only trigger notifyDataSetChanged.
		if (adapter == null)
		{
			adapter = new MyAdapter(albumsonglists);
			app_show_more_role_result.setAdapter(adapter);
		}else
		{
			adapter.onDateChange(albumsonglists);
		}
	}
	
	@Override
	public void onRefresh()
	{
		Handler handler = new Handler();
		/**
		 * 第二个参数 等同于 final long time
		 */
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				pagercount = 1;
				requestSong(app_search_edittet.getText().toString(), false, false);
			}
		}, 2000);
	
	}
	private void requestSong(String content, final boolean isFirstLoad, final boolean isUpLoad)
	{
		// An empty query shows a toast and stops the refresh spinner, so a pull-to-refresh on an
		// empty box does not spin forever.
		if (TextUtils.isEmpty(content))
		{
			AppMsg.makeText(this, "关键字不能为空", 0).show();
			app_search_refresh.setRefreshing(false);
			return;
		}
		// Load-more is refused while the counter is still 1, meaning no page has yet arrived for
		// this search.
		if (pagercount == 1 && isUpLoad)
		{
			return;
		}
		if (isUpLoad)
		{
			if (isLoadingMore)
			{
				return;
			}
			isLoadingMore = true;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isFirstLoad)
		{
			builder.show();
		}
		// Any request other than load-more restarts paging from the first page.
		if (!isUpLoad)
		{
			pagercount = 1;
		}
		HashMap<String, String> parmars = new HashMap<String, String>();
		parmars.put("q", content);
		parmars.put("start", pagercount + "");
		parmars.put("t", "song");
		parmars.put("limit", "" + 20);
		// Sends q, start, t=song and limit=20; the same page size is used below to decide whether
		// more pages may exist.
		ApiRequest req = new ApiRequest("/search", parmars, new OnResponseListener<JSONObject>(){

			@Override
			public void onResponse(String tag, JSONObject t)
			{
				builder.dismiss();
				app_search_refresh.setRefreshing(false);
				if (isUpLoad)
				{
					isLoadingMore = false;
				}
				String code = t.optString("code");
				String msg = t.optString("msg");
				// A code of "-1" shows the server message and leaves the list, counter and footer
				// unchanged.
				if ("-1".equals(code))
				{
					AppMsg.makeText(ClaimMoreRoleActivity.this, msg, 0).show();
				}else
				{
                	// A fresh search or refresh clears old results here, after the response
                	// arrives, so the list stays filled while the request is pending.
                	if (!isUpLoad)
	                {
						albumsonglists.clear();
	                }
					Gson gson = new Gson();
					JSONArray data = t.optJSONArray("data");
					// A missing "data" array becomes null and takes the empty branch below, the
					// same as an empty array.
					ArrayList<AlbumSong> albumsonglist = data == null ? null : gson.<ArrayList<AlbumSong>>fromJson(data.toString(), new TypeToken<ArrayList<AlbumSong>>(){}.getType());
					if (albumsonglist != null && albumsonglist.size() > 0)
					{
						pagercount ++;
						albumsonglists.addAll(albumsonglist);
						// A full page of 20 may have a successor, so the footer stays visible.
						// With 7 items the footer is hidden, and a load-more also shows the
						// no-more-data toast.
						if (albumsonglist.size() == 20)
						{
		                	app_ll_footer.setVisibility(View.VISIBLE);
						}else
						{
		                	app_ll_footer.setVisibility(View.GONE);
		                	if (isUpLoad)
		                	{
		                		AppMsg.makeText(ClaimMoreRoleActivity.this, "没有更多数据了", 0).show();
		                	}
						}
					}else
					{
	                	// No items: the footer is hidden. A load-more reports that there is no
	                	// more data, while a fresh search reports that there are no results.
	                	app_ll_footer.setVisibility(View.GONE);
						if (isUpLoad)
						{
							AppMsg.makeText(ClaimMoreRoleActivity.this, "没有更多数据了", 0).show();
	                	}else
	                	{
							AppMsg.makeText(ClaimMoreRoleActivity.this, "暂无数据", 0).show();
						}
					}
					// The adapter is created or refreshed in both cases so the list view sees
					// every change. An empty result also shows the empty view.
					if (albumsonglists.size() == 0)
					{
						app_ll_empty_view.setVisibility(View.VISIBLE);
						setAdapter();
					}else
					{
						app_ll_empty_view.setVisibility(View.GONE);
						setAdapter();
					}
				}
			}

			@Override
			public void OnError(String tag, VolleyError volleyError)
			{
				// Errors undo the same UI state as success: the dialog is dismissed, the spinner
				// stops and the load-more lock is released, so paging can be retried.
				builder.dismiss();
				app_search_refresh.setRefreshing(false);
				if (isUpLoad)
				{
					isLoadingMore = false;
				}
				AppMsg.makeText(ClaimMoreRoleActivity.this, getString(R.string.app_error_login), 0).show();
			}});
		ApiManager.add(req);
	}
	
	/**
	 * Reads the list it is given by reference. Because setAdapter always passes albumsonglists,
	 * clears and appends in requestSong reach the adapter, which then only needs to be notified.
	 */
	class MyAdapter extends SimpleBaseAdapter<AlbumSong>
	{
		private ArrayList<AlbumSong> albumsonglist;
		public MyAdapter(ArrayList<AlbumSong> albumsonglist)
		{
			this.albumsonglist = albumsonglist;
		}

		public void onDateChange(ArrayList<AlbumSong> albumsonglist)
		{
			this.albumsonglist = albumsonglist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount()
		{
			return albumsonglist.size();
		}

		@Override
		public AlbumSong getItem(int position)
		{
			return albumsonglist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewholder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null)
			{
				convertView = View.inflate(ClaimMoreRoleActivity.this, R.layout.app_song_listview, null);
				viewholder = new ViewHolder();
				viewholder.albumimg = (SimpleDraweeView) convertView.findViewById(R.id.app_album_img);
				viewholder.songname = (TextView) convertView.findViewById(R.id.app_song_name);
				viewholder.singer = (TextView) convertView.findViewById(R.id.app_singer);
				viewholder.view = convertView.findViewById(R.id.app_morerole_view);
				convertView.setTag(viewholder);
			}else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The separator view is hidden on the first row only, so no line appears above the top
			// result.
			if (position == 0)
			{
				viewholder.view.setVisibility(View.GONE);
			}else
			{
				viewholder.view.setVisibility(View.VISIBLE);
			}
			final AlbumSong albumsong = getItem(position);
			Uri parse = Uri.parse(albumsong.getAlbum_img());
			viewholder.albumimg.setImageURI(parse);
			viewholder.songname.setText(albumsong.getSong_name());
			StringBuffer sb = new StringBuffer();
			ArrayList<String> song = albumsong.getSinger();
			// Singer names are joined with no separator, and the album name follows after " - "
			// when present: singers ["A","B"] with album "X" give "AB - X".
			for (String item : song)
			{
				sb.append(item);
			}
			if (TextUtils.isEmpty(albumsong.getAlbum_name()))
			{
				viewholder.singer.setText(sb.toString());
			}else
			{
				viewholder.singer.setText(sb.toString() + " - " + albumsong.getAlbum_name());
			}
			// The click listener is set again on every bind, so a recycled row opens the song it
			// shows now rather than the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ClaimMoreRoleActivity.this, SongDetailActivity.class);
					intent.putExtra("input_param_id", albumsong.getSong_id());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds a row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	class ViewHolder
	{
		/** 歌曲图片 */
		SimpleDraweeView albumimg;
		/** 歌名 */
		TextView songname;
		/** 歌手 */
		TextView singer;
		/** morerole底部视图 */
		View view;
	}
}
