/*
 * Shows the signed-in user's works for one project and lets the user choose at most two of them to
 * submit, or to edit an earlier submission. onCreate binds the views, then reads the intent
 * extras, then fetches the work list. The fetched list is flattened into syricsWorks, with header
 * rows inserted, and LyRicsRoleAdapter renders it. Tapping an enabled row changes the shared
 * checkNumber and rolename, which the confirm button reads. After a dialog is accepted, the chosen
 * ids are posted as a comma-joined work_id to either the create or the edit endpoint, depending on
 * istype.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ContriButeRole;
import com.quarora.bean.LyricsWork;
import com.quarora.bean.MyRelateWorkList;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the screen's selection state for the adapter and the click handlers, so all of it is kept
 * on the UI thread.
 */
public class LyricsRoleActivity extends BaseActivity {

    private RelativeLayout app_rl_back;
    private TextView app_btu_sure_contribute;
    /**
     * "0" means a new submission; any other value, including the default when the isType extra is
     * missing, takes the edit path in both the click handler and showRZDialog.
     */
    private String istype = "";

    private LyRicsRoleAdapter lyRoleadpter;

    private ListView app_lyrics_data;

    private LinearLayout app_no_lyricesdata;

    private TextView app_tv_lyrices_title;

    private Button app_btn_webview;

    /**
     * Sent as project_id by the list, create and edit requests; requestWorkList sends whatever
     * value initData has set by then.
     */
    private String projectid = "";

    /**
     * Backing list for the adapter: the enabled works, then the disabled works, plus header rows
     * whose type is "0".
     */
    private ArrayList<LyricsWork> syricsWorks = new ArrayList<LyricsWork>();
    /**
     * Gets a copy of the enabled works; its size decides where the second header row is inserted.
     */
    private ArrayList<LyricsWork> enable_submitas = new ArrayList<LyricsWork>();
    private ArrayList<LyricsWork> disable_submits = new ArrayList<LyricsWork>();

    /**
     * Number of selected works, which may go above 2; the confirm handler checks it against the
     * limit instead of the tap handler blocking it.
     */
    private int checkNumber = 0;

