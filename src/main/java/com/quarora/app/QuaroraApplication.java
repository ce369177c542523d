package com.quarora.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarora.R;
import com.quarora.bean.PlayerAudio;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.commons.net.ApiManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide state shared by the screens (music player state, role colours, folders) and the
 * one-time set up of the stores, the request queue, the image loaders and the chat helper.
 */
public class QuaroraApplication extends Application {

	/**
	 * Set first thing in onCreate; used as the Context of code that has no Activity at hand.
	 */
	public static QuaroraApplication application;

	/** 当前用户在环信的昵称 */
	public static String currentUserNick = "";

	/** 正在播放（或暂停）的歌曲，没有时为null */
	public static PlayerAudio mCurrentPlayerAudio;
	/** 1 播放中, 2 暂停 */
	public static int musicstate;
	/** 0 列表循环, 1 单曲循环, 2 随机 */
	public static int musicorder;
	/** 播放过的歌曲列表，MusicPlayService 会替换成它自己的队列 */
	public static LinkedList<PlayerAudio> mAudiosQueue = new LinkedList<PlayerAudio>();

	/** 角色名 -> 文字颜色，找不到时用 "其他" */
	public static Map<String, Integer> roleColor = new HashMap<String, Integer>();
	/** 角色名 -> 按钮背景，找不到时用 "其他" */
	public static Map<String, Integer> backgroundRes = new HashMap<String, Integer>();

	/** 图片保存目录 */
	public static String sdCardImages;
	/** 安装包下载目录 */
	public static String sdCardApk;

	/** 发布项目后回到哪个圈子："circle" 圈内 / "mecircle" 我的项目 */
	public static String CIRCLE_KEY = "circle";
	/** 邀请入驻模式 */
	public static boolean isinvite;

	private static final String PREFS_NAME = "QuaroraApplication";
	private static final String PREF_DEVICE_ID = "device_id";
	private static final String PREF_USER_NAME = "hx_username";
	private static final String PREF_PASSWORD = "hx_password";

	private String mDeviceId;

	static {
		roleColor.put("歌手", 0xFFF74343);
		roleColor.put("制作人", 0xFF29CDF5);
		roleColor.put("作词", 0xFFFF9A2E);
		roleColor.put("作曲", 0xFF8E6CEF);
		roleColor.put("编曲", 0xFF3CC48D);
		roleColor.put("录音", 0xFFF26DAA);
		roleColor.put("混音", 0xFF4A90E2);
		roleColor.put("和声", 0xFFE8B923);
		roleColor.put("母带", 0xFF7B8D9E);
		roleColor.put("监制", 0xFFD0021B);
		roleColor.put("其他", 0xFF9B9B9B);

		backgroundRes.put("歌手", R.drawable.app_red_round_btu);
		backgroundRes.put("制作人", R.drawable.app_blue_round);
		backgroundRes.put("作词", R.drawable.app_round_kefu_red_bg);
		backgroundRes.put("作曲", R.drawable.app_round_kefu_blue_bg);
		backgroundRes.put("编曲", R.drawable.app_free_red_round);
		backgroundRes.put("其他", R.drawable.app_gray_btu_circle);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		File root = getExternalFilesDir(null);
		if (root == null) {
			root = getFilesDir();
		}
		sdCardImages = makeDir(root, "images");
		sdCardApk = makeDir(root, "apk");
		Configuration.init(this);
		ConfigurationIM.init(this);
		ApiManager.init(this);
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new DemoHXSDKHelper().onInit(this);

	}

	public static QuaroraApplication getInstance() {
		return application;
	}

	/**
	 * Id sent as "ieme" with every request. ANDROID_ID when the device has one, else a random id
	 * made once and kept in this app's own preferences (not in Configuration, which logout clears).
	 */
	public synchronized String getDeviceId_2() {
		if (!TextUtils.isEmpty(mDeviceId)) {
			return mDeviceId;
		}
		String id = null;
		try {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = getPrefs();
			id = prefs.getString(PREF_DEVICE_ID, "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(PREF_DEVICE_ID, id).commit();
			}
		}
		mDeviceId = id;
		return mDeviceId;
	}

	/**
	 * 保存环信登录用户名
	 */
	public void setUserName(String username) {
		getPrefs().edit().putString(PREF_USER_NAME, username).commit();
	}

	/**
	 * 保存环信登录密码
	 */
	public void setPassword(String pwd) {
		getPrefs().edit().putString(PREF_PASSWORD, pwd).commit();
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String makeDir(File root, String name) {
		File dir = new File(root, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
