/*
 * Lets the user start an identification request or go back. The button opens
 * MuscierIdentificationActivity and closes this screen. The back area and the system back key both
 * open InformationActivity and close this screen. onResume greys out and relabels the button when
 * the launching intent's "ID" extra equals one fixed marker.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;

/**
 * 决定申请音乐人认证
 * 
 *
 */
@ContentView(R.layout.app_application_identification)
public class ApplictionIdentificationActivity extends BaseActivity {
	@InjectView(R.id.app_my_identificationbtu)
	Button identificationbtu;
	@InjectView(R.id.app_identification_back)
	ImageView ivback;
	@InjectView(R.id.app_rl_back)
	RelativeLayout app_rl_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListener();
	}

	/**
	 * Sets up both exits, and each one finishes this screen so that it does not stay under the
	 * screen it opens.
	 */
	private void setListener() {
		identificationbtu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ApplictionIdentificationActivity.this,
						MuscierIdentificationActivity.class);
				startActivity(intent);
				finish();
			}
		});

		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ApplictionIdentificationActivity.this,
						InformationActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// The default back handling runs first, and the start that follows makes
		// InformationActivity the next screen instead of whatever was beneath.
		super.onBackPressed();
		Intent i=new Intent(ApplictionIdentificationActivity.this,
				InformationActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is read in onResume, so the label is reapplied from the launching intent each time
		// the screen comes back to the front.
		String id=getIntent().getStringExtra("ID");
	
		// isEmpty also covers a missing extra, so equals never runs on null, and any other value
		// leaves the button as the layout defines it.
		if(!TextUtils.isEmpty(id)&&id.equals("认证")){
			identificationbtu.setBackgroundResource(R.drawable.app_circle_graybtu);
			identificationbtu.setText("认证中,请保持电话通畅");
		}
		
	}
	
}