    /**
     * Ids of the selected works in tap order; getString() joins them into the work_id parameter.
     */
    private ArrayList<String> rolename = new ArrayList<String>();
    private ArrayList<ContriButeRole> contributeroles = new ArrayList<ContriButeRole>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lyrices_roles_layout);
        // initView must run first because initData writes to the title and button views; initData
        // must run before requestWorkList so that projectid is already filled in.
        initView();
        initData();
        requestWorkList();
    }

    private void initData() {
        if (getIntent() != null) {
            // A preselection passed in by the caller; each entry's work_id starts the selection
            // and the counter.
            contributeroles = (ArrayList<ContriButeRole>) getIntent().getSerializableExtra("lyricesrole");
            if (contributeroles != null) {
                checkNumber = contributeroles.size();
                for (ContriButeRole contribute : contributeroles) {
                    rolename.add(contribute.work_id);
                }
                // A preselection, even an empty list, turns the button to the active colour before
                // any tap.
                app_btu_sure_contribute.setBackgroundColor(Color.parseColor("#00A9D4"));
            }
            // Without this extra both the title and the button label keep their layout defaults.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("isType"))) {
                istype = getIntent().getStringExtra("isType");
                if (istype.equals("0")) {
                    app_tv_lyrices_title.setText("我的词曲作品");
                    app_btu_sure_contribute.setText("确认投稿(" + checkNumber + "/2)");
                } else {
                    app_tv_lyrices_title.setText("编辑投稿");
                    app_btu_sure_contribute.setText("确认编辑(" + checkNumber + "/2)");
                }
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("projectid"))) {
                projectid = getIntent().getStringExtra("projectid");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_btu_sure_contribute = (TextView) findViewById(R.id.app_btu_sure_contribute);
        app_tv_lyrices_title = (TextView) findViewById(R.id.app_tv_lyrices_title);
        app_lyrics_data = (ListView) findViewById(R.id.app_lyrics_data);
        app_no_lyricesdata = (LinearLayout) findViewById(R.id.app_no_lyricesdata);
        app_btu_sure_contribute = (TextView) findViewById(R.id.app_btu_sure_contribute);
        app_btn_webview = (Button) findViewById(R.id.app_btn_webview);
        // The footer is added before any adapter is set, which older ListView versions require.
        View app_lyrics_footer = View.inflate(this, R.layout.app_lyrics_footer, null);
        app_lyrics_data.addFooterView(app_lyrics_footer);
        app_rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Nothing happens with no selection, a limit dialog opens above two, and with one or two
        // the confirm dialog wording follows istype.
        app_btu_sure_contribute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkNumber > 0) {
                    if (checkNumber > 2) {// 弹出dialog
                        showRZingDialog();
                    } else {
                        if (istype.equals("0")) {
                            showRZDialog("投稿确认", "发送投稿后，5分钟内只有一次修改机会，之后将无法更改，确认投稿");
                        } else {
                            showRZDialog("更改确认", "确认更改后，将无法对我的投稿进行更改或撤销，确认更改");
                        }
                    }
                }
            }
        });
        // Opens WebViewActivity with a fixed url extra for the help page.
        app_btn_webview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LyricsRoleActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://blog.app.example/qa-how-to-sell-my-work/");
                startActivity(intent);
            }
        });
    }

    /**
     * Creates a submission; code "-1" shows the server's msg and keeps the screen open, any other
     * code closes it, and a network error shows a generic message.
     */
    protected void requestGivevContribute() {
        HashMap<String, String> parmars = new HashMap<>();
        parmars.put("project_id", projectid);
        // Calls the activity's own no-argument getString(), not Context.getString(int), to send
        // the selected ids.
        parmars.put("work_id", getString());
        ApiV2Request request = new ApiV2Request("/v2/createContribute", parmars, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(LyricsRoleActivity.this, msg, 0).show();
                } else {
                    finish();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(LyricsRoleActivity.this, getString(R.string.app_error_login), 0)
                        .show();
            }
        });

        ApiManager.add(request);
    }

    /**
     * Joins rolename with commas and no trailing separator, e.g. ["12","7"] gives "12,7" and a
     * single id gives just that id.
     */
    public String getString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rolename.size(); i++) {
            if (rolename.size() - 1 == i) {
                sb.append(rolename.get(i));
            } else {
                sb.append(rolename.get(i) + ",");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Same as requestGivevContribute, with the same parameters and result handling, but sent to
     * the edit endpoint.
     */
    protected void requestEditContribute() {
        HashMap<String, String> parmars = new HashMap<>();
        parmars.put("project_id", projectid);
        parmars.put("work_id", getString());
        ApiV2Request request = new ApiV2Request("/v2/editContribution", parmars,
                new OnResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        if ("-1".equals(code)) {
                            AppMsg.makeText(LyricsRoleActivity.this, msg, 0).show();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void OnError(String url, VolleyError error) {
                        AppMsg.makeText(LyricsRoleActivity.this, getString(R.string.app_error_login),
                                0).show();
                    }
                });

        ApiManager.add(request);
    }


    /**
     * Loads the project's works behind a loading overlay; the overlay is closed on success and on
     * error alike.
     */
    private void requestWorkList() {
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        // Outside touches and the back key are allowed on the overlay, so the user can close it
        // while the request is still running.
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("project_id", projectid);
        ApiV2Request request = new ApiV2Request("/v2/get_my_work_list_in_progess", map, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(LyricsRoleActivity.this, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = object.optJSONObject("data");
                    // A response with no data object passes null on, and setSyicsWorkData then
                    // leaves every view as it is.
                    MyRelateWorkList myrelatworklist = data == null ? null : gson.fromJson(data.toString(), MyRelateWorkList.class);
                    setSyicsWorkData(myrelatworklist);
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(LyricsRoleActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);

    }


    /**
     * Builds syricsWorks from the two server lists and switches between the list and the empty
     * view. Only one of the two branches fills anything; a response with only disabled works
     * leaves the list empty.
     */
    protected void setSyicsWorkData(MyRelateWorkList myrelatworklist) {
        if (myrelatworklist != null) {
            // Both lists are non-empty: enabled rows get type "1", disabled rows get type "2", and
            // each group gets a header row.
            if ((myrelatworklist.enable_submit != null && myrelatworklist.enable_submit.size() > 0) && (myrelatworklist.disable_submit != null && myrelatworklist.disable_submit.size() > 0)) {
                enable_submitas.addAll(myrelatworklist.enable_submit);
                disable_submits.addAll(myrelatworklist.disable_submit);
                // 添加可投稿線
                for (LyricsWork work : myrelatworklist.enable_submit) {
                    work.type = "1";
                    syricsWorks.add(work);
                }
                // 添加不可投稿線
                for (LyricsWork work : myrelatworklist.disable_submit) {
                    work.type = "2";
                    syricsWorks.add(work);
                }
                // One header object is inserted twice; since the adapter picks the title by
                // position, sharing it is harmless.
                LyricsWork work = new LyricsWork();
                work.type = "0";
                syricsWorks.add(0, work);
                // Index after the first insert: with 3 enabled and 2 disabled works, items 1–3 are
                // enabled, so the header goes to index 4, the disabled works move to 5–6, and the
                // total is 7.
                syricsWorks.add(enable_submitas.size() + 1, work);

            } else if (myrelatworklist.enable_submit != null && myrelatworklist.enable_submit.size() > 0
                    && (myrelatworklist.disable_submit == null || myrelatworklist.disable_submit.size() <= 0)) {
                // Only enabled works, so there is a single header at index 0 and no section for
                // disabled works.
                enable_submitas.addAll(myrelatworklist.enable_submit);
                for (LyricsWork work : myrelatworklist.enable_submit) {
                    work.type = "1";
                    syricsWorks.add(work);
                }
                LyricsWork work = new LyricsWork();
                work.type = "0";
                syricsWorks.add(0, work);
            }
            // The confirm button is made visible only when there are rows; otherwise the empty
            // view replaces the list.
            if (syricsWorks.size() > 0) {
                app_lyrics_data.setVisibility(View.VISIBLE);
                setLyicsAdapter();
                app_btu_sure_contribute.setVisibility(View.VISIBLE);
                app_no_lyricesdata.setVisibility(View.GONE);
            } else {
                app_lyrics_data.setVisibility(View.GONE);
                app_no_lyricesdata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the adapter once; later calls just refresh it from syricsWorks.
     */
    protected void setLyicsAdapter() {
        if (lyRoleadpter == null) {
            lyRoleadpter = new LyRicsRoleAdapter();
            app_lyrics_data.setAdapter(lyRoleadpter);
        } else {
            lyRoleadpter.notifyDataSetChanged();
        }

    }


    /**
     * Reads syricsWorks directly, not a list of its own, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    class LyRicsRoleAdapter extends SimpleBaseAdapter<LyricsWork> {
        final int TYPE_TEXT = 0;
        final int TYPE_ENALE_SUBMITA = 1;
        final int TYPE_DISABLE_SUBMITA = 2;

        @Override
        public int getCount() {
            return syricsWorks.size();
        }

        @Override
        public LyricsWork getItem(int position) {
            return syricsWorks.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the row's type string to a view type: "0" is a header, "1" is selectable, and
            // anything else is shown as disabled.
            return "0".endsWith(syricsWorks.get(position).type) ? TYPE_TEXT : ("1".equals(syricsWorks.get(position).type) ? TYPE_ENALE_SUBMITA : TYPE_DISABLE_SUBMITA);
        }

        @Override
        public int getViewTypeCount() {
            // Three view types make ListView recycle a convertView only into rows of the same
            // type, which keeps the tag casts below valid.
            return 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i("info", "postion===" + position);
            EnableViewHoloder enableViewholder = null;
            TextViewHoloder textViewHolder = null;
            DiaableViewHoloder diableViewHolder = null;
            int type = getItemViewType(position);
            // A fresh row inflates the layout for its type and caches its child views in a holder
            // set as the tag; a recycled row just takes that holder back.
            if (convertView == null) {
                switch (type) {
                    case TYPE_TEXT:
                        convertView = View.inflate(LyricsRoleActivity.this, R.layout.app_lyrics_textview_item, null);
                        textViewHolder = new TextViewHoloder();
                        textViewHolder.tvtitle = (TextView) convertView.findViewById(R.id.app_tv_lyrics);
                        textViewHolder.app_ll_title = (LinearLayout) convertView.findViewById(R.id.app_ll_title);
                        convertView.setTag(textViewHolder);
                        break;
                    case TYPE_ENALE_SUBMITA:
                        convertView = View.inflate(LyricsRoleActivity.this, R.layout.app_lyrics_role_item, null);
                        enableViewholder = new EnableViewHoloder();
                        enableViewholder.songBeatRhms = (TextView) convertView.findViewById(R.id.app_tv_role_speed);
                        enableViewholder.rbCheck = (CheckBox) convertView.findViewById(R.id.app_rb_seleter);
                        enableViewholder.songname = (TextView) convertView.findViewById(R.id.app_tv_rolename);
                        convertView.setTag(enableViewholder);
                        break;
                    case TYPE_DISABLE_SUBMITA:
                        convertView = View.inflate(LyricsRoleActivity.this, R.layout.app_lyrics_role_item_disable, null);
                        diableViewHolder = new DiaableViewHoloder();
                        diableViewHolder.songBeatRhms = (TextView) convertView.findViewById(R.id.app_tv_role_speed);
                        diableViewHolder.rbCheck = (CheckBox) convertView.findViewById(R.id.app_rb_seleter);
                        diableViewHolder.songname = (TextView) convertView.findViewById(R.id.app_tv_rolename);
                        diableViewHolder.app_tv_status = (TextView) convertView.findViewById(R.id.app_tv_status);
                        convertView.setTag(diableViewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_TEXT:
                        textViewHolder = (TextViewHoloder) convertView.getTag();
                        break;
                    case TYPE_ENALE_SUBMITA:
                        enableViewholder = (EnableViewHoloder) convertView.getTag();
                        break;
                    case TYPE_DISABLE_SUBMITA:
                        diableViewHolder = (DiaableViewHoloder) convertView.getTag();
                        break;
                }
            }
            // Binds every field on each call because a recycled view still shows the last row it
            // held.
            switch (type) {
                case TYPE_TEXT:
                    // Position 0 is always the first header; any other header position is the
                    // disabled-section header, which gets a different background.
                    if (position == 0) {
                        textViewHolder.tvtitle.setText("可投稿项目");
                        textViewHolder.app_ll_title.setBackgroundColor(getResources().getColor(R.color.white));
                        textViewHolder.tvtitle.setTextColor(Color.parseColor("#55000000"));
                        textViewHolder.tvtitle.setBackgroundColor(getResources().getColor(R.color.white));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(DimensionUtil.dip2px(14), DimensionUtil.dip2px(14), 0, DimensionUtil.dip2px(14));
                        textViewHolder.tvtitle.setLayoutParams(params);
                        textViewHolder.tvtitle.setPadding(0, 0, 0, 0);
                    } else {
                        textViewHolder.tvtitle.setText("不可投稿项目");
                        textViewHolder.tvtitle.setTextColor(Color.parseColor("#55000000"));
                        textViewHolder.app_ll_title.setBackgroundColor(getResources().getColor(R.color.bg_color));
                        textViewHolder.tvtitle.setBackgroundColor(Color.parseColor("#EDEDED"));
                    }
                    break;
                case TYPE_ENALE_SUBMITA:
                    // Final copies so the click listener acts on this row's work and holder even
                    // after the view is later recycled.
                    final LyricsWork syicsWork = syricsWorks.get(position);
                    final EnableViewHoloder checkViewholder = enableViewholder;
                    enableViewholder.songname.setText(syicsWork.work_name);
                    enableViewholder.songBeatRhms.setText(syicsWork.song_rhythms + "-" + syicsWork.song_beat);

                    // The checkbox is taken from the model's submit_status, which the tap handler
                    // updates, so scrolling keeps ticks in step with the selection.
                    if (syicsWork.submit_status.equals("0")) {
                        enableViewholder.rbCheck.setChecked(false);
                    } else if (syicsWork.submit_status.equals("1")) {
                        enableViewholder.rbCheck.setChecked(true);
                    }

                    // The whole row toggles the selection: it flips the checkbox, changes
                    // checkNumber, sets submit_status to "0" or "1", and removes or appends the
                    // work's id in rolename.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (checkViewholder.rbCheck.isChecked()) {
                                checkViewholder.rbCheck.setChecked(false);
                                // Stops the counter going below zero when a tick was not counted,
                                // for example when it came from the server's status and not from a
                                // tap.
                                if (checkNumber > 0) {
                                    checkNumber--;
                                }
                                syicsWork.submit_status = "0";
                                // rolename holds Strings, so this removes the first equal id by
                                // value, not by index.
                                rolename.remove(syicsWork.id);
                            } else {
                                checkViewholder.rbCheck.setChecked(true);
                                checkNumber++;
                                syicsWork.submit_status = "1";
                                rolename.add(syicsWork.id);
                            }
                            // The label always shows the count out of 2; only the colour changes,
                            // active for 1 or 2 selected and grey for 0 or more than 2.
                            if (checkNumber > 0 && checkNumber <= 2) {
                                if (istype.equals("0"))
                                    app_btu_sure_contribute.setText("确认投稿(" + checkNumber + "/2)");
                                else
                                    app_btu_sure_contribute.setText("确认编辑(" + checkNumber + "/2)");
                                app_btu_sure_contribute.setBackgroundColor(Color.parseColor("#00A9D4"));
                            } else {
                                if (istype.equals("0"))
                                    app_btu_sure_contribute.setText("确认投稿(" + checkNumber + "/2)");
                                else
                                    app_btu_sure_contribute.setText("确认编辑(" + checkNumber + "/2)");
                                app_btu_sure_contribute.setBackgroundColor(Color.parseColor("#9E9E9E"));
                            }
                        }
                    });
                    break;
                case TYPE_DISABLE_SUBMITA:
                    LyricsWork enalesyicsWork = syricsWorks.get(position);
                    // Disabled rows ignore taps and show greyed text and a disabled checkbox.
                    convertView.setEnabled(false);
                    diableViewHolder.songname.setText(enalesyicsWork.work_name);
                    diableViewHolder.songname.setTextColor(Color.parseColor("#27000000"));
                    diableViewHolder.songBeatRhms.setText(enalesyicsWork.song_rhythms + "-" + enalesyicsWork.song_beat);
                    diableViewHolder.songBeatRhms.setTextColor(Color.parseColor("#27000000"));
                    diableViewHolder.rbCheck.setEnabled(false);
                    diableViewHolder.app_tv_status.setVisibility(View.VISIBLE);
                    // submit_status "0" shows the work's own status text and colour when status is
                    // set; "1" or "2" shows who has already submitted it, in blue.
                    if ("0".equals(enalesyicsWork.submit_status)) {
                        if (!TextUtils.isEmpty(enalesyicsWork.status)) {
                            String statuscontent = enalesyicsWork.getStatusText();
                            diableViewHolder.app_tv_status.setText(statuscontent);
                            diableViewHolder.app_tv_status.setTextColor(Color.parseColor(enalesyicsWork.getStatusColor()));
                        }
                    } else if ("1".equals(enalesyicsWork.submit_status) || "2".equals(enalesyicsWork.submit_status)) {
                        diableViewHolder.app_tv_status.setText(enalesyicsWork.submit_user_name + "已投稿");
                        diableViewHolder.app_tv_status.setTextColor(Color.parseColor("#48BEFD"));
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * On accept, chooses create or edit from istype; the cancel button closes the dialog.
     */
    private void showRZDialog(String title, String content) {
        final Dialog dialog = new Dialog(LyricsRoleActivity.this, title, content);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (istype.equals("0")) {
                    requestGivevContribute();
                } else {
                    requestEditContribute();
                }
            }
        });
        dialog.addCancelButton("取消");
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The accept button label is set after show(), once the dialog's buttons exist.
        dialog.getButtonAccept().setText("确定");
    }

    /**
     * Shown when more than two works are selected; the only button closes it, and the selection
     * stays as it is.
     */
    private void showRZingDialog() {
        final Dialog dialog = new Dialog(LyricsRoleActivity.this, "提示", "你最多只能投稿2首作品");

        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getButtonAccept().setText("确定");
    }
}
