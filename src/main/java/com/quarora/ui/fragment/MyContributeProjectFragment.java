/*
 * Shows the current user's contributed projects as a paged list that loads 20 items at a time.
 * onCreateView inflates the layout, then initView wires up the list, its empty view, the footer
 * and a scroll listener. Only after that does it ask for the first page. requestMyContributeList
 * either resets the page counter or appends the next page into contributeDatas, then rebinds
 * through setMyContriButeAdapter. The footer's visibility and the isLoadingMore flag are shared
 * state: the scroll listener fires the next load-more only when the footer is visible and no
 * load-more is in flight.
 */
package com.quarora.ui.fragment;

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
import com.quarora.commons.net.ApiV2Request;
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
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 我的投稿列表
 *
 *
 */
public class MyContributeProjectFragment extends BaseFragment {

	private LinearLayout app_my_contribute_project_fragment;

	private ListView app_ll_show_mycontribute;

	private LinearLayout app_ll_footer;

	/**
	 * Backing list of the adapter built here. Load-more appends to it, and it is
	 * cleared only when a non-load-more reply succeeds.
	 */
	private ArrayList<ProjectInfo> contributeDatas = new ArrayList<ProjectInfo>();

	// 页数
	private int contributepaper;
	private boolean isLoadingMore = false;
	private ContributeAdapter contributeadapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root is returned as the fragment view and not attached
		// here.
		app_my_contribute_project_fragment = (LinearLayout) LayoutInflater
				.from(mActivity).inflate(
						R.layout.app_my_contribute_project_fragment, null,
						false);

		// Must run before the first request, because the response callbacks use app_ll_footer and
		// the list view.
		initView();

