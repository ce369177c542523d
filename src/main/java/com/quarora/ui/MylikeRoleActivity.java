/*
 * Lists the user's liked works page by page, 20 per request, with pull-to-refresh and load-more on
 * scrolling to the bottom. Every load goes through requestLikeRole, which shares three pieces of
 * state with the scroll listener: the next page number, the loading flag, and the footer's
 * visibility. The footer stays visible only after a full page arrives, and that signals that more
 * pages may exist. Successful responses refill or extend likesongs, which the adapter reads
 * directly. Tapping a row opens that song's detail screen.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.LikeSong;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我喜欢的作品
 */
@SuppressLint("ResourceAsColor")
public class MylikeRoleActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	ListView show_my_like_role;

	RelativeLayout app_mylike_back;

	LinearLayout app_mylike_empty_view;

	private MyAdapter adapter;

	private LinearLayout app_ll_footer;

	/**
	 * Next page to request. It starts at 1, is reset to 1 by every call that is not a load-more,
	 * and goes up by one only after a response that returned at least one item.
	 */
	private int currentpaper = 1;

	/** True while a load-more request is waiting for its response. */
	private boolean isLoadingMore = false;

	/**
	 * Backing list read by the adapter. A successful first load or refresh clears it; a successful
	 * load-more appends to it.
	 */
	private List<LikeSong> likesongs = new ArrayList<LikeSong>();

	SwipeRefreshLayout app_like_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_my_like_role);
		setView();
		show_my_like_role.setEmptyView(app_mylike_empty_view);

		app_like_refresh.setOnRefreshListener(this);
		app_like_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The first load shows the blocking loading dialog; later refreshes rely on the swipe
		// spinner instead.
		requestLikeRole(true, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(MylikeRoleActivity.this, "我喜欢的作品界面");
	}

	private void setView() {
		show_my_like_role = (ListView) findViewById(R.id.show_my_like_role);
		View app_listview_footer = View.inflate(this,
				R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);
		// The footer row's visibility doubles as the "more pages may exist" flag checked by the
		// scroll listener.
		show_my_like_role.addFooterView(app_listview_footer);
		app_mylike_back = (RelativeLayout) findViewById(R.id.app_my_like_back);
		app_mylike_empty_view = (LinearLayout) findViewById(R.id.app_mylike_empty_view);

		app_like_refresh = (SwipeRefreshLayout) findViewById(R.id.app_like_refresh);

		show_my_like_role.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Load-more fires only when scrolling stops, no load-more is pending, the footer
				// is visible, and the last visible position is the final row. Because getCount
				// includes the footer, that final row is the footer itself.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isLoadingMore
						&& app_ll_footer.getVisibility() == View.VISIBLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					requestLikeRole(false, true);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		show_my_like_role.setEmptyView(app_mylike_empty_view);
		app_mylike_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void requestLikeRole(boolean isFirstLoad, final boolean isUpLoad) {

		// A load-more before any page has arrived is ignored, because currentpaper is still 1 at
		// that point.
		if (currentpaper == 1 && isUpLoad) {
			return;
		}
		// Set before the request is queued so that repeated idle scroll events cannot send the
		// same page twice.
		if (isUpLoad) {
			isLoadingMore = true;
		}

		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isFirstLoad) {
			builder.show();
		}

		// Refresh and first load restart from page 1. The list itself is cleared only when the
		// response succeeds, so a failed refresh keeps the old rows.
		if (!isUpLoad) {
			currentpaper = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", currentpaper + "");
		params.put("type", "1");
		// This page size must match the "size == 20" check below, which decides whether the footer
		// stays visible.
		params.put("limit", 20 + "");
		ApiRequest request = new ApiRequest("/work/like/my", params,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject response) {
						// Both the dialog and the spinner are stopped on every response, even when
						// the dialog was never shown.
						builder.dismiss();
						app_like_refresh.setRefreshing(false);
						if (isUpLoad) {
							isLoadingMore = false;
						}
						String code = response.optString("code");
						String msg = response.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(MylikeRoleActivity.this, msg,
									0).show();
						} else {
							if (!isUpLoad) {
								likesongs.clear();
							}
							Gson gson = new Gson();
							// A missing "data" array is parsed as "[]", so Gson gives an empty
							// list rather than null.
							JSONArray data = response.optJSONArray("data");
							ArrayList<LikeSong> likesong = gson
									.fromJson(
											data == null ? "[]" : data.toString(),
											new TypeToken<ArrayList<LikeSong>>() {
											}.getType());

							if (likesong != null && likesong.size() > 0) {
								currentpaper++;
								likesongs.addAll(likesong);
								// For example, 20 items on page 1 make currentpaper 2 and keep the
								// footer shown. A following load-more that returns 7 makes it 3,
								// hides the footer, and shows the no-more-data notice.
								if (likesong.size() == 20) {
									app_ll_footer.setVisibility(View.VISIBLE);
								} else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpLoad) {
										AppMsg.makeText(
												MylikeRoleActivity.this,
												"没有更多数据了",
												0).show();
									}
								}
							} else {
								// On an empty result currentpaper does not advance. A load-more
								// shows the no-more notice, while a refresh or first load shows
								// the no-data notice.
								app_ll_footer.setVisibility(View.GONE);

								if (isUpLoad) {
									AppMsg.makeText(MylikeRoleActivity.this,
											"没有更多数据了", 0)
											.show();
								} else {
									AppMsg.makeText(MylikeRoleActivity.this,
											"暂无数据", 0).show();
								}

							}
							// Runs after every successful response, including empty ones, so a
							// cleared list is redrawn and the empty view can appear.
							setAdapter();
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						builder.dismiss();
						app_like_refresh.setRefreshing(false);
						// Clearing the flag on error lets the next idle scroll retry the same
						// page, since currentpaper was not advanced.
						if (isUpLoad) {
							isLoadingMore = false;
						}
						AppMsg.makeText(MylikeRoleActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	/**
	 * Creates and attaches the adapter once; later calls only notify it, because it reads
	 * likesongs directly.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter();
			show_my_like_role.setAdapter(adapter);
		} else {
			adapter.onDateChange();
		}
	}

	class MyAdapter extends SimpleBaseAdapter<LikeSong> {

		@Override
		public int getCount() {
			return likesongs.size();
		}

		@Override
		public LikeSong getItem(int position) {
			return likesongs.get(position);
		}

		public void onDateChange() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated once and its child views are cached in a ViewHolder tag that
			// recycled rows reuse.
			if (convertView == null) {
				convertView = View.inflate(MylikeRoleActivity.this,
						R.layout.app_my_like_listview, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.icon = (SimpleDraweeView) convertView
						.findViewById(R.id.app_my_like_icon);
				viewholder.name = (TextView) convertView
						.findViewById(R.id.app_my_like_name);
				viewholder.singer = (TextView) convertView
						.findViewById(R.id.app_my_like_singer);
				convertView.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) convertView.getTag();
			final LikeSong likesong = getItem(position);

			Uri parse = Uri.parse(likesong.icon);
			viewholder.icon.setImageURI(parse);
			viewholder.singer.setText(likesong.singer);
			viewholder.name.setText(likesong.name);

			// The listener is rebound on every call so that a recycled row opens the song now at
			// its position, passing its id as "input_param_id".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(MylikeRoleActivity.this,
							SongDetailActivity.class);
					i.putExtra("input_param_id", likesong.id);
					startActivity(i);
				}
			});
			return convertView;
		}

		class ViewHolder {
			SimpleDraweeView icon;
			TextView name;
			TextView singer;
		}

	}

	@Override
	public void onRefresh() {
		// Refresh skips the loading dialog; both response callbacks stop the swipe spinner.
		requestLikeRole(false, false);
	}

}
