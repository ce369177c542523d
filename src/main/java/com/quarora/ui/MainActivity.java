/*
 * Runs the app's main screen: four bottom tabs each show one lazily created fragment inside a
 * single content frame, and the selected tab's label and icon pair are highlighted. onCreate wires
 * the views, opens the first tab, reads this package's version, requests the search placeholder
 * text and logs in to the chat server. It also starts three upload services, but only when a
 * session id is stored. The fourth tab needs that session id; without it the account screen opens
 * for request 601, and onActivityResult then picks the fourth or the first tab. After a chat
 * login, conversations whose user details are not cached trigger profile requests, and each result
 * is stored per user id. A floating player view follows the music state and passes play and pause
 * to the inherited music service.
 */
package com.quarora.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.PlayerAudio;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.VisualizerView;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.service.UploadHXContractService;
import com.quarora.service.UploadHXMsgService;
import com.quarora.service.UploadTokenService;
import com.quarora.ui.fragment.ExploreFragment;
import com.quarora.ui.fragment.IncircleFragment;
import com.quarora.ui.fragment.MeFragment;
import com.quarora.ui.fragment.PROFragment;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 主界面Activity
 * 
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set in initFragment; setPageChanged uses it, so initFragment must run before any tab change.
	 */
	private FragmentManager fragmentManager;
	private FrameLayout app_fr_content;
	private VisualizerView app_music_player;
	private LinearLayout app_ll_tab1, app_ll_tab2, app_ll_tab3, app_ll_tab4;
	/**
	 * Each tab has two stacked icons: the "1" icon shows when the tab is selected and the "2" icon
	 * otherwise, switched by alpha.
	 */
	private ImageView app_icon_pro1, app_icon_pro2,app_icon_explore1, app_icon_explore2, 
					app_icon_incircle1, app_icon_incircle2, app_icon_me1, app_icon_me2;
	/**
	 * These stay null until their tab is first opened; afterwards they are only shown and hidden,
	 * never removed, so each keeps its state between tab switches.
	 */
	private PROFragment proFragment;
	private ExploreFragment exploreFragment;
	private IncircleFragment incircleFragment;
	private MeFragment meFragment;
	private int myResultCode = 100;
	private TextView app_tv_pro,app_tv_explore,app_tv_incircle,app_tv_me;
	/**
	 * Set through setHandler; musicStateChange sends a what=0 message to it whenever it is
	 * non-null.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main);	
        // initView must run before initFragment, because setPageChanged(0) writes to the labels
        // and icons that initView looks up.
        initView();
       
        initFragment(savedInstanceState);
       
		// initHuanXin reads packInfo to build a per-version key, so the package info is loaded
		// before that call.
		PackageManager packageManager = getPackageManager();
		try
		{
			packInfo = packageManager.getPackageInfo("com.quarora", 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        requestPlaceHolder();
        initHuanXin();
        // With an empty or missing session id, none of the three services are started.
        if(!TextUtils.isEmpty(Configuration.getString("config_user_sid"))){
        Intent service = new Intent(this, UploadHXMsgService.class);
		startService(service);
		Intent service1 = new Intent(this, UploadHXContractService.class);
		startService(service1);
		Intent service2 = new Intent(this, UploadTokenService.class);
		startService(service2);
        }
	}
	
	
	/**
	 * 初始化碎片Fragment
	 * */
	private void initFragment(Bundle savedInstanceState){
		
		//管理Fragment
		fragmentManager=getSupportFragmentManager();
		
		// savedInstanceState is not consulted; the first tab is always selected at start.
		setPageChanged(0);
	}
	
	
	/**
	 * Replaces any earlier handler; passing null stops the messages from musicStateChange.
	 */
	public void setHandler(Handler h) {
		mHandler = h;
	}
	
	/**
	 * 初始化布局文件
	 * */
	private void initView(){
		
		app_fr_content=(FrameLayout) findViewById(R.id.app_fr_content);
		app_ll_tab1=(LinearLayout) findViewById(R.id.app_ll_tab1);
		app_ll_tab2=(LinearLayout) findViewById(R.id.app_ll_tab2);
		app_ll_tab3=(LinearLayout) findViewById(R.id.app_ll_tab3);
		app_ll_tab4=(LinearLayout) findViewById(R.id.app_ll_tab4);
		
		app_icon_pro1=(ImageView) findViewById(R.id.app_icon_pro1);
		app_icon_pro2=(ImageView) findViewById(R.id.app_icon_pro2);
		app_icon_explore1=(ImageView) findViewById(R.id.app_icon_explore1);
		app_icon_explore2=(ImageView) findViewById(R.id.app_icon_explore2);
		app_icon_incircle1=(ImageView) findViewById(R.id.app_icon_incircle1);
		app_icon_incircle2=(ImageView) findViewById(R.id.app_icon_incircle2);
		app_icon_me1=(ImageView) findViewById(R.id.app_icon_me1);
		app_icon_me2=(ImageView) findViewById(R.id.app_icon_me2);
		
		app_tv_pro=(TextView) findViewById(R.id.app_tv_pro);
		app_tv_explore=(TextView) findViewById(R.id.app_tv_explore);
		app_tv_incircle=(TextView) findViewById(R.id.app_tv_incircle);
		app_tv_me=(TextView) findViewById(R.id.app_tv_me);
		
		
		// The tabs map to indices 0 to 3, which are the cases in setPageChanged.
		app_ll_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageChanged(0);
			}
		});
		app_ll_tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageChanged(1);
			}
		});
		app_ll_tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageChanged(2);
			}
		});
		app_ll_tab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageChanged(3);
			}
		});
		
		app_music_player=(VisualizerView) findViewById(R.id.app_music_player);
		// A tap on the player view opens PlayerActivity in a new task. stopMusic only pauses, and
		// it does nothing while the inherited musicPlayService is null.
		app_music_player.setOnViewClickListener(new VisualizerView.OnViewClickListener() {

			@Override
			public void performViewClick() {
				Intent intent=new Intent(MainActivity.this, PlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			@Override
			public void stopMusic() {
				if(musicPlayService!=null) {
					musicPlayService.pauseMusic();
				}
			}
		});
	}
	
	/**
	 *  开始媒体播放
	 */
	public void playOrStopMusic(PlayerAudio audio){
		// When musicPlayService is still null, the request is dropped without notice.
		if(musicPlayService!=null) {
			musicPlayService.playOrStopMusic(audio);
		}
	}
	
	public void pauseMusic(){
		if(musicPlayService!=null) {
			musicPlayService.pauseMusic();
		}
	}
	
	/**
	 * 清除所有选中状态
	 * */
	private void clearSelection(){
		
		// Resets all four tabs to the unselected look: grey label, selected icon at alpha 0 and
		// plain icon at alpha 1. setPageChanged calls this first so that only the chosen tab is
		// highlighted afterwards.
		app_tv_pro.setTextColor(Color.parseColor("#54000000"));
		app_icon_pro1.setAlpha(0.0f);
		app_icon_pro2.setAlpha(1.0f);
		
		app_tv_explore.setTextColor(Color.parseColor("#54000000"));
		app_icon_explore1.setAlpha(0.0f);
		app_icon_explore2.setAlpha(1.0f);
		
		app_tv_incircle.setTextColor(Color.parseColor("#54000000"));
		app_icon_incircle1.setAlpha(0.0f);
		app_icon_incircle2.setAlpha(1.0f);
		
		app_tv_me.setTextColor(Color.parseColor("#54000000"));
		app_icon_me1.setAlpha(0.0f);
		app_icon_me2.setAlpha(1.0f);
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 */
	private void setPageChanged(int page){
		
		// Order matters: reset the visuals, hide every existing fragment, then add or show the
		// chosen one. All of this happens in one transaction that is committed once at the end.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction(); 
		hideFragments(transaction);
		switch (page) {
		case 0:
			app_tv_pro.setTextColor(Color.parseColor("#FF0000"));
			app_icon_pro1.setAlpha(1.0f);
			app_icon_pro2.setAlpha(0.0f);
			// On the first visit the fragment is added to app_fr_content, and on later visits it
			// is only shown. getUnReadCount runs in both cases, and for a new fragment it runs
			// before the transaction commits.
			if(proFragment==null){  
				proFragment = new PROFragment(); 
				transaction.add(R.id.app_fr_content, proFragment); //content是FrameLayout的ID 	
			}else{  
				transaction.show(proFragment); 
			}
			proFragment.getUnReadCount();
			break;
		case 1:
			app_tv_explore.setTextColor(Color.parseColor("#FF0000"));
			app_icon_explore1.setAlpha(1.0f);
			app_icon_explore2.setAlpha(0.0f);
			if(exploreFragment==null){  
				exploreFragment = new ExploreFragment(); 
				transaction.add(R.id.app_fr_content, exploreFragment); //content是FrameLayout的ID 	
			}else{  
				transaction.show(exploreFragment); 
			}
			exploreFragment.getUnReadCount();
			break;
		case 2:
			app_tv_incircle.setTextColor(Color.parseColor("#FF0000"));
			app_icon_incircle1.setAlpha(1.0f);
			app_icon_incircle2.setAlpha(0.0f);
			if(incircleFragment==null){ 
				incircleFragment = new IncircleFragment(); 
				transaction.add(R.id.app_fr_content, incircleFragment); //content是FrameLayout的ID 	
			}else{  
				transaction.show(incircleFragment); 
			}
			incircleFragment.getUnReadCount();
			break;
		case 3:
			// Without a session id, tab 3 is not selected. The login screen opens for request 601,
			// the other fragments are already hidden in this transaction and no tab is
			// highlighted, so the content stays empty until onActivityResult picks a tab.
			if(TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
				Intent loginintent=new Intent(MainActivity.this, AccountActivity.class);
				loginintent.putExtra("login_interface", "login_other");
				loginintent.putExtra("input_param_select_page", 2);
				loginintent.putExtra("input_param_start_main_activity", 1);
				startActivityForResult(loginintent, 601);
			}else {
				app_tv_me.setTextColor(Color.parseColor("#FF0000"));
				app_icon_me1.setAlpha(1.0f);
				app_icon_me2.setAlpha(0.0f);
				if(meFragment==null){  
					meFragment = new MeFragment(); 
					transaction.add(R.id.app_fr_content, meFragment); //content是FrameLayout的ID 	
				}else{  
					transaction.show(meFragment); 
				}
				meFragment.getUnReadCount();
			}
			break;
		}
		// The commit also runs when nothing was added, as in the logged-out tab 3 case, so the
		// hides still take effect.
		transaction.commit();
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * */
	private void hideFragments(FragmentTransaction transaction){
		// Only fragments that already exist are hidden; null ones are skipped.
		if(proFragment!=null)  transaction.hide(proFragment); 
		if(exploreFragment!=null) transaction.hide(exploreFragment); 
		if(incircleFragment!=null)  transaction.hide(incircleFragment); 
		if(meFragment!=null)  transaction.hide(meFragment); 
	}
	
	
	
	/**
	 * 请求Placeholder
	 * */
	public void requestPlaceHolder() {
		// On success, the "content" field of the nested data object is saved under
		// config_search_place_holder. An empty value leaves the stored text unchanged.
		ApiV2Request request = new ApiV2Request("/v2/searchPlaceHolder",
				null,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						String code = object.optString("code");
						String msg = object.optString("msg");
						// Code "-1" marks a failure, and the server's msg is shown in an AppMsg
						// popup.
						if ("-1".equals(code)) {
							AppMsg.makeText(MainActivity.this, msg,
									0).show();
						} else {

							// data arrives as a JSON string. If it does not parse, the exception
							// is printed and nothing is stored.
							String data = object.optString("data");
							try {
								JSONObject json = new JSONObject(data);
								String content = json.optString("content");
								if(!TextUtils.isEmpty(content)){
									Configuration.putString("config_search_place_holder", content);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// Any network error shows the app_error_login text.
						AppMsg.makeText(MainActivity.this, getString(R.string.app_error_login),
								0).show();
					}

				});
		ApiManager.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		myResultCode = resultCode;
		switch (requestCode) {
		// 601 is the login request started by tab 3. For example, a login returning RESULT_OK
		// reselects tab 3, which now finds a session id. A result of 0 falls back to tab 0, and
		// any other code leaves the screen as it is.
		case 601:
			if (resultCode == RESULT_OK) {
				setPageChanged(3);
			}else if(resultCode ==0) {
				setPageChanged(0);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * super is not called, so no state is saved for this activity or its fragments. A recreated
	 * activity starts again with null fragments and tab 0.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}
	
	@Override
	protected void onResume() {
		// An analytics event is tracked each time the screen resumes.
		super.onResume();
		//  主界面三个tab界面
		ZhugeSDK.getInstance().track(this, "主界面三个Tab界面");
	}

	/**
	 * On success, the credentials are stored in the application, local groups and conversations
	 * are loaded, the contacts are written and profile requests are queued. Any exception in those
	 * steps is printed and skips the nickname update. Login errors are only logged.
	 */
	private void loginHXServer(final String user_id, final String pwd_md5) {
		EMChatManager.getInstance().login(user_id, pwd_md5, new EMCallBack() {// 回调
					@Override
					public void onSuccess() {		
						try {
							QuaroraApplication.getInstance().setUserName(user_id);
							QuaroraApplication.getInstance().setPassword(pwd_md5);
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();
							// This must follow loadAllConversations so that getAllConversations
							// sees the locally loaded conversations.
							loadConversationsWithRecentChat();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// 更新当前用户的nickname
						EMChatManager.getInstance().updateCurrentUserNick(
								QuaroraApplication.currentUserNick.trim());
						
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						Log.i("info", "initHuanXin.onError:" + message);
					}
				});
		
	}

	/**
	 * Logs in to Huanxin. On the first start of this app version a logged-in
	 * user is logged out and logged in again; otherwise the login only happens
	 * when not logged in yet.
	 */
	private void initHuanXin() {
		// The password is the MD5 of the uid plus a fixed suffix, so it can be rebuilt on every
		// start from the uid alone.
		final String user_id = Configuration.getString("config_user_uid");
		final String pwd_md5 = CommonUtils.getMD5(user_id + "!()~&^");
		// An empty uid means no chat login is attempted.
		if (!TextUtils.isEmpty(user_id)) {
			// The key depends on the version code; for example, versionCode 12 gives
			// "firstinstall12", which defaults to true. The flag is cleared before any login, so
			// the forced logout and relogin happen at most once per version, whatever the outcome.
			if (ConfigurationIM.getBoolean("firstinstall" + packInfo.versionCode, true)) {
				ConfigurationIM.putBoolean("firstinstall" + packInfo.versionCode, false);
				if(DemoHXSDKHelper.getInstance().isLogined()){
					// The login runs only from the logout success callback; the error callback
					// does nothing, so on a failed logout no login follows on this start.
					EMChatManager.getInstance().logout(new EMCallBack() {
						
						@Override
						public void onSuccess() {
							loginHXServer(user_id,pwd_md5);
						}
						
						@Override
						public void onProgress(int progress, String status) {
							
						}
						
						@Override
						public void onError(int code, String message) {
							
						}
					});
				}else {
					loginHXServer(user_id,pwd_md5);
				}
			} else if(!DemoHXSDKHelper.getInstance().isLogined()){
				loginHXServer(user_id,pwd_md5);
			} 	
		} 
	}

	/**
	 * 初始化联系人列表（空列表）
	 */
	private void initializeContacts() {
		// The contact map is always empty here: it replaces the in-memory contact list, and an
		// empty list is passed to the DAO.
		Map<String, User> userlist = new HashMap<String, User>();

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * Filled in onCreate and read only by initHuanXin.
	 */
	private PackageInfo packInfo;

	private void loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 获取集合
		synchronized (conversations) {
			// The loop holds the table's own lock. Hashtable methods lock the same object, so
			// changes from other threads wait until the loop ends.
			for (EMConversation conversation : conversations.values()) {
				String uid = conversation.getUserName();
				// A user's details are cached under "huanxin" plus the uid. When the value is
				// empty, a profile request is queued, one asynchronous request per uncached
				// conversation.
				String string2 = ConfigurationIM.getString("huanxin"
						+ uid, "");
				if (TextUtils.isEmpty(string2)) {
					requestUserInfo(uid);
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userid
	 */
	private void requestUserInfo(final String userid) {
		HashMap<String, String> parmars = new HashMap<String, String>();
		parmars.put("uid", userid);
		ApiRequest request = new ApiRequest("/user/show", parmars,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						try {
							String code = object.optString("code");
							String msg = object.optString("msg");
							// Code "-1" marks a failure, and the server's msg is shown in an
							// AppMsg popup.
							if ("-1".equals(code)) {
								AppMsg.makeText(MainActivity.this, msg,
										0).show();
							} else {
								// Gson maps data onto SingerInfo. Only headimg, level and
								// displayname of the nested userinfo are kept, stored as a JSON
								// string under "huanxin" plus userid, so later scans skip this
								// user.
								final Gson gson = new Gson();
								JSONObject data = object.optJSONObject("data");
								SingerInfo singerinfo = gson.fromJson(
										data.toString(), SingerInfo.class);
								UserInfo userinfo = singerinfo.userinfo;
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("headimg", userinfo.headimg);
								jsonObject.put("level", userinfo.level);
								jsonObject.put("displayname",
										userinfo.displayname);
								ConfigurationIM.putString(
										"huanxin" + userid,
										jsonObject.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// Any network error shows the app_error_login text, just as in
						// requestPlaceHolder.
						AppMsg.makeText(MainActivity.this, getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}
	
	/**
	 * @Function 重写onKeyDown
	 * **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is always consumed and opens the exit dialog instead of closing the screen;
		// every other key gets the default handling.
		boolean result = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:					// 返回键
			showRZDialog();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
	
	
	/**
	 * @Description:退出APP
	 * **/
	private void showRZDialog() {
		// Accept sends an "ExitApp" broadcast and dismisses the dialog without finishing this
		// activity itself; Cancel only dismisses it.
		final Dialog dialog = new Dialog(MainActivity.this, "提示", "您要退出应用吗");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("ExitApp");
				sendBroadcast(intent);

				dialog.dismiss();
			}
		});
		dialog.addCancelButton("取消");
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();
		// The accept button's text is set after show().
		dialog.getButtonAccept().setText("确定");
	}
	
	@Override
	public void getMusicService() {
		// super runs first so that musicPlayService is available. The player view is only revealed
		// when something is already playing; this method never hides it.
		super.getMusicService();
		if(musicPlayService.getMediaPlayer().isPlaying()) {
			app_music_player.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void musicStateChange() {
		super.musicStateChange();
		// A musicstate of 1 shows the player, and any other value hides it with GONE; afterwards
		// the handler, if set, is notified.
		if (1==QuaroraApplication.musicstate) {
			if (app_music_player.getVisibility() != View.VISIBLE) {
				app_music_player.setVisibility(View.VISIBLE);
			}else {
				app_music_player.setVisibility(View.VISIBLE);
			}
		} else {
			app_music_player.setVisibility(View.GONE);
		}
		if (mHandler!=null) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}
}
