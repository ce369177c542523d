/*
 * Settings screen: shows the installed version from package info and routes each row to another
 * screen. Web pages open in WebViewActivity through a "url" extra, and two rows open a chat with a
 * fixed contact id and source type, but only when a "config_user_sid" value is stored. Logging out
 * goes through a confirm dialog that logs out of the chat service, clears all stored Configuration
 * and restarts at WelcomeActivity.
 */
package com.quarora.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.commons.config.Configuration;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.gc.materialdesign.widgets.Dialog;
import com.zhuge.analysis.stat.ZhugeSDK;

public class SettingActivity extends BaseActivity {
	RelativeLayout app_setting_question;
	Button app_setting_exit;
	RelativeLayout app_my_message;
	RelativeLayout app_rl_back;
	RelativeLayout app_setting_id;
	RelativeLayout app_setting_about;
	TextView app_tv_version_name;
	private PackageInfo packInfo;
	RelativeLayout app_setting_noputrole;
	RelativeLayout app_setting_idea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting);
		initView();
		PackageManager packageManager = getPackageManager();
		try {
			// The package is looked up by its fixed name; if the lookup throws, the version label
			// keeps its layout text.
			packInfo = packageManager.getPackageInfo("com.quarora", 0);
			// The label shows the version name with a "v" prefix.
			app_tv_version_name.setText("v"+packInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(SettingActivity.this, "设置界面");
	}

	private void initView() {
		app_setting_question = (RelativeLayout) findViewById(R.id.app_setting_question);
		app_setting_exit = (Button) findViewById(R.id.app_setting_exit);
		app_my_message = (RelativeLayout) findViewById(R.id.app_my_message);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_setting_id = (RelativeLayout) findViewById(R.id.app_setting_id);
		app_setting_noputrole = (RelativeLayout) findViewById(R.id.app_setting_noputrole);
		app_setting_idea = (RelativeLayout) findViewById(R.id.app_setting_idea);
		app_setting_about = (RelativeLayout) findViewById(R.id.app_setting_about);
		app_tv_version_name = (TextView) findViewById(R.id.app_tv_version_name);
		app_setting_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", "http://blog.app.example/category/faq/");
				startActivity(intent);
			}
		});

		app_setting_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRZDialog();
			}
		});
		app_my_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						InformationActivity.class);
				startActivity(intent);
			}
		});
		app_setting_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						WebViewActivity.class);
				intent.putExtra("url",
						"http://www.app.example/m/pages/terms/About");
				startActivity(intent);
			}
		});
		app_setting_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						MyidActivity.class);
				startActivity(intent);
			}
		});

		app_rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		app_setting_noputrole.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stored session id is required; without one the tap does nothing and gives no
				// message.
				if(!TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
					try {
						Intent intent = new Intent(SettingActivity.this,
								ChatActivity.class);
						ChatUserInfo chatUserInfo = new ChatUserInfo();
						// The chat target is fixed in code, and sourceType "1" marks which row
						// opened it; the other chat row uses "2".
						chatUserInfo.toChatUserId = "101937";
						chatUserInfo.sourceType = "1";
						intent.putExtra("chatUserInfo", chatUserInfo);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});
		app_setting_idea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same guard as the other chat row: no stored session id means no chat.
				if(!TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
					try {
						Intent intent = new Intent(SettingActivity.this,
								ChatActivity.class);
						ChatUserInfo chatUserInfo = new ChatUserInfo();
						chatUserInfo.sourceType = "2";
						chatUserInfo.toChatUserId = "8888";
						intent.putExtra("chatUserInfo", chatUserInfo);
						startActivity(intent);
					} catch (Exception e) {
					}
				}	
			}
		});
	}

	private void showRZDialog() {
		// Confirming logs out completely; cancelling only closes the dialog.
		final Dialog dialog = new Dialog(this, "提示", "退出登录");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EMChatManager.getInstance().logout();
				// Clearing Configuration removes the stored session id, so the chat rows stay
				// inert until the next login.
				Configuration.clear();
				Intent intent = new Intent(SettingActivity.this,
						WelcomeActivity.class);
				startActivity(intent);
				// This screen is finished so that back from the welcome screen does not return to
				// settings for a logged-out user.
				finish();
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
		// The accept button text is set only after show().
		dialog.getButtonAccept().setText("确定");
	}
}
