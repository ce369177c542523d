/*
 * Shows the projects the user is interested in as a paged list, loaded 20 at a time from
 * `/project/interested/list`. `onCreateView` builds the list, adds a footer and a scroll listener,
 * and fires the first request. Scrolling to the end while the footer is visible requests the next
 * page. `interestcurrentPage`, `interestDatas` and `isLoading` are shared between the request
 * callbacks, the scroll listener and the adapter, which reads `interestDatas` directly. Tapping a
 * row opens `ProjectDetailsActivity` for that project.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ProjectInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.ProjectDetailsActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterestFragment extends BaseFragment {
	/**
	 * Number of the next page to request. A refresh resets it to 1, and it rises by one after each
	 * non-empty page, for example to 2 after the first 20 items arrive.
	 */
	private int interestcurrentPage = 1;
	private LinearLayout app_myinterest_fragement, app_ll_empty_view;
	private ListView app_show_interestproject;
	private LinearLayout app_ll_footer;
	/**
	 * Backing list shared by reference with the adapter. `clear` and `addAll` followed by
	 * `notifyDataSetChanged` update the rows without building a new adapter.
	 */
	ArrayList<ProjectInfo> interestDatas = new ArrayList<ProjectInfo>();
	private InterestAdapter interestadapter;
	/**
	 * Set just before a request is queued and cleared in both callbacks. While it is set,
	 * scroll-triggered loads are dropped.
	 */
	private boolean isLoading;

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Exceptions during view setup are printed and swallowed. The first request is still sent
		// afterwards.
		try {
			app_myinterest_fragement = (LinearLayout) LayoutInflater.from(
					mActivity).inflate(R.layout.app_myinterest_fragement, null,
					false);
			app_show_interestproject = (ListView) app_myinterest_fragement
					.findViewById(R.id.app_show_interestproject);

			// 添加底部的加载布局
			View footer = View.inflate(mActivity,
					R.layout.app_listview_footer, null);
			app_ll_footer = (LinearLayout) footer
					.findViewById(R.id.app_ll_footer);
			// The footer is added before any adapter is set, which older Android versions require
			// for `addFooterView`.
			app_show_interestproject.addFooterView(footer);
			app_show_interestproject
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Loads more only when scrolling stops, the footer is visible (the
							// last page was full), and the last visible position is the final one.
							// `getCount` includes the footer, so that final position is the footer
							// row itself.
							if (scrollState == SCROLL_STATE_IDLE
									&& app_ll_footer.getVisibility() == View.VISIBLE
									&& view.getLastVisiblePosition() == view
											.getCount() - 1) {
								requestInterest(false, true);
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});

			app_ll_empty_view = (LinearLayout) app_myinterest_fragement
					.findViewById(R.id.app_ll_empty_view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The initial load is a refresh (`isUpload` false) with the loading dialog shown.
		requestInterest(true, false);
		return app_myinterest_fragement;
	}

	public void setAdapter() {
		// Builds the adapter on the first call, or whenever the list has lost its adapter. Later
		// calls only notify it of changes.
		if (interestadapter == null
				|| app_show_interestproject.getAdapter() == null) {
			interestadapter = new InterestAdapter(interestDatas);
			app_show_interestproject.setAdapter(interestadapter);
		} else {
			interestadapter.notifyDataSetChanged();
		}
	}

	private void requestInterest(boolean isFrist, final boolean isUpload) {
		// A load-more request is dropped while the page is still 1, so nothing is appended before
		// a first page has arrived, and while another request is pending. A refresh always proceeds.
		if ((!(interestcurrentPage == 1) || !isUpload) && !(isUpload && isLoading)) {
			// This dialog can be dismissed by an outside touch or the back key. It is created for
			// every request but shown only when `isFrist` is true.
			final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
			builder.setIcon(R.drawable.loading02);
			builder.setText("正在加载中...");
			builder.setOutsideTouchable(true);
			builder.setBackTouchable(true);
			if (isFrist) {
				builder.show();
			}

			// A refresh always restarts from page 1.
			if (!isUpload) {
				interestcurrentPage = 1;
			}
			Map<String, String> params = new HashMap<String, String>();
			// "start" carries the page number, not an item offset.
			params.put("start", Integer.toString(interestcurrentPage));
			params.put("limit", "20");

			ApiRequest apiRequest = new ApiRequest("/project/interested/list",
					params, new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String tag, JSONObject obj) {

							isLoading = false;
							builder.dismiss();
							String code = obj.optString("code");
							String msg = obj.optString("msg");
							if ("-1".equals(code)) {
								builder.dismiss();
								AppMsg.makeText(mActivity, msg,
										0).show();
							} else {
								// A refresh clears the old rows only once a successful response
								// arrives, so they stay visible while the request is pending.
								if (!isUpload) {
									interestDatas.clear();
								}
								Gson gson = new Gson();
								ArrayList<ProjectInfo> projectall = gson
										.fromJson(
												obj.optString("data"),
												new TypeToken<ArrayList<ProjectInfo>>() {
												}.getType());
								// The page counter advances only for a non-empty page. A full page
								// of 20 keeps the footer for another load. A shorter one, say 13
								// items, hides the footer and, on a load-more, shows the
								// no-more-data notice.
								if (projectall != null && projectall.size() > 0) {
									interestcurrentPage++;
									interestDatas.addAll(projectall);
									if (projectall.size() == 20) {
										app_ll_footer.setVisibility(View.VISIBLE);
									} else {
										app_ll_footer.setVisibility(View.GONE);
										if (isUpload) {
											AppMsg.makeText(mActivity,
													"没有更多数据了",
													0).show();
										}
									}
								} else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpload) {
										AppMsg.makeText(mActivity, "没有更多数据了",
												0).show();
									}
								}
								// When nothing has been collected, the empty view is shown and no
								// adapter is set.
								if (interestDatas.size() > 0) {
									setAdapter();
								} else {
									app_ll_empty_view
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void OnError(String tag, VolleyError err) {
							// Clearing the flag lets the next scroll retry. The page number is
							// left unchanged, so the same page is requested again.
							isLoading = false;
							builder.dismiss();
							AppMsg.makeText(mActivity,
									mActivity.getString(R.string.app_error_login),
									0).show();
						}
					});
			// Set before queuing so that scroll events arriving during the request cannot queue a
			// second load.
			isLoading = true;
			ApiManager.add(apiRequest);
		}
	}

	class InterestAdapter extends SimpleBaseAdapter<ProjectInfo> {
		/**
		 * Holds the list it was given by reference, so changes made to `interestDatas` show up
		 * after a notify.
		 */
		private ArrayList<ProjectInfo> projectall;

		public InterestAdapter(ArrayList<ProjectInfo> projectall) {
			this.projectall = projectall;
		}

		@Override
		public ProjectInfo getItem(int position) {
			return projectall.get(position);
		}

		@Override
		public int getCount() {
			return projectall.size();
		}

		/**
		 * Replaces the backing list and redraws the rows.
		 */
		public void onDateChange(ArrayList<ProjectInfo> projectall) {
			this.projectall = projectall;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder = null;
			// Child views are looked up once per new row and cached in the tag. Recycled rows
			// reuse that holder.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.app_my_projectlistview, null);
				viewholder.avatar = (SimpleDraweeView) convertView
						.findViewById(R.id.app_my_project_head);
				viewholder.name = (TextView) convertView
						.findViewById(R.id.app_my_project_name);
				viewholder.content = (TextView) convertView
						.findViewById(R.id.app_my_project_content);
				viewholder.favorites = (TextView) convertView
						.findViewById(R.id.app_my_project_favorites);
				viewholder.level = (ImageView) convertView
						.findViewById(R.id.app_projectlist_level);
				viewholder.app_imageview_best = (ImageView) convertView
						.findViewById(R.id.app_imageview_best);
				viewholder.app_rl_isimage = (RelativeLayout) convertView
						.findViewById(R.id.app_rl_isimage);
				viewholder.app_project_image = (SimpleDraweeView) convertView
						.findViewById(R.id.app_project_image);
				viewholder.app_project_imagecount = (TextView) convertView
						.findViewById(R.id.app_project_imagecount);
				viewholder.app_type_image = (ImageView) convertView
						.findViewById(R.id.app_type_image);
				convertView.setTag(viewholder);
			}
			viewholder = (ViewHolder) convertView.getTag();
			final ProjectInfo project = projectall.get(position);

			// `images` must be a non-null array here. The image block shows the image count and
			// the first image only.
			if (project.images.length > 0) {
				viewholder.app_rl_isimage.setVisibility(View.VISIBLE);
				viewholder.app_project_imagecount.setText(""
						+ project.images.length);
				Uri avataruri = Uri.parse(project.images[0]);
				viewholder.app_project_image.setImageURI(avataruri);
			} else {
				viewholder.app_rl_isimage.setVisibility(View.GONE);
			}

			// The best badge appears only when `best` is exactly "1". A null or empty value hides
			// it, as does any other value.
			if (!TextUtils.isEmpty(project.best)) {
				if (project.best.equals("1")) {
					viewholder.app_imageview_best.setVisibility(View.VISIBLE);
				} else {
					viewholder.app_imageview_best.setVisibility(View.GONE);
				}
			} else {
				viewholder.app_imageview_best.setVisibility(View.GONE);
			}

			viewholder.favorites.setText(project.EnjoyCount);

			// A new listener is attached on every bind. It fetches the item by position when
			// clicked and passes its id as "projectid".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProjectInfo project = getItem(position);
					Intent intent = new Intent(mActivity,
							ProjectDetailsActivity.class);
					intent.putExtra("projectid", project.id);
					InterestFragment.this.startActivity(intent);
				}
			});
			viewholder.name.setText(project.user.displayname);
			viewholder.content.setText(project.Text);
			Uri pase = Uri.parse(project.user.headimg);
			viewholder.avatar.setImageURI(pase);

			// Level
			if (LevelUtils.isBehinderLevel(project.user.level)) {
				viewholder.level.setVisibility(View.VISIBLE);
				viewholder.level.setBackgroundResource(LevelUtils
						.getLevelImage(project.user.level, 32));
			} else {
				viewholder.level.setVisibility(View.GONE);
			}
			// Every row shows the small like icon as its type marker.
			viewholder.app_type_image.setImageResource(R.drawable.icon_like_small);
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so `getView` avoids repeated `findViewById` calls.
	 */
	class ViewHolder {
		SimpleDraweeView avatar;
		TextView name;
		TextView content;
		TextView favorites;
		ImageView level;
		ImageView app_imageview_best;
		RelativeLayout app_rl_isimage;
		SimpleDraweeView app_project_image;
		TextView app_project_imagecount;
		ImageView app_type_image;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a page view to the analytics library on each resume.
		ZhugeSDK.getInstance().track(mActivity, "感兴趣的界面");
	}
}
