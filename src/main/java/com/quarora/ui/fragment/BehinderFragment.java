/*
 * Shows a paged list of VIP search results for the keyword held by the host SearchActivity,
 * fetched from "/search" with t=vip, 20 rows per request. The first page loads from onCreateView.
 * Later pages load when the list settles with its footer row on screen. Each response is parsed
 * with Gson and appended to vipList, which the inner adapter reads directly to build rows.
 * vipCurrentPageNum and isLoadingMore are shared between the scroll listener and the response
 * callbacks, and decide whether the next request starts over or continues. Tapping a row opens
 * SingerDetailActivity for that user.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.RoleInfo;
import com.quarora.bean.SearchVipInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.SearchActivity;
import com.quarora.ui.SingerDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehinderFragment extends BaseFragment {
	private ListView app_lv_search_singers;
	private LinearLayout app_ll_footer;
	private LinearLayout app_ll_singer_empty_view;
	/**
	 * Screen width in pixels, read once here; getView uses it to cap how many role labels fit in
	 * one row.
	 */
	private int window_width;

	private MyListVipAdapter myVipAdapter;
	/**
	 * Page number sent as "start" on the next request. It stays 1 until a non-empty page arrives,
	 * and requestDataList treats 1 as "nothing loaded yet".
	 */
	private int vipCurrentPageNum = 1;
	/**
	 * True while a load-more request is in flight, so repeated idle scroll events don't queue
	 * duplicate pages. Both callbacks clear it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Adapter positions map one-to-one onto this list, which the click listener and getView both
	 * index by position.
	 */
	public ArrayList<SearchVipInfo> vipList = new ArrayList<SearchVipInfo>();
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.app_fragment_behinder, container, false);
		app_ll_singer_empty_view = (LinearLayout) layout
				.findViewById(R.id.app_ll_singer_empty_view);
		app_lv_search_singers = (ListView) layout
				.findViewById(R.id.app_lv_search_singers);
		View view = View.inflate(mActivity, R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) view.findViewById(R.id.app_ll_footer);
		// The footer is added as non-selectable, so item clicks only come from data rows. The
		// footer sits at index vipList.size(), which makes it the last item ListView counts.
		app_lv_search_singers.addFooterView(view, null, false);
		window_width = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		app_lv_search_singers.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is visible only after a full page of 20 came back, so a visible
				// footer means more results may exist.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE) {
					// getCount() includes the footer, so this holds exactly when the footer row is
					// the last one shown.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						requestDataList(false, true);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		app_lv_search_singers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),SingerDetailActivity.class);
				// With no header views, position indexes vipList directly.
				intent.putExtra("userId", vipList.get(position).uid);
				intent.putExtra("displayname", vipList.get(position).displayname);
				startActivity(intent);

			}
		});
		// The adapter must exist before initData, because the response callback calls
		// myVipAdapter.notifyDataSetChanged().
		setAdapter();
		initData();
		return layout;

	}

	/**
	 * isfirst only controls whether the loading dialog is shown. isUpLoad chooses between fetching
	 * the next page and reloading from page 1. A load-more is dropped while vipCurrentPageNum is
	 * still 1 or another load-more is pending.
	 */
	public void requestDataList(final boolean isfirst, final boolean isUpLoad) {
		if ((vipCurrentPageNum == 1 || isLoadingMore) && isUpLoad) {
			return;
		}
		if (isUpLoad) {
			isLoadingMore = true;
		}
		 // A reload resets paging here, which makes the branch below clear vipList and request
		 // "start" = 1.
		 if (!isUpLoad) {
			vipCurrentPageNum = 1;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isfirst) {
			builder.show();
		}
		HashMap<String, String> params = new HashMap<>();
		// The cast requires the host activity to be a SearchActivity.
		params.put("q",	((SearchActivity) getActivity()).getMyKeyword());
		params.put("t", "vip");
		if (vipCurrentPageNum <= 1) {
			params.put("start", "1");
			// Old results are removed when the request is built, not when its response arrives.
			vipList.clear();
		} else {
			params.put("start", vipCurrentPageNum + "");
		}
		params.put("limit", "20");
		ApiRequest request = new ApiRequest("/search",
				params, new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String response, JSONObject object) {
						LogUtils.showLog(" "
								+ BehinderFragment.class.getSimpleName() + " "
								+ object.toString(), "e");
						builder.dismiss();
						if (isUpLoad) {
							isLoadingMore = false;
						}
						String code = object.optString("code");
						String msg = object.optString("msg");
						// A "-1" code shows the server's msg and leaves the list and paging
						// untouched.
						if ("-1".equals(code)) {
						AppMsg.makeText(getActivity(), msg, 0).show();
						} else {
							Gson gson = new Gson();
							JSONArray data = object.optJSONArray("data");
							// A missing "data" array is parsed as "[]", so Gson returns an empty
							// list rather than null.
							ArrayList<SearchVipInfo> vip = gson.fromJson(data == null ? "[]" : data.toString(), new TypeToken<ArrayList<SearchVipInfo>>() {
							}.getType());
							if (vip != null && vip.size() > 0) {
								// A full page of 20 keeps the footer visible so scrolling can
								// fetch more. Any shorter page ends paging. Example with 45
								// results: pages of 20, 20 and 5. The third page hides the footer
								// and leaves vipCurrentPageNum at 4.
								if (vip.size() == 20) {
									app_ll_footer.setVisibility(View.VISIBLE);
								} else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpLoad) {
										AppMsg.makeText(mActivity, "没有更多数据了",
												0).show();
									}
								}
								// The page number advances only when rows were received, so an
								// empty page doesn't skip ahead.
								vipCurrentPageNum++;
								vipList.addAll(vip);
							} else {
								app_ll_footer.setVisibility(View.GONE);
								if (isUpLoad) {
									AppMsg.makeText(mActivity, "没有更多数据了",
											0).show();
								} else {
									AppMsg.makeText(mActivity, "暂无数据",
											0).show();
								}
							}
							// The empty view follows the merged list, not just this page, so an
							// empty later page keeps earlier rows shown.
							if (vipList.size() == 0) {
								app_ll_singer_empty_view
								.setVisibility(View.VISIBLE);
							}else{
								app_ll_singer_empty_view.setVisibility(View.GONE);
							}
							myVipAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void OnError(String response, VolleyError error) {
						builder.dismiss();
						if (isUpLoad) {
							isLoadingMore = false;
						}
						AppMsg.makeText(mActivity,
								mActivity.getString(R.string.app_error_login),
								0).show();
					}

				});
		ApiManager.add(request);
	}

	private void initData() {
		requestDataList(true, false);
	}

	private void setAdapter() {
		myVipAdapter = new MyListVipAdapter();
		app_lv_search_singers.setAdapter(myVipAdapter);
	}

	/**
	 * Reads the fragment's vipList directly, so every change to that list needs
	 * notifyDataSetChanged.
	 */
	class MyListVipAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vipList.size();
		}

		@Override
		public Object getItem(int position) {
			return vipList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			VipViewHolder holder;
			if (converView == null) {
				holder = new VipViewHolder();
				converView = View.inflate(getActivity(),
						R.layout.app_search_vip_item, null);
				holder.app_search_vip_item_headimg = (SimpleDraweeView) converView
						.findViewById(R.id.app_search_vip_item_headimg);
				holder.app_search_vip_item_displayname = (TextView) converView
						.findViewById(R.id.app_search_vip_item_displayname);
				holder.app_search_vip_item_rolename = (LinearLayout) converView
						.findViewById(R.id.app_search_vip_item_rolename);
				holder.app_search_people_level = (ImageView) converView
						.findViewById(R.id.app_search_people_level);
				converView.setTag(holder);
			} else {
				holder = (VipViewHolder) converView.getTag();
			}
			// Levels that pass isBehinderLevel get a badge at size 48. Others hide the badge so a
			// recycled row doesn't keep a stale one.
			if (LevelUtils.isBehinderLevel(vipList
					.get(position).level)) {
				holder.app_search_people_level.setVisibility(View.VISIBLE);
				holder.app_search_people_level
						.setBackgroundResource(LevelUtils
								.getLevelImage(vipList.get(position).level,48));
			} else{
				holder.app_search_people_level.setVisibility(View.GONE);

			}
			if (!TextUtils.isEmpty(vipList.get(position).headimg)) {
				Uri headimguri = Uri.parse(vipList.get(position).headimg);
				holder.app_search_vip_item_headimg.setImageURI(headimguri);
			} else {
				// Passing a null Uri clears an image left from a recycled row.
				holder.app_search_vip_item_headimg.setImageURI((Uri) null);
			}
			holder.app_search_vip_item_displayname.setText(vipList
					.get(position).displayname);
			// Role labels are rebuilt on every bind, because a recycled row still holds the
			// previous user's labels.
			holder.app_search_vip_item_rolename.removeAllViews();
			if (vipList.get(position).roleList != null
					&& vipList.get(position).roleList.size() > 0) {
				ArrayList<RoleInfo> rolelists = vipList.get(position).roleList;
				TextView tv;
				int total = 0;
				if(rolelists == null || rolelists.size() == 0){
					//rolelists为空
				}else{
				for (int i = 0; i < rolelists.size(); i++) {
					tv = new TextView(getActivity());
					tv.setPadding(0, 0, DimensionUtil.dip2px(24), 0);
					tv.setText(rolelists.get(i).name);
					tv.setTextSize(14);
					// Colors are looked up by role name. Names without an entry use the "其他"
					// color.
					if (QuaroraApplication.roleColor.containsKey(rolelists
							.get(i).name)) {
						tv.setTextColor(QuaroraApplication.roleColor
								.get(rolelists.get(i).name));
					} else {
						tv.setTextColor(QuaroraApplication.roleColor.get("其他"));
					}
					// UNSPECIFIED specs give the label its natural width, including the 24dp right
					// padding, before it is added to the row.
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					tv.measure(w, h);
					// Example: with window_width 1080 and 96dp coming to 288px, labels are added
					// while the running width stays under 792px. The label that reaches it and all
					// later ones are left out.
					total = total + tv.getMeasuredWidth();
					// stop adding roles once they would overflow the row
					if (total >= window_width - DimensionUtil.dip2px(96)) {
						break;
					} else {
						holder.app_search_vip_item_rolename.addView(tv);
					}
				}
				}
			}
			return converView;

		}

		class VipViewHolder {
			public SimpleDraweeView app_search_vip_item_headimg;
			public TextView app_search_vip_item_displayname;
			public LinearLayout app_search_vip_item_rolename;
			public ImageView app_search_people_level;
		}
	}

	}
