/*
 * Shows the user's circle projects in a three-page pager with tappable tab labels and a sliding
 * indicator, and controls an add-project button. onCreate builds the views and sends two
 * asynchronous requests. One loads the user's profile into user, and the other loads the list of
 * project types into projectselets. The add button reads both: a null user ignores the tap, a
 * qualifying level opens a dialog listing the types, and any other level shows a
 * verification-status dialog. Picking a type opens the release screen for a result, and a
 * successful result moves the pager to its last page.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ProjectSelete;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.tools.LevelApplyStatusUtils;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.ScllorTabView;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.fragment.BaseFragment;
import com.quarora.ui.fragment.InterestFragment;
import com.quarora.ui.fragment.LaunchFragment;
import com.quarora.ui.fragment.MyContributeProjectFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Activity holding the project pager; the profile and type list it needs arrive over the network
 * after the screen is built.
 */
@SuppressLint("ResourceAsColor")
public class MyCircleProjectActivity extends BaseActivity {
	private TextView app_my_interest;
	private TextView app_my_launch;
	private TextView app_my_lyricsrole;
	/**
	 * Set only by the /user/show response; it stays null when no uid is stored or the request
	 * fails, and then the add-project button does nothing.
	 */
	protected UserInfo user;
	private ViewPager app_mycircle_showproject;
	private RelativeLayout app_back_light;
	private RelativeLayout app_rl_addproject;
	private ScllorTabView mScrollTabView;
	/**
	 * Fragment instances created once in initView; ProjectFragmentAdapter returns these same
	 * objects by index, so their order decides which tab label maps to which page.
	 */
	private ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
	/**
	 * Request code for the release screen, matched again in onActivityResult.
	 */
	private static final int GOTO_RELEASE = 603;
	/**
	 * Assigned only when the type dialog is inflated; setTypeAdapter needs it set first.
	 */
	protected ListView app_projecttype_listview;
	/**
	 * Project types from /project/select; empty until that response arrives, and kept unchanged
	 * when a response carries no types.
	 */
	private ArrayList<ProjectSelete> projectselets = new ArrayList<ProjectSelete>();
	private SimpleBaseAdapter<ProjectSelete> typesadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mycircle_project);
		// Both requests are asynchronous, so until they return user is null and projectselets is
		// empty; an early tap on the add button can be ignored or show an empty list.
		initView();
		requestStatus(Configuration.getString("config_user_uid"));
		requestPrjectSelect();
	}

	private void initView() {
		app_my_interest = (TextView) findViewById(R.id.app_my_interest);
		app_my_launch = (TextView) findViewById(R.id.app_my_launch);
		app_my_lyricsrole = (TextView) findViewById(R.id.app_my_lyricsrole);
		mScrollTabView = (ScllorTabView) findViewById(R.id.app_viewpager_point);
		app_mycircle_showproject = (ViewPager) findViewById(R.id.app_mycircle_showproject);
		app_back_light = (RelativeLayout) findViewById(R.id.app_back_light);
		app_rl_addproject = (RelativeLayout) findViewById(R.id.app_rl_addproject);
		// One indicator slot for each of the three fragments added below.
		mScrollTabView.setTabNum(3);
		pages.add(new InterestFragment());
		pages.add(new MyContributeProjectFragment());
		pages.add(new LaunchFragment());
		setAdapter();

		app_mycircle_showproject.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			     // Page 1 highlights app_my_lyricsrole and page 2 highlights app_my_launch, which
			     // follows the fragment order in pages, not the field order.
			     if(position==0){
			    	 app_my_interest.setTextColor(getResources().getColor(R.color.write));
			    	 app_my_launch.setTextColor(getResources().getColor(R.color.light_white));
			    	 app_my_lyricsrole.setTextColor(getResources().getColor(R.color.light_white));
					}else if(position==1){
						app_my_lyricsrole.setTextColor(getResources().getColor(R.color.write));
						app_my_interest.setTextColor(getResources().getColor(R.color.light_white));
						app_my_launch.setTextColor(getResources().getColor(R.color.light_white));
					}else if(position==2){
						app_my_launch.setTextColor(getResources().getColor(R.color.write));
						app_my_interest.setTextColor(getResources().getColor(R.color.light_white));
						app_my_lyricsrole.setTextColor(getResources().getColor(R.color.light_white));
					}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				 // Passes the page index and the fraction scrolled to the indicator on every
				 // scroll frame; for example, position 0 with offset 0.5 is halfway to the second
				 // page.
				 mScrollTabView.setOffset(position, positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Each label only selects its page; the colour change comes from onPageSelected when the
		// page actually changes.
		app_my_interest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app_mycircle_showproject.setCurrentItem(0);
			}
		});

		app_my_lyricsrole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app_mycircle_showproject.setCurrentItem(1);
			}
		});

		app_my_launch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app_mycircle_showproject.setCurrentItem(2);
			}
		});
		
		app_back_light.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCircleProjectActivity.this.finish();
			}
		});
		
		app_rl_addproject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			       // Profile not loaded yet, so the tap is dropped with no message.
			       if(user==null){
			    	   return;
			       }
			       // Only a user whose level passes LevelUtils may choose a type; everyone else
			       // gets one of the two verification dialogs.
			       if(LevelUtils.isBehinderLevel(user.level)){
			    	   typesDialog();
			       }else{
			    	   // A pending application gets the waiting notice; any other status gets the
			    	   // prompt to start verification.
			    	   if(LevelApplyStatusUtils.isApplying(user.apply_status)){
							showRZingDialog();
						}else{
							showRZDialog();
						}
			       }
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void requestPrjectSelect() {
		// /project/select is sent with no parameters.
		ApiRequest mApiRequest = new ApiRequest("/project/select",null,new OnResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				// A code of "-1" means the server refused; its msg is shown as a toast and
				// projectselets is left alone.
				if("-1".equals(code)){
					AppMsg.makeText(MyCircleProjectActivity.this, msg, 0).show();
				}else{
				Gson gson = new Gson();
				ArrayList<ProjectSelete> projectselet = (ArrayList<ProjectSelete>) gson.fromJson(object.optString("data"), new TypeToken<ArrayList<ProjectSelete>>(){}.getType());
				  // A null or empty list keeps the earlier projectselets instead of clearing it.
				  if(projectselet!=null&&projectselet.size()>0){
					projectselets=projectselet; 
				  }
				}
			}
			
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(MyCircleProjectActivity.this, MyCircleProjectActivity.this.getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(mApiRequest);
	}
	/**
	 * Builds the type-list adapter for one dialog and captures that dialog so a row click can
	 * close it; app_projecttype_listview must already be assigned.
	 */
	private void setTypeAdapter(final Dialog dialog) {
		typesadapter = new SimpleBaseAdapter<ProjectSelete>() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final TypeHolder viewholder ;
				Log.i("info", "postion"+position);
				if(convertView==null){
					convertView = View.inflate(MyCircleProjectActivity.this, R.layout.app_incircle_type_item, null);
					 viewholder = new TypeHolder();
					viewholder.tvname=(TextView) convertView.findViewById(R.id.app_tv_typename);
					convertView.setTag(viewholder);
				}else{
					viewholder=(TypeHolder) convertView.getTag();
				}
				
				// The last row gets its own background; with 4 types, row 3 uses
				// app_projecttype_list_bg and rows 0 to 2 use app_projecttype_list_bg1.
				if(position==projectselets.size()-1){
					viewholder.tvname.setBackgroundResource(R.drawable.app_projecttype_list_bg);
				}else{
					viewholder.tvname.setBackgroundResource(R.drawable.app_projecttype_list_bg1);
				}
				viewholder.tvname.setText(getItem(position).name);
				// The listener is attached again on every bind, so a recycled row always opens the
				// type at its current position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent=new Intent(MyCircleProjectActivity.this, ReleaseProjcetActivity.class);
							// A global key on the application class is set to this screen's value
							// before the release screen starts.
							QuaroraApplication.CIRCLE_KEY="mecircle";
							intent.putExtra("select",getItem(position));
							// Started for a result so onActivityResult can switch pages after a
							// release.
							MyCircleProjectActivity.this.startActivityForResult(intent, GOTO_RELEASE);
							MyCircleProjectActivity.this.overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
							dialog.dismiss();
					}
				});
				
				return convertView;
			}
			
			@Override
			public int getCount() {
				// Row count comes from projectselets, the same list getView uses to find the last
				// row.
				return projectselets.size();
			}
			@Override
			public  ProjectSelete getItem(int position) {
				return super.getItem(position);
			}
		};
		app_projecttype_listview.setAdapter(typesadapter);
	}
	@Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful release switches to page 2 (my published projects). A cancelled
		// release leaves the current page unchanged.
		if(requestCode==GOTO_RELEASE&&resultCode==RESULT_OK){
			app_mycircle_showproject.setCurrentItem(2);
		}
	}
	
	/**
	 * Shows the type picker through DialogUtils; the callback wires up the inflated layout each
	 * time the dialog is built.
	 */
	public void typesDialog(){
		DialogUtils.showDialog(MyCircleProjectActivity.this, R.layout.app_projectype_list, new DialogUtils.DialogBack() {
			@Override
			public void setInitDataAndListener(View view, final Dialog dialog) {
				 app_projecttype_listview=(ListView) view.findViewById(R.id.app_projecttype_listview);
				TextView app_tv_typename=(TextView) view.findViewById(R.id.app_tv_typename_title);
				app_tv_typename.setText("选择发布类型");
				app_tv_typename.setTextColor(getResources().getColor(R.color.light_gray));
				// Order matters: the list view is assigned above before this attaches the adapter
				// to it, and the adapter must exist before items are added below.
				setTypeAdapter(dialog);
				typesadapter.add(projectselets);
				typesadapter.notifyDataSetChanged();
				Button app_btu_cancel=(Button) view.findViewById(R.id.app_btu_cancel);
				app_btu_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
	}
	/**
	 * Loads the profile for the stored uid; an empty uid skips the request, leaving user null.
	 */
	private void requestStatus(String userid) {
		if(!TextUtils.isEmpty(userid)){
			HashMap<String, String> parmars = new HashMap<String, String>();
			parmars.put("uid", userid);
			ApiRequest mApiRequest = new ApiRequest("/user/show",parmars,new OnResponseListener<JSONObject>() {
				@Override
				public void onResponse(String url, JSONObject object) {
					// Any failure while parsing, including a missing data object, is only logged,
					// and user keeps its previous value.
					try{
						String code = object.optString("code");
						String msg = object.optString("msg");
						if("-1".equals(code)){
							AppMsg.makeText(MyCircleProjectActivity.this, msg, 0).show();
						}else{
							Gson gson = new Gson();
							JSONObject data = object.optJSONObject("data");
							SingerInfo userShow = gson.fromJson(data.toString(), SingerInfo.class);
							if(userShow!=null){
							// Only the nested userinfo is kept; its level and apply_status decide
							// what the add button does.
							user =userShow.userinfo;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void OnError(String url, VolleyError error) {
					AppMsg.makeText(MyCircleProjectActivity.this, MyCircleProjectActivity.this.getString(R.string.app_error_login), 0).show();
				}
			});
			ApiManager.add(mApiRequest);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-view event with the analytics SDK each time the screen returns to the
		// foreground.
		ZhugeSDK.getInstance().track(this, "我的圈内项目界面");
	}
	/**
	 * Holds the row's name view in the row's tag, so recycled rows skip findViewById.
	 */
	private static class TypeHolder{
		TextView tvname;
	}
	/**
	 * Shown when the level check fails and no application is pending; accepting opens
	 * VerifyActivity, and cancelling only closes the dialog.
	 */
	private void showRZDialog() {
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this, "您还未认证", "只有认证为职业幕后人才能发项目");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCircleProjectActivity.this, VerifyActivity.class));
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
		dialog.getButtonAccept().setText("确定");
	}

	/**
	 * Shown while an application is pending; its single button only closes the dialog.
	 */
	private void showRZingDialog() {
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this, "提示", "认证进行中，请等待认证完成再发布项目");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getButtonAccept().setText("确定");
	}

	/**
	 * Uses the support fragment manager because the pager fragments are support-library fragments.
	 */
	private void setAdapter() {
		ProjectFragmentAdapter adapter = new ProjectFragmentAdapter(getSupportFragmentManager());
		app_mycircle_showproject.setAdapter(adapter);
	}

	/**
	 * Serves the fixed fragments in pages, so the count is 3 as built in initView.
	 */
	public class ProjectFragmentAdapter extends FragmentStatePagerAdapter{

		public ProjectFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every fragment as stale, so any notifyDataSetChanged call
			// rebuilds all pages instead of keeping them.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}
	}
	
	
}
