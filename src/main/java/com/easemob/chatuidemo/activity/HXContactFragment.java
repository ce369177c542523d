/*
 * Shows the chat-history screen: a pinned system-notice row, then one row per contact, merged from
 * local IM conversations and a paged server contact list. onResume calls loadData when a user sid
 * is stored, and again whenever a new-message event arrives. loadData clears the shared
 * hxcontactInfos list and fills it synchronously from local conversations. It also fires two
 * asynchronous requests: one fills the header row, and one merges a page of server contacts into
 * the same list by uid. Every path that changes the list ends in sortandnotify, which orders rows
 * by last message time, newest first, and refreshes the adapter. Swiping a row deletes its
 * conversation locally and on the server.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.HXContactInfo;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.SystemNotifyCount;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.SystemNotifyActivity;
import com.quarora.ui.fragment.BaseFragment;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.utils.DateUtils;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.utils.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liubo.customeswipemenulistview.SwipeMenu;
import com.liubo.customeswipemenulistview.SwipeMenuCreator;
import com.liubo.customeswipemenulistview.SwipeMenuItem;
import com.liubo.customeswipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天历史页面
 */
@SuppressLint("ResourceAsColor")
public class HXContactFragment extends BaseFragment implements EMEventListener {
	private SwipeMenuListView listView;
	private InputMethodManager inputMethodManager;
	private LinearLayout app_ll_footer;

	private LinearLayout app_session_empty_view;
	private RelativeLayout app_rl_back;
	/**
	 * Single backing list for the adapter; rows from local conversations and from the server
	 * contact pages all live here, keyed by uid.
	 */
	private ArrayList<HXContactInfo> hxcontactInfos = new ArrayList<HXContactInfo>();
	private ChatAllHistoryAdapter adapter;

	/**
	 * 顶部系统通知
	 **/
	private View headview;// 顶部infalte布局
	private SimpleDraweeView headavatar;
	private TextView headname;
	private TextView headtime;
	private TextView headmessage;
	private TextView headunread_msg_number;
	/**
	 * Next server page to request. It only advances after a non-empty response, so it stays 1
	 * until the first page has arrived.
	 */
	private int currentPage = 1;
	/**
	 * True while a load-more request is in flight; the scroll listener checks it so that idle
	 * scroll events do not stack duplicate page requests.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Sent as the last_at parameter of the system-notice request.
	 */
	private String last_at = "";
	/**
	 * Scratch buffer used only inside insertIntoConver to collect unseen uids before they are
	 * appended in one step.
	 */
	private ArrayList<HXContactInfo> addcontactInfo = new ArrayList<HXContactInfo>();
	private String displayname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_history,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Rebuilds the list from scratch. Local conversations are added synchronously before the
	 * server page request is queued, so the merge in insertIntoConver always sees them and drops
	 * server rows for the same uid. Clearing and notifying first keeps the adapter from showing
	 * stale rows during the reload.
	 */
	private void loadData() {
		try {
			hxcontactInfos.clear();
			adapter.notifyDataSetChanged();
			requestSystemNotify(last_at);
			loadConversationsWithRecentChat();
			requestHXContact(true, false);
		} catch (Exception e) {
		}

	}

