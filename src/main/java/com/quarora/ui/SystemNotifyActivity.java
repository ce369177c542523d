/*
 * Shows a scrollable list of system notices fetched page by page from /v2/get_notice_list. A
 * swipe-to-refresh adds notices at the top, and a list footer loads further pages when it is
 * scrolled into view. requestNotifyList is the single path for all three loads: onCreate triggers
 * it through initData, while the scroll listener and onRefresh call it with different direction
 * flags. Its response handler merges each parsed page into systemNofityInfos, which the inner
 * adapter reads to build each row from a notice's header, content items, body lines and footer
 * buttons. initView must run before the first request, because the response handler uses the
 * adapter, list, footer and refresh views that initView assigns.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ContentInfo;
import com.quarora.bean.FooterInfo;
import com.quarora.bean.NotifyBodyInfo;
import com.quarora.bean.SystemNofityInfo;
import com.quarora.bean.SystemNotifyDetailInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.utils.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "SimpleDateFormat"}) public class SystemNotifyActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout app_rl_back;

	private ListView app_lv_system;

	private MySystemNofifyAdapter adapter;

	// Lives inside the list footer view, and its visibility doubles as the flag that another page
	// may exist. It is set after each successful direction "0" response.
	private LinearLayout app_ll_footer;

	private SwipeRefreshLayout app_system_nofify_refresh;

	// Shared with the adapter as its data. Pages are prepended for direction "1" and appended for
	// "0", and the first and last entries supply the last_at anchor.
	private ArrayList<SystemNofityInfo> systemNofityInfos = new ArrayList<SystemNofityInfo>();

	// Paging anchor sent as last_at. It stays empty until the list has items, so the first request
	// omits it, and it keeps its previous value whenever the list is empty.
	private String lastat = "";

	// True while a direction "0" request is in flight, so the scroll listener does not send
	// duplicate page requests while the footer stays visible.
	private boolean loadingMore = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_system_nofity_layout);
		initView();
		initData();
	}

	private void initData() {
		// 获取最新的通知
		requestNotifyList(true, "0");
	}

	// Builds the params, sends one request and merges the result. isfirsttime controls the loading
	// dialog, the "no data" toast and whether the list jumps to its last row.
	public void requestNotifyList(final boolean isfirsttime,
			final String direction) {

		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		// The dialog is shown only on the first load, but both callbacks dismiss the builder
		// either way.
		if (isfirsttime) {
			builder.show();
		}

		// Direction "1" anchors on the created_at of the first entry, before which new pages are
		// inserted; direction "0" anchors on the last entry, after which pages are appended.
		if ("1".equals(direction)) {// 情况下拉后返回数据的时间标记
			if (systemNofityInfos.size() > 0) {
				lastat = systemNofityInfos.get(0).created_at;
			}
		} else if ("0".equals(direction)) {// 情况上拉后返回数据的时间标记
			if (systemNofityInfos.size() >= 1) {
				lastat = systemNofityInfos.get(systemNofityInfos.size() - 1).created_at;
			}
		}

		// Only direction "0" sets the flag, since only the footer scroll path checks it.
		if ("0".equals(direction)) {
			loadingMore = true;
		}
		Map<String, String> params = new HashMap<>();
		params.put("direction", direction); // 0/1表示 上/下 翻页，下拉通知为1，上拉通知为0
		// A full page is 20 items, and the response handler compares against this same number to
		// decide whether to keep the footer.
		params.put("limit", "20");
		if (!TextUtils.isEmpty(lastat)) {
			params.put("last_at", lastat);
		}

		ApiV2Request request = new ApiV2Request("/v2/get_notice_list", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						// Both callbacks reset the dialog, loadingMore and the refresh spinner, so
						// a later request is not blocked by a finished one.
						builder.dismiss();
						if ("0".equals(direction)) {
							loadingMore = false;
						}
						app_system_nofify_refresh.setRefreshing(false);
						String code = object.optString("code");
						String msg = object.optString("msg");
						// A code of "-1" carries a server message to show; any other code is
						// treated as success, and its data is parsed.
						if ("-1".equals(code)) {
							AppMsg.makeText(SystemNotifyActivity.this, msg,
									0).show();
						} else {
							Gson gson = new Gson();
							// The TypeToken keeps the generic element type, so Gson builds
							// SystemNofityInfo objects for the list elements.
							ArrayList<SystemNofityInfo> systemInfos = gson
									.fromJson(
											object.optString("data"),
											new TypeToken<ArrayList<SystemNofityInfo>>() {
											}.getType());
							if (systemInfos != null && systemInfos.size() > 0) {
								if ("1".equals(direction)) { // 下拉,将历史数据添加到最前面
									systemNofityInfos
											.addAll(0, systemInfos);
									adapter.notifyDataSetChanged();
									// Keeps the previous first row in place. For example, with 5
									// notices prepended the old first row is now index 5, and it
									// is placed 40dp below the top so the view does not jump.
									app_lv_system.setSelectionFromTop(
											systemInfos.size(),
											DimensionUtil.dip2px(40.0F));
								} else {
									systemNofityInfos
											.addAll(systemInfos);
									adapter.notifyDataSetChanged();
									if (isfirsttime) { // 首次获取公告，公告列表从最下面展开
										app_lv_system
												.setSelection(systemNofityInfos.size() - 1);
									} else {
										// Scrolls to the first row of the new page. For example,
										// holding 20 and receiving 20 gives 40 rows, so index 20
										// is selected.
										app_lv_system
												.setSelection(systemNofityInfos.size()
														- systemInfos.size());
									}
									// A full page of 20 keeps the footer in case more follow. A
									// page of 7, for example, hides the footer, so the scroll
									// listener stops requesting.
									if (systemInfos.size() == 20) {
										app_ll_footer
												.setVisibility(View.VISIBLE);
									} else {
										app_ll_footer
												.setVisibility(View.GONE);
										AppMsg.makeText(SystemNotifyActivity.this,
												"没有更多数据了",
												0).show();
									}
								}
							} else {
								// An empty result on the first load hides the footer. Later empty
								// results only show a toast per direction, and direction "0" also
								// hides the footer.
								if (isfirsttime) {
									app_ll_footer.setVisibility(View.GONE);
									AppMsg.makeText(SystemNotifyActivity.this,
											"暂无数据",
											0)
											.show();

								} else {
									if ("1".equals(direction)) { // 下拉
										AppMsg.makeText(SystemNotifyActivity.this,
												"没有更多之前的通知了",
												0).show();
									} else if ("0".equals(direction)) { // 上拉
										app_ll_footer
												.setVisibility(View.GONE);
										AppMsg.makeText(SystemNotifyActivity.this,
												"没有更多最新的通知了",
												0).show();
									}
								}
							}

						}

					}

					@Override
					public void OnError(String url, VolleyError error) {
						builder.dismiss();
						if ("0".equals(direction)) {
							loadingMore = false;
						}
						app_system_nofify_refresh.setRefreshing(false);
						AppMsg.makeText(SystemNotifyActivity.this,
								SystemNotifyActivity.this.getString(R.string.app_error_login),
								0)
								.show();
					}
				});
		ApiManager.add(request);
	}

	private void initView() {
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				SystemNotifyActivity.this.finish();
			}
		});

		app_lv_system = (ListView) findViewById(R.id.app_lv_system);

		// The layout is added as a list footer, so view.getCount() includes it. The last visible
		// position therefore equals getCount() - 1 only when the footer row is on screen.
		View app_listview_footer = View.inflate(this,
				R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);

		app_lv_system.addFooterView(app_listview_footer);
		app_lv_system.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Loads the next page only when scrolling stops, no load is in flight, the footer
				// signals more data and the footer row is visible.
				if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!loadingMore && (app_ll_footer.getVisibility() == View.VISIBLE)
							&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
						// 加载更多
						requestNotifyList(false, "0");
					}
				}

			}

			@Override public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});

		adapter = new MySystemNofifyAdapter();
		app_lv_system.setAdapter(adapter);

		app_system_nofify_refresh = (SwipeRefreshLayout) findViewById(R.id.app_system_nofify_refresh);
		app_system_nofify_refresh.setOnRefreshListener(this);
		app_system_nofify_refresh.setColorScheme(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	// Swipe refresh asks for direction "1", anchored on the first entry. isfirsttime is false, so
	// no dialog appears and results are prepended.
	@Override public void onRefresh() {
		requestNotifyList(false, "1");
	}

	// Reads systemNofityInfos directly, so every change to that list must be followed by
	// notifyDataSetChanged, as the response handler does.
	class MySystemNofifyAdapter extends SimpleBaseAdapter<SystemNofityInfo> {

		@Override public int getCount() {
			return systemNofityInfos.size();
		}

		@Override public SystemNofityInfo getItem(int position) {
			return systemNofityInfos.get(position);
		}

		public void onDateChange() {
			notifyDataSetChanged();
		}

		@Override public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated once and then reused, with the holder stored as the tag so later
			// calls skip the view lookups.
			if (convertView == null) {
				ViewHolder viewholder = new ViewHolder();
				convertView = View.inflate(SystemNotifyActivity.this,
						R.layout.app_systeminfo_item_layout, null);
				viewholder.app_tv_time = (TextView) convertView
						.findViewById(R.id.app_tv_time);
				viewholder.app_ll_title = (LinearLayout) convertView
						.findViewById(R.id.app_ll_title);
				viewholder.app_tv_title = (TextView) convertView
						.findViewById(R.id.app_tv_title);

				viewholder.app_ll_btns = (LinearLayout) convertView
						.findViewById(R.id.app_ll_btns);

				viewholder.app_ll_content = (LinearLayout) convertView
						.findViewById(R.id.app_ll_content);

				convertView.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) convertView.getTag();

			SystemNofityInfo songWordItemInfo = systemNofityInfos
					.get(position);
			if (songWordItemInfo != null) {
				SystemNotifyDetailInfo systemNotifyDetailInfo = songWordItemInfo.notice;
				if (systemNotifyDetailInfo != null) {
					// header
					if (!TextUtils.isEmpty(systemNotifyDetailInfo.header)) {
						viewholder.app_ll_title.setVisibility(View.VISIBLE);
						viewholder.app_tv_title
								.setText(systemNotifyDetailInfo.header);
					} else {
						viewholder.app_ll_title.setVisibility(View.GONE);
					}
					// footer

					viewholder.app_ll_btns.removeAllViews();
					// The button container was emptied first because a recycled row still holds
					// the previous notice's buttons. Each button gets its own listener, which
					// captures that button's url.
					if (systemNotifyDetailInfo.footer != null
							&& systemNotifyDetailInfo.footer.size() > 0) {
						for (int z = 0; z < systemNotifyDetailInfo.footer
								.size(); z++) {
							final FooterInfo footerInfo = systemNotifyDetailInfo.footer
									.get(z);

							if (footerInfo != null) {
								View foots = View.inflate(
										SystemNotifyActivity.this,
										R.layout.app_notify_footer_item_layout,
										null);
								TextView app_tv_footer = (TextView) foots
										.findViewById(R.id.app_tv_footer);
								viewholder.app_ll_btns.addView(foots);
								if (!TextUtils.isEmpty(footerInfo.title)) {
									app_tv_footer.setText(footerInfo.title);
								}
								if (!TextUtils.isEmpty(footerInfo.url)) {
									final String url = footerInfo.url;
									if (!TextUtils.isEmpty(url)) {
										foots.setOnClickListener(new View.OnClickListener() {
											@Override public void onClick(View v) {

												gotoOtherPage(SystemNotifyActivity.this, url);
											}
										});
									}
								}
							}
						}
					}

					// content
					viewholder.app_ll_content.removeAllViews();
					// Clears the tap handler left over from the notice this recycled row showed
					// before.
					viewholder.app_ll_content.setOnClickListener(null);
					if (systemNotifyDetailInfo.content != null
							&& systemNotifyDetailInfo.content.size() > 0) {
						for (int i = 0; i < systemNotifyDetailInfo.content
								.size(); i++) {

							final ContentInfo contentInfo = systemNotifyDetailInfo.content
									.get(i);
							if (contentInfo != null) {
								View bodys = View.inflate(
										SystemNotifyActivity.this,
										R.layout.app_notify_body_item_layout,
										null);
								SimpleDraweeView app_iv_image = (SimpleDraweeView) bodys
										.findViewById(R.id.app_iv_image);
								TextView app_tv_subtitle = (TextView) bodys
										.findViewById(R.id.app_tv_subtitle);
								LinearLayout app_ll_bodys = (LinearLayout) bodys
										.findViewById(R.id.app_ll_bodys);

								viewholder.app_ll_content.addView(bodys);
								if (!TextUtils.isEmpty(contentInfo.title)) {
									app_tv_subtitle
											.setText(contentInfo.title);
								}
								// Every content item with a url sets its listener on the shared
								// content container, so the last such item decides where a tap on
								// the whole area goes.
								if (!TextUtils.isEmpty(contentInfo.url)) {
									viewholder.app_ll_content
											.setOnClickListener(new View.OnClickListener() {
												@Override public void onClick(
														View v) {
													gotoOtherPage(SystemNotifyActivity.this,
															contentInfo.url);
												}
											});

								}
								// image
								if (!TextUtils.isEmpty(contentInfo.img)) {
									app_iv_image.setVisibility(View.VISIBLE);
									Uri ivimage = Uri.parse(contentInfo.img);
									app_iv_image.setImageURI(ivimage);
								} else {
									app_iv_image.setVisibility(View.GONE);
								}

								// Each body line carries its own text, size and color as strings.
								// textsize is parsed as an integer, and textcolor goes through
								// Color.parseColor, for example "#FF0000".
								app_ll_bodys.removeAllViews();
								if (contentInfo.body != null
										&& contentInfo.body.size() > 0) {
									for (int j = 0; j < contentInfo.body
											.size(); j++) {
										NotifyBodyInfo notifyBodyInfo = contentInfo.body
												.get(j);

										if (notifyBodyInfo != null) {
											View smallbodys = View
													.inflate(
															SystemNotifyActivity.this,
															R.layout.app_nofify_smallbody_item_layout,
															null);
											TextView app_tv_small_body = (TextView) smallbodys
													.findViewById(R.id.app_tv_small_body);
											app_ll_bodys.addView(smallbodys);

											app_tv_small_body
													.setText(notifyBodyInfo.text);
											app_tv_small_body.setTextSize(Integer
													.parseInt(notifyBodyInfo.textsize));
											app_tv_small_body
													.setTextColor(Color
															.parseColor(notifyBodyInfo.textcolor));

										}
									}
								}
							}
						}
					}
				}
			}

			// 与上一条时间相近时不重复显示时间
			if (position == 0) {
				// created_at holds seconds while Date takes milliseconds, hence the * 1000; for
				// example, "1500" becomes 1500000. The first row always shows its time.
				viewholder.app_tv_time.setText(DateUtils
						.getTimestampString(new Date(Long
								.parseLong(songWordItemInfo.created_at) * 1000)));
				viewholder.app_tv_time.setVisibility(View.VISIBLE);
			} else {
				// 获取上一个消息对象
				SystemNofityInfo prevMessage = (SystemNofityInfo) getItem(position - 1);
				// Later rows hide the time when DateUtils.isCloseEnough judges it close to the
				// previous notice's time, so a run of close notices shows one timestamp.
				if (prevMessage != null
						&& DateUtils
						.isCloseEnough(
								Long.parseLong(songWordItemInfo.created_at) * 1000,
								Long.parseLong(prevMessage.created_at) * 1000)) {
					viewholder.app_tv_time.setVisibility(View.GONE);
				} else {
					viewholder.app_tv_time.setText(DateUtils
							.getTimestampString(new Date(Long
									.parseLong(songWordItemInfo.created_at) * 1000)));
					viewholder.app_tv_time.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	// Caches a row's views, found once when the row is inflated, and is kept as that row's tag for
	// reuse.
	class ViewHolder {
		TextView app_tv_time; // 时间
		LinearLayout app_ll_title; // 标题布局
		TextView app_tv_title; // 标题

		LinearLayout app_ll_content; // 内容

		LinearLayout app_ll_btns; // 底部按钮
	}

}
