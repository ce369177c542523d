/*
 * Base screen that every activity here extends. On creation it injects fields, listens for the
 * exit and music-state broadcasts and binds to MusicPlayService; on destroy it undoes all three.
 * Once the service connects, publish progress is forwarded to onPublish, and subclasses override
 * getMusicService, musicStateChange and onPublish as hooks. While the screen is started, each new
 * chat message caches the sender's avatar, level and display name, raises a notification and
 * broadcasts an unread refresh. gotoOtherPage maps in-app URLs to native screens and sends
 * anything else to a web view.
 */
package com.quarora.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.commons.ioc.Injector;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LogUtils;
import com.quarora.service.MusicPlayService;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *所有activity 的基类，提供一些通用的方法
 * 
 */
public class BaseActivity extends FragmentActivity implements EMEventListener{

	

	/**
	 * Null until the bound service connects and again after it disconnects, so subclasses must
	 * check it before use; getMusicService is the hook that runs right after it is set.
	 */
	public MusicPlayService musicPlayService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtils.showLog(" " + this.getClass().getSimpleName() + " ", "i");

		super.onCreate(savedInstanceState);

		Injector.inject(this);

		IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        filter.addAction("com.quarora.musicstate");
		// Registered here and unregistered in onDestroy, so the two must stay balanced. "ExitApp"
		// closes every live subclass at once, and the music-state action calls the
		// musicStateChange hook.
		registerReceiver(broadcastReceiver, filter);

