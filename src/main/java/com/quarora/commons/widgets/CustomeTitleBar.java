/*
 * Title bar that inflates its own layout into itself, shows a title and passes taps on its back
 * area to a listener supplied by the caller. The click handler reads the listener field when the
 * tap happens, so the listener can be set or replaced at any time after construction.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;

public class CustomeTitleBar extends RelativeLayout{

	private TextView app_tv_title;
	private OnBackClickListener listener;
	
	public void setOnBackClickListener(OnBackClickListener listener){
		
		this.listener = listener;
	}

	public CustomeTitleBar(Context context) {
		this(context,null);
	}

	public CustomeTitleBar(Context context, AttributeSet attrs){
		this(context, attrs,0);
	}
	
	public CustomeTitleBar(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		LayoutInflater.from(context).inflate(R.layout.app_custome_titlebar_layout, this);
		
		app_tv_title = (TextView) findViewById(R.id.app_tv_title);
		
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		
		app_rl_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap that arrives before any listener is set is ignored.
				if(listener != null){
					listener.onBackClick();
				}
			}
		});
		
	}
	
	public void  setTitleText(String title){
		
		// A null or empty title is ignored, so the title view keeps the text it already shows.
		if(!TextUtils.isEmpty(title)){
			app_tv_title.setText(title);
		}
		
	}

	
	public interface OnBackClickListener{
		
		public void onBackClick();
	}
}
