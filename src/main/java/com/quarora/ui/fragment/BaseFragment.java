package com.quarora.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.quarora.bean.SystemNotifyCount;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the app's fragments: keeps the host activity in mActivity from onAttach on (it is not
 * cleared on detach, so late callbacks still have a Context) and fills the unread badge.
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	/**
	 * 页面显示时刷新角标：MainActivity 第一次切到 tab 时，页面的视图还没建好；隐藏的 tab 在切回时由 MainActivity 刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			getUnReadCount();
		}
	}

	/**
	 * 刷新未读数，由有角标的页面重写（MainActivity 切换 tab 时调用）
	 */
	public void getUnReadCount() {
	}

	/**
	 * 未读角标：未读聊天消息数 + 待处理的系统通知数（登录后才请求）。大于0时显示数字，否则隐藏。
	 */
	protected void requestUnReadCount(final TextView badge) {
		if (badge == null) {
			return;
		}
		showUnReadCount(badge, getChatUnreadCount());
		if (TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("last_at", "");
		ApiV2Request request = new ApiV2Request("/v2/get_need_handle_notice", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						int noticeCount = 0;
						if (object != null && "0".equals(object.optString("code"))) {
							try {
								SystemNotifyCount systemNotifyCount = new Gson().fromJson(
										object.optString("data"), SystemNotifyCount.class);
								if (systemNotifyCount != null
										&& !TextUtils.isEmpty(systemNotifyCount.notice_count)) {
									noticeCount = Integer.parseInt(systemNotifyCount.notice_count.trim());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						showUnReadCount(badge, getChatUnreadCount() + noticeCount);
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// 请求失败时角标只显示聊天未读数
					}
				});
		ApiManager.add(request);
	}

	private int getChatUnreadCount() {
		int count = 0;
		try {
			Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
			if (conversations != null) {
				synchronized (conversations) {
					for (EMConversation conversation : conversations.values()) {
						count += conversation.getUnreadMsgCount();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private void showUnReadCount(TextView badge, int count) {
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
