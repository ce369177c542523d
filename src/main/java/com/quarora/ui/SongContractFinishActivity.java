/*
 * Confirmation screen shown after a contract is signed, holding the serialized contract passed in
 * its intent. Its buttons go to the notification list, open the contract detail screen with the
 * same contract, open chat with the contract's customer, or close the screen. initData reads the
 * contract once, after initView has bound the buttons, and the click handlers read it only when
 * tapped.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.SongOnLineContrackInfo;
import com.easemob.chatuidemo.activity.ChatActivity;

/**
 * 签署合同界面
 * 
 */
public class SongContractFinishActivity extends BaseActivity {

	private Button app_btn_know;
	private RelativeLayout app_rl_ask;
	private RelativeLayout app_rl_back;
	private Button app_btn_contract_detail;

	private SongOnLineContrackInfo songOnLineContrackInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		// The contract is kept for the detail and chat buttons; nothing on this screen displays
		// it.
		songOnLineContrackInfo = (SongOnLineContrackInfo) getIntent().getSerializableExtra("songOnLineContrackInfo");
	}

	private void initView() {
		setContentView(R.layout.app_song_contract_finish_layout);
		app_btn_know = (Button) findViewById(R.id.app_btn_know);
		app_rl_ask = (RelativeLayout) findViewById(R.id.app_rl_ask);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_btn_contract_detail = (Button) findViewById(R.id.app_btn_contract_detail);

		app_btn_know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SongContractFinishActivity.this, SystemNotifyActivity.class);
				// CLEAR_TOP closes any activities above an existing notification screen in the
				// task, and this screen finishes too, so back does not return to the signing flow.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SongContractFinishActivity.this.startActivity(intent);
				SongContractFinishActivity.this.finish();
			}
		});
		app_btn_contract_detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(SongContractFinishActivity.this, SongContractDetailActivity.class);
				// Forwarded under the same key the detail screen reads in its own initData, so
				// that screen renders the same contract.
				intent1.putExtra("songOnLineContrackInfo", songOnLineContrackInfo);
				SongContractFinishActivity.this.startActivity(intent1);
			}
		});

		app_rl_ask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat opens only when the contract names a customer uid.
				if (!TextUtils.isEmpty(songOnLineContrackInfo.customer_uid)) {
					Intent intent1 = new Intent(SongContractFinishActivity.this, ChatActivity.class);
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.toChatUserId = songOnLineContrackInfo.customer_uid;
					intent1.putExtra("chatUserInfo", chatUserInfo);
					startActivity(intent1);
				}
			}
		});
		app_rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
