/*
 * Shows a pageable list of projects filtered by a horizontal category tab bar, under a banner
 * header, with a second copy of the tab bar pinned to the top once the header scrolls away. After
 * the view is built, the banner, release-type and category requests run in parallel, and only the
 * category response builds both tab bars and then loads the first list page. Selecting a tab,
 * pulling down, scrolling to the footer and returning from the release screen all end in
 * requestIncircleList, which shares currentPage, category_id and the adapter. The add button
 * checks login, fetches the user's status and opens either the release-type dialog or a
 * verification notice. onScroll keeps the two tab bars at the same horizontal offset and toggles
 * the pinned copy.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.Advert;
import com.quarora.bean.ProjectCateGory;
import com.quarora.bean.ProjectInfo;
import com.quarora.bean.ProjectSelete;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelApplyStatusUtils;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.MyHorizontalScrollView;
import com.quarora.commons.widgets.VpSwipeRefreshLayout;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customeviewpager.SlideViewPager;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.AccountActivity;
import com.quarora.ui.ProjectDetailsActivity;
import com.quarora.ui.ReleaseProjcetActivity;
import com.quarora.ui.SingerDetailActivity;
import com.quarora.ui.VerifyActivity;
import com.easemob.chatuidemo.activity.ConversationListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 感兴趣
 */
@SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
public class IncircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    // Category id sent as the "type" parameter of the list request; while null or empty the list
    // is unfiltered. Only selectItem assigns it, from the tab that becomes selected.
    private String category_id;
    private VpSwipeRefreshLayout app_main_incircle_refresh;
    private ListView app_main_incircle_list;
    // Holds every page loaded so far; a clearing request empties it before adding the new page.
    private SimpleBaseAdapter<ProjectInfo> projectAdapter;
    private RelativeLayout app_rl_incircle_add;
    private TextView app_tv_unread_number, app_tv_footer, app_tv_text;
    private RelativeLayout app_rl_conver;
    // Page number sent as "start" in the next list request. A clearing load resets it to 1, and it
    // advances only when a response carries at least one project.
    private int currentPage = 1;
    // Blocks a second load-more request while one is in flight; set in onScrollStateChanged and
    // cleared by both list callbacks.
    private boolean loadingMore;

    // Spacer inside the footer whose height is recomputed after each list response so a short list
    // still fills the screen.
    private TextView app_footer_bg;
    // Request code for the release screen, matched in onActivityResult.
    private int GOTO_RELEASE = 603;
    private RelativeLayout app_fragment_main_incircle;
    // List header holding the banner pager and the first tab bar; its height drives getScrollY and
    // the pinned-bar threshold in onScroll.
    private View headerView;
    private int screenWidth;
    private int screenHeight;


    private View app_listview_footer;
    private LinearLayout app_ll_footer;
    private ProgressBarCircularIndeterminate progress_wheel;
    private LinearLayout app_incircle_meunbar;
    private MyHorizontalScrollView app_horiz_sv;
    // Index of the tab to mark selected when initNavView rebuilds a bar, so a refresh keeps the
    // highlight; selectTab updates it.
    private int columnSelectIndex = 0;
    // Last index handled by selectItem. Starting at -100 lets the first selection of any index
    // pass, while tapping the selected tab again does nothing.
    private int oldSelectNum = -100;
    // Release types listed in the type dialog; the /project/select response replaces the whole
    // list.
    private ArrayList<ProjectSelete> projectselets = new ArrayList<ProjectSelete>();
    // Categories in tab order: position i here is child i of each tab bar.
    private ArrayList<ProjectCateGory> projectcategory = new ArrayList<ProjectCateGory>();

    private ListView app_projecttype_listview;
    private SimpleBaseAdapter<ProjectSelete> typesadapter;
    private SlideViewPager app_slide_viewpager;
    // Horizontal offsets read in onScroll, used to keep the two tab bars aligned.
    private int scrollX,scrollX1,scrollX2;
    private int scrollY;

    // Layout params of the footer spacer, kept so each list response can set a new height on the
    // same object.
    private LinearLayout.LayoutParams bg_view_params;

    // app_layout_sele scrolls with the list header; app_layout_sele1 sits in the fragment root and
    // is the pinned copy that onScroll shows or hides.
    private LinearLayout app_layout_sele,app_layout_sele1;
    private LinearLayout app_incircle_meunbar1;
    private MyHorizontalScrollView app_horiz_sv1;
    // Last measured header height, updated in getScrollY.
    private int headviewheight;
    private String count;


    // The view tree is built only once and reused when the view is created again. Every call runs
    // initData, so the banner, type and category requests repeat each time. An exception is only
    // logged, and whatever root exists by then is returned.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (app_fragment_main_incircle == null) {
                initView(inflater, container);
            }
            // A view can have only one parent, so the reused root is detached from its old
            // container first. Otherwise adding it to the new container throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) app_fragment_main_incircle.getParent();
            if (parent != null) {
                parent.removeView(app_fragment_main_incircle);
            }
            initData();
        } catch (Exception e) {
            Log.e("IncircleFragment", "onCreateView failed", e);
        }

        return app_fragment_main_incircle;
    }

    // The null check registers the unread-message receiver only once, however often the view is
    // recreated; onDestroy unregisters it. The list itself is not requested here, because it waits
    // for the category response.
    protected void initData() {
        if (receiver == null) {
            receiver = new Receiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.behinder.refreshunreadmsgstate");
            mActivity.registerReceiver(receiver, filter);
        }
        requestBanner();
        requestPrjectSelect();
        requestPrjectCateGory(true, false);
    }

    // Fetches the release types shown by typesDialog. A "-1" code shows the server message, and
    // any other code parses "data" into projectselets. Until this response arrives the dialog
    // lists the initial empty ArrayList.
    private void requestPrjectSelect() {
        ApiRequest request = new ApiRequest("/project/select", null,
                new OnResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {

                            AppMsg.makeText(mActivity, msg,
                                    0).show();
                        } else {

                            Gson gson = new Gson();
                            projectselets = gson.fromJson(object.optString("data"),
                                    new TypeToken<ArrayList<ProjectSelete>>() {
                                    }.getType());
                        }
                    }

                    @Override
                    public void OnError(String url, VolleyError error) {
                        AppMsg.makeText(
                                mActivity,
                                getString(R.string.app_error_login),
                                0).show();
                    }
                });
        ApiManager.add(request);
    }

    // Reloads the categories and then the first list page. isfirst and pulldown are passed through
    // unchanged to requestIncircleList. Only a non-empty category list rebuilds the bars and
    // starts the list load.
    private void requestPrjectCateGory(final boolean isfirst, final boolean pulldown) {
        ApiRequest request = new ApiRequest("/project/category", null, new OnResponseListener<JSONObject>() {

            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {

                    AppMsg.makeText(mActivity, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    projectcategory = gson.fromJson(object.optString("data"), new TypeToken<ArrayList<ProjectCateGory>>() {
                    }.getType());
                    if (projectcategory != null && projectcategory.size() > 0) {
                        // Both bars are built from the same list, so index i means the same
                        // category in each and selectItem can update them in step.
                        initNavView(app_incircle_meunbar, app_horiz_sv, projectcategory);
                        initNavView(app_incircle_meunbar1, app_horiz_sv1, projectcategory);
                        requestIncircleList(true, isfirst, pulldown);
                    }

                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(mActivity, getString(R.string.app_error_login),
                        0).show();
            }
        });
        ApiManager.add(request);
    }

    // Builds the view tree, list header and footer, and wires every listener. Screen sizes are
    // read only while attached, because they come from mActivity; otherwise they stay 0.
    private void initView(LayoutInflater inflater, ViewGroup container) {

        if (isAdded()) {
            screenWidth = mActivity.getResources()
                    .getDisplayMetrics().widthPixels;
            screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        }
        app_fragment_main_incircle = (RelativeLayout) inflater.inflate(
                R.layout.app_fragment_main_incircle, container, false);
        app_main_incircle_refresh = (VpSwipeRefreshLayout) app_fragment_main_incircle
                .findViewById(R.id.app_main_incircle_refresh);
        app_main_incircle_list = (ListView) app_fragment_main_incircle
                .findViewById(R.id.app_main_incircle_list);

        // Inflated with no parent so the ListView can take it as a header; it carries the banner
        // pager and the scrolling tab bar.
        headerView = inflater.inflate(R.layout.app_incircle_header_layout,
                null, false);
        app_slide_viewpager = (SlideViewPager) headerView.findViewById(R.id.app_slide_viewpager);
        app_main_incircle_list.addHeaderView(headerView);
        app_listview_footer = inflater.inflate(R.layout.app_listview_footer,
                null, false);
        View app_listview_footer = inflater.inflate(R.layout.app_listview_footer, null, false);
        // The footer widgets come from the local inflation on the line above, which is the
        // instance added to the list as its footer below.
        app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
        progress_wheel = (ProgressBarCircularIndeterminate) app_listview_footer.findViewById(R.id.progress_wheel);
        app_tv_footer = (TextView) app_listview_footer.findViewById(R.id.app_tv_text);
        app_footer_bg = (TextView) app_listview_footer.findViewById(R.id.app_footer_bg);

        // The spacer starts at zero height; requestIncircleList enlarges it once the number of
        // rows is known.
        bg_view_params = (LinearLayout.LayoutParams) app_footer_bg.getLayoutParams();
        bg_view_params.height = 0;
        app_footer_bg.setLayoutParams(bg_view_params);

        app_main_incircle_list.addFooterView(app_listview_footer);
        app_rl_incircle_add = (RelativeLayout) app_fragment_main_incircle
                .findViewById(R.id.app_rl_incircle_add);
        app_tv_unread_number = (TextView) app_fragment_main_incircle
                .findViewById(R.id.app_tv_unread_number);
        app_rl_conver = (RelativeLayout) app_fragment_main_incircle
                .findViewById(R.id.app_rl_conver);
        app_main_incircle_refresh.setOnRefreshListener(this);
        app_main_incircle_refresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // app_layout_sele is looked up in the header and app_layout_sele1 in the root. The same
        // child ids are then looked up inside each, giving two separate bar and scroll-view pairs.
        app_layout_sele = (LinearLayout) headerView.findViewById(R.id.app_sele_view);
        app_layout_sele1 = (LinearLayout) app_fragment_main_incircle.findViewById(R.id.app_sele_view1);

        app_incircle_meunbar = (LinearLayout) app_layout_sele.findViewById(R.id.app_incircle_meunbar);
        app_horiz_sv = (MyHorizontalScrollView) app_layout_sele.findViewById(R.id.app_horiz_sv);

        app_incircle_meunbar1 = (LinearLayout) app_layout_sele1.findViewById(R.id.app_incircle_meunbar);
        app_horiz_sv1 = (MyHorizontalScrollView) app_layout_sele1.findViewById(R.id.app_horiz_sv);

        // With a header and footer attached, ListView wraps the adapter, and the wrapper returns
        // null for header and footer positions. The null check therefore ignores taps on them.
        app_main_incircle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ProjectInfo project = (ProjectInfo) adapterView.getAdapter().getItem(i);
                if (project != null) {
                    Intent intent = new Intent(mActivity, ProjectDetailsActivity.class);
                    intent.putExtra("projectid", project.id);
                    startActivity(intent);
                }
            }
        });
        app_main_incircle_list.setOnScrollListener(this);
        // Without a stored sid, the login screen opens. Otherwise the user's status is fetched to
        // decide which dialog to show.
        app_rl_incircle_add.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
                            Intent intent = new Intent(
                                    QuaroraApplication.getInstance(),
                                    AccountActivity.class);
                            intent.putExtra("login_interface", "login_other");
                            intent.putExtra("input_param_select_page", 2);
                            // FLAG_ACTIVITY_NEW_TASK is set on this intent as well, though it is
                            // started through the fragment.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            requestStatus(Configuration
                                    .getString("config_user_uid"));
                        }
                    }
                });
        // Opens the conversation list, using the stored uid rather than the sid as the login
        // check.
        app_rl_conver.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(Configuration.getString("config_user_uid"))) {
                            Intent intent = new Intent(
                                    QuaroraApplication.getInstance(),
                                    AccountActivity.class);
                            intent.putExtra("login_interface", "login_other");
                            intent.putExtra("input_param_select_page", 2);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The login screen is started from the application context, which
                            // requires FLAG_ACTIVITY_NEW_TASK set above.
                            QuaroraApplication.getInstance().startActivity(intent);
                        } else {
                            startActivity(new Intent(mActivity,
                                    ConversationListActivity.class));
                        }
                    }
                });
        setProjectAdadpter();
    }

    // Loads the user by uid and saves the returned user info before branching. An accepted level
    // opens the release-type dialog. Otherwise an applying status shows the "in progress" notice
    // and any other status the verification prompt.
    private void requestStatus(String userid) {
        HashMap<String, String> parmars = new HashMap<String, String>();
        parmars.put("uid", userid);
        ApiRequest request = new ApiRequest("/user/show", parmars, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {

                    AppMsg.makeText(mActivity, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = object.optJSONObject("data");
                    SingerInfo singerInfo = gson.fromJson(data.toString(), SingerInfo.class);
                    UserInfo userInfo = singerInfo.userinfo;
                    userInfo.saveConfiguration();
                    if (LevelUtils.isBehinderLevel(userInfo.level)) {
                        typesDialog();
                    } else {
                        String ApplyStatus = userInfo.apply_status;
                        if (LevelApplyStatusUtils.isApplying(ApplyStatus)) {
                            showRZingDialog();
                        } else {
                            showRZDialog();
                        }
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(mActivity, getString(R.string.app_error_login)
                        , 0).show();
            }
        });
        ApiManager.add(request);
    }

    // Shows the release-type chooser. setTypeAdapter must run first, because it creates
    // typesadapter and attaches it to the list view found here. The dialog shows projectselets as
    // they stand when it opens.
    public void typesDialog() {
        DialogUtils.showDialog(mActivity,
                R.layout.app_projectype_list, new DialogUtils.DialogBack() {
                    @Override
                    public void setInitDataAndListener(
                            View view, final Dialog dialog) {
                        app_projecttype_listview = (ListView) view
                                .findViewById(R.id.app_projecttype_listview);
                        TextView app_tv_typename = (TextView) view.findViewById(R.id.app_tv_typename_title);
                        app_tv_typename.setText("选择发布类型");
                        app_tv_typename.setTextColor(mActivity.getResources().getColor(R.color.light_gray));
                        setTypeAdapter(dialog);
                        typesadapter.add(projectselets);
                        typesadapter.notifyDataSetChanged();
                        Button app_btu_cancel = (Button) view
                                .findViewById(R.id.app_btu_cancel);
                        app_btu_cancel
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    // After a successful release, finds each category whose id equals the returned type's id and
    // selects its tab. Each selection reloads the list. The loop does not stop at the first match.
    // The success toast appears whenever a type came back.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOTO_RELEASE) {
            if (resultCode == mActivity.RESULT_OK) {
                if (data != null) {
                    ProjectSelete projectselect = (ProjectSelete) data
                            .getSerializableExtra("projectselect");
                    if (projectselect != null) {
                        for (int i = 0; i < projectcategory.size(); i++) {
                            ProjectCateGory cateGory = projectcategory.get(i);
                            // projectselect.id must be non-null here, because equals is called on
                            // it.
                            if (projectselect.id.equals(cateGory.id)) {
                                selectItem(i);
                            }
                        }
                        AppMsg.makeText(mActivity, "发布成功", 1)
                                .show();
                    }
                }
            }
        }
    }

    // Verification prompt: accept opens VerifyActivity and closes the dialog, and cancel only
    // closes it.
    private void showRZDialog() {
        final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(
                mActivity, "您还未认证", "只有认证为职业幕后人才能发项目");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mActivity, VerifyActivity.class));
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

    // Notice that verification is in progress; it has only an accept button, which closes it.
    private void showRZingDialog() {
        final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(
                mActivity, "提醒", "认证进行中，请等待认证完成再发布项目");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        dialog.show();
        dialog.getButtonAccept().setText("确定");
    }

    // Rebuilds a tab bar from scratch, one TextView per category, labelled with the name followed
    // directly by the count. Each tab's view id and click handler use its index, and the tab at
    // columnSelectIndex starts out selected.
    private void initNavView(LinearLayout menu_bar_view, HorizontalScrollView hscrollview, final ArrayList<ProjectCateGory> projectcategory) {
        menu_bar_view.removeAllViews();
        int count = projectcategory.size();
        int i = 0;
        while (i <= count - 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView columnTextView = new TextView(mActivity);
            columnTextView.setTextSize(16);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(DimensionUtil.dip2px(10),
                    DimensionUtil.dip2px(2),
                    DimensionUtil.dip2px(10),
                    DimensionUtil.dip2px(2));
            columnTextView.setId(i);
            columnTextView.setBackgroundResource(R.drawable.app_menu_bg);

            // The colour list comes from mActivity resources, so it is applied only while
            // attached.
            if (isAdded()) {
                columnTextView.setTextColor(mActivity.getResources().getColorStateList(R.color.app_menu_color));
            }
            columnTextView.setText(projectcategory.get(i).name + projectcategory.get(i).count);
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }

            // Final copy of the loop index for the click listener to capture.
            final int j = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectItem(j);
                }
            });
            // Adding at index i keeps child order equal to category order, which selectItem and
            // selectTab rely on.
            menu_bar_view.addView(columnTextView, i, params);
            i++;
        }
    }

    // Handles a tab choice: logs an analytics event, marks the tab in both bars, takes category_id
    // from the first bar and reloads page 1. An index equal to the last one handled is ignored.
    private void selectItem(final int selectNum) {
        if (selectNum != oldSelectNum) {
            oldSelectNum = selectNum;
            ProjectCateGory item = projectcategory.get(selectNum);
            try {
                JSONObject eventObject = new JSONObject();
                eventObject.put("type_id", item.id);
                eventObject.put("type_name", item.name);
                // "hh" is the 12-hour field with no AM/PM marker, so 15:05 is written as 03:05.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String date = sDateFormat.format(new Date());
                eventObject.put("click_time", date);
                // Failures while building or sending the event are caught and dropped, so the
                // selection still proceeds.
                eventObject.put("uid", Configuration.getString("config_user_uid", ""));
                ZhugeSDK.getInstance().track(mActivity, "浏览项目分类", eventObject);
            } catch (Exception e) {

            }
            // category_id changes only if the first bar has a child at selectNum.
            for (int i = 0; i < app_incircle_meunbar.getChildCount(); i++) {
                TextView localView = (TextView) app_incircle_meunbar.getChildAt(i);
                if (i != selectNum) {
                    localView.setSelected(false);
                } else {
                    localView.setSelected(true);
                    category_id = projectcategory.get(i).id;
                    selectTab(app_incircle_meunbar, app_horiz_sv, i);
                }
            }
            for (int i = 0; i < app_incircle_meunbar1.getChildCount(); i++) {
                TextView localView = (TextView) app_incircle_meunbar1.getChildAt(i);
                if (i != selectNum) {
                    localView.setSelected(false);
                } else {
                    localView.setSelected(true);
                    selectTab(app_incircle_meunbar1, app_horiz_sv1, i);
                }
            }
            // Clearing load that is neither first nor pull-down, so it shows the loading dialog
            // and scrolls to the first row afterwards.
            requestIncircleList(true, false, false);
        }
    }

    // Scrolls the bar so the chosen tab is centred and leaves only that tab selected.
    // columnSelectIndex is a single field shared by both bars.
    private void selectTab(LinearLayout meunbar, MyHorizontalScrollView horiz, int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < meunbar.getChildCount(); i++) {
            View checkView = meunbar.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Target offset is the tab centre minus half the screen width. For example, left 300,
            // width 100 and screen 720 give 300 + 50 - 360 = -10, and the scroll view clamps that
            // to 0.
            int i2 = l + k / 2 - screenWidth / 2;

            // Every pass computes the target from tab_postion, so all iterations request the same
            // scroll.
            horiz.smoothScrollTo(i2, 0);
        }
        //判断是否选中
        for (int j = 0; j < meunbar.getChildCount(); j++) {
            // Clears every other tab and selects the chosen one, whatever state the caller left.
            View checkView = meunbar.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    // Shows the pager only for a non-empty list and hides it otherwise; list must not be null.
    public void insertBanner(ArrayList<Advert> list) {
        if (list.size() > 0) {
            app_slide_viewpager.setVisibility(View.VISIBLE);
            app_slide_viewpager.setUrls(list);
        } else {
            app_slide_viewpager.setVisibility(View.GONE);
        }
    }

    // Creates the dialog list adapter. getCount reads projectselets while getItem reads the
    // adapter's own items, so the two must hold the same entries; typesDialog arranges this by
    // adding projectselets right after this call.
    private void setTypeAdapter(final Dialog dialog) {
        typesadapter = new SimpleBaseAdapter<ProjectSelete>() {

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup container) {

                Log.i("info", "postion" + position);
                TypeHolder viewholder = null;
                if (convertView == null) {
                    convertView = View.inflate(mActivity,
                            R.layout.app_incircle_type_item, null);
                    viewholder = new TypeHolder();
                    viewholder.tvname = (TextView) convertView.findViewById(R.id.app_tv_typename);
                    convertView.setTag(viewholder);
                } else {
                    viewholder = (TypeHolder) convertView.getTag();
                }
                // Only the last row gets the other background; with three types, that is position
                // 2.
                if (position == projectselets.size() - 1) {
                    viewholder.tvname
                            .setBackgroundResource(R.drawable.app_projecttype_list_bg);
                } else {
                    viewholder.tvname
                            .setBackgroundResource(R.drawable.app_projecttype_list_bg1);
                }

                viewholder.tvname.setText(getItem(position).name);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mActivity,
                                ReleaseProjcetActivity.class);
                        // CIRCLE_KEY is set to "circle" before the release screen starts.
                        QuaroraApplication.CIRCLE_KEY = "circle";
                        intent.putExtra("select", getItem(position));
                        // Started for result with GOTO_RELEASE so onActivityResult can select the
                        // matching tab afterwards.
                        startActivityForResult(intent, GOTO_RELEASE);
                        mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                        dialog.dismiss();
                    }
                });
                return convertView;
            }

            @Override
            public int getCount() {
                return projectselets.size();
            }

            @Override
            public ProjectSelete getItem(int position) {
                return super.getItem(position);
            }
        };
        app_projecttype_listview.setAdapter(typesadapter);
    }

    // Height in pixels of one text line at fontSize: descent minus top, rounded up, plus 2. For
    // example, top -18.5 and descent 4.2 give ceil(22.7) + 2 = 25.
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    // Project row adapter using a holder per inflated row. Every branch sets each widget's
    // visibility and text, so a recycled row never keeps values from its previous project.
    private void setProjectAdadpter() {
        projectAdapter = new SimpleBaseAdapter<ProjectInfo>() {
            @Override
            public View getView(final int position, View convertView, ViewGroup container) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(container.getContext()).inflate(
                            R.layout.app_fragment_main_incircle_item1, container, false);
                    ProjectHolder holder = new ProjectHolder(convertView);
                    convertView.setTag(holder);
                }
                final ProjectHolder holder = (ProjectHolder) convertView.getTag();
                final ProjectInfo project = getItem(position);

                holder.app_tv_name.setText(project.user.displayname);

                if (!TextUtils.isEmpty(project.Text)) {
                    holder.app_tv_content.setText(project.Text);
                } else {
                    holder.app_tv_content.setText("");
                }

                if (!TextUtils.isEmpty(project.best)) {
                    if (project.best.equals("1")) {
                        holder.app_imageview_best.setVisibility(View.VISIBLE);
                    } else {
                        holder.app_imageview_best.setVisibility(View.GONE);
                    }

                } else {
                    holder.app_imageview_best.setVisibility(View.GONE);
                }

                // images must be non-null. The first image is shown along with the total count,
                // and the image block is hidden when there are none.
                if (project.images.length > 0) {
                    holder.app_rl_isimage.setVisibility(View.VISIBLE);
                    holder.app_tv_imagecount.setText("" + project.images.length);

                    Uri avataruri = Uri.parse(project.images[0]);
                    holder.app_iv_images
                            .setImageURI(avataruri);
                } else {
                    holder.app_rl_isimage.setVisibility(View.GONE);
                }

                // 用户等级标识
                if (LevelUtils.isBehinderLevel(project.user.level)) {
                    holder.app_iv_level.setVisibility(View.VISIBLE);
                    holder.app_iv_level.setBackgroundResource(LevelUtils
                            .getLevelImage(project.user.level,
                                    48));
                } else {
                    holder.app_iv_level.setVisibility(View.GONE);
                }
                // The avatar opens the poster's profile; the listener is set again on each bind so
                // it captures the current project.
                holder.app_iv_avatar
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity,
                                        SingerDetailActivity.class);
                                intent.putExtra("userId", project.user.uid);
                                intent.putExtra("displayname", project.user.displayname);
                                startActivity(intent);
                            }
                        });


                Uri avataruri = Uri.parse(project.user.headimg);
                holder.app_iv_avatar
                        .setImageURI(avataruri);


                // Type "1" shows the submission icon, count and action label. Every other type
                // shows the like count and hides the label.
                if ("1".equals(project.type)) {
                    holder.app_iv_icon.setImageResource(R.drawable.icon_tougao);
                    // A missing or "0" count is shown as "0", and any other string is shown
                    // unchanged.
                    if (!TextUtils.isEmpty(project.tougao_total) && !"0".equals(project.tougao_total)) {
                        holder.app_tv_count.setText(project.tougao_total);
                    } else {
                        holder.app_tv_count.setText("0");
                    }

                    holder.app_tv_submit.setVisibility(View.VISIBLE);

                    // Your own project gets its own label. For others, a tougao_enjoy of "0"
                    // invites a submission and any other value shows it as already submitted.
                    if (Configuration.getString("config_user_uid", "").equals(project.uid)) {
                        holder.app_tv_submit.setText("我的词曲项目");
                    } else {
                        if ("0".equals(project.tougao_enjoy)) {
                            holder.app_tv_submit.setText("给他投稿 >");
                        } else {
                            holder.app_tv_submit.setText("已投稿>");
                        }
                    }
                } else {
                    holder.app_iv_icon.setImageResource(R.drawable.icon_like_small);
                    if (!TextUtils.isEmpty(project.EnjoyCount) && !"0".equals(project.EnjoyCount)) {
                        holder.app_tv_count.setText(project.EnjoyCount);
                    } else {
                        holder.app_tv_count.setText("0");
                    }

                    holder.app_tv_submit.setVisibility(View.GONE);

                }

                return convertView;
            }
        };
        app_main_incircle_list.setAdapter(projectAdapter);
    }

    // Looks up each row widget once, when the row is inflated, so binding needs no further
    // findViewById calls.
    static class ProjectHolder {
        SimpleDraweeView app_iv_avatar;
        TextView app_tv_name, app_tv_content, app_tv_count;
        ImageView app_iv_level, app_imageview_best, app_iv_icon;
        TextView app_tv_imagecount, app_tv_submit;
        RelativeLayout app_rl_isimage;
        SimpleDraweeView app_iv_images;

        public ProjectHolder(View v) {
            app_iv_avatar = (SimpleDraweeView) v.findViewById(R.id.app_fragment_main_incircle_avatar);
            app_tv_name = (TextView) v.findViewById(R.id.app_fragment_main_incircle_name);
            app_tv_content = (TextView) v.findViewById(R.id.app_fragment_main_incircle_content);
            app_tv_count = (TextView) v.findViewById(R.id.app_tv_count);
            app_iv_level = (ImageView) v.findViewById(R.id.app_fragment_main_incircle_level);
            app_tv_imagecount = (TextView) v
                    .findViewById(R.id.app_fregement_incircle_imagecount);
            app_iv_images = (SimpleDraweeView) v
                    .findViewById(R.id.app_fregment_incircle_image);
            app_rl_isimage = (RelativeLayout) v
                    .findViewById(R.id.app_rl_isimage);
            app_imageview_best = (ImageView) v.findViewById(R.id.app_imageview_best);
            app_iv_icon = (ImageView) v.findViewById(R.id.app_iv_icon);
            app_tv_submit = (TextView) v.findViewById(R.id.app_tv_submit);
        }
    }

    // Row holder for the release-type dialog list.
    private static class TypeHolder {
        TextView tvname;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page-view analytics event on every resume.
        ZhugeSDK.getInstance().track(mActivity, "感兴趣界面");
    }

    // Skips the request until initView has created the badge view.
    @Override
    public void getUnReadCount() {
        if (app_tv_unread_number != null)
            requestUnReadCount(app_tv_unread_number);
    }

    // Keeps only adverts whose type is "3" and passes them to insertBanner. A null or empty result
    // becomes an empty list, which hides the banner.
    public void requestBanner() {
        ApiRequest request = new ApiRequest(
                "/banner", null,
                new OnResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(String url,
                                           JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {
                            AppMsg.makeText(mActivity,
                                    msg, 0).show();
                        } else {
                            Gson gson = new Gson();
                            ArrayList<Advert> list = gson.fromJson(object.optString("data"),
                                    new TypeToken<ArrayList<Advert>>() {
                                    }
                                            .getType());

                            ArrayList<Advert> newlist = new ArrayList<Advert>();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if ("3".equals(list.get(i).type)) {
                                        newlist.add(list.get(i));
                                    }
                                }
                            }

                            insertBanner(newlist);
                        }
                    }

                    @Override
                    public void OnError(String url,
                                        VolleyError error) {
                        AppMsg.makeText(mActivity,
                                getString(R.string.app_error_login),
                                0).show();
                    }
                });
        ApiManager.add(request);
    }

    // Reads the platform's status_bar_height dimension; it returns 0 when detached or when the
    // resource is not found.
    public int getStatusBarHeight() {
        int result = 0;
        if (isAdded()) {
            int resourceId = this.mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    // Loads one page of projects. clearData restarts at page 1 and empties the adapter on success,
    // isfrist resets the footer, and pulldown suppresses the loading dialog and the auto-scroll.
    private void requestIncircleList(final boolean clearData, final boolean isfrist, final boolean pulldown) {
        // A non-clearing call does nothing while currentPage is 1.
        if (currentPage != 1 || clearData) {
            final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
            builder.setIcon(R.drawable.loading02);
            builder.setText("正在加载中...");
            builder.setOutsideTouchable(true);
            builder.setBackTouchable(true);
            if (clearData) {
                currentPage = 1;
            }
            // The loading dialog appears only for clearing loads that are not pull-downs; both
            // callbacks dismiss it.
            if (!pulldown && clearData) {
                builder.show();
            }
            if (isfrist) {
                app_tv_footer.setText("");
                progress_wheel.setVisibility(View.GONE);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("start", Integer.toString(currentPage));
            // Page size 20 matches the full-page check in onResponse.
            params.put("limit", "20");
            if (!TextUtils.isEmpty(category_id)) {
                params.put("type", category_id);
            }

            ApiRequest request = new ApiRequest("/project/idx", params, new OnResponseListener<JSONObject>() {
                @Override
                public void onResponse(String url, JSONObject object) {
                    // Both callbacks clear loadingMore and the refresh spinner, so load-more and
                    // pull-down can run again after a failure too.
                    loadingMore = false;
                    app_main_incircle_refresh.setRefreshing(false);
                    builder.dismiss();
                    String code = object.optString("code");
                    String msg = object.optString("msg");
                    if ("-1".equals(code)) {

                        AppMsg.makeText(mActivity, msg, 0).show();
                    } else {
                        if (clearData) {
                            projectAdapter.clear();
                        }
                        Gson gson = new Gson();
                        ArrayList<ProjectInfo> projects = gson.fromJson(object.optString("data"),
                                new TypeToken<ArrayList<ProjectInfo>>() {
                                }.getType());

                        // Exactly 20 results means more may exist: the progress wheel becomes
                        // visible, and onScrollStateChanged treats that as permission to load
                        // more. Any other size shows the "no more data" text.
                        if (projects != null && projects.size() == 20) {
                            app_tv_footer.setText("努力加载中...");
                            progress_wheel.setVisibility(View.VISIBLE);
                        } else {
                            app_tv_footer.setText("没有更多数据了");
                            progress_wheel.setVisibility(View.GONE);
                        }
                        if (projects != null && projects.size() > 0) {
                            projectAdapter.add(projects);
                            currentPage++;
                        }
                        projectAdapter.notifyDataSetChanged();

                        // Spacer height is the screen minus four fixed bars of 56, 50, 48 and 50
                        // dp, the status bar and 175 dp per row. At density 3 on a 1920 px screen
                        // with a 75 px status bar and 2 rows: 1920 - 612 - 75 - 1050 = 183 px.
                        int height = screenHeight - DimensionUtil.dip2px(56) - DimensionUtil.dip2px(50) - DimensionUtil.dip2px(48) - DimensionUtil.dip2px(50) - getStatusBarHeight() - (projectAdapter.getCount()) * DimensionUtil.dip2px(175);
                        if (isfrist) {
                            // First loads subtract another 150 dp. In the example above, 183 - 450
                            // = -267, and the spacer is set to 0.
                            height = height - DimensionUtil.dip2px(150);
                        }
                        if (height > 0) {
                            bg_view_params.height = height;
                        } else {
                            bg_view_params.height = 0;
                        }
                        app_footer_bg.setLayoutParams(bg_view_params);
                        // Only a tab change or release selection (clearing, not first, not
                        // pull-down) scrolls the list. It goes to the first row after the header,
                        // 46 dp from the top.
                        if (clearData && !isfrist && !pulldown) {
                            if (app_main_incircle_list.getHeaderViewsCount() > 0) {
                                app_main_incircle_list.smoothScrollToPositionFromTop(1, DimensionUtil.dip2px(46));
                            } else {
                                app_main_incircle_list.smoothScrollToPositionFromTop(0, DimensionUtil.dip2px(46));
                            }


                        }
                        // Debug log of the numbers behind the spacer height.
                        LogUtils.showLog("screenHeight:" + screenHeight + "\nheaderView:" + headerView.getHeight() + "\nDimensionUtil.dip2px():" + DimensionUtil.dip2px(204) + "\ngetStatusBarHeight():" + getStatusBarHeight() + "\nDimensionUtil.dip2px(175):" + projectAdapter.getCount() * DimensionUtil.dip2px(175) + "\nheight:" + height, "e", "ccc");
                    }
                }

                @Override
                public void OnError(String url, VolleyError error) {
                    loadingMore = false;
                    builder.dismiss();
                    app_main_incircle_refresh.setRefreshing(false);
                    AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
                }
            });
            ApiManager.add(request);
        }
    }


    // Pull-down reloads the categories, so the tab counts refresh, and then the list with pulldown
    // true: no loading dialog and no auto-scroll.
    @Override
    public void onRefresh() {
        requestPrjectCateGory(false, true);
    }

    // Unregisters the receiver registered in initData.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    // Loads the next page when scrolling stops with the footer in view. This happens only when the
    // last response was a full page, shown by the visible progress wheel, and no load is running.
    @Override

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE
                && absListView.getLastVisiblePosition() == absListView
                .getCount() - 1) {
            if (progress_wheel.getVisibility() == View.VISIBLE && !loadingMore) {
                loadingMore = true;
                requestIncircleList(false, false, false);
            }
        }
    }

    // Keeps both tab bars at the same horizontal offset, copying from whichever is visible. The
    // pinned copy shows once the list has scrolled past the header minus 48 dp.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        scrollY = getScrollY(view);
        if (app_horiz_sv != null && app_horiz_sv1 != null && app_layout_sele1 != null) {
            scrollX1 = app_horiz_sv.getScrollX();
            scrollX2 = app_horiz_sv1.getScrollX();
            if (app_layout_sele1.getVisibility() == View.VISIBLE) {
                scrollX = scrollX2;
            } else {
                scrollX = scrollX1;
            }
            app_horiz_sv.scrollTo(scrollX, 0);
            app_horiz_sv1.scrollTo(scrollX, 0);
            // For example, a 600 px header at density 3 gives 600 - 144 = 456 px as the threshold
            // for showing the pinned bar.
            if (scrollY > (headerView.getHeight() - DimensionUtil.dip2px(48))) {
                if (app_layout_sele1.getVisibility() == View.GONE) {
                    app_layout_sele1.setVisibility(View.VISIBLE);
                }
            } else {
                if (app_layout_sele1.getVisibility() == View.VISIBLE) {
                    app_layout_sele1.setVisibility(View.GONE);
                }
            }
        }
    }


    // Refreshes the unread badge when the unread-state broadcast arrives.
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.behinder.refreshunreadmsgstate".equals(intent.getAction())) {
                requestUnReadCount(app_tv_unread_number);
            }
        }
    }

    // Created and registered in initData; it stays null until then.
    private Receiver receiver;


    // Estimates the list's vertical scroll from the second visible child, assuming every row
    // shares its height, and returns 0 if fewer than two children are laid out. For example, top
    // 100, header 600, first visible 2 and child height 500 give -100 + 600 + 1000 = 1500.
    public int getScrollY(AbsListView mListView) {
        View c = mListView.getChildAt(1);
        int scrollY = 0;
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();

        if (headerView != null) {

            headviewheight = headerView.getHeight();
        }

        scrollY = -top + headviewheight + firstVisiblePosition * c.getHeight();
        return scrollY;
    }

}
