/*
 * Shows the signed-in user's own projects as a paged list, loaded from "/project/idx" with
 * cooperate=1 and 20 items per page. onResume() starts a full reload from page 1 behind a loading
 * dialog. Scrolling to the end while the footer is visible appends the next page.
 * launchcurrentPage, isLoadingMore and launchDatas are shared between the scroll listener, the
 * network callbacks and the adapter. The footer being visible is the signal that another page may
 * exist.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ProjectInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.LaunchProjectDetailsActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 我发布的项目
 */
public class LaunchFragment extends BaseFragment {
    private ListView app_show_launchproject;
    private LinearLayout app_mylaunch_fragement;
    private KyLoadingBuilder builder;
    private LinearLayout app_ll_footer;
    private int launchcurrentPage=1;
    private boolean isLoadingMore;
    private launchAdapter launchProjectadapter;
    /**
     * 项目数据
     * */
    ArrayList<ProjectInfo> launchDatas=new ArrayList<>();
    private LinearLayout app_ll_empty_view;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The root is inflated without a parent, so it takes no layout params from the
            // fragment's container.
            app_mylaunch_fragement = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.app_mylaunch_fragement, null, false);
            app_show_launchproject = (ListView) app_mylaunch_fragement.findViewById(R.id.app_show_launchproject);
            View app_listview_footer = View.inflate(mActivity, R.layout.app_listview_footer, null);
            app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
            // The footer is added here, before launchAdapter() first calls setAdapter; older
            // platform versions reject addFooterView once an adapter is set.
            app_show_launchproject.addFooterView(app_listview_footer);
            app_show_launchproject.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A page is appended only when three things hold: scrolling has stopped, the
                    // footer is visible (the last page was full), and the last visible row is the
                    // final one. getCount() includes the footer, so count-1 is the footer row
                    // itself.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (app_ll_footer.getVisibility() == View.VISIBLE) {
                            if(view.getLastVisiblePosition()==view.getCount()-1){
                                requestIaunchList(false,true);
                            }
                        }
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });
            app_ll_empty_view =(LinearLayout) app_mylaunch_fragement.findViewById(R.id.app_ll_empty_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app_mylaunch_fragement;
    }

    /**
     * 请求项目数据
     * */
    public void requestIaunchList(boolean isFrist,final boolean isUpload){
        // A load-more (isUpload) is ignored while no page has arrived yet (the page is still 1) or
        // while another load-more is in flight. Example: the first reply has 20 items, so the page
        // becomes 2. A scroll to the end then passes this guard and requests start=2.
        if((launchcurrentPage==1||isLoadingMore)&&isUpload){
            return;
        }
        builder=new KyLoadingBuilder(mActivity);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        // The dialog is only shown for a first load, but the builder is created on every call
        // because both callbacks dismiss it.
        if(isFrist){
            builder.show();
        }

        // A refresh resets to page 1, and its reply replaces the list. A load-more marks itself in
        // flight so that the guard above blocks duplicates until a callback clears it.
        if(!isUpload){
            launchcurrentPage=1;
        }else{
            isLoadingMore=true;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("cooperate", "1");
        // start carries the page counter, not an item offset: the third page sends start=3.
        params.put("start", Integer.toString(launchcurrentPage));
        params.put("limit", "20");
        ApiRequest request = new ApiRequest("/project/idx", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                if(isUpload){
                    // The in-flight flag is cleared before the reply is checked, so the next
                    // scroll to the end can retry even after a "-1" code.
                    isLoadingMore=false;
                }
                String code = object.optString("code");
                String msg = object.optString("msg");
                // The code "-1" means failure and shows the server's msg. Any other code is
                // treated as success.
                if ("-1".equals(code)) {
                    builder.dismiss();
                    AppMsg.makeText(mActivity, msg, 0).show();
                } else {
                    if(!isUpload){
                        // Only a refresh clears the list. The list is cleared before parsing, so a
                        // refresh that returns nothing ends with an empty list.
                        launchDatas.clear();
                    }
                    Gson gson=new Gson();
                    // data is parsed as a JSON array of ProjectInfo. A null or empty result falls
                    // to the else branch below.
                    ArrayList<ProjectInfo> projects = gson.fromJson(object.optString("data"), new TypeToken<ArrayList<ProjectInfo>>() {}.getType());
                    if(projects!=null&&projects.size()>0){
                        // The page counter advances only when items arrive, so the counter always
                        // names the next page to fetch.
                        launchcurrentPage++;
                        launchDatas.addAll(projects);
                        // A full page (equal to limit 20) means more may follow, so the footer is
                        // shown and scroll loading stays enabled. Example with 45 projects: the
                        // pages hold 20, 20 and 5 items. After the third page the footer hides and
                        // "no more data" is shown.
                        if(projects.size()==20){
                            app_ll_footer.setVisibility(View.VISIBLE);
                        }else{
                            app_ll_footer.setVisibility(View.GONE);
                            if(isUpload){
                                AppMsg.makeText(mActivity, "没有更多数据了", 0).show();
                            }
                        }
                    }else{
                        app_ll_footer.setVisibility(View.GONE);
                        if(isUpload){
                            AppMsg.makeText(mActivity, "没有更多数据了", 0).show();
                        }
                    }
                    // Both branches refresh the adapter, so a list cleared by a refresh is redrawn
                    // as empty behind the empty view.
                    if(launchDatas.size()>0){
                        app_ll_empty_view.setVisibility(View.GONE);
                        launchAdapter();
                    }else{
                        app_ll_empty_view.setVisibility(View.VISIBLE);
                        launchAdapter();
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                if(isUpload){
                    isLoadingMore=false;
                }
                AppMsg.makeText(mActivity, mActivity.getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * 适配数据
     * */
    public void launchAdapter() {
        // The adapter keeps a reference to launchDatas rather than a copy, so it shows whatever
        // the list holds. A new adapter is set only when the list has none; later loads notify it.
        if(launchProjectadapter==null||app_show_launchproject.getAdapter()==null){
            launchProjectadapter = new launchAdapter(launchDatas);
            app_show_launchproject.setAdapter(launchProjectadapter);
        }else{
            launchProjectadapter.notifyDataSetChanged();
        }
    }

    /**
     * Every resume reloads from page 1 with the dialog, so coming back from a detail screen shows
     * fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestIaunchList(true, false);
        ZhugeSDK.getInstance().track(mActivity, "我发布的");
    }

    /**
     * Serves rows straight from the list it was given. getItemId is simply the position.
     */
    class launchAdapter extends SimpleBaseAdapter<ProjectInfo> {
        public launchAdapter(List<ProjectInfo> projects) {
            this.projects=projects;
        }
        private List<ProjectInfo> projects;

        /**
         * Swaps in a different backing list and redraws.
         */
        public void onDateChange(ArrayList<ProjectInfo> projects) {
            this.projects = projects;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return projects.size();
        }

        @Override
        public ProjectInfo getItem(int position) {
            return projects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A holder is built only when a row is first inflated. Recycled rows get their holder
            // back from the view's tag.
            if(null==convertView){
                ViewHolder viewholder=new ViewHolder();
                convertView=View.inflate(mActivity, R.layout.app_my_projectlistview, null);
                viewholder.avatar=(SimpleDraweeView) convertView.findViewById(R.id.app_my_project_head);
                viewholder.name=(TextView)convertView.findViewById(R.id.app_my_project_name);
                viewholder.content=(TextView)convertView.findViewById(R.id.app_my_project_content);
                viewholder.favorites=(TextView)convertView.findViewById(R.id.app_my_project_favorites);
                viewholder.level=(ImageView)convertView.findViewById(R.id.app_projectlist_level);
                viewholder.app_imageview_best=(ImageView)convertView.findViewById(R.id.app_imageview_best);
                viewholder.app_rl_isimage=(RelativeLayout)convertView.findViewById(R.id.app_rl_isimage);
                viewholder.app_project_image=(SimpleDraweeView)convertView.findViewById(R.id.app_project_image);
                viewholder.app_project_imagecount=(TextView)convertView.findViewById(R.id.app_project_imagecount);
                viewholder.app_type_image=(ImageView)convertView.findViewById(R.id.app_type_image);
                viewholder.app_tv_submit=(TextView)convertView.findViewById(R.id.app_tv_submit);
                convertView.setTag(viewholder);
            }
            ViewHolder viewholder=(ViewHolder) convertView.getTag();
            ProjectInfo project = projects.get(position);
            // images must be non-null. With three images, the count reads "3" and the first URL is
            // loaded into the thumbnail. With none, the image area is hidden.
            if(project.images.length > 0){
                viewholder.app_rl_isimage.setVisibility(View.VISIBLE);
                viewholder.app_project_imagecount.setText("" + project.images.length);
                Uri avataruri = Uri.parse(project.images[0]);
                viewholder.app_project_image.setImageURI(avataruri);
            }else{
                viewholder.app_rl_isimage.setVisibility(View.GONE);
            }
            // type must be non-null here. Only type "1" shows the label.
            if(project.type.equals("1")){
                viewholder.app_tv_submit.setVisibility(View.VISIBLE);
                viewholder.app_tv_submit.setText("我的词曲项目");
            }else{
                viewholder.app_tv_submit.setVisibility(View.GONE);;
            }
            // The badge is shown only when best is exactly "1". A null or empty value hides it.
            if(!TextUtils.isEmpty(project.best)){
                if(project.best.equals("1")){
                    viewholder.app_imageview_best.setVisibility(View.VISIBLE);
                }else{
                    viewholder.app_imageview_best.setVisibility(View.GONE);
                }
            }else{
                viewholder.app_imageview_best.setVisibility(View.GONE);
            }
            // The listener is bound again on every call, so a recycled row opens the project now
            // at its position and passes its id as "projectid".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectInfo project = getItem(position);
                    Intent intent = new Intent(mActivity, LaunchProjectDetailsActivity.class);
                    intent.putExtra("projectid",project.id);
                    startActivity(intent);
                }
            });

            if(!TextUtils.isEmpty(project.user.displayname)){
                viewholder.name.setText(project.user.displayname);
            }
            if(!TextUtils.isEmpty(project.Text)){
                viewholder.content.setText(project.Text);
            }
            if(!TextUtils.isEmpty(project.user.headimg)){
                Uri parse = Uri.parse(project.user.headimg);
                viewholder.avatar.setImageURI(parse);
            }
            // The level icon is shown only when LevelUtils accepts the level. Its background comes
            // from LevelUtils.getLevelImage.
            if(LevelUtils.isBehinderLevel(project.user.level)){
                viewholder.level.setVisibility(View.VISIBLE);
                viewholder.level.setBackgroundResource(LevelUtils.getLevelImage(project.user.level, 32));
            }else{
                viewholder.level.setVisibility(View.GONE);
            }
            // Type "0" shows EnjoyCount with the like icon. Every other type shows tougao_total
            // with the other icon. The count text changes only when the value is non-empty.
            if("0".equals(project.type)){
                if(!TextUtils.isEmpty(project.EnjoyCount)){
                    viewholder.favorites.setText(project.EnjoyCount);
                }
                viewholder.app_type_image.setImageResource(R.drawable.icon_like_small);
            }else {
                if(!TextUtils.isEmpty(project.tougao_total)){
                    viewholder.favorites.setText(project.tougao_total);
                }
                viewholder.app_type_image.setImageResource(R.drawable.icon_tougao);
            }
            return convertView;
        }
    }
    /**
     * Caches a row's child views in its tag, so findViewById runs once per inflated row.
     */
    class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView content;
        TextView favorites;
        ImageView level;
        ImageView app_imageview_best;
        RelativeLayout app_rl_isimage;
        SimpleDraweeView app_project_image;
        TextView app_project_imagecount;
        ImageView app_type_image;
        TextView app_tv_submit;
    }
}
