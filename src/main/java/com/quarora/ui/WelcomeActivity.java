/*
 * Runs the welcome screen: it checks the server for a newer build, then either opens the main
 * screen or plays a looping welcome video with register and login buttons. onCreate copies the
 * bundled video into private storage once, registers a receiver that finishes the activity on the
 * "finishActivity" broadcast, and calls requestUpdate. Each branch of the version check ends in
 * gotoNext unless the update dialog is shown. Accepting an update opens a progress dialog while a
 * background thread downloads the APK and reports to the main-thread handler through the DOWNLOAD
 * codes and the shared progress, saveDir and apkName fields.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.UpdateInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.commons.widgets.numberprocessbar.NumberProgressBar;
import com.easemob.chat.EMChatManager;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The lint warning is suppressed because the download handler below is an anonymous Handler
 * subclass held by the activity.
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

	/**
	 * msg.what values: DOWNLOAD advances the bar, DOWNLOAD_FINISH closes the dialog and installs,
	 * DOWNLOAD_FAILED closes it and goes on.
	 */
	protected static final int DOWNLOAD = 601;
	protected static final int DOWNLOAD_FINISH = 602;
	protected static final int DOWNLOAD_FAILED = 603;
	private ProgressBar mProgress;
	private TextView tv_progress;
	private Button cancelbtu;
	private Button surebtu;

	private String sid; // 用户token ID

	/**
	 * -1 means no saved position; onPause stores the video position here and initVideo seeks to it
	 * when it is not -1.
	 */
	private int mCurrentPosition        				= -1;
	/**
	 * Values of mPauseType: the register and login buttons set TYPE_ACTIVITY, which makes the next
	 * gotoNext skip restarting the video once before resetting to TYPE_NORMAL.
	 */
	public static final int TYPE_NORMAL  				= 0;
	public static final int TYPE_ACTIVITY 				= 2;

	private View app_welcome_company;
	private View app_welcome_account_panel;
	private VideoView app_welcome_video;
	private View app_welcome_mask;
	private View app_welcome_regist_button;
	private View app_welcome_login_button;
	private View app_welcome_main_button;
	private int mPauseType;
	private PackageInfo packInfo=null;
	/**
	 * Bound to the main looper, so initVideo, checkPlaying and the delayed MainActivity launch all
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays 1 until the version check parses version_code; it also names the downloaded APK file.
	 */
	private int serverVersionCode = 1;

	@Override
    protected void onResume() {
        super.onResume();
        // Sends the analytics event on every resume, not only on the first launch.
        ZhugeSDK.getInstance().track(this, "幕后圈欢迎界面");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_welcome);

		initView();
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The video is copied only when the private file is missing, so later launches play the
		// existing copy.
		if (!getFileStreamPath("welcome.mp4").exists())
			copyVideo2Card();

		IntentFilter filter = new IntentFilter();
		filter.addAction("finishActivity");

		// sid must be read before requestUpdate, because every path through the version check
		// reaches gotoNext, which branches on it.
		sid = Configuration.getString("config_user_sid");

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(finishReceiver, filter);
		requestUpdate();
	}

	private void initView() {
		app_welcome_video             				= (VideoView) findViewById(R.id.app_welcome_video);
		app_welcome_company 						= findViewById(R.id.app_welcome_company);
		app_welcome_mask    						= findViewById(R.id.app_welcome_mask);
		app_welcome_account_panel   				= findViewById(R.id.app_welcome_account_panel);
		app_welcome_regist_button   				= findViewById(R.id.app_welcome_regist_button);
		app_welcome_login_button       				= findViewById(R.id.app_welcome_login_button);
		app_welcome_main_button       				= findViewById(R.id.app_welcome_main_button);

		app_welcome_regist_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPauseType = TYPE_ACTIVITY;
				Intent intent = new Intent(WelcomeActivity.this, AccountActivity.class);
				// Both buttons open AccountActivity; only this extra differs, 2 here and 1 for the
				// login button.
				intent.putExtra("input_param_select_page", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			}
		});
		app_welcome_login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPauseType = TYPE_ACTIVITY;
				Intent intent = new Intent(WelcomeActivity.this, AccountActivity.class);
				intent.putExtra("input_param_select_page", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			}
		});
		app_welcome_main_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Configuration is cleared before MainActivity opens, and finish() keeps Back from
				// returning to this screen.
				Configuration.clear();
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved so initVideo can resume from the same point after returning from AccountActivity.
		mCurrentPosition = app_welcome_video.getCurrentPosition();
	}

	/**
	 * Streams the bundled asset in 8 KB chunks into the private file welcome.mp4. Any exception is
	 * printed and swallowed. Both streams are closed in finally, and failures on close are
	 * ignored.
	 */
	private void copyVideo2Card() {
		InputStream is = null;
		FileOutputStream fos     = null;
		try {
			is = getAssets().open("video/welcome.mp4");
			fos = openFileOutput("welcome.mp4", Context.MODE_PRIVATE);
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Shows the view, loops playback once it is prepared, starts from the private copy and seeks
	 * to the saved position. The content is revealed only while the company view is not yet
	 * visible, so later runs do not replay the fade-in.
	 */
	Runnable initVideo = new Runnable() {

		@Override
		public void run() {
			app_welcome_video.setVisibility(View.VISIBLE);
			app_welcome_video.requestLayout();
			app_welcome_video.invalidate();
			app_welcome_video.requestFocus();
			app_welcome_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setLooping(true);
				}
			});
			app_welcome_video.setVideoPath(getFileStreamPath("welcome.mp4").getAbsolutePath());
			app_welcome_video.start();
			if (mCurrentPosition != -1) {
				app_welcome_video.seekTo(mCurrentPosition);
			}

			if (app_welcome_company.getVisibility() != View.VISIBLE) {
				checkVideoPlaying();
			}
		}
	};

	/**
	 * Posting to mHandler defers the reveal until after the current UI work; checkPlaying then
	 * hands showContentElements to runOnUiThread.
	 */
	private void checkVideoPlaying() {
		mHandler.post(checkPlaying);
	}

	Runnable checkPlaying = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(showContentElements);
		}
	};

	/**
	 * Fades in the company view and the account panel, then removes the mask that covered the
	 * video.
	 */
	Runnable showContentElements = new Runnable() {

		@Override
		public void run() {
			app_welcome_company.setVisibility(View.VISIBLE);
			app_welcome_company.requestLayout();
			app_welcome_company.invalidate();
			app_welcome_company.startAnimation(generateAnimation());
			app_welcome_account_panel.setVisibility(View.VISIBLE);
			app_welcome_account_panel.requestLayout();
			app_welcome_account_panel.invalidate();
			app_welcome_account_panel.startAnimation(generateAnimation());
			app_welcome_mask.setVisibility(View.GONE);
		}
	};

	private Animation generateAnimation() {
		// Fades from fully transparent to opaque over 350 ms; fillAfter keeps the views opaque
		// after the animation ends.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(350);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled (repeat count 0): analytics are flushed and
		// "ExitApp" is broadcast instead of the default Back action. Returning true consumes the
		// key, and held-key repeats fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			ZhugeSDK.getInstance().flush(getApplicationContext());
			Intent intent = new Intent();
			intent.setAction("ExitApp");
			sendBroadcast(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
	
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * Created by showDownloadDialog and updated by the handler's DOWNLOAD case.
	 */
	private NumberProgressBar numberProgressBar;
	
	/**
	 * parse by app version and server
	 * build url for interface
	 */
	public void requestUpdate() {
		// If the lookup throws, the exception is only printed and packInfo stays null.
		PackageManager pm = this.getPackageManager();
		try {
			packInfo = pm.getPackageInfo("com.quarora", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "android");
		ApiRequest request = new ApiRequest("/version", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String responseName,
							JSONObject response) {
						// A code of "-1" means no update is available; any other code is parsed as
						// UpdateInfo from "data".
						String code = response.optString("code");
						String msg = response.optString("msg");
						if ("-1".equals(code)) {
							// 没有更新
							gotoNext();
						} else {
							Gson gson = new Gson();
							JSONObject data = response.optJSONObject("data");
							final UpdateInfo updateInfo = gson.fromJson(
									data.toString(), UpdateInfo.class);
							// Example: a version_code of "42" with an installed versionCode of 40
							// shows the dialog. An installed versionCode of 42 or higher, or an
							// empty version_code, goes straight on.
							if (!TextUtils.isEmpty(updateInfo.version_code)) {
								serverVersionCode = Integer
										.parseInt(updateInfo.version_code);
								if (serverVersionCode > packInfo.versionCode) {
									showRZDialog(updateInfo);
								}else {
									gotoNext();
								}
							}else {
								gotoNext();
							}
						}
					}

					@Override
					public void OnError(String responseName, VolleyError error) {
						// A failed check does not block the user: the app still proceeds, then
						// shows the error message.
						gotoNext();
						AppMsg.makeText(WelcomeActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	/**
	 * go to next app step
	 */
	private void gotoNext() {
		// Without a sid, the welcome video and account buttons are shown. With a sid, MainActivity
		// opens after 1000 ms and this screen finishes.
		if (TextUtils.isEmpty(sid)) {
			if (mPauseType == TYPE_NORMAL) {
				mHandler.post(initVideo);
			}
			mPauseType = TYPE_NORMAL;
		} else{
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 1000);
		}
	}

	/**
	 * Blank fields are replaced with "" so the message never shows "null", and a blank
	 * force_update becomes "0". Only a force_update of "1" omits the cancel button, so the user
	 * can only choose to update.
	 */
	private void showRZDialog(final UpdateInfo updateInfo) {
		final Dialog dialog;
		String desc = TextUtils.isEmpty(updateInfo.desc) ? "" : updateInfo.desc;
		updateInfo.version_name = TextUtils.isEmpty(updateInfo.version_name) ? "" : updateInfo.version_name;
		updateInfo.apk_size = TextUtils.isEmpty(updateInfo.apk_size) ? "" : updateInfo.apk_size;
		updateInfo.force_update = TextUtils.isEmpty(updateInfo.force_update) ? "0" : updateInfo.force_update;
		dialog = new Dialog(WelcomeActivity.this,"更新提醒", "最新版本："+ updateInfo.version_name + " (共" + updateInfo.apk_size + ")" +"\n"+desc);

		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accept only acts when the URL starts with "http"; otherwise the dialog stays
				// open and nothing happens.
				if (!TextUtils.isEmpty(updateInfo.url)
						&& updateInfo.url.startsWith("http")) {
					dialog.cancel();
					showDownloadDialog(updateInfo.url,updateInfo.apk_size);
				}
			}
		});
		if (!"1".equals(updateInfo.force_update)) {
			dialog.addCancelButton("下次再说");
			dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Declining continues the normal startup path before the dialog is dismissed.
					gotoNext();
					dialog.dismiss();
				}
			});
		}
		dialog.show();
		dialog.getButtonAccept().setText("更新");
	}

	private AlertDialog mDownloadDialog;

	private void showDownloadDialog(String softurl,String apk_size) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewAlertDialog);
		builder.setTitle("正在更新(共" + apk_size + ")");
		final LayoutInflater inflater = LayoutInflater.from(WelcomeActivity.this);
		View v = inflater.inflate(R.layout.app_update_progress_layout, null);
		numberProgressBar = (NumberProgressBar) v.findViewById(R.id.app_numberbar);
		builder.setView(v);
		// The dialog cannot be dismissed by the user. Only the finish or failed message closes it.
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();

		// The download starts only after the dialog and its progress bar exist, because the
		// handler writes to numberProgressBar.
		downloadApk(softurl);
	}

	private void downloadApk(String softurl) {
		downloadApkThread dt = new downloadApkThread(softurl);
		dt.start();
	}

	/**
	 * apkName, saveDir and progress are written by the download thread and read by the handler on
	 * the main thread.
	 */
	private String apkName;
	private File saveDir;
	private int progress;
	/**
	 * A Handler created without a looper binds to the looper of the thread that constructs the
	 * activity, so handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// progress is the share of the whole file received so far.
				numberProgressBar.setProgress(progress);
				break;

			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// 安装文件
				installApk();
				break;
			case DOWNLOAD_FAILED:
				// As when the version check fails: the app goes on and shows the error.
				mDownloadDialog.dismiss();
				gotoNext();
				AppMsg.makeText(WelcomeActivity.this, getString(R.string.app_error_login), 0).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Downloads softurl into QuaroraApplication.sdCardApk and reports each read, the end of the
	 * stream, or a failure to the handler.
	 */
	public class downloadApkThread extends Thread {
		public String softurl;

		public downloadApkThread(String softurl) {
			this.softurl = softurl;
		}

		@Override
		public void run() {
			try {
				//判断是否挂载了SD卡
				String storageState = Environment.getExternalStorageState();
				// The download runs only when external storage is mounted.
				if(storageState.equals(Environment.MEDIA_MOUNTED)){
					URL url = new URL(softurl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Both timeouts are 10 × 60 × 1000 = 600000 ms, ten minutes.
					conn.setReadTimeout(10 * 60 * 1000);
					conn.setConnectTimeout(10 * 60 * 1000);
					conn.connect();
					// This is the declared size in bytes, and it is the divisor for the progress
					// percentage.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					saveDir = new File(QuaroraApplication.sdCardApk);
					if(!saveDir.exists()){
						saveDir.mkdirs();
					}
					// Named after the server version, e.g. version 42 is saved as
					// quarora_v42.apk.
					apkName = "quarora_v" + serverVersionCode + ".apk";
					File apkFile = new File(saveDir, apkName);
					// An existing file with the same name is reused and overwritten by the stream
					// opened next.
					if(!apkFile.exists()){
						apkFile.createNewFile();
					}

					FileOutputStream fos = new FileOutputStream(apkFile);
					//缓存
					int count = 0;
					byte buf[] = new byte[1024];

					do{   
						//循环读取   
						int numread = is.read(buf);   
						count += numread;   
						//计算进度条的当前位置   
						progress = (int)(((float)count / length) * 100);
						handler.sendEmptyMessage(DOWNLOAD);
						// A read that returns zero or less ends the loop and sends
						// DOWNLOAD_FINISH; the progress message for that read has already been
						// sent.
						if(numread <= 0){   
							//下载完成
							handler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}   
						//写入文件   
						fos.write(buf,0,numread);
					} while (true);

				}

			} catch (MalformedURLException e) {
				// A bad URL and any I/O error are both reported as DOWNLOAD_FAILED, which
				// dismisses the dialog and continues startup.
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOAD_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOAD_FAILED);
			} 
		}
	};

	private void installApk() {
		// Configuration is cleared and the chat session logged out before the file checks, so this
		// happens even when installation is skipped.
		Configuration.clear();
		EMChatManager.getInstance().logout();
		File apkfile = new File(saveDir, apkName);
		if (!apkfile.exists()) {
			return;
		}
		// An archive that fails the signature check is deleted and never handed to the installer.
		if (!isSignedAsInstalledApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// 隐式意图
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK starts the system installer in its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(i);

	}

	/**
	 * Reads the archive's package info with GET_SIGNATURES. It returns false if the archive cannot
	 * be parsed, has no signatures, or names a different package. Otherwise Arrays.equals compares
	 * it with the installed app's signatures, which must match in count, order and content. An
	 * installed app with no signatures also gives false.
	 */
	private boolean isSignedAsInstalledApp(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] installed = installedInfo.signatures;
			return installed != null && installed.length > 0
					&& Arrays.equals(installed, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Inflates app_update_dialog_item with the version name and size, hides the description when
	 * it is empty, and hides the cancel button when force_update is "1". The two buttons are kept
	 * in cancelbtu and surebtu, and the view fills its parent.
	 */
	private View setRelativeLayout(Activity context,
			final UpdateInfo updateInfo) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View view = context.getLayoutInflater().inflate(
				R.layout.app_update_dialog_item, null);
		TextView app_dialog_version_desc = (TextView) view
				.findViewById(R.id.app_dialog_version_desc);
		TextView app_dialog_version_name = (TextView) view
				.findViewById(R.id.app_dialog_version_name);
		app_dialog_version_name.setText("最新版本："
				+ updateInfo.version_name + " (共"
				+ updateInfo.apk_size + ")");
		if (!TextUtils.isEmpty(updateInfo.desc)) {
			app_dialog_version_desc.setText(updateInfo.desc);
		} else {
			app_dialog_version_desc.setVisibility(View.GONE);
		}
		cancelbtu = (Button) view.findViewById(R.id.app_dialog_cancel);
		surebtu = (Button) view.findViewById(R.id.app_dialog_sure);
		if ("1".equals(updateInfo.force_update)) {
			cancelbtu.setVisibility(View.GONE);
		}
		view.setLayoutParams(lp);
		return view;
	}
}
