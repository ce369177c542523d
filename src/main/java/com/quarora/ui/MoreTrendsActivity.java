/*
 * Shows a paged, pull-to-refresh list of trend entries fetched from "/user/trend" 20 at a time.
 * Each row shows a user's avatar, level badge and coloured message, plus a song with its cover, a
 * play button and a like toggle. requestTherd serves both reloads (page 1, replacing rows) and
 * scroll-to-end loads (currentPage, appending rows). It shares currentPage, loadingMore and the
 * trends list with its response callback, and setTrendsAdapter then creates or updates MyAdapter
 * over that same list. Tapping a cover calls requestPlaySong, which hands a PlayerAudio to the
 * inherited music service; a like tap calls requestWorkLike, whose success path updates rows
 * through refreshLikeState.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.PlayerAudio;
import com.quarora.bean.Trend;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.VisualizerView;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看更多生态圈界面
 */
@SuppressLint("ResourceAsColor")
public class MoreTrendsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	ListView app_more_thends_listview;
	SwipeRefreshLayout app_trends_refresh;
	RelativeLayout app_rl_back;
	private LinearLayout app_ll_footer;
	/**
	 * Next page number to request when loading more. It starts at 1, goes up by one after each
	 * response that returns rows, and is set back to 1 by a reload.
	 */
	public int currentPage = 1;
	/**
	 * True while a load-more request is in flight, so further scroll-end events send no duplicate
	 * request; both callbacks clear it.
	 */
	private boolean loadingMore = false;
	private MyAdapter adapter;
	/**
	 * Backing list shared by reference with MyAdapter; the response callback clears it or appends
	 * to it in place.
	 */
	private ArrayList<Trend> trends = new ArrayList<Trend>();
	VisualizerView app_music_player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_trends);
		app_more_thends_listview = (ListView) findViewById(R.id.app_more_thends_listview);
		// The footer's visibility doubles as the "more pages may exist" flag that the scroll
		// listener checks.
		View app_listview_footer = View.inflate(this,
				R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);
		app_more_thends_listview.addFooterView(app_listview_footer);
		app_trends_refresh = (SwipeRefreshLayout) findViewById(R.id.app_trends_refresh);
		app_trends_refresh.setOnRefreshListener(this);
		app_trends_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		app_more_thends_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops, the footer is shown (the last
				// page came back full), and the last position is visible; that position is the
				// footer, because getCount includes it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						requestTherd(false,true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_music_player = (VisualizerView)findViewById(R.id.app_music_player);
		app_music_player.setOnViewClickListener(new VisualizerView.OnViewClickListener() {
			@Override
			public void performViewClick() {
				// Opens the player screen from the floating visualizer.
				Intent intent=new Intent(MoreTrendsActivity.this, PlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(intent);
			}
			@Override
			public void stopMusic() {
				// Pauses playback only when the base class has a music service reference.
				if (musicPlayService != null) {
					musicPlayService.pauseMusic();
				}
			}
		});
		setLister();
		// The first load shows the loading dialog and requests page 1.
		requestTherd(true, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sends an analytics screen event on every resume, not only on first display.
		ZhugeSDK.getInstance().track(this, "更多动态界面");
	}
	
	private void setLister() {
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void requestTherd(boolean isFirstLoad, final boolean isUpLoad) {
		// currentPage is still 1 until a first page with rows has arrived, so load-more is refused
		// before that.
		if(currentPage == 1&&isUpLoad){
			return;
		}
		if (isUpLoad) {
			if (loadingMore) {
				return;
			}
			loadingMore = true;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		// Only the first load shows the dialog; a refresh relies on the swipe spinner, and
		// load-more shows no indicator.
		if (isFirstLoad)
			builder.show();
		// A reload requests page 1; the page number and old rows are reset when the response
		// arrives.
		final int page = isUpLoad ? currentPage : 1;

		HashMap<String, String> parmars = new HashMap<String, String>();
		// "start" carries the page number, not a row offset. The 20 sent as the limit is also the
		// full-page size checked in the response.
		parmars.put("start", page + "");
		parmars.put("limit", "20");
		ApiRequest request = new ApiRequest("/user/trend", parmars,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject object) {
						app_trends_refresh.setRefreshing(false);
						builder.dismiss();
						if (isUpLoad) {
							loadingMore = false;
						}
						// The reset happens here rather than before the request, so the old rows
						// stay on screen until new ones arrive.
						if (!isUpLoad){
							currentPage = 1;
							trends.clear();
						}
						JSONArray data = object.optJSONArray("data");
						Gson gson = new Gson();
						ArrayList<Trend> trend = new ArrayList<Trend>();
						trend = gson.fromJson(data.toString(),
								new TypeToken<ArrayList<Trend>>() {
								}.getType());
						// Example: a first page of 20 rows sets currentPage to 2 and shows the
						// footer, so the next scroll to the end sends start=2. A later page of 7
						// rows hides the footer, and no further loads start.
						if (trend != null && trend.size() != 0) {
							trends.addAll(trend);
							currentPage++;
							if (trend.size() == 20) {
								app_ll_footer.setVisibility(View.VISIBLE);
							} else {
								app_ll_footer.setVisibility(View.GONE);
								if (isUpLoad) {
									AppMsg.makeText(MoreTrendsActivity.this,
											 "没有更多数据了",
											0).show();
								}
							}
						} else {
							// A null or empty array hides the footer and shows a message that
							// depends on whether this was a load-more or a reload.
							app_ll_footer.setVisibility(View.GONE);
							if (isUpLoad) {
								AppMsg.makeText(MoreTrendsActivity.this,
										 "没有更多数据了",
										0).show();
							} else {
								AppMsg.makeText(MoreTrendsActivity.this,
										 "暂无数据",
										0).show();
							}

						}
						// The adapter is refreshed even when no rows came back, so a reload that
						// cleared the list shows an empty list.
						setTrendsAdapter();

					}

					@Override
					public void OnError(String url, VolleyError error) {
						// loadingMore is also cleared on error so a later scroll can retry;
						// currentPage is unchanged, so the same page is requested again.
						if (isUpLoad) {
							loadingMore = false;
						}
						app_trends_refresh.setRefreshing(false);
						builder.dismiss();
						AppMsg.makeText(MoreTrendsActivity.this,
								 getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	protected void setTrendsAdapter() {
		// The adapter is created once over the shared list; later calls pass the same list again
		// and notify the view.
		if (adapter == null) {
			adapter = new MyAdapter(trends);
			app_more_thends_listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(trends);
		}
	}

	@Override
	public void onRefresh() {
		requestTherd(false, false);
	}

	/**
	 * Row adapter over the activity's trends list; it holds the list reference, so in-place
	 * changes made by the request and like callbacks appear after notifyDataSetChanged.
	 */
	class MyAdapter extends SimpleBaseAdapter<Trend> {

		private ArrayList<Trend> trends;

		public MyAdapter(ArrayList<Trend> trends) {
			this.trends = trends;
		}

		@Override
		public int getCount() {
			return trends.size();
		}

		@Override
		public Trend getItem(int position) {
			return trends.get(position);
		}

		public void onDateChange(ArrayList<Trend> trends) {
			this.trends = trends;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// View-holder pattern: child views are looked up once per inflated row. Listeners are
			// reattached on every call because a recycled row may now show a different trend.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_more_trend_item, parent, false);
				viewholder = new ViewHolder();
				viewholder.headimg = (SimpleDraweeView) convertView
						.findViewById(R.id.app_more_trend_avatar);
				viewholder.lever = (ImageView) convertView
						.findViewById(R.id.app_more_trend_level);
				viewholder.msgtv = (TextView) convertView
						.findViewById(R.id.app_more_trend_msg);
				viewholder.cover = (SimpleDraweeView) convertView
						.findViewById(R.id.app_more_trend_cover);
				viewholder.songname = (TextView) convertView
						.findViewById(R.id.app_more_trend_song_name);
				viewholder.singergroup = (TextView) convertView
						.findViewById(R.id.app_more_trend_singerGroup);
				viewholder.likecount = (TextView) convertView
						.findViewById(R.id.app_more_trend_count);
				viewholder.like = (ImageView) convertView
						.findViewById(R.id.app_more_trend_like);
				viewholder.player = (ImageView) convertView
						.findViewById(R.id.app_more_trend_player);
				viewholder.app_rl_like = (RelativeLayout) convertView
						.findViewById(R.id.app_rl_like);
				viewholder.app_pb_loading = (ProgressBar) convertView
						.findViewById(R.id.app_pb_loading);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final Trend trend = trends.get(position);
			// The level badge is shown only when LevelUtils accepts the level, and it uses that
			// level's 48-size image.
			if (LevelUtils.isBehinderLevel(trend.person.level)) {
				viewholder.lever.setVisibility(View.VISIBLE);
				viewholder.lever.setBackgroundResource(LevelUtils.getLevelImage(
						trend.person.level, 48));
			} else {
				viewholder.lever.setVisibility(View.GONE);
			}
			// The pause icon appears only when the app-wide current audio is this row's song and
			// musicstate is 1. musicStateChange redraws the rows so these icons follow playback.
			if (QuaroraApplication.mCurrentPlayerAudio != null
					&& QuaroraApplication.musicstate == 1
					&& QuaroraApplication.mCurrentPlayerAudio.id
							.equals(trend.song.songID)) {
				viewholder.player.setBackgroundResource(R.drawable.pause_cover);
			} else {
				viewholder.player.setBackgroundResource(R.drawable.play_cover);
			}
			Uri parse = Uri.parse(trend.person.headimg);
			viewholder.headimg.setImageURI(parse);
			// 角色颜色
			String role = trend.msg.substring(3, trend.msg.length());
			if (QuaroraApplication.roleColor.containsKey(role)) {
				SpannableString spannableString = new SpannableString(
						trend.person.name + trend.msg);
				// The span starts right after the marker text inside name+msg. Example: name "Ann"
				// and msg "担任了Bass" give "Ann担任了Bass"; the marker is at index 3, so the span
				// covers indices 6 to 10, "Bass", and the name keeps the default colour.
				spannableString.setSpan(
						new ForegroundColorSpan(QuaroraApplication.roleColor
								.get(role)),
						spannableString.toString().indexOf("担任了") + 3,
						spannableString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewholder.msgtv.setText(spannableString);
			} else {
				SpannableString spannableString = new SpannableString(
						trend.person.name + trend.msg);
				spannableString.setSpan(
						new ForegroundColorSpan(QuaroraApplication.roleColor
								.get("其他")),
						spannableString.toString().indexOf("担任了") + 3,
						spannableString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewholder.msgtv.setText(spannableString);
			}
			Uri parseimg = Uri.parse(trend.song.album_img);
			viewholder.cover.setImageURI(parseimg);
			// Final copy of the holder so the click listeners below can reach this row's views.
			final ViewHolder holder = viewholder;
			viewholder.headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreTrendsActivity.this,
							SingerDetailActivity.class);
					intent.putExtra("userId", trend.person.uid);
					intent.putExtra("displayname", trend.person.displayname);
					startActivity(intent);
				}
			});
			viewholder.cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The play icon is swapped for a spinner until the play request answers;
					// requestPlaySong swaps them back.
					holder.app_pb_loading.setVisibility(View.VISIBLE);
					holder.player.setVisibility(View.GONE);
					requestPlaySong(trend, holder.player, holder.app_pb_loading);
				}
			});
			viewholder.songname.setText(trend.song.songName);
			viewholder.singergroup.setText(trend.song.singerGroup);
			// 如果数量是0不需要显示点赞数量
			if (Integer.parseInt(trend.song.like_count) > 0) {
				viewholder.likecount.setVisibility(View.VISIBLE);
				viewholder.likecount.setText(trend.song.like_count);
			} else {
				viewholder.likecount.setVisibility(View.GONE);
			}
			// 点赞事件
			viewholder.like.setSelected("1".equals(trend.song.like));
			viewholder.app_rl_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation mAnimation = AnimationUtils.loadAnimation(
							MoreTrendsActivity.this, R.anim.zan_anim);
					holder.like.setAnimation(mAnimation);
					// Like flag "0" sends status "1" (like), and "1" sends status "0" (unlike);
					// any other value does nothing. Both branches need a stored session id and
					// otherwise open the login screen instead.
					if (trend.song.like.equals("0")) {
						String sid = Configuration.getString("config_user_sid");
						if (TextUtils.isEmpty(sid)) {
							Intent intent = new Intent(
									MoreTrendsActivity.this,
									AccountActivity.class);
							intent.putExtra("login_interface", "login_other");
							startActivity(intent);
						} else {
							requestWorkLike(trend.song.songID, "1", "1");
						}
					} else if (trend.song.like.equals("1")) {
						String sid = Configuration.getString("config_user_sid");
						if (TextUtils.isEmpty(sid)) {
							Intent intent = new Intent(
									MoreTrendsActivity.this,
									AccountActivity.class);
							intent.putExtra("login_interface", "login_other");
							startActivity(intent);
						} else {
							requestWorkLike(trend.song.songID, "1", "0");
						}
					}
				}
			});
			// 跳转音频详情界面

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreTrendsActivity.this,
							SongDetailActivity.class);
					intent.putExtra("input_param_id", trend.song.songID);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			SimpleDraweeView headimg;
			ImageView lever;
			RelativeLayout app_rl_like;
			ImageView player;
			TextView msgtv;
			SimpleDraweeView cover;
			TextView songname;
			TextView singergroup;
			TextView likecount;
			ImageView like;
			ProgressBar app_pb_loading;
		}
	}

	/**
	 * 更新点赞状态
	 * @param add
	 *            添加赞
	 */
	public void refreshLikeState(String songid, boolean add) {
		// Updates every row whose song matches, since one song can appear in several trends. The
		// count is clamped at zero; for example, "0" with add false gives -1, which is stored as
		// "0".
		for (int i = 0; i < adapter.getCount(); i++) {
			if(songid.equals(adapter.getItem(i).song.songID)){
				int likeCount = Integer.parseInt(adapter.getItem(i).song.like_count);
				if (add) {
					likeCount += 1;
					adapter.getItem(i).song.like = "1";
				} else {
					likeCount -= 1;
					adapter.getItem(i).song.like = "0";
				}
				if (likeCount < 0) {
					likeCount = 0;
				}
				adapter.getItem(i).song.like_count = likeCount + "";
			}
		}
		// One notify after the loop redraws every changed row at once.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Requests a play URL for the row's song. Code "-1" or an empty URL shows a cannot-play
	 * message; otherwise a PlayerAudio built from the song's fields and the returned URL goes to
	 * the music service, which plays or stops it.
	 */
	public void requestPlaySong(final Trend trend, final ImageView player, final ProgressBar app_pb_loading) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", trend.song.songID);
		ApiRequest request = new ApiRequest("/work/play", params,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject object) {
						// The play icon is restored before the result is checked, so the spinner
						// goes away on both outcomes.
						app_pb_loading.setVisibility(View.GONE);
						player.setVisibility(View.VISIBLE);
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(MoreTrendsActivity.this,getResources().getString(R.string.music_cannot_play_error), 0).show();
						} else {
							JSONObject data = object.optJSONObject("data");
							PlayerAudio playerAudio = new PlayerAudio();
							playerAudio.id = trend.song.songID;
							playerAudio.type = "2";// 音频
							playerAudio.url = data.optString("url", "");
							playerAudio.name = trend.song.songName;
							playerAudio.singer = trend.song.singerGroup;
							playerAudio.cover = trend.song.album_img;
							playerAudio.like = trend.song.like;
							if(TextUtils.isEmpty(playerAudio.url)){
								AppMsg.makeText(MoreTrendsActivity.this,getResources().getString(R.string.music_cannot_play_error), 0).show();
							}else{
								if (musicPlayService != null) {
									musicPlayService.playOrStopMusic(playerAudio);
								}
							}
						}
					}
				});
		ApiManager.add(request);
	}
	
	/**
	 * 点赞
	 */
	public void requestWorkLike(final String songID, final String type,final String like) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", songID);
		params.put("type", type);
		params.put("status", like);
		ApiRequest request = new ApiRequest("/work/like", params,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject object) {
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(MoreTrendsActivity.this,msg,0).show();
						} else {
							refreshLikeState(songID, like.equals("1") ? true : false);
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						AppMsg.makeText(MoreTrendsActivity.this,
								 getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}
	
	@Override
	public void getMusicService() {
		super.getMusicService();
		// When the music service becomes available, the floating visualizer is shown if audio is
		// already playing.
		if (musicPlayService.getMediaPlayer().isPlaying()) {
			app_music_player.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void musicStateChange() {
		super.musicStateChange();
		// The visualizer is visible when musicstate is 1 and hidden otherwise.
		if (1 == QuaroraApplication.musicstate) {
			if(app_music_player.getVisibility() != View.VISIBLE){
				app_music_player.setVisibility(View.VISIBLE);
			}else{
				app_music_player.setVisibility(View.VISIBLE);
			}
		} else {
			app_music_player.setVisibility(View.GONE);
		}
		// Redraws the rows so each play/pause icon matches the new playback state.
		setTrendsAdapter();
	}

}
