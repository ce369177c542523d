/*
 * Shows a user's profile with the albums and songs they worked on, or, when started with
 * show_coop, only hosts CoopFragment. Profile, cooperators, roles and the default timeline all
 * come from one /user/show reply that setView spreads over the list header. Role tabs share
 * currentRoleId: the all tab redraws singerInfo.timeline, and any other tab fetches /user/timeline
 * page by page. The footer row doubles as the load-more trigger while the last page was full.
 * showTimeline turns albums into expandable groups in the shared groups list the adapter reads.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.adapter.TimeLineExpandableListAdapter;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.CooprateInfo;
import com.quarora.bean.RoleInfo;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.SingerSongInfo;
import com.quarora.bean.TimeLineChild;
import com.quarora.bean.TimeLineGroupInfo;
import com.quarora.bean.TimeLineParent;
import com.quarora.bean.TimeLineRoleInfo;
import com.quarora.bean.TimelineInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.fragment.CoopFragment;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人主页：extra "userId"（必填）、"displayname"（可选，加载前先做标题）。
 * 资料来自 /user/show；作品时间轴用 TimeLineExpandableListAdapter，按角色筛选时走 /user/timeline（分页）。
 * 合作过的人：他人主页 → MoreCooperateActivity("uid")；自己的主页 → 本界面以 extra "show_coop" 承载 CoopFragment。
 * 另可私信（ChatActivity）、看在售服务（OtherSellActivity）。
 */
public class SingerDetailActivity extends BaseActivity {

	/**
	 * Profile owner's uid; when empty, no request is made.
	 */
	private String userId;
	/**
	 * Name from the caller, shown as the title until the reply gives one and used by getShowName
	 * as a fallback.
	 */
	private String displayname;
	private SingerInfo singerInfo;
	/**
	 * True on one's own profile; it hides chat and assistant and changes the sell and cooperator
	 * links.
	 */
	private boolean isMe;

	private TextView app_tv_title;
	private ExpandableListView app_elv_timeline;
	private LinearLayout app_ll_footer;
	private SimpleDraweeView app_iv_singer_head;
	private TextView app_tv_singer_name;
	private ImageView app_iv_singer_level;
	private TextView app_tv_singer_id;
	private TextView app_tv_singer_desc;
	private TextView app_tv_singer_chat;
	private TextView app_tv_singer_assistant;
	private TextView app_tv_singer_sell;
	private LinearLayout app_ll_singer_coop;
	private LinearLayout app_ll_singer_coop_list;
	private LinearLayout app_ll_singer_roles;
	private TextView app_tv_singer_timeline_empty;

