package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.CopyRightDetailInfo;
import com.quarora.bean.PlayerAudio;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.widgets.VisualizerView;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 作品详情
 */
public class LyricCopyRightActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes handed to setResult when the work is deleted, suspended or resumed, so the
     * calling screen can tell which action closed this one.
     */
    protected static final int DELETE_OK = 602;
    protected static final int STOP_OK = 603;
    protected static final int CONTINUE_OK = 604;
    private RelativeLayout app_rl_back;
    private TextView app_tv_title;
    /**
     * Last parsed detail response. It stays null until the first successful load, and showMoreOper
     * and the play button check for that before using it.
     */
    private CopyRightDetailInfo copyRightDetailInfo;
    /**
     * Id sent as work_id to every request here and passed on to the confirmation screen. If
     * initData finds no id, it stays null and onResume skips the detail request.
     */
    private String workid;
    private TextView app_tv_product_name;
    private TextView app_tv_product_status;
    private TextView app_tv_product_price;
    private TextView app_tv_product_summary;
    private TextView app_tv_song_status;
    private TextView app_tv_lyric_status;
    private TextView app_tv_how_sign_song;
    private TextView app_tv_how_sign_lyric;
    private TextView app_tv_song_name;
    private Button app_btn_play;
    private TextView app_tv_speed;
    private TextView app_tv_singer;
    private TextView app_tv_sign;
    private TextView app_tv_no_auths;
    private TextView app_tv_no_balances;
    private TextView app_tv_lyric_text;
    private TextView app_tv_lyricer;
    private TextView app_tv_years;
    private TextView app_tv_price;
    private LinearLayout app_ll_auth_record;
    private LinearLayout app_ll_auths;
    private LinearLayout app_ll_balance_record;
    private LinearLayout app_ll_balances;
    private LinearLayout app_ll_moreinfos;
    private LinearLayout app_ll_lyric;
    private VisualizerView app_music_player;
    /**
     * Receives song_info.signature_direct_path when the server sends one; how_to_sign_lyric does
     * the same for the lyric side.
     */
    private String how_to_sign_song;
    private String how_to_sign_lyric;
    /**
     * Its layout params are replaced on every load so the bottom margin matches whether a bottom
     * action bar is shown.
     */
    private ScrollView app_scrollview;
    private RelativeLayout app_rl_song;
    private TextView app_tv_how_do;
    private RelativeLayout app_rl_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before anything touches the view fields. The network load is started
        // later in onResume, which the platform calls after onCreate, so the views already exist
        // when the response arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lyric_copyright_layout);
        initView();
        initData();
    }

    /**
     * Picks the work id from a deep link or an extra. A VIEW intent without data, or a normal
     * launch with an empty "workid" extra, leaves workid null.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String encodedPath = uri.getEncodedPath();
                    // Takes the text after the last slash: a path "/work/123" gives "123". A path
                    // with no slash gives lastIndexOf -1, so substring(0) keeps the whole path.
                    workid = encodedPath.substring(encodedPath.lastIndexOf("/") + 1);
                }
            } else {
                // The extra is read twice. An empty string is treated like a missing one, so
                // workid is never set to "".
                if (!TextUtils.isEmpty(intent.getStringExtra("workid"))) {
                    workid = intent.getStringExtra("workid");
                }
            }
        }
    }

    /**
     * Asks the server to delete the work. Only code "-1" counts as failure and shows the server's
     * msg. Any other code, including a missing one (optString then returns ""), is treated as
     * success.
     */
    public void requestDeleteWork(String work_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("work_id", work_id);
        ApiV2Request request = new ApiV2Request("/v2/delete_work", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(LyricCopyRightActivity.this, msg, 0).show();
                } else {
                    // The AsyncTask is used only for timing. onPreExecute shows the toast on the
                    // UI thread, doInBackground sleeps 2000 ms on a worker thread so the toast
                    // stays visible, and onPostExecute runs back on the UI thread to set the
                    // result and close the screen.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            AppMsg.makeText(LyricCopyRightActivity.this, "已删除该作品", 1).show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // An interrupted sleep is only printed, so the screen still
                                // finishes, just sooner.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // DELETE_OK reaches the caller only if this activity was started for a
                            // result.
                            setResult(DELETE_OK);
                            finish();
                        }
                    }.execute();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                // Any transport failure shows the same generic string resource; the VolleyError
                // itself is not shown.
                AppMsg.makeText(LyricCopyRightActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Resumes sale of the work. It follows the same flow as requestDeleteWork: "-1" shows msg,
     * anything else toasts, waits two seconds, returns CONTINUE_OK and finishes.
     */
    public void requestContinueWork(String work_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("work_id", work_id);
        ApiV2Request request = new ApiV2Request("/v2/continue_work", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(LyricCopyRightActivity.this, msg, 0).show();
                } else {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            AppMsg.makeText(LyricCopyRightActivity.this, "已继续出售作品", 1).show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // CONTINUE_OK tells the caller the work was put back on sale rather
                            // than deleted.
                            setResult(CONTINUE_OK);
                            finish();
                        }
                    }.execute();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(LyricCopyRightActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Suspends sale of the work with the same response handling as the other two actions, ending
     * with STOP_OK.
     */
    public void requestSuspendWork(String work_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("work_id", work_id);
        ApiV2Request request = new ApiV2Request("/v2/suspend_work", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(LyricCopyRightActivity.this, msg, 0).show();
                } else {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            AppMsg.makeText(LyricCopyRightActivity.this, "已暂停出售该作品", 1).show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // STOP_OK marks a suspension for the calling screen.
                            setResult(STOP_OK);
                            finish();
                        }
                    }.execute();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(LyricCopyRightActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Loads the work's details and rebuilds most of the screen from them. It is called from every
     * onResume, so each part either overwrites, clears with removeAllViews, or sets visibility in
     * both directions, so a reload reflects changed data.
     */
    private void requestCoypRightDetail(String work_id) {
        HashMap<String, String> parmars = new HashMap<String, String>();
        parmars.put("work_id", work_id);

        ApiV2Request request = new ApiV2Request("/v2/get_work_info", parmars,new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                // The whole parse-and-bind block sits in one try, so any exception, such as a
                // missing "data" object, a bad color string or a non-numeric timestamp, is
                // printed. Views set before the failure keep their new values, and the rest keep
                // the old ones.
                try {
                    String code = object.optString("code");
                    String msg = object.optString("msg");
                    if ("-1".equals(code)) {
                        AppMsg.makeText(LyricCopyRightActivity.this, msg, 0).show();
                    } else {
                        Gson gson = new Gson();
                        JSONObject data = object.optJSONObject("data");
                        copyRightDetailInfo = gson.fromJson(data.toString(),
                                CopyRightDetailInfo.class);
                        if (copyRightDetailInfo != null) {
                            // An empty name leaves both the product name and the title bar showing
                            // what they had before.
                            if (!TextUtils.isEmpty(copyRightDetailInfo.work_name)) {
                                app_tv_product_name.setText(copyRightDetailInfo.work_name);
                                app_tv_title.setText(copyRightDetailInfo.work_name);
                            }

                            if (!TextUtils.isEmpty(copyRightDetailInfo.status)) {
                                app_tv_product_status.setText(copyRightDetailInfo
                                        .getStatusText());
                                // Color.parseColor throws on an unparseable string, which ends
                                // binding through the surrounding catch.
                                app_tv_product_status.setTextColor(Color
                                        .parseColor(copyRightDetailInfo
                                                .getStatusColor()));
                            }

                            if (!TextUtils
                                    .isEmpty(copyRightDetailInfo.authorization_schemes)) {
                                app_tv_years.setText(copyRightDetailInfo.authorization_schemes);
                            }

                            // have_lyric "1" shows song and lyric buyout prices, and "2" shows the
                            // song price only. For song 100 and lyric 50, "1" gives "曲：100元 -
                            // 词：50元" in both price views. Any other value leaves both views
                            // unchanged.
                            if ("1".equals(copyRightDetailInfo.have_lyric)) {
                                app_tv_product_price.setText("曲："
                                        + copyRightDetailInfo.buyout_song_price
                                        + "元 - 词："
                                        + copyRightDetailInfo.buyout_lyric_price
                                        + "元");
                                app_tv_price.setText("曲："
                                        + copyRightDetailInfo.buyout_song_price
                                        + "元 - 词："
                                        + copyRightDetailInfo.buyout_lyric_price
                                        + "元");
                            } else if ("2".equals(copyRightDetailInfo.have_lyric)) {
                                app_tv_product_price.setText("曲："
                                        + copyRightDetailInfo.buyout_song_price
                                        + "元");
                                app_tv_price.setText("曲："
                                        + copyRightDetailInfo.buyout_song_price
                                        + "元");
                            }

                            // Set without a check, so a null introduce clears the summary.
                            app_tv_product_summary
                                    .setText(copyRightDetailInfo.introduce);
                            if (copyRightDetailInfo.song_info != null) {
                                // The song row, with its play button, is shown only when an mp3
                                // address exists.
                                if (!TextUtils.isEmpty(copyRightDetailInfo.song_info.mp3)) {
                                    app_rl_song.setVisibility(View.VISIBLE);
                                } else {
                                    app_rl_song.setVisibility(View.GONE);
                                }
                                if (!TextUtils
                                        .isEmpty(copyRightDetailInfo.song_info.name)) {
                                    app_tv_song_name.setText(copyRightDetailInfo.song_info.name);
                                }

                                // Joins the parts that are present: bpm "120", beat "4/4" and
                                // time_long "180" give "120bpm - 4/4 - 180''". Without bpm, the
                                // text starts with " - ".
                                StringBuffer songinfo = new StringBuffer();
                                if (!TextUtils
                                        .isEmpty(copyRightDetailInfo.song_info.bpm)) {
                                    songinfo.append(copyRightDetailInfo.song_info.bpm
                                            + "bpm");
                                }
                                if (!TextUtils.isEmpty(copyRightDetailInfo.song_info.beat)) {
                                    songinfo.append(" - "
                                            + copyRightDetailInfo.song_info.beat);
                                }
                                if (!TextUtils
                                        .isEmpty(copyRightDetailInfo.song_info.time_long)) {
                                    songinfo.append(" - "
                                            + copyRightDetailInfo.song_info.time_long
                                            + "''");
                                }

                                // If none of the three parts exist, the speed line keeps its
                                // previous text.
                                if (!TextUtils.isEmpty(songinfo.toString())) {
                                    app_tv_speed.setText(songinfo.toString());
                                }
                                if (!TextUtils
                                        .isEmpty(copyRightDetailInfo.song_info.signature_name)) {
                                    // is_register "0" adds the "(未入驻)" marker after the composer's
                                    // name; any other value shows the name alone.
                                    if ("0".equals(copyRightDetailInfo.song_info.is_register)) {
                                        app_tv_singer
                                                .setText("作曲："
                                                        + copyRightDetailInfo.song_info.signature_name
                                                        + "(未入驻)");
                                    } else {
                                        app_tv_singer
                                                .setText("作曲："
                                                        + copyRightDetailInfo.song_info.signature_name);
                                    }
                                }
                                if (!TextUtils.isEmpty(copyRightDetailInfo.song_info.signature_direct_path)) {
                                    how_to_sign_song = copyRightDetailInfo.song_info.signature_direct_path;
                                }

                                // The help "?" next to the song status is shown only for
                                // is_show_signature_direct "1".
                                if ("1".equals(copyRightDetailInfo.song_info.is_show_signature_direct)) {
                                    //显示常见问题
                                    app_tv_how_sign_song.setVisibility(View.VISIBLE);
                                } else {
                                    app_tv_how_sign_song.setVisibility(View.GONE);
                                }

                                // Order matters: a confirmed signature_status "1" wins over the
                                // per-user flags. After that, my_song_signature_status "1" means
                                // waiting for this user and "0" means waiting for the named
                                // signer. Other values leave the status text and color as they
                                // were.
                                if ("1".equals(copyRightDetailInfo.song_info.signature_status)) {
                                    app_tv_song_status.setText("已确认");
                                    app_tv_song_status.setTextColor(getResources().getColor(R.color.light_gray));
                                } else if ("1".equals(copyRightDetailInfo.song_info.my_song_signature_status)) {
                                    app_tv_song_status.setText("等待我确认");
                                    app_tv_song_status.setTextColor(getResources().getColor(R.color.thme_red));
                                } else if ("0".equals(copyRightDetailInfo.song_info.my_song_signature_status)) {
                                    app_tv_song_status.setText("等待" + copyRightDetailInfo.song_info.signature_name + "确认");
                                    app_tv_song_status.setTextColor(getResources().getColor(R.color.thme_red));
                                }
                            }

                            // The whole lyric block is hidden unless lyric_info exists and has
                            // non-empty content, so a song-only work shows no lyric section.
                            if (copyRightDetailInfo.lyric_info != null && !TextUtils.isEmpty(copyRightDetailInfo.lyric_info.content)) {
                                app_ll_lyric.setVisibility(View.VISIBLE);
                                // Same precedence as the song status: confirmed first, then
                                // waiting for me, then waiting for the named lyricist.
                                if ("1".equals(copyRightDetailInfo.lyric_info.signature_status)) {
                                    app_tv_lyric_status.setText("已确认");
                                    app_tv_lyric_status.setTextColor(getResources().getColor(R.color.light_gray));
                                } else if ("1".equals(copyRightDetailInfo.lyric_info.my_lyric_signature_status)) {
                                    app_tv_lyric_status.setText("等待我确认");
                                    app_tv_lyric_status.setTextColor(getResources().getColor(R.color.thme_red));
                                } else if ("0".equals(copyRightDetailInfo.lyric_info.my_lyric_signature_status)) {
                                    app_tv_lyric_status.setText("等待" + copyRightDetailInfo.lyric_info.signature_name + "确认");
                                    app_tv_lyric_status.setTextColor(getResources().getColor(R.color.thme_red));
                                }

                                if (!TextUtils.isEmpty(copyRightDetailInfo.lyric_info.content)) {
                                    app_tv_lyric_text
                                            .setText(copyRightDetailInfo.lyric_info.content);
                                }
                                if (!TextUtils.isEmpty(copyRightDetailInfo.lyric_info.signature_direct_path)) {
                                    how_to_sign_lyric = copyRightDetailInfo.lyric_info.signature_direct_path;
                                }

                                // Controls the help "?" beside the lyric status, as on the song
                                // side.
                                if ("1".equals(copyRightDetailInfo.lyric_info.is_show_signature_direct)) {
                                    //显示常见问题
                                    app_tv_how_sign_lyric.setVisibility(View.VISIBLE);
                                } else {
                                    app_tv_how_sign_lyric.setVisibility(View.GONE);
                                }

                                if (!TextUtils
                                        .isEmpty(copyRightDetailInfo.lyric_info.signature_name)) {
                                    // is_register "0" marks the lyricist as "(未入驻)" in the same
                                    // way as the composer.
                                    if ("0".equals(copyRightDetailInfo.lyric_info.is_register)) {
                                        app_tv_lyricer
                                                .setText("作词："
                                                        + copyRightDetailInfo.lyric_info.signature_name
                                                        + "(未入驻)");
                                    } else {
                                        app_tv_lyricer.setText("作词："
                                                + copyRightDetailInfo.lyric_info.signature_name);
                                    }
                                }
                                if (!TextUtils
                                        .isEmpty(copyRightDetailInfo.lyric_info.signature_name)) {
                                    if ("0".equals(copyRightDetailInfo.lyric_info.is_register)) {
                                        app_tv_lyricer
                                                .setText("作词："
                                                        + copyRightDetailInfo.lyric_info.signature_name
                                                        + "(未入驻)");
                                    } else {
                                        app_tv_lyricer.setText("作词："
                                                + copyRightDetailInfo.lyric_info.signature_name);
                                    }
                                }
                            } else {
                                app_ll_lyric.setVisibility(View.GONE);
                            }

                            // Fresh params on each load: match the parent's width, wrap the
                            // content's height, and keep a 56 dp top margin. The 50 dp bottom
                            // margin applies only when a bottom action is visible.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Status "4" is checked before need_signature, so a work in that
                            // status shows the how-to-handle link and never the sign button, even
                            // if it also needs a signature.
                            if ("4".equals(copyRightDetailInfo.status)) {
                                //被拒绝了
                                //显示如何处理
                                app_tv_sign.setVisibility(View.GONE);
                                app_tv_how_do.setVisibility(View.VISIBLE);
                                // dip2px turns the dp values into pixels for the current screen
                                // before they are used as margins.
                                lp.bottomMargin = DimensionUtil.dip2px(50);
                                lp.topMargin = DimensionUtil.dip2px(56);
                                app_scrollview.setLayoutParams(lp);

                            } else if ("1".equals(copyRightDetailInfo.need_signature)) {
                                //需要确认
                                //显示立即确认
                                app_tv_sign.setVisibility(View.VISIBLE);
                                app_tv_how_do.setVisibility(View.GONE);
                                lp.bottomMargin = DimensionUtil.dip2px(50);
                                lp.topMargin = DimensionUtil.dip2px(56);
                                app_scrollview.setLayoutParams(lp);

                            } else {
                                // With neither bottom action visible, the bottom margin drops to 0
                                // so the scroll view reaches the bottom edge.
                                app_tv_sign.setVisibility(View.GONE);
                                app_tv_how_do.setVisibility(View.GONE);

                                lp.bottomMargin = DimensionUtil.dip2px(0);
                                lp.topMargin = DimensionUtil.dip2px(56);
                                app_scrollview.setLayoutParams(lp);
                            }

                            // Old rows are removed before the new ones are inflated, so repeated
                            // onResume loads do not stack duplicates. A null or empty list skips
                            // this block and leaves any earlier rows in place.
                            if (copyRightDetailInfo.more_message != null && copyRightDetailInfo.more_message.size() > 0) {
                                app_ll_moreinfos.removeAllViews();
                                for (int i = 0; i < copyRightDetailInfo.more_message.size(); i++) {
                                    final View view = View.inflate(LyricCopyRightActivity.this, R.layout.app_copyright_more_layout, null);
                                    TextView app_tv_more_item = (TextView) view.findViewById(R.id.app_tv_more_item);
                                    // Each row reads "title:content", e.g. title "Genre" and
                                    // content "Pop" give "Genre:Pop".
                                    app_tv_more_item.setText(copyRightDetailInfo.more_message.get(i).title + ":" + copyRightDetailInfo.more_message.get(i).content);
                                    app_ll_moreinfos.addView(view);
                                }
                            }

                            // "1" shows both record sections and fills them. "0" hides both. Any
                            // other value leaves their visibility as it was.
                            if ("1".equals(copyRightDetailInfo.is_show_record_settle)) {
                                app_ll_balance_record.setVisibility(View.VISIBLE);
                                app_ll_auth_record.setVisibility(View.VISIBLE);

                                // A non-empty list replaces the rows and hides the "no
                                // authorizations" placeholder. An empty or null list hides the
                                // container and shows the placeholder instead.
                                if (copyRightDetailInfo.record_list != null
                                        && copyRightDetailInfo.record_list.size() > 0) {
                                    app_ll_auths.setVisibility(View.VISIBLE);
                                    app_tv_no_auths.setVisibility(View.GONE);
                                    app_ll_auths.removeAllViews();
                                    for (int i = 0; i < copyRightDetailInfo.record_list.size(); i++) {
                                        final View view = View.inflate(LyricCopyRightActivity.this, R.layout.app_copyright_record_layout, null);
                                        TextView app_tv_record_name = (TextView) view.findViewById(R.id.app_tv_record_name);
                                        TextView app_tv_record_time = (TextView) view.findViewById(R.id.app_tv_record_time);
                                        TextView app_tv_record_summary = (TextView) view.findViewById(R.id.app_tv_record_summary);
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.record_list.get(i).record_title)) {
                                            app_tv_record_name.setText(copyRightDetailInfo.record_list.get(i).record_title);
                                        }
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.record_list.get(i).created_at)) {
                                            // created_at is a seconds timestamp shown in full
                                            // date-time form; getDate throws on non-numeric text,
                                            // which ends binding through the catch.
                                            String date = getDate(copyRightDetailInfo.record_list.get(i).created_at, "long");
                                            app_tv_record_time.setText(date);
                                        }
                                        // Builds "授权给<customer>，<date>到期". Without a customer
                                        // name, the summary starts with the "，" separator. Without
                                        // either part, the row keeps the layout's default text.
                                        StringBuffer sb = new StringBuffer();
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.record_list.get(i).customer_name)) {
                                            sb.append("授权给" + copyRightDetailInfo.record_list.get(i).customer_name);
                                        }
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.record_list.get(i).expired_at)) {
                                            String date = getDate(copyRightDetailInfo.record_list.get(i).expired_at, "short");
                                            sb.append("，" + date + "到期");
                                        }
                                        if (!TextUtils.isEmpty(sb.toString())) {
                                            app_tv_record_summary.setText(sb.toString());
                                        }
                                        app_ll_auths.addView(view);
                                    }
                                } else {
                                    app_ll_auths.setVisibility(View.GONE);
                                    app_tv_no_auths.setVisibility(View.VISIBLE);
                                }


                                // Settlement rows follow the same pattern: rebuild on a non-empty
                                // list, otherwise hide the container and show the empty
                                // placeholder.
                                if (copyRightDetailInfo.settle_list != null
                                        && copyRightDetailInfo.settle_list.size() > 0) {
                                    app_ll_balances.setVisibility(View.VISIBLE);
                                    app_tv_no_balances.setVisibility(View.GONE);
                                    app_ll_balances.removeAllViews();
                                    for (int i = 0; i < copyRightDetailInfo.settle_list
                                            .size(); i++) {
                                        final View view = View.inflate(
                                                LyricCopyRightActivity.this,
                                                R.layout.app_settle_record_layout,
                                                null);
                                        TextView app_tv_settle_money = (TextView) view
                                                .findViewById(R.id.app_tv_settle_money);
                                        TextView app_tv_settle_time = (TextView) view
                                                .findViewById(R.id.app_tv_settle_time);
                                        TextView app_tv_settle_singer = (TextView) view
                                                .findViewById(R.id.app_tv_settle_singer);
                                        TextView app_tv_settle_summary = (TextView) view
                                                .findViewById(R.id.app_tv_settle_summary);

                                        // Amounts are shown as a credit, e.g. "12.5" becomes
                                        // "+12.5 CNY", in a fixed color; an empty amount leaves
                                        // the layout default.
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.settle_list.get(i).settle_amount)) {
                                            app_tv_settle_money.setText("+" + copyRightDetailInfo.settle_list
                                                    .get(i).settle_amount
                                                    + " CNY");
                                            app_tv_settle_money.setTextColor(Color
                                                    .parseColor("#58afc4"));
                                        }
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.settle_list.get(i).created_at)) {
                                            String date = getDate(copyRightDetailInfo.settle_list.get(i).created_at, "long");
                                            app_tv_settle_time.setText(date);
                                        }
                                        // settle_type "0" labels the payee as the composer and "1"
                                        // as the lyricist. Other types leave the freshly inflated
                                        // label untouched.
                                        if ("0".equals(copyRightDetailInfo.settle_list
                                                .get(i).settle_type)) {
                                            app_tv_settle_singer
                                                    .setText("曲作者："
                                                            + copyRightDetailInfo.settle_list
                                                            .get(i).settle_auth);
                                        } else if ("1"
                                                .equals(copyRightDetailInfo.settle_list
                                                        .get(i).settle_type)) {
                                            app_tv_settle_singer
                                                    .setText("词作者："
                                                            + copyRightDetailInfo.settle_list
                                                            .get(i).settle_auth);
                                        }
                                        if (!TextUtils.isEmpty(copyRightDetailInfo.settle_list.get(i).remark)) {
                                            app_tv_settle_summary
                                                    .setText(copyRightDetailInfo.settle_list
                                                            .get(i).remark);
                                        }
                                        app_ll_balances.addView(view);
                                    }
                                } else {
                                    app_ll_balances.setVisibility(View.GONE);
                                    app_tv_no_balances
                                            .setVisibility(View.VISIBLE);
                                }

                            } else if ("0".equals(copyRightDetailInfo.is_show_record_settle)) {
                                app_ll_balance_record.setVisibility(View.GONE);
                                app_ll_auth_record.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                // A failed detail request keeps whatever the screen last showed and only shows the
                // generic error.
                AppMsg.makeText(LyricCopyRightActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * 时间戳转换
     */
    @SuppressLint("SimpleDateFormat")
    private String getDate(String time, String type) {
        // The input is a seconds timestamp, multiplied by 1000 for Date's milliseconds. "0" gives
        // 1970-01-01 08:00:00 in long form. Non-numeric input throws NumberFormatException to the
        // caller.
        Date date = new Date(Long.parseLong(time) * 1000);// 时间戳为10位*1000，时间戳为13位的话不需乘1000
        SimpleDateFormat longtimesdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat shorttimesdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both formats use a fixed GMT+8 zone, so the shown time does not depend on the device's
        // time zone.
        longtimesdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        shorttimesdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Only "long" and "short" are recognized; any other type returns null. The callers here
        // pass only those two.
        if (type.equals("long")) {
            return longtimesdf.format(date); // 时间戳转换成时间(yyyy-MM-dd HH:mm:ss)
        } else if (type.equals("short")) {
            return shorttimesdf.format(date);
        } else {
            return null;
        }

    }

    /**
     * Binds every view field and attaches this activity as click handler. It must finish before
     * initData or any response binding uses the fields.
     */
    private void initView() {
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_tv_title = (TextView) findViewById(R.id.app_tv_title);
        app_tv_product_name = (TextView) findViewById(R.id.app_tv_product_name);
        app_tv_product_status = (TextView) findViewById(R.id.app_tv_product_status);
        app_tv_product_price = (TextView) findViewById(R.id.app_tv_product_price);
        app_tv_product_summary = (TextView) findViewById(R.id.app_tv_product_summary);
        app_tv_song_status = (TextView) findViewById(R.id.app_tv_song_status);
        app_tv_lyric_status = (TextView) findViewById(R.id.app_tv_lyric_status);
        app_tv_how_sign_song = (TextView) findViewById(R.id.app_tv_how_sign_song);
        // Both help links show a plain "?" set in code.
        app_tv_how_sign_song.setText("?");
        app_tv_how_sign_lyric = (TextView) findViewById(R.id.app_tv_how_sign_lyric);
        app_tv_how_sign_lyric.setText("?");
        app_tv_song_name = (TextView) findViewById(R.id.app_tv_song_name);
        app_btn_play = (Button) findViewById(R.id.app_btn_play);
        app_tv_speed = (TextView) findViewById(R.id.app_tv_speed);
        app_tv_singer = (TextView) findViewById(R.id.app_tv_singer);
        app_tv_years = (TextView) findViewById(R.id.app_tv_years);
        app_tv_price = (TextView) findViewById(R.id.app_tv_price);
        app_ll_auth_record = (LinearLayout) findViewById(R.id.app_ll_auth_record);
        app_ll_auths = (LinearLayout) findViewById(R.id.app_ll_auths);
        app_ll_balance_record = (LinearLayout) findViewById(R.id.app_ll_balance_record);
        app_ll_balances = (LinearLayout) findViewById(R.id.app_ll_balances);
        app_tv_sign = (TextView) findViewById(R.id.app_tv_sign);
        app_tv_no_auths = (TextView) findViewById(R.id.app_tv_no_auths);
        app_tv_no_balances = (TextView) findViewById(R.id.app_tv_no_balances);
        app_tv_lyric_text = (TextView) findViewById(R.id.app_tv_lyric_text);
        app_tv_lyricer = (TextView) findViewById(R.id.app_tv_lyricer);
        app_ll_moreinfos = (LinearLayout) findViewById(R.id.app_ll_moreinfos);
        app_ll_lyric = (LinearLayout) findViewById(R.id.app_ll_lyric);
        app_scrollview = (ScrollView) findViewById(R.id.app_scrollview);
        app_rl_song = (RelativeLayout) findViewById(R.id.app_rl_song);
        app_tv_how_do = (TextView) findViewById(R.id.app_tv_how_do);
        app_rl_more = (RelativeLayout) findViewById(R.id.app_rl_more);

        // All clickable views here share onClick, which switches on the view id.
        app_rl_more.setOnClickListener(this);
        app_tv_how_do.setOnClickListener(this);
        app_tv_sign.setOnClickListener(this);
        app_rl_back.setOnClickListener(this);
        app_btn_play.setOnClickListener(this);
        app_tv_how_sign_song.setOnClickListener(this);
        app_tv_how_sign_lyric.setOnClickListener(this);

        app_music_player = (VisualizerView) findViewById(R.id.app_music_player);
        // The visualizer reports two events: a tap opens the full player screen, and a stop
        // request pauses through the service.
        app_music_player.setOnViewClickListener(new VisualizerView.OnViewClickListener() {

            @Override
            public void performViewClick() {
                Intent intent = new Intent(LyricCopyRightActivity.this,
                        PlayerActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is added to the player intent before it is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void stopMusic() {
                // Before the music service is bound, a stop request does nothing.
                if(musicPlayService!=null){
                    musicPlayService.pauseMusic();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.app_rl_back:
                finish();
                break;
            case R.id.app_rl_more:
                // Opens the action dialog, which does nothing until details have loaded.
                showMoreOper();
                break;
            case R.id.app_tv_how_sign_song:
                // The song help link opens the same help page in the web view as the lyric help
                // link; "anmi" is passed as "out".
                Intent intent2 = new Intent(LyricCopyRightActivity.this, WebViewActivity.class);
                intent2.putExtra("url", "http://blog.musicworks.example/qa-confirming-my-lyrics-or-song");
                intent2.putExtra("anmi", "out");
                startActivity(intent2);
                break;
            case R.id.app_btn_play:
                // Playback needs loaded details with a song address that ends in ".mp3". Anything
                // else, including a click before the first load, shows the bad-address toast.
                if (copyRightDetailInfo != null && copyRightDetailInfo.song_info != null && !TextUtils.isEmpty(copyRightDetailInfo.song_info.mp3) && copyRightDetailInfo.song_info.mp3.endsWith(".mp3")) {
                    PlayerAudio playerAudio = new PlayerAudio();
                    // The song name doubles as the audio id, so two songs with the same name share
                    // an id.
                    playerAudio.id = copyRightDetailInfo.song_info.name;
                    playerAudio.type = "2";
                    playerAudio.url = copyRightDetailInfo.song_info.mp3;
                    playerAudio.name = copyRightDetailInfo.song_info.name;

                    if (TextUtils.isEmpty(playerAudio.url)) {
                        AppMsg.makeText(this, getResources().getString(R.string.music_cannot_play_error), 0).show();
                    } else {
                        // playOrStopMusic toggles playback. If the service is not yet bound, the
                        // click is ignored silently.
                        if (musicPlayService != null) {
                            musicPlayService.playOrStopMusic(playerAudio);
                        }
                    }
                } else {
                    AppMsg.makeText(this, "此歌曲地址有误", 0).show();
                }
                break;
            case R.id.app_tv_how_sign_lyric:
                Intent intent1 = new Intent(LyricCopyRightActivity.this, WebViewActivity.class);
                intent1.putExtra("url", "http://blog.musicworks.example/qa-confirming-my-lyrics-or-song");
                intent1.putExtra("anmi", "out");
                startActivity(intent1);
                break;
            case R.id.app_tv_sign:
                //立即确认
                Intent intent3 = new Intent(LyricCopyRightActivity.this, MakeSureCoypRightActivity.class);
                // The confirmation screen gets the same workid. The detail reload in onResume then
                // reflects any confirmation made there.
                intent3.putExtra("workid", workid);
                startActivity(intent3);
                break;
            case R.id.app_tv_how_do:
                // The how-to-handle link, shown only for status "4", opens a separate help page in
                // the web view.
                Intent intent4 = new Intent(LyricCopyRightActivity.this, WebViewActivity.class);
                intent4.putExtra("url", "http://blog.musicworks.example/qa-rejected-work");
                intent4.putExtra("anmi", "out");
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first, so returning from the confirmation or
        // player screen shows fresh status. A null or empty workid skips the request.
        if (!TextUtils.isEmpty(workid)) {
            requestCoypRightDetail(workid);
        }
        // Records a page-view event with the analytics SDK each time the screen comes to the
        // foreground.
        ZhugeSDK.getInstance().track(this, "词曲作品详情界面");
    }

    @Override
    public void getMusicService() {
        // Called once the music service is available. If audio is already playing at that moment,
        // the visualizer and pause icon are shown; otherwise the layout defaults stay.
        super.getMusicService();
        if (musicPlayService.getMediaPlayer().isPlaying()) {
            app_music_player.setVisibility(View.VISIBLE);
            app_btn_play.setBackgroundResource(R.drawable.btn_pause);
        }
    }

    @Override
    public void musicStateChange() {
        // QuaroraApplication.musicstate 1 means playing here: the visualizer is shown with the
        // pause icon. Any other value hides the visualizer and restores the play icon.
        if (1 == QuaroraApplication.musicstate) {
            app_music_player.setVisibility(View.VISIBLE);
            app_btn_play.setBackgroundResource(R.drawable.btn_pause);
        } else {
            app_music_player.setVisibility(View.GONE);
            app_btn_play.setBackgroundResource(R.drawable.btn_play);
        }
    }

    public void showMoreOper() {
        // Without loaded details, the dialog is not shown at all, since the button choices depend
        // on the work's status.
        if (copyRightDetailInfo != null) {
            DialogUtils.showDialog(LyricCopyRightActivity.this, R.layout.app_lyricsong_more_layout, new DialogUtils.DialogBack() {

                @Override
                public void setInitDataAndListener(View view, final Dialog dialog) {
                    Button app_btn_stop = (Button) view.findViewById(R.id.app_btn_stop);
                    // Status "5" offers suspending sale and "7" offers resuming it. For any other
                    // status, the button is hidden and only delete and cancel remain.
                    if ("5".equals(copyRightDetailInfo.status)) {
                        //暂停出售
                        app_btn_stop.setVisibility(View.VISIBLE);
                        app_btn_stop.setText("暂停出售");
                    } else if ("7".equals(copyRightDetailInfo.status)) {
                        //继续出售
                        app_btn_stop.setVisibility(View.VISIBLE);
                        app_btn_stop.setText("继续出售");
                    } else {
                        app_btn_stop.setVisibility(View.GONE);
                    }
                    app_btn_stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("5".equals(copyRightDetailInfo.status)) {
                                //暂停出售
                                requestSuspendWork(workid);
                            } else if ("7".equals(copyRightDetailInfo.status)) {
                                //继续出售
                                requestContinueWork(workid);
                            }
                            // The dialog closes right away, before the request answers. The
                            // outcome appears later as a toast and, on success, the screen
                            // finishing.
                            dialog.dismiss();
                        }
                    });
                    Button app_btn_delete = (Button) view.findViewById(R.id.app_btn_delete);
                    app_btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete is offered for every status and sends the request without any
                            // further confirmation step here.
                            requestDeleteWork(workid);
                            dialog.dismiss();
                        }
                    });
                    Button app_btn_cancel = (Button) view.findViewById(R.id.app_btn_cancel);
                    app_btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog; no request is sent.
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

    }
}
