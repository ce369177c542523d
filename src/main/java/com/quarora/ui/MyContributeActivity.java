/*
 * Lists the contributions to one project, named by the projectid intent extra, and shows an edit
 * button with a countdown while edits are still allowed. Each onResume rebuilds the timer fields
 * and fetches /v2/contributionInfo. The response fills contributeroles and binds
 * ContributeAdapter. When the server reports seconds left with modify_status "1", it also starts a
 * one-second TimerTask that counts surplusTime down on the UI thread and relabels the button.
 * Reaching zero, tapping the button or destroying the activity calls stopTimer, which cancels and
 * clears both fields.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ContriButeRole;
import com.quarora.bean.ContributeList;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyContributeActivity extends BaseActivity {

	private ListView app_ll_my_contribute; 
	private Button app_btn_surecontribute;
	private ContributeAdapter contributeAdpter;
	/**
	 * Shared by the adapter and by the intent extra sent when the edit button is tapped.
	 */
	private ArrayList<ContriButeRole> contributeroles = new ArrayList<ContriButeRole>();
	private RelativeLayout app_rl_back;
	/**
	 * Seconds of editing time left; set by the response and decremented once per tick by the task.
	 */
	private int surplusTime = 0;
	/**
	 * Stays empty when the intent carries no project id.
	 */
	private String projectid = "";
	/**
	 * timer and task are rebuilt in each onResume and set to null by stopTimer.
	 */
	private Timer timer;
	private TimerTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_contribute_layout);
		initData();
		initView();
	}

	private void initData() {
		// A missing or empty extra leaves projectid as "", which is still sent as project_id.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("projectid"))){
			projectid=getIntent().getStringExtra("projectid");
		}
	}


	/**
	 * isfrist shows a loading dialog during the call; isUpLoad false replaces the list and true
	 * appends to it. The only call in this class passes (true, false).
	 */
	private void requestMyContributeList(boolean isfrist,final boolean isUpLoad) {
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if(isfrist){
			builder.show();
		}
		HashMap<String, String> parmars = new HashMap<String, String>();
		parmars.put("project_id",projectid);
		// Keeps the timer that exists when the request is sent, so the response can tell whether
		// onResume or stopTimer has replaced it since then.
		final Timer requestTimer = timer;
		ApiV2Request mApiRequest = new ApiV2Request("/v2/contributionInfo", parmars ,new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
              builder.dismiss();
              // The list is cleared before the code is checked, so a "-1" reply also leaves it
              // empty.
              if(!isUpLoad){
            	  contributeroles.clear();
            	  if(contributeAdpter!=null){
            		  contributeAdpter.notifyDataSetChanged();
            	  }
              }
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(MyContributeActivity.this, msg, 0).show();
				}else{
					Gson gson = new Gson();
					JSONObject data = object.optJSONObject("data");
					ContributeList  contributelist = gson.fromJson(data.toString(), ContributeList.class);
					// The adapter is created or refreshed only when the list is non-empty.
					if(contributelist!=null&&contributelist.list.size()>0){
						contributeroles.addAll(contributelist.list);
						setContriButeAdapter();
 					}
					// The countdown starts only when surplus_time parses to a positive number and
					// modify_status is "1"; for example, "90" with "1" shows the button and counts
					// down 90 seconds.
					if(contributelist!=null&&contributelist.status!=null&&!TextUtils.isEmpty(contributelist.status.surplus_time)&&!TextUtils.isEmpty(contributelist.status.modify_status)&&Integer.parseInt(contributelist.status.surplus_time)>0&&"1".equals(contributelist.status.modify_status)){
						surplusTime = Integer.parseInt(contributelist.status.surplus_time);
						// Scheduling is skipped if the timer was cancelled or replaced since the
						// request, because a cancelled Timer or an already-scheduled TimerTask
						// throws IllegalStateException.
						if(timer!=null&&timer==requestTimer){
							timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
						}
						app_btn_surecontribute.setVisibility(View.VISIBLE);
					}else{
						app_btn_surecontribute.setVisibility(View.GONE);
					}
				
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
             builder.dismiss();
				AppMsg.makeText(MyContributeActivity.this, MyContributeActivity.this.getString(R.string.app_error_login), 0).show();
				
			}
		});
		ApiManager.add(mApiRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A countdown left from the last visit is stopped first (a task cannot be scheduled
		// twice). stopTimer nulls both fields, so they are rebuilt here. They must exist before
		// the request below, because its response schedules task on timer.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// Timer callbacks run on a background thread, so each tick moves to the UI
					// thread before touching the button.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						  if(surplusTime>0){
							  surplusTime--;
							  // Decrement first, then format: 125 becomes 124, giving min 2 and
							  // second 4, shown as 2:04.
							  int min = surplusTime / 60;
							  int second = surplusTime % 60;
							  String minstr = String.valueOf(min);
							  String secstr = second >= 10 ? String.valueOf(second) : "0" + String.valueOf(second);
							  app_btn_surecontribute.setText("编辑投稿(" + minstr + ":" + secstr+")");
						  }else{
							  // At zero the task cancels its own timer and hides the edit button.
							  stopTimer();
							  app_btn_surecontribute.setVisibility(View.GONE);
						  }
						}
					});
				
				}
			};
		}
		requestMyContributeList(true,false);
	}
	// 关闭定时器
    public void stopTimer() {
        if (timer != null) {
            timer.cancel(); // 将原任务从队列中移除
            timer = null;
        }
        if (task != null) {
            task.cancel(); // 将原任务从队列中移除
            task = null;
        }
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // Stops the timer thread so it cannot keep updating views after the activity is
    	 // destroyed.
    	 stopTimer();
    }
	/**
	 * Formats seconds as minutes and two-digit seconds: 65 gives "1:05", and zero or less gives
	 * "0:00".
	 */
	public static String getTimFromInt(int time){
		String result = "";
		if(time<=0){
			result = "0:00";
		}else{
			int min = time/60;
			int second = time%60;
			String minstr = String.valueOf(min);
			String secstr = second>=10 ? String.valueOf(second) : "0"+String.valueOf((second));
			result = minstr+":"+secstr;
		}
		return result;
	}
	/**
	 * Creates the adapter on the first non-empty result and only refreshes it on later ones.
	 */
	protected void setContriButeAdapter() {
		if(contributeAdpter==null){
			contributeAdpter = new ContributeAdapter();
			app_ll_my_contribute.setAdapter(contributeAdpter);
		}else{
			contributeAdpter.notifyDataSetChanged();
		}
	}
	private void initView() {
		app_ll_my_contribute=(ListView) findViewById(R.id.app_ll_my_contribute);
		app_btn_surecontribute=(Button) findViewById(R.id.app_btn_surecontribute);
		app_rl_back=(RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyContributeActivity.this.finish();
			}
		});
		app_btn_surecontribute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyContributeActivity.this,LyricsRoleActivity.class);
				// The countdown stops before leaving; on return, onResume starts a new timer and
				// fetches the list again.
				stopTimer();
				intent.putExtra("isType", "1");
				intent.putExtra("projectid", projectid);
				// Sends the whole current list to the next screen.
				intent.putExtra("lyricesrole", contributeroles);
				startActivity(intent);
			}
		});
	}
	/**
	 * Reads contributeroles directly, so changes to that list appear after notifyDataSetChanged.
	 */
	class ContributeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return contributeroles.size();
		}
		@Override
		public Object getItem(int position) {
			return contributeroles.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if(convertView ==null){
				convertView = View.inflate(MyContributeActivity.this,R.layout.app_mycoutribte_lv_item,null);
				viewholder =new ViewHolder();
				viewholder.songName=(TextView) convertView.findViewById(R.id.app_tv_songname);
				viewholder.songBeatRhms=(TextView) convertView.findViewById(R.id.app_tv_song_beat_rhythms);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder) convertView.getTag();
			}
			ContriButeRole contributerole = contributeroles.get(position);
			viewholder.songName.setText(contributerole.name);
			// Subtitle shows the rhythm, then the beat, joined with a dash.
			viewholder.songBeatRhms.setText(contributerole.song_rhythms+"-"+contributerole.song_beat);
			return convertView;

		}

	}
	
	/**
	 * Caches a row's two text views in the row's tag for reuse by recycled rows.
	 */
	class ViewHolder{
		TextView songName;
		TextView songBeatRhms;
	}
}