	private TimeLineExpandableListAdapter adapter;
	/**
	 * Shared with the adapter, which reads this list directly; it is changed in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<TimeLineGroupInfo> groups = new ArrayList<TimeLineGroupInfo>();
	/** role_id of the chosen role tab; null means the "全部" tab (timeline from /user/show). */
	private String currentRoleId;
	/**
	 * Next page to ask /user/timeline for; reset to 1 on a tab refresh and moved on only after a
	 * non-empty page.
	 */
	private int currentPage = 1;
	/**
	 * Stops the scroll listener from starting a second load-more while one runs; the load-more
	 * reply or error clears it.
	 */
	private boolean loadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Own profile → "合作过的人" opens this screen again holding only CoopFragment, whose back
		// button finishes the host.
		if (getIntent().getBooleanExtra("show_coop", false)) {
			setContentView(R.layout.app_singer_coop_host_layout);
			// On recreation the fragment manager restores the fragment itself, so adding it again
			// would stack a second one.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.app_fl_singer_coop, new CoopFragment()).commit();
			}
			// The host layout has none of the profile views, so the rest of onCreate must not run.
			return;
		}
		setContentView(R.layout.app_singer_detail_layout);
		userId = getIntent().getStringExtra("userId");
		displayname = getIntent().getStringExtra("displayname");
		// An empty userId never counts as one's own profile.
		isMe = !TextUtils.isEmpty(userId) && userId.equals(Configuration.getString("config_user_uid"));
		initView();
		if (!TextUtils.isEmpty(displayname)) {
			app_tv_title.setText(displayname);
		}
		if (!TextUtils.isEmpty(userId)) {
			requestUserShow();
		}
	}

	private void initView() {
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_tv_title = (TextView) findViewById(R.id.app_tv_title);
		app_elv_timeline = (ExpandableListView) findViewById(R.id.app_elv_timeline);
		// No group arrows; showTimeline keeps every group expanded.
		app_elv_timeline.setGroupIndicator(null);

		View header = View.inflate(this, R.layout.app_singer_detail_header, null);
		app_iv_singer_head = (SimpleDraweeView) header.findViewById(R.id.app_iv_singer_head);
		app_tv_singer_name = (TextView) header.findViewById(R.id.app_tv_singer_name);
		app_iv_singer_level = (ImageView) header.findViewById(R.id.app_iv_singer_level);
		app_tv_singer_id = (TextView) header.findViewById(R.id.app_tv_singer_id);
		app_tv_singer_desc = (TextView) header.findViewById(R.id.app_tv_singer_desc);
		app_tv_singer_chat = (TextView) header.findViewById(R.id.app_tv_singer_chat);
		app_tv_singer_assistant = (TextView) header.findViewById(R.id.app_tv_singer_assistant);
		app_tv_singer_sell = (TextView) header.findViewById(R.id.app_tv_singer_sell);
		app_ll_singer_coop = (LinearLayout) header.findViewById(R.id.app_ll_singer_coop);
		app_ll_singer_coop_list = (LinearLayout) header.findViewById(R.id.app_ll_singer_coop_list);
		app_ll_singer_roles = (LinearLayout) header.findViewById(R.id.app_ll_singer_roles);
		app_tv_singer_timeline_empty = (TextView) header.findViewById(R.id.app_tv_singer_timeline_empty);
		TextView app_tv_singer_coop_more = (TextView) header.findViewById(R.id.app_tv_singer_coop_more);
		// Profile views live in a header row of the list, so they scroll together with the
		// timeline.
		app_elv_timeline.addHeaderView(header);

		View app_listview_footer = View.inflate(this, R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
		// Hidden until a role page of exactly 20 arrives.
		app_ll_footer.setVisibility(View.GONE);
		app_elv_timeline.addFooterView(app_listview_footer);

		adapter = new TimeLineExpandableListAdapter(this, groups);
		app_elv_timeline.setAdapter(adapter);
		app_elv_timeline.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is visible only after a full page of a role's timeline; reaching it
				// loads the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
					// Set before the request so idle events that arrive meanwhile cannot start
					// another load.
					loadingMore = true;
					// false appends the next page and shows no dialog.
					requestTimeline(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		app_tv_singer_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(userId);
			}
		});
		app_tv_singer_assistant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a profile with an assistant has loaded.
				if (singerInfo != null && singerInfo.assistant != null) {
					openChat(singerInfo.assistant.uid);
				}
			}
		});
		app_tv_singer_sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SingerDetailActivity.this, OtherSellActivity.class);
				// One's own sales need no uid; someone else's pass their uid and a title from
				// getShowName.
				if (isMe) {
					intent.putExtra("title", "我的在售");
				} else {
					intent.putExtra("title", getShowName() + "的在售");
					intent.putExtra("uid", userId);
				}
				startActivity(intent);
			}
		});
		app_tv_singer_coop_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One's own cooperators open in this same activity in show_coop mode; others open
				// MoreCooperateActivity for that uid.
				if (isMe) {
					Intent intent = new Intent(SingerDetailActivity.this, SingerDetailActivity.class);
					intent.putExtra("show_coop", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SingerDetailActivity.this, MoreCooperateActivity.class);
					intent.putExtra("uid", userId);
					startActivity(intent);
				}
			}
		});
	}

	private String getShowName() {
		if (singerInfo != null && singerInfo.userinfo != null && !TextUtils.isEmpty(singerInfo.userinfo.displayname)) {
			return singerInfo.userinfo.displayname;
		}
		// Fallback order: displayname from the reply, then the one from the intent, then "TA".
		return TextUtils.isEmpty(displayname) ? "TA" : displayname;
	}

	/**
	 * Chat needs a signed-in user; without one the login screen opens.
	 */
	private void openChat(String toChatUserId) {
		// An empty target uid opens nothing.
		if (TextUtils.isEmpty(toChatUserId)) {
			return;
		}
		if (TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
			Intent intent = new Intent(this, AccountActivity.class);
			intent.putExtra("login_interface", "login_other");
			startActivity(intent);
			return;
		}
		Intent intent = new Intent(this, ChatActivity.class);
		ChatUserInfo chatUserInfo = new ChatUserInfo();
		chatUserInfo.toChatUserId = toChatUserId;
		// ChatActivity receives only the target id, wrapped in ChatUserInfo.
		intent.putExtra("chatUserInfo", chatUserInfo);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The coop host has no userId, so only the profile screen is tracked.
		if (!TextUtils.isEmpty(userId)) {
			ZhugeSDK.getInstance().track(this, "个人主页界面");
		}
	}

	private void requestUserShow() {
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		ApiRequest request = new ApiRequest("/user/show", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				String code = object.optString("code");
				String msg = object.optString("msg");
				// Code "-1" shows msg; any other code is parsed as the profile.
				if ("-1".equals(code)) {
					AppMsg.makeText(SingerDetailActivity.this, msg, 0).show();
				} else {
					SingerInfo info = new Gson().fromJson(object.optString("data"), SingerInfo.class);
					// A null parse leaves the screen as it was.
					if (info != null) {
						singerInfo = info;
						setView();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				AppMsg.makeText(SingerDetailActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	private void setView() {
		// Each field is shown only when present; with no userinfo the header keeps its layout
		// defaults.
		UserInfo user = singerInfo.userinfo;
		if (user != null) {
			if (!TextUtils.isEmpty(user.displayname)) {
				app_tv_title.setText(user.displayname);
				app_tv_singer_name.setText(user.displayname);
			}
			if (!TextUtils.isEmpty(user.headimg)) {
				app_iv_singer_head.setImageURI(Uri.parse(user.headimg));
			}
			if (LevelUtils.isBehinderLevel(user.level)) {
				app_iv_singer_level.setVisibility(View.VISIBLE);
				app_iv_singer_level.setBackgroundResource(LevelUtils.getLevelImage(user.level, 48));
			} else {
				app_iv_singer_level.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(user.quaroraID)) {
				app_tv_singer_id.setVisibility(View.VISIBLE);
				app_tv_singer_id.setText("ID：" + user.quaroraID);
			} else {
				app_tv_singer_id.setVisibility(View.GONE);
			}
			// description is preferred, signature is the fallback, and with neither the line
			// hides.
			String desc = !TextUtils.isEmpty(user.description) ? user.description : user.signature;
			if (!TextUtils.isEmpty(desc)) {
				app_tv_singer_desc.setVisibility(View.VISIBLE);
				app_tv_singer_desc.setText(desc);
			} else {
				app_tv_singer_desc.setVisibility(View.GONE);
			}
		}
		// No chat with oneself, nor (like the cooperator rows) when is_cooperate is "0".
		app_tv_singer_chat.setVisibility(isMe || "0".equals(singerInfo.is_cooperate) ? View.GONE : View.VISIBLE);
		// The assistant button needs someone else's profile and an assistant with a uid.
		app_tv_singer_assistant.setVisibility(!isMe && singerInfo.assistant != null
				&& !TextUtils.isEmpty(singerInfo.assistant.uid) ? View.VISIBLE : View.GONE);
		app_tv_singer_sell.setText(isMe ? "我的在售" : "TA的在售");
		setCoopView();
		setRoleView();
		// Draws the timeline that came with /user/show, replacing what was listed.
		showTimeline(singerInfo.timeline, false);
	}

	/**
	 * Up to three cooperators; the "更多" link opens the full list.
	 */
	private void setCoopView() {
		app_ll_singer_coop_list.removeAllViews();
		if (singerInfo.cooprate == null || singerInfo.cooprate.length == 0) {
			app_ll_singer_coop.setVisibility(View.GONE);
			return;
		}
		app_ll_singer_coop.setVisibility(View.VISIBLE);
		// At most three rows, e.g. five cooperators show the first three.
		for (int i = 0; i < singerInfo.cooprate.length && i < 3; i++) {
			final CooprateInfo coop = singerInfo.cooprate[i];
			View row = View.inflate(this, R.layout.app_coop_item_layout, null);
			SimpleDraweeView head = (SimpleDraweeView) row.findViewById(R.id.app_civ_head);
			TextView name = (TextView) row.findViewById(R.id.app_tv_name);
			ImageView level = (ImageView) row.findViewById(R.id.app_iv_level);
			if (!TextUtils.isEmpty(coop.headimg)) {
				head.setImageURI(Uri.parse(coop.headimg));
			}
			name.setText(coop.displayname);
			if (LevelUtils.isBehinderLevel(coop.level)) {
				level.setVisibility(View.VISIBLE);
				level.setBackgroundResource(LevelUtils.getLevelImage(coop.level, 32));
			} else {
				level.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A cooperator row opens another instance of this screen for that user.
					Intent intent = new Intent(SingerDetailActivity.this, SingerDetailActivity.class);
					intent.putExtra("userId", coop.uid);
					intent.putExtra("displayname", coop.displayname);
					startActivity(intent);
				}
			});
			app_ll_singer_coop_list.addView(row);
		}
	}

	/**
	 * Role tabs: "全部" plus one per role with its song count.
	 */
	private void setRoleView() {
		app_ll_singer_roles.removeAllViews();
		addRoleTab("全部", null);
		if (singerInfo.rolelist != null) {
			for (RoleInfo role : singerInfo.rolelist) {
				// Roles without role_id get no tab, as their null tag would be taken for the all
				// tab.
				if (role == null || TextUtils.isEmpty(role.role_id)) {
					continue;
				}
				// Label such as name(12); with no count only the name.
				String text = TextUtils.isEmpty(role.count) ? role.name : role.name + "(" + role.count + ")";
				addRoleTab(text, role.role_id);
			}
		}
		markRoleTabs();
	}

	private void addRoleTab(String text, final String roleId) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(14);
		// The tag holds role_id, null for the all tab; markRoleTabs compares currentRoleId against
		// it.
		tv.setTag(roleId);
		tv.setPadding(DimensionUtil.dip2px(12), DimensionUtil.dip2px(8), DimensionUtil.dip2px(12), DimensionUtil.dip2px(8));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentRoleId = roleId;
				markRoleTabs();
				if (roleId == null) {
					// The all tab needs no request; it redraws the timeline kept from /user/show.
					showTimeline(singerInfo.timeline, false);
				} else {
					requestTimeline(true);
				}
			}
		});
		app_ll_singer_roles.addView(tv);
	}

	private void markRoleTabs() {
		for (int i = 0; i < app_ll_singer_roles.getChildCount(); i++) {
			TextView tv = (TextView) app_ll_singer_roles.getChildAt(i);
			Object tag = tv.getTag();
			// A tab is selected when its tag equals currentRoleId, with null matching only the all
			// tab.
			boolean selected = currentRoleId == null ? tag == null : currentRoleId.equals(tag);
			tv.setTextColor(selected ? 0xFF00A9D4 : 0xFF666666);
		}
	}

	/**
	 * One role's timeline, 20 albums a page; refresh starts again at page 1.
	 */
	private void requestTimeline(final boolean refresh) {
		if (refresh) {
			// A refresh restarts paging; load-more keeps the page number left by the last
			// non-empty reply.
			currentPage = 1;
		}
		// Captured now so the reply can be checked against the tab that is selected when it
		// arrives.
		final String roleId = currentRoleId;
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (refresh) {
			builder.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("roleid", roleId);
		params.put("start", currentPage + "");
		// start carries the page number, not an offset, e.g. the third page sends start 3 with
		// limit 20.
		params.put("limit", "20");
		ApiRequest request = new ApiRequest("/user/timeline", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				if (!refresh) {
					// Cleared before the tab check so a dropped reply still frees load-more.
					loadingMore = false;
				}
				// A reply for a tab the user has already left is dropped.
				if (!roleId.equals(currentRoleId)) {
					return;
				}
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(SingerDetailActivity.this, msg, 0).show();
				} else {
					TimeLineRoleInfo info = new Gson().fromJson(object.optString("data"), TimeLineRoleInfo.class);
					TimelineInfo[] timeline = info == null ? null : info.timeline;
					if (timeline != null && timeline.length > 0) {
						// Only a non-empty page advances, so after an empty reply the same page is
						// asked for next time.
						currentPage++;
					} else if (!refresh) {
						AppMsg.makeText(SingerDetailActivity.this, "没有更多数据了", 0).show();
					}
					// A refresh replaces the list; load-more appends, and an empty load-more
					// leaves it unchanged.
					showTimeline(timeline, !refresh);
					// Exactly 20 means another page may follow, so the footer stays; fewer, e.g.
					// 7, hides it and ends load-more.
					app_ll_footer.setVisibility(timeline != null && timeline.length == 20 ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				if (!refresh) {
					loadingMore = false;
				}
				AppMsg.makeText(SingerDetailActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * Turns albums into adapter groups (album row + its songs) and expands them all.
	 */
	private void showTimeline(TimelineInfo[] timeline, boolean append) {
		// Replacing hides the footer too; requestTimeline shows it again afterwards when a full
		// page came.
		if (!append) {
			groups.clear();
			app_ll_footer.setVisibility(View.GONE);
		}
		if (timeline != null) {
			for (TimelineInfo album : timeline) {
				if (album == null) {
					continue;
				}
				TimeLineParent parent = new TimeLineParent();
				parent.album_id = album.album_id;
				parent.album_title = album.album_title;
				parent.album_icon = album.album_icon;
				parent.issutime = album.issutime;
				// The singer and role name arrays become one string joined with 、; a null array
				// gives an empty string.
				parent.singers = album.singers == null ? "" : TextUtils.join("、", album.singers);
				List<TimeLineChild> childs = new ArrayList<TimeLineChild>();
				if (album.songs != null) {
					for (SingerSongInfo song : album.songs) {
						if (song == null) {
							continue;
						}
						TimeLineChild child = new TimeLineChild();
						child.song_id = song.song_id;
						child.song_name = song.song_name;
						child.song_sort = song.song_sort;
						child.role_names = song.role_names == null ? "" : TextUtils.join("、", song.role_names);
						childs.add(child);
					}
				}
				groups.add(new TimeLineGroupInfo(parent, childs));
			}
		}
		// The adapter is told first so the new group indices exist before they are expanded.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < groups.size(); i++) {
			app_elv_timeline.expandGroup(i);
		}
		// The empty hint follows the total after the change, so an empty load-more does not show
		// it over earlier pages.
		app_tv_singer_timeline_empty.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