	private void initView(View view) {
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		app_rl_back = (RelativeLayout) view.findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// 顶部系统通知
		headview = View.inflate(getActivity(), R.layout.row_chat_history, null);
		headavatar = (SimpleDraweeView) headview.findViewById(R.id.avatar);
		headname = (TextView) headview.findViewById(R.id.name);
		headtime = (TextView) headview.findViewById(R.id.time);
		headmessage = (TextView) headview.findViewById(R.id.message);
		headunread_msg_number = (TextView) headview
				.findViewById(R.id.unread_msg_number);
		headname.setText("系统通知");
		headname.setTextColor(Color.parseColor("#58afc4"));
		headavatar.setImageResource(R.drawable.systemicon);

		errorItem = (RelativeLayout) view.findViewById(R.id.rl_error_item);
		listView = (SwipeMenuListView) view.findViewById(R.id.list);
		listView.addHeaderView(headview);
		app_session_empty_view = (LinearLayout) view
				.findViewById(R.id.app_session_empty_view);
		app_session_empty_view.setClickable(false);
		adapter = new ChatAllHistoryAdapter();
		listView.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem
						.setWidth(DimensionUtil.dip2px(80.0F));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// delete
					HXContactInfo item = hxcontactInfos.get(position);
					String uid = item.uid;
					EMChatManager.getInstance().deleteConversation(uid);
					InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(
							getActivity());
					inviteMessgeDao.deleteMessage(uid);
					requestDeleteHXMsg(item);
					hxcontactInfos.remove(item);
					adapter.notifyDataSetChanged();
					break;
				}
				// Returning false lets the swipe menu close after the click.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Because a header and footer are attached, the list wraps the adapter, and
				// position counts the header. The header and footer rows have no data item, so
				// getItem returns null for them and the null check skips them. The header has its
				// own click listener.
				try {
					HXContactInfo hxContactInfo = (HXContactInfo) parent
							.getAdapter().getItem(position);
					if (hxContactInfo != null) {
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						ChatUserInfo chatUserInfo = new ChatUserInfo();
						chatUserInfo.toChatUserId = hxContactInfo.uid;
						intent.putExtra("chatUserInfo", chatUserInfo);
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				// Returning false leaves the touch unconsumed, so scrolling and clicks still work
				// after the keyboard is hidden.
				return false;
			}
		});
		View app_listview_footer = View.inflate(mActivity,
				R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);
		listView.addFooterView(app_listview_footer);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is visible only after a full page of 20 arrived. The last position
				// equals getCount()-1 only when the footer row itself is shown, because the count
				// includes the header and footer. That is the moment the next page is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (app_ll_footer.getVisibility() == View.VISIBLE && !isLoadingMore) {
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							requestHXContact(false, true);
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

	/** 删除环信私信记录 **/
	private void requestDeleteHXMsg(HXContactInfo item) {
		String url = "/v2/del_msgs";
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(item.lasttime)) {
			params.put("timestamp", item.lasttime);
		}
		if (!TextUtils.isEmpty(item.uid)) {
			params.put("uids[0]", item.uid);
		}

		ApiV2Request request = new ApiV2Request(url, params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(getActivity(), msg, 0).show();
						} else {
							AppMsg.makeText(getActivity(), "删除聊天记录成功", 0).show();
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						AppMsg.makeText(getActivity(),
								getString(R.string.app_error_login), 0)
								.show();
					}
				});
		ApiManager.add(request);
	}

	/**系统通知**/
	private void requestSystemNotify(String last_at) {
		String url = "/v2/get_need_handle_notice";

		Map<String, String> params = new HashMap<String, String>();
		params.put("last_at", last_at);
		ApiV2Request request = new ApiV2Request(url, params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(getActivity(), msg,
									0).show();
						} else {
							Gson gson = new Gson();
							SystemNotifyCount systemNotifyCount = gson
									.fromJson(object.optString("data"),
											SystemNotifyCount.class);
							if (systemNotifyCount != null) {
								if (!TextUtils
										.isEmpty(systemNotifyCount.timestatmp)) {
									headtime.setText(DateUtils
											.getTimestampString(new Date(Long
													.parseLong(systemNotifyCount.timestatmp) * 1000)));
								}
								headmessage
										.setText(systemNotifyCount.notice_content);
								if (!TextUtils
										.isEmpty(systemNotifyCount.notice_count)
										&& !"0".equals(systemNotifyCount.notice_count)) {
									headunread_msg_number
											.setVisibility(View.VISIBLE);
									headunread_msg_number
											.setText(systemNotifyCount.notice_count);
								} else {
									headunread_msg_number
											.setVisibility(View.GONE);
								}

								headview.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												SystemNotifyActivity.class);
										startActivity(intent);
									}
								});
							}
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						AppMsg.makeText(getActivity(),
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	// 获取聊天
	private void requestHXContact(boolean isfirst, final boolean isUpload) {
		try {
			if (currentPage == 1 && isUpload) {
				return;
			}
			// The dialog is built for both modes so the callbacks can always dismiss it, but it is
			// only shown for a fresh load.
			final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
			builder.setIcon(R.drawable.loading02);
			builder.setText("正在加载中...");
			builder.setOutsideTouchable(true);
			builder.setBackTouchable(true);
			if (!isUpload) {
				builder.show();
				currentPage = 1;
			} else {
				isLoadingMore = true;
			}

			String url = "/User/showcontact";
			Map<String, String> params = new HashMap<String, String>();
			params.put("limit", "20");
			params.put("start", "" + currentPage);
			ApiRequest request = new ApiRequest(url, params,
					new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String url, JSONObject object) {
							builder.dismiss();
							// Clearing the flag before the code check lets a later scroll try
							// again even when the server reports "-1".
							if (isUpload) {
								isLoadingMore = false;
							}
							String code = object.optString("code");
							String msg = object.optString("msg");
							if ("-1".equals(code)) {
								AppMsg.makeText(getActivity(), msg,
										0).show();
							} else {
								Gson gson = new Gson();
								ArrayList<HXContactInfo> contactInfos = gson
										.fromJson(
												object.optString("data"),
												new TypeToken<ArrayList<HXContactInfo>>() {
												}.getType());
								if (contactInfos != null
										&& contactInfos.size() > 0) {
									currentPage++;
									// Exactly 20 items, matching the limit parameter, is treated
									// as "there may be more". Any shorter page hides the footer,
									// which disables further loading from the scroll listener.
									if (contactInfos.size() == 20) {
										app_ll_footer.setVisibility(View.VISIBLE);
									} else {
										app_ll_footer
												.setVisibility(View.GONE);
										if (isUpload) {
											AppMsg.makeText(mActivity, "没有更多数据了",
													0).show();
										}
									}

									insertIntoConver(contactInfos);
								} else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpload) {
										AppMsg.makeText(mActivity, "没有更多数据了",
												0).show();
									}
									// An empty page still calls sortandnotify, so the locally
									// loaded conversations get sorted and the empty view is
									// updated.
									sortandnotify();
								}
							}
						}

						@Override
						public void OnError(String url, VolleyError error) {
							app_ll_footer.setVisibility(View.GONE);
							builder.dismiss();
							if (isUpload) {
								isLoadingMore = false;
							}
							// On network failure the list still shows the local conversations,
							// sorted.
							sortandnotify();
							AppMsg.makeText(getActivity(),
									getString(R.string.app_error_login),
									0).show();
						}
					});
			ApiManager.add(request);
		} catch (Exception e) {
		}
	}

	/**
	 * Appends only server contacts whose uid is not already in hxcontactInfos. An item is added
	 * when the inner scan reaches the last index without a match. Example: the list holds uids [a,
	 * b] and the page holds [b, c]. b matches at j=1 and breaks; c reaches j=1 unmatched and is
	 * added, giving [a, b, c] before sorting. Items in the same page are not compared with each
	 * other. A null uid on an incoming item throws, and the catch skips the rest of the merge,
	 * including the sort.
	 */
	public void insertIntoConver(ArrayList<HXContactInfo> hxcontactInfolist) {
		try {
			addcontactInfo.clear();
			for (int i = 0; i < hxcontactInfolist.size(); i++) {
				HXContactInfo hxContactInfo = hxcontactInfolist.get(i);
				if (hxcontactInfos.size() > 0) {
					for (int j = 0; j < hxcontactInfos.size(); j++) {
						HXContactInfo hxContactInfo2 = hxcontactInfos.get(j);
						if (hxContactInfo.uid.equals(hxContactInfo2.uid)) {
							break;
						} else {
							if (j == hxcontactInfos.size() - 1) {
								addcontactInfo.add(hxContactInfo);
							}
						}
					}

				} else {
					addcontactInfo.add(hxContactInfo);
				}
			}

			// New items are appended after the whole scan rather than inside it. Adding inside the
			// loop would grow hxcontactInfos while it is being scanned and move the last-index
			// test.
			if (addcontactInfo.size() > 0) {
				hxcontactInfos.addAll(addcontactInfo);
				addcontactInfo.clear();
			}
			sortandnotify();
		} catch (Exception e) {
		}
	}

	/**
	 * Sorts the list and refreshes the adapter, or shows the empty view when the list has no rows.
	 */
	private void sortandnotify() {
		try {
			if (hxcontactInfos.size() > 0) {
				app_session_empty_view.setVisibility(View.GONE);
				// Orders rows by lasttime, parsed as a long, descending; rows with an empty
				// lasttime go last. Example: "300" against "200" returns -1, so 300 comes first;
				// "200" against "300" fails the <= test and returns 1; equal values return 0. A
				// non-numeric lasttime throws. The catch then skips notifyDataSetChanged.
				Collections.sort(hxcontactInfos, new Comparator<HXContactInfo>() {
					public int compare(HXContactInfo object1, HXContactInfo object2) {
						
						if (TextUtils.isEmpty(object1.lasttime) && TextUtils.isEmpty(object2.lasttime)) {
							return 0;
						} else if (TextUtils.isEmpty(object1.lasttime)) {
							return 1;
						} else if (TextUtils.isEmpty(object2.lasttime)) {
							return -1;
						} else {
							if (!TextUtils.isEmpty(object1.lasttime)&& !TextUtils.isEmpty(object2.lasttime)&& Long.parseLong(object2.lasttime) <= Long.parseLong(object1.lasttime)) {
								if (Long.parseLong(object1.lasttime) > Long.parseLong(object2.lasttime)) {
									return -1;
								} else if (Long.parseLong(object1.lasttime) == Long.parseLong(object2.lasttime)) {
									return 0;
								}
							}
							return 1;
						}
					}
				});
			} else {
				app_session_empty_view.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	void hideSoftKeyboard() {
		// Only acts when the window's soft input mode is not already the hidden state and some
		// view holds focus, since the focused view's window token is needed to hide the keyboard.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Adds one row to hxcontactInfos for each local conversation that has at least one message. It
	 * appends to the shared list and returns it, so it relies on loadData having cleared the list
	 * first. Name, avatar and level come from the profile JSON cached under "huanxin" plus the
	 * uid. A corrupt cache entry is ignored and those fields are left unset.
	 */
	private ArrayList<HXContactInfo> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			if (conversation != null
					&& conversation.getAllMessages().size() != 0) {
				HXContactInfo hxContactInfo = new HXContactInfo();
				hxContactInfo.uid = conversation.getUserName();
				// 获取绑定缓存的用户信息
				String jsonObjStr = ConfigurationIM.getString("huanxin"
						+ hxContactInfo.uid, "");
				if (!TextUtils.isEmpty(jsonObjStr)) {
					try {
						String headimg = new JSONObject(jsonObjStr).optString("headimg");
						String displayname = new JSONObject(jsonObjStr).optString("displayname");

						String level = new JSONObject(jsonObjStr).optString("level");
						
						if (!TextUtils.isEmpty(displayname)) {
							hxContactInfo.displayname = displayname;
						}
						if (!TextUtils.isEmpty(headimg)) {
							hxContactInfo.headimg = headimg;
						}
						if (!TextUtils.isEmpty(level)) {
							hxContactInfo.level = level;
						}


					} catch (JSONException e) {

					}
				}

				EMMessage lastMessage = conversation.getLastMessage();
				if (lastMessage != null) {
					// Local rows take lasttime from the last message's time in milliseconds. The
					// adapter formats it without scaling, and the comparator orders it numerically
					// against server rows.
					hxContactInfo.lasttime = "" + lastMessage.getMsgTime();
					// Only image and text messages produce a preview. Other message types leave
					// lastmsg unset, and the adapter then hides the preview line.
					if (lastMessage.getType() == EMMessage.Type.IMAGE) {
						hxContactInfo.lastmsg = "图片";
					} else if (lastMessage.getType() == EMMessage.Type.TXT) {
						TextMessageBody txtBody = (TextMessageBody) lastMessage
								.getBody();
						Spannable span = SmileUtils.getSmiledText(
								getActivity(), (txtBody).getMessage());
						hxContactInfo.lastmsg = span.toString();
					}
				}
				if (conversation.getUnreadMsgCount() > 0) {
					hxContactInfo.msgunreadCount = conversation.getUnreadMsgCount();
				}
				if (conversation.getAllMessages().size() > 0) {
					hxContactInfo.msgCount = conversation.getAllMessages().size();
				}
				hxcontactInfos.add(hxContactInfo);
			}
		}
		return hxcontactInfos;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is only loaded when a user sid is stored. The IM listener below is registered
		// either way.
		if (!TextUtils.isEmpty(Configuration.getString(
				"config_user_sid", ""))) {
			loadData();
		}

		ZhugeSDK.getInstance().track(getActivity(), "会话列表界面"); 
		MobclickAgent.onPageStart("SplashScreen");
		// Registration here is paired with the unregister in onPause, so events only reload the
		// list while the fragment is resumed.
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });
	}
	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
		MobclickAgent.onPageEnd("SplashScreen");
	}
	/**
	 * Only new-message events act. The offline-message and conversation-list-changed events it is
	 * registered for fall through to default and do nothing.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
		{
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Runs loadData through runOnUiThread, because loadData touches the adapter and views. Each
	 * call clears the list and reloads everything, including both network requests.
	 */
	private void refreshUI() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				loadData();
			}

		});
	}

	/**
	 * Binds hxcontactInfos to rows. The profile data shown (name, avatar, level) is read from the
	 * IM profile cache at bind time, not from the list item. A cache miss triggers
	 * requestIMDetailStatus, which fills the cache and refreshes the list later.
	 */
	public class ChatAllHistoryAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.row_chat_history, null);
			}
			// The holder is looked up separately from convertView, so a recycled view that somehow
			// lacks a tag is still given one.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.app_tv_kefu_type = (TextView) convertView
						.findViewById(R.id.app_tv_kefu_type);
				holder.unreadLabel = (TextView) convertView
						.findViewById(R.id.unread_msg_number);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.avatar = (SimpleDraweeView) convertView
						.findViewById(R.id.avatar);
				holder.app_iv_level = (ImageView) convertView
						.findViewById(R.id.app_iv_level);
				holder.app_divider_line = convertView
						.findViewById(R.id.app_divider_line);
				holder.list_item_layout = (LinearLayout) convertView
						.findViewById(R.id.list_item_layout);

				convertView.setTag(holder);
			}
			// 分割线
			if (position == hxcontactInfos.size() - 1) {
				holder.app_divider_line.setVisibility(View.GONE);
			} else {
				holder.app_divider_line.setVisibility(View.VISIBLE);
			}
			try {
				if (hxcontactInfos != null && hxcontactInfos.size() > 0) {
					HXContactInfo contactInfo = hxcontactInfos.get(position);
					String uid = contactInfo.uid;
					// Two fixed uids get a coloured badge and highlighted name; all other rows
					// hide the badge and use black text.
					if ("10005".equals(uid)) {
						holder.app_tv_kefu_type.setVisibility(View.VISIBLE);
						holder.app_tv_kefu_type.setText("客服");
						holder.name.setTextColor(Color.parseColor("#58afc4"));
						holder.app_tv_kefu_type
								.setBackgroundResource(R.drawable.app_round_kefu_red_bg);

					} else if ("10000".equals(uid)) {
						holder.app_tv_kefu_type.setVisibility(View.VISIBLE);
						holder.app_tv_kefu_type.setText("系统消息");
						holder.name.setTextColor(Color.parseColor("#58afc4"));
						holder.app_tv_kefu_type
								.setBackgroundResource(R.drawable.app_round_kefu_blue_bg);
					} else {
						holder.app_tv_kefu_type.setVisibility(View.GONE);
						holder.name.setTextColor(Color.parseColor("#000000"));
					}
					// 获取绑定缓存的用户信息
					String jsonObjStr = ConfigurationIM.getString("huanxin"
							+ uid, "");
					String headimg = "";
					String displayname = "";
					String level = "";
					if (!TextUtils.isEmpty(jsonObjStr)) {
						headimg = new JSONObject(jsonObjStr).optString("headimg");
						displayname = new JSONObject(jsonObjStr).optString("displayname");
						level = new JSONObject(jsonObjStr).optString("level");
					} else {
						// No cached profile yet. The row is drawn without a name, with the default
						// avatar and without a level icon. Each bind of this row repeats the
						// request until the response is stored.
						requestIMDetailStatus(uid);
					}
					if (!TextUtils.isEmpty(displayname)) {
						UserUtils.setUserNick(displayname, holder.name);
						holder.name.setVisibility(View.VISIBLE);
					} else {
						holder.name.setVisibility(View.GONE);
					}
					if (LevelUtils.isBehinderLevel(level)) {
						holder.app_iv_level.setVisibility(View.VISIBLE);
						holder.app_iv_level
								.setBackgroundResource(LevelUtils
										.getLevelImage(
												level, 48));
					} else {
						holder.app_iv_level.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(headimg)) {
						Uri parse = Uri.parse(headimg);
						holder.avatar.setImageURI(parse);
					} else {
						holder.avatar.setImageResource(R.drawable.default_avatar);
					}

					if (contactInfo.msgunreadCount > 0) {
						holder.unreadLabel.setText(contactInfo.msgunreadCount
								+ "");
						holder.unreadLabel.setVisibility(View.VISIBLE);
					} else {
						holder.unreadLabel.setVisibility(View.GONE);
					}

					// Rows from server contacts that have no local messages have msgCount 0. For
					// them, both the preview and the time are hidden even if the server supplied
					// them.
					if (contactInfo.msgCount != 0) {
						if (!TextUtils.isEmpty(contactInfo.lastmsg)) {
							holder.message.setText(contactInfo.lastmsg);
							holder.message.setVisibility(View.VISIBLE);
						} else {
							holder.message.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(contactInfo.lasttime)) {
							holder.time.setText(DateUtils
									.getTimestampString(new Date(Long
											.parseLong(contactInfo.lasttime))));
							holder.time.setVisibility(View.VISIBLE);
						} else {
							holder.time.setVisibility(View.GONE);
						}
					} else {

						holder.message.setVisibility(View.GONE);
						holder.time.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}

			return convertView;
		}

		/** 根据消息内容和消息类型获取消息内容提示 **/
		private String getMessageDigest(EMMessage message, Context context) {
			String digest = "";
			switch (message.getType()) {
			case IMAGE: // 图片消息
				ImageMessageBody imageBody = (ImageMessageBody) message
						.getBody();
				digest = getStrng(context, R.string.picture)
						+ imageBody.getFileName();
				break;
			case TXT: // 文本消息
				if (((DemoHXSDKHelper) HXSDKHelper.getInstance())
						.isRobotMenuMessage(message)) {
					digest = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
							.getRobotMenuMessageDigest(message);
				} else {
					if (message.getBooleanAttribute(
							"is_voice_call", false)) {
						TextMessageBody txtBody = (TextMessageBody) message
								.getBody();
						digest = getStrng(context, R.string.voice_call)
								+ txtBody.getMessage();
					} else {
						TextMessageBody txtBody = (TextMessageBody) message
								.getBody();
						digest = txtBody.getMessage();
					}
				}
				break;
			default:
				return "";
			}

			return digest;
		}

		/**
		 * Resolves a string resource through the given context.
		 */
		String getStrng(Context context, int resId) {
			return context.getResources().getString(resId);
		}

		@Override
		public int getCount() {
			return hxcontactInfos.size();
		}

		@Override
		public HXContactInfo getItem(int position) {
			// Returns null for an empty list instead of throwing, so item lookups on an empty list
			// yield null.
			return hxcontactInfos.size() > 0 ? hxcontactInfos.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change whenever the list is re-sorted.
			return position;
		}

		/** 用户详细信息 **/
		public void requestIMDetailStatus(final String userid) {
			String url = "/user/show";
			HashMap<String, String> parmars = new HashMap<String, String>();
			parmars.put("uid", userid);
			ApiRequest request = new ApiRequest(url, parmars,
					new OnResponseListener<JSONObject>() {
						@Override
						public void onResponse(String url, JSONObject object) {
							try {
								String code = object.optString("code");
								object.optString("msg");
								if (!"-1".equals(code)) {
									Gson gson = new Gson();
									JSONObject data = object.optJSONObject("data");
									if (data == null) {
										return;
									}
									SingerInfo singerInfo = gson.fromJson(
											data.toString(), SingerInfo.class);
									if (singerInfo == null || singerInfo.userinfo == null) {
										return;
									}
									UserInfo userInfo = singerInfo.userinfo;
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("headimg", userInfo.headimg);
									jsonObject.put("level", userInfo.level);
									jsonObject.put("displayname",
											userInfo.displayname);
									ConfigurationIM.putString("huanxin"
											+ userid, jsonObject.toString());
									new Handler().postDelayed(new Runnable() {
										public void run() {
											adapter.notifyDataSetChanged();
										}
									}, 500);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void OnError(String url, VolleyError error) {
						}
					});
			ApiManager.add(request);
		}

		/**
		 * Caches one row's child views so getView does not repeat findViewById on recycled rows.
		 */
		class ViewHolder {
			/** 名字 **/
			TextView name;
			/** 客服类型 **/
			TextView app_tv_kefu_type;
			/** 未读消息数 **/
			TextView unreadLabel;
			/** 内容 **/
			TextView message;
			/** 时间 **/
			TextView time;
			/** 头像 **/
			SimpleDraweeView avatar;
			/** 等级 **/
			ImageView app_iv_level;
			/** 分割線 **/
			View app_divider_line;
			/** 条目布局 **/
			LinearLayout list_item_layout;
		}
	}

	/**
	 * Error banner found in initView.
	 */
	public RelativeLayout errorItem;
	private boolean hidden;

}