		requestMyContributeList(true, false);
		return app_my_contribute_project_fragment;

	}

	/**
	 *
	 * 我的投稿列表
	 *
	 * @param isFrist
	 *            是否第一次请求
	 *
	 *
	 */
	private void requestMyContributeList(boolean isFrist, final boolean isUpload) {

		// A load-more is dropped while the counter is still 1. The counter only leaves 1 after a
		// reset is followed by a reply that holds items.
		if (contributepaper == 1 && isUpload) {
		} else {

			final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
			builder.setIcon(R.drawable.loading02);
			builder.setText("正在加载中...");
			builder.setOutsideTouchable(true);
			builder.setBackTouchable(true);

			// The loading dialog is only shown on the first request. The callbacks always call
			// dismiss, which covers both cases.
			if (isFrist) {
				builder.show();
			}

			// A refresh restarts at page 1. A load-more raises isLoadingMore so further
			// scroll-idle events cannot queue duplicate requests until the reply arrives.
			if (!isUpload) {
				contributepaper = 1;
			} else {
				isLoadingMore = true;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			// "start" carries the page number, not an item offset. For example, the second page
			// sends start=2 and limit=20.
			params.put("start", Integer.toString(contributepaper));
			params.put("limit", "20");
			ApiV2Request request = new ApiV2Request("/v2/MyContributeList",
					params, new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String url, JSONObject object) {

							builder.dismiss();
							// Only a load-more raised the flag, so only a load-more clears it.
							if (isUpload) {
								isLoadingMore = false;
							}

							String code = object.optString("code");
							String msg = object.optString("msg");
							// A code of "-1" shows the server message and leaves the list, counter
							// and footer unchanged.
							if ("-1".equals(code)) {
								AppMsg.makeText(mActivity, msg, 0).show();
							} else {

								// A refresh replaces the list, while a load-more appends to it.
								if (!isUpload) {
									contributeDatas.clear();
								}

								Gson gson = new Gson();
								ArrayList<ProjectInfo> myContirButeListinfos = gson
										.fromJson(
												object.optString("data"),
												new TypeToken<ArrayList<ProjectInfo>>() {
												}.getType());

								// Gson yields null when "data" is missing or empty, so both null
								// and an empty list are treated as no more data.
								if (myContirButeListinfos != null
										&& myContirButeListinfos.size() > 0) {

									// The page advances only when items arrive, so an empty reply
									// asks for the same page next time.
									contributepaper++;

									contributeDatas
											.addAll(myContirButeListinfos);

									// A full page of 20 means more may exist, so the footer stays
									// visible and re-arms the scroll listener. A page of 7 hides
									// the footer and stops further loading.
									if (myContirButeListinfos.size() == 20) {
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

								// Runs even when nothing was added, so a refresh that returns
								// nothing leaves an empty list and the empty view appears.
								setMyContriButeAdapter();

							}
						}

						@Override
						public void OnError(String url, VolleyError error) {

							// Clearing isLoadingMore here lets the next scroll to the bottom retry
							// the same page.
							builder.dismiss();
							if (isUpload) {
								isLoadingMore = false;
							}

							AppMsg.makeText(mActivity,
									mActivity.getString(R.string.app_error_login), 0)
									.show();
						}
					});
			ApiManager.add(request);
		}
	}

	/**
	 *
	 * 我的投稿adapter
	 *
	 *
	 */
	protected void setMyContriButeAdapter() {

		// One adapter over contributeDatas is set on the list once; later replies only refresh
		// it, so a load-more keeps the scroll position.
		if (contributeadapter == null) {
			contributeadapter = new ContributeAdapter(contributeDatas);
		}
		contributeadapter.notifyDataSetChanged();
		// setAdapter runs once. Later calls only notify, so the footer added in initView is
		// already in place.
		if (app_ll_show_mycontribute.getAdapter() == null) {
			app_ll_show_mycontribute.setAdapter(contributeadapter);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Records an analytics event each time the fragment becomes visible.
		ZhugeSDK.getInstance().track(mActivity, "我投稿列表");
	}

	/**
	 * Caches a row's subviews in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		// 头像
		SimpleDraweeView avatar;
		// 名字名
		TextView name;
		// 内容
		TextView content;
		// 投稿量
		TextView favorites;
		// 等级
		ImageView level;
		// 最赞
		ImageView app_imageview_best;

		// 图片
		RelativeLayout app_rl_isimage;
		SimpleDraweeView app_project_image;
		TextView app_project_imagecount;

		// 图片类型
		ImageView app_type_image;
		// 投稿不
		TextView app_tv_submit;

	}

	/**
	 *
	 * 我的投稿Adapter 适配器
	 *
	 *
	 */

	class ContributeAdapter extends SimpleBaseAdapter<ProjectInfo> {
		/**
		 * Holds the list it was given, not a copy. The fragment passes contributeDatas, so its
		 * clear and addAll show up after notifyDataSetChanged.
		 */
		private List<ProjectInfo> projects;

		public void onDateChange(ArrayList<ProjectInfo> projects) {
			this.projects = projects;
			notifyDataSetChanged();
		}

		public ContributeAdapter(List<ProjectInfo> projects) {
			this.projects = projects;
		}

		public int getCount() {
			return projects.size();
		}

		public ProjectInfo getItem(int position) {
			return projects.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows reuse their holder. Each field set below therefore overwrites the
			// previous item's value.
			if (convertView == null) {
				ViewHolder viewholder = new ViewHolder();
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
				viewholder.app_tv_submit = (TextView) convertView
						.findViewById(R.id.app_tv_submit);

				convertView.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) convertView.getTag();

			// 数据
			final ProjectInfo project = projects.get(position);

			// 图片
			if (project.images.length > 0) {

				// Requires images to be non-null. The count shows the total number of images, and
				// the thumbnail shows the first one.
				viewholder.app_rl_isimage.setVisibility(View.VISIBLE);
				viewholder.app_project_imagecount.setText(project.images.length
						+ "");

				Uri avataruri = Uri.parse(project.images[0]);
				viewholder.app_project_image.setImageURI(avataruri);

			} else {
				viewholder.app_rl_isimage.setVisibility(View.GONE);
			}

			// 最赞
			if (!TextUtils.isEmpty(project.best)) {

				// Only the exact value "1" shows the badge. Every other path hides it, so a
				// recycled row never keeps a stale badge.
				if (project.best.equals("1")) {
					viewholder.app_imageview_best.setVisibility(View.VISIBLE);
				} else {
					viewholder.app_imageview_best.setVisibility(View.GONE);
				}
			} else {
				viewholder.app_imageview_best.setVisibility(View.GONE);
			}

			// 投稿是否
			if (!TextUtils.isEmpty(project.tougao_enjoy)) {

				// "0" shows the invitation label. Any other non-empty value shows the
				// already-submitted label.
				if ("0".equals(project.tougao_enjoy)) {
					viewholder.app_tv_submit.setText("给他投稿 >");
				} else {
					viewholder.app_tv_submit.setText("已投稿 >");
				}

			}

			// 图片类型
			viewholder.app_type_image.setImageResource(R.drawable.icon_tougao);
			// 投稿量
			if (!TextUtils.isEmpty(project.tougao_total)) {

				viewholder.favorites.setText(project.tougao_total);
			}

			// 跳转项目详情
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is looked up again by position at click time and opened by its id
					// under the "projectid" extra.
					ProjectInfo project = getItem(position);
					Intent intent = new Intent(mActivity,
							ProjectDetailsActivity.class);
					intent.putExtra("projectid", project.id);
					startActivity(intent);
				}
			});

			// Requires project.user to be non-null, since its fields are read without a check.
			if (!TextUtils.isEmpty(project.user.displayname)) {

				viewholder.name.setText(project.user.displayname);

			}

			if (!TextUtils.isEmpty(project.Text)) {
				viewholder.content.setText(project.Text);
			}

			if (!TextUtils.isEmpty(project.user.headimg)) {

				Uri avataruri = Uri.parse(project.user.headimg);
				viewholder.avatar.setImageURI(avataruri);
			}

			// The level icon appears only for levels LevelUtils accepts, using the image it
			// returns for size 32.
			if (LevelUtils.isBehinderLevel(project.user.level)) {
				viewholder.level.setVisibility(View.VISIBLE);
				viewholder.level.setBackgroundResource(LevelUtils.getLevelImage(
						project.user.level, 32));
			} else {
				viewholder.level.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	private void initView() {

		app_ll_show_mycontribute = (ListView) app_my_contribute_project_fragment
				.findViewById(R.id.app_ll_show_mycontribute);

		LinearLayout app_ll_empty_view = (LinearLayout) app_my_contribute_project_fragment
				.findViewById(R.id.app_ll_empty_view);
		// The ListView shows this view in its place whenever the adapter reports no items.
		app_ll_show_mycontribute.setEmptyView(app_ll_empty_view);

		// 加载item
		View app_listview_footer = View.inflate(mActivity,
				R.layout.app_listview_footer, null);
		// The inner layout's visibility serves as the "more pages exist" flag, while the footer
		// row itself stays in the list.
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);
		// Added before setAdapter, so the footer row is counted in the list's item count.
		app_ll_show_mycontribute.addFooterView(app_listview_footer);
		// 滑到底部时加载更多
		app_ll_show_mycontribute.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (app_ll_footer.getVisibility() == View.VISIBLE && !isLoadingMore) {
						// The item count includes the footer. With 20 items the count is 21, so
						// loading starts once the footer at index 20 is the last visible row.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {

							requestMyContributeList(false, true);

						}
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

}