		Intent iService = new Intent(this, MusicPlayService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the same conn object is
		// released in onDestroy.
		bindService(iService, conn, BIND_AUTO_CREATE);

	};


	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);

		unbindService(conn);

		mMusicEventListener = null;

		super.onDestroy();
	}


	/**
	 * 定义广播接口
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ExitApp".equals(intent.getAction())) {
				finish();
			}else if("com.quarora.musicstate".equals(intent.getAction())){
				musicStateChange();
			}
		}
	};
	
	  
	
	private ServiceConnection conn = new ServiceConnection() {
		

		@Override
		public void onServiceDisconnected(ComponentName name) {

			musicPlayService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// 中间人对象

			MusicPlayService.MyBinder binder = (MusicPlayService.MyBinder) service;

			musicPlayService = binder.getService();

			// Gives the service a listener that forwards progress to this activity's onPublish, so
			// subclasses only override onPublish.
			musicPlayService.setOnMusicEventListener(mMusicEventListener);

			// Called last, after musicPlayService is set, so overrides can use the service
			// directly.
			getMusicService();

		}
	};

	/*********************************************Music Service****************************************************/
	 

	public void getMusicService() {

	}

	/**
	 * 监听音乐事件
	 */
	private MusicPlayService.OnMusicEventListener mMusicEventListener = new MusicPlayService.OnMusicEventListener() {

		@Override
		public void onPublish(int percent) {
			BaseActivity.this.onPublish(percent);
		}
	}; 
	
	/**
	 * Empty hook run on the music-state broadcast; subclasses override it to react.
	 */
	public void musicStateChange(){
		
	}
	
	public void onPublish(int percent) {
	}
	 


	/************************************************环信聊天****************************************************/
	 

	@Override
	protected void onResume() {
		// Every resume pushes this activity into the chat helper and registers for new-message
		// events; onStop unregisters, so onEvent runs only between onResume and onStop.
		super.onResume();
		// The page name is fixed here, so every subclass reports the same name.
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage});

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
	    MobclickAgent.onPause(this);
	    
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: { // 接收到新消息
			
			// The cast holds because only EventNewMessage is registered in onResume.
			EMMessage message = (EMMessage) event.getData();
			
			String username = message.getFrom();
			
			try {
				JSONObject jsonObject = new JSONObject();
				// If any attribute read throws, the cache write is skipped and the catch branch
				// handles the message instead.
				jsonObject.put("headimg", message.getStringAttribute("headimg"));
				jsonObject.put("level", message.getStringAttribute("level"));
				jsonObject.put("displayname", message.getStringAttribute("displayname"));

				// The key is "huanxin" plus the sender id, for example huanxinu42 for sender u42;
				// requestUserInfo writes the same key and the same three fields.
				ConfigurationIM.putString("huanxin" + username,
						jsonObject.toString());

				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

				Intent intent = new Intent();
				intent.setAction("com.behinder.refreshunreadmsgstate");
				sendBroadcast(intent);

			} catch (Exception e) {

				/*
				 * 消息缺少用户属性时，仍然通知并发送广播，必要时拉取用户信息
				 */

				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

				Intent intent = new Intent();
				intent.setAction("com.behinder.refreshunreadmsgstate");
				sendBroadcast(intent);

				// The notification and broadcast above still go out. A missing cache entry, or an
				// entry whose headimg is empty, triggers a fetch that does not open chat.
				String jsonObjStr = ConfigurationIM.getString("huanxin"
						+ message.getFrom(), "");

				try {

					if (!TextUtils.isEmpty(jsonObjStr)) {

						String headImage = new JSONObject(jsonObjStr)
								.optString("headimg");

						String level = new JSONObject(jsonObjStr)
								.optString("level");

						if (TextUtils.isEmpty(headImage)) {

							requestUserInfo(message.getFrom(), false);

						}

					} else {

						requestUserInfo(message.getFrom(), false);

					}

				} catch (JSONException e1) {
					// A cached entry that is not valid JSON only prints the trace, and no fetch is
					// made.
					e1.printStackTrace();
				}
			}

			break;
		}

		default:
			break;
		}

	}

	/**
	 * Fetches a user through /user/show and rewrites the huanxin cache entry. When gotoimpage is
	 * true, it then opens ChatActivity for that user. The request runs asynchronously through
	 * ApiManager.
	 */
	protected void requestUserInfo(final String userid, final boolean gotoimpage) {

		final HashMap<String, String> parmars = new HashMap<String, String>();

		parmars.put("uid", userid);

		ApiRequest request = new ApiRequest("/user/show", parmars, new OnResponseListener<JSONObject>() {

			@Override
			public void onResponse(String url, JSONObject object) {

				try {

					String code = object.optString("code");
					String msg = object.optString("msg");

					// Any code other than "-1" counts as success, including a missing code, which
					// optString returns as an empty string.
					if (!"-1".equals(code)) {

						Gson gson = new Gson();

						JSONObject jsonObject = object.optJSONObject("data");

						// The profile fields sit in the nested userinfo object of the data
						// payload.
						SingerInfo userInfo = gson.fromJson(jsonObject.toString(), SingerInfo.class);

						UserInfo info1 = userInfo.userinfo;

						JSONObject jsonObject1 = new JSONObject();
						jsonObject1.put("headimg", info1.headimg);
						jsonObject1.put("level", info1.level);
						jsonObject1.put("displayname", info1.displayname);

						ConfigurationIM.putString("huanxin" + userid, jsonObject1.toString());

						// Chat opens only after the cache write, so the profile is stored before
						// the chat screen starts.
						if(gotoimpage){
							Intent newintent = new Intent(BaseActivity.this,ChatActivity.class);
							ChatUserInfo chatuserInfo = new ChatUserInfo();
							chatuserInfo.toChatUserId = userid;
							newintent.putExtra("chatUserInfo", chatuserInfo);
							startActivity(newintent);

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Failures are silent: the cache is not updated and no screen opens.
			@Override
			public void OnError(String url, VolleyError error) {

			}
		});

		ApiManager.add(request);

	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onResume.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}
	
	/**
	 * Matches prefixes from top to bottom, and the first match wins. Most branches pass the text
	 * after the last slash as the id; for example, the base plus /work/88 opens SongDetailActivity
	 * with input_param_id 88.
	 */
	protected void gotoOtherPage(Context context, String url) {

		String beginurl = "http://www.app.example";

		if (url.startsWith(beginurl + "/profile/")) {
			Intent newintent = new Intent(context,SingerDetailActivity.class);
			newintent.putExtra("userId", url.substring(url.lastIndexOf("/") + 1));
			startActivity(newintent);

		}

		else if (url.startsWith(beginurl + "/work/")) {
			Intent newintent = new Intent(context,SongDetailActivity.class);
			newintent.putExtra("input_param_id", url.substring(url.lastIndexOf("/") + 1));
			startActivity(newintent);

		}

		else if (url.startsWith(beginurl + "/project/")) {

			Intent scecon = new Intent(context,ProjectDetailsActivity.class);
			scecon.putExtra("projectid",url.substring(url.lastIndexOf("/") + 1));
			startActivity(scecon);

		} else if (url.startsWith(beginurl + "/team/")) {

			Intent newintent = new Intent(context,TeamServiceDetail.class);
			newintent.putExtra("id",url.substring(url.lastIndexOf("/") + 1));
			startActivity(newintent);

		} else if (url.startsWith(beginurl + "/im/")) {

			String toChatUserId = url.substring(url.lastIndexOf("/") + 1);
			// No screen starts here; chat opens only if the profile fetch succeeds.
			requestUserInfo(toChatUserId, true);

		} else if (url.startsWith(beginurl + "/gotoprocontract")) {

			Intent newintent = new Intent(context,SigningInformationActivity.class);
			startActivity(newintent);

		} else if (url.startsWith(beginurl + "/lyricsong/")) {

			Intent newintent = new Intent(context,LyricCopyRightActivity.class);
			newintent.putExtra("workid",url.substring(url.lastIndexOf("/") + 1));
			startActivity(newintent);
		}

		else if (url.startsWith(beginurl + "/search/")) {

			Intent newintent = new Intent(context,SearchActivity.class);
			newintent.putExtra("searname",url.substring(url.lastIndexOf("/") + 1));
			startActivity(newintent);
		}

		else if (url.startsWith(
				beginurl + "/real_name_authorization")){
			Intent newintent = new Intent(context,VerifyActivity.class);
			startActivity(newintent);

		}else if(url.startsWith(beginurl+"/order_detail/")){

			// The role is the segment before the order number. For example, the base plus
			// /order_detail/1/A100 gives roleid 1 and order_no A100. Roles 0, 1 and 2 pick the
			// buyer, producer or team-member screen; any other value opens nothing.
			String[] str = url.split("/");

			String roleid = str[str.length-2] ;

			if(roleid.equals("0")){
				Intent newintent = new Intent(context,OrderDetailBuyerActivity.class);
				newintent.putExtra("order_no",url.substring(url.lastIndexOf("/") + 1));
				startActivity(newintent);

			}else if(roleid.equals("1")){

				//以制作人的身份跳转到制作人的订单详情
				Intent newintent = new Intent(context,OrderDetailProducerActivity.class);
				newintent.putExtra("order_no",url.substring(url.lastIndexOf("/") + 1));
				startActivity(newintent);

			}else if(roleid.equals("2")){

				//以团队成员的身份跳转到团队成员的订单详情
				Intent newintent = new Intent(context,OrderDetailTeamMemberActivity.class);
				newintent.putExtra("order_no",url.substring(url.lastIndexOf("/") + 1));
				startActivity(newintent);

			}

		}else if(  url.startsWith(
				beginurl
						+ "/balance_copyright")){
			Intent newintent = new Intent(context,MyBalanceCopyRightActivity.class);
			startActivity(newintent);

		}else if(url.startsWith(
				beginurl + "/procontract")){

			Intent newintent = new Intent(context,MakeSureSongContractActivity.class);
			newintent.putExtra("signNo",url.substring(url.lastIndexOf("/") + 1));
			startActivity(newintent);

		} else {

			// Unmatched URLs open in WebViewActivity, which receives the whole URL unchanged.
			Intent newintent = new Intent(this,WebViewActivity.class);
			newintent.putExtra("url", url);
			startActivity(newintent);
		}
	}
	
}
