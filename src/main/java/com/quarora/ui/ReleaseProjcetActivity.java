/*
 * Lets the user write a project post with text and up to nine images, then publish it through the
 * app's API. Chosen images live in mDataList, which the grid adapter reads directly; the list is
 * saved as JSON in preferences on pause and read back on the next launch. On send, a Qiniu token
 * is requested, then images upload one at a time: each completion posts a message to the Handler,
 * which starts the next upload. After the last upload, the collected file names go with the text,
 * category, budget and levels to /project/create. While the upload popup is shown, showPop blocks
 * both back paths.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ProjectSelete;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.MD5;
import com.quarora.commons.widgets.RoundProgressBar;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing and publishing a project in the category passed as the "select" extra; its
 * fields hold the shared state of the sequential upload flow.
 */
public class ReleaseProjcetActivity extends BaseActivity {
    /**
     * Request code for the photo picker; request code 100 is shared by the image zoom screen
     * (result 45) and level selection (RESULT_OK).
     */
    private final int PICK_PHOTO = 601;
    /**
     * Handler message type for progress updates; the message's obj carries the combined progress
     * value.
     */
    protected static final int UPDATE = 602;
    private RoundProgressBar app_upload_progressbar;
    private EditText app_speak_attract;
    private EditText app_et_budget;
    private RelativeLayout app_rl_back;
    private TextView app_release_title;
    private TextView app_send_project;
    /**
     * Paths or URLs of the chosen images, in grid order; the adapter and the upload loop both read
     * this field directly.
     */
    private ArrayList<String> mDataList = new ArrayList<String>();
    private ImagePublishAdapter mAdapter;
    private GridView app_show_photos;
    /**
     * File names returned by finished uploads, in upload order; cleared before each new upload
     * run.
     */
    private List<String> list = new ArrayList<String>();
    private PopupWindow popupWindow;
    /**
     * True while the upload popup is shown; the back button and the back key do nothing while it
     * is set.
     */
    private boolean showPop = false;
    private String token;
    /**
     * Progress of finished uploads in hundreds: each finished image adds 100, so after two images
     * it is 200.
     */
    private int oldProgress;
    /**
     * oldProgress plus the current image's percent times 100; for example, 100 + 0.5 × 100 = 150.
     */
    private int nowProgress;
    /**
     * Handler message type for one finished upload; arg1 holds the image index and obj holds the
     * file name.
     */
    private final int GET_PAHT_SCUCCESS = 1;
    private ImageView app_iv_ask;
    private ProjectSelete projectselect;
    private LinearLayout app_ll_budget;
    private ArrayList<String> selectedLevels;
    private LinearLayout levelLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容区域
        setContentView(R.layout.app_release_project);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh grid view
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause means the picked images survive leaving the screen without
        // publishing.
        saveTempToPref();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTempToPref();
    }

    private void saveTempToPref() {
        // The list is stored as JSON under "pref_temp_images" in the "myApp" preferences, the same
        // key getTempFromPref reads and removeTempFromPref deletes.
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String prefStr = gson.toJson(mDataList);
        sp.edit().putString("pref_temp_images", prefStr).commit();
    }

    /**
     * Replaces mDataList with the saved list, if there is one. This works with an adapter built
     * earlier, because the adapter reads the field, not its constructor argument.
     */
    private void getTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        String prefStr = sp.getString("pref_temp_images", null);
        if (!TextUtils.isEmpty(prefStr)) {
            Gson gson = new Gson();
            ArrayList<String> tempImages = gson.fromJson(prefStr, new TypeToken<ArrayList<String>>() {
            }.getType());
            mDataList = tempImages;
        } else {
            // A missing or empty saved value leads to removing the key, so a blank entry does not
            // linger.
            removeTempFromPref();
        }
    }

    /**
     * 显示歌词上传警告
     */
    private void showSongLyricDialog() {
        // The flag is written before the dialog shows, so the automatic one-second popup in
        // initData appears only once per install; tapping the ask icon can still open it at any
        // time.
        SharedPreferences mySharedPreferences = this.getSharedPreferences("quarora", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        //存入数据
        editor.putBoolean("hasShowSongLyricDialog", true);
        //提交修改
        editor.commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewAlertDialog);
        View view = setLayout(ReleaseProjcetActivity.this);
        final AlertDialog alertdialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog without the builder's default
        // padding.
        alertdialog.setView(view, 0, 0, 0, 0);//设置布局
        alertdialog.show();

        // Only the OK button closes the dialog explicitly.
        Button surebtu = (Button) view.findViewById(R.id.app_btn_ok);
        surebtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
    }

    /**
     * Inflates the dialog layout with no parent and gives it MATCH_PARENT in both directions
     * before it is handed to the dialog.
     */
    private View setLayout(Activity activity) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = activity.getLayoutInflater().inflate(R.layout.app_ciqu_dialog, null);
        view.setLayoutParams(layoutParams);
        return view;
    }


    /**
     * 初始化，获取控件
     */
    private void initView() {
        app_release_title = (TextView) findViewById(R.id.app_release_title);
        app_send_project = (TextView) findViewById(R.id.app_send_project);
        app_show_photos = (GridView) findViewById(R.id.app_show_photos);
        app_speak_attract = (EditText) findViewById(R.id.app_speak_attract);
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_iv_ask = (ImageView) findViewById(R.id.app_iv_ask);
        app_iv_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSongLyricDialog();
            }
        });
        app_ll_budget = (LinearLayout) findViewById(R.id.app_ll_budget);
        app_et_budget = (EditText) findViewById(R.id.app_et_budget);
        levelLinearLayout = (LinearLayout) findViewById(R.id.level_linear_layout);
        levelLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens level selection with the current selection; its result comes back through
                // onActivityResult as request 100 with RESULT_OK.
                ReleaseProjectSelectLevelActivity.openWith(ReleaseProjcetActivity.this, selectedLevels);
            }
        });
        // A transparent selector hides the default highlight on grid taps.
        app_show_photos.setSelector(new ColorDrawable(Color.TRANSPARENT));
        app_show_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile just past the last image is the add tile. For example, with 3 images,
                // position 3 opens the picker and positions 0 to 2 open the zoom viewer.
                if (position == getDataSize()) {
                    Intent intent = new Intent(ReleaseProjcetActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("is_show_camera", true);
                    // Example: with 7 images already chosen, the picker is told 2 more may be
                    // added.
                    intent.putExtra("can_add_image_size", getAvailableSize()); // 根据已选的图片数量，设置还允许选几张图片
                    intent.putExtra("select_mode", 1);
                    intent.putExtra("max_num", 9);
                    startActivityForResult(intent, PICK_PHOTO);
                } else {
                    Intent intent = new Intent(ReleaseProjcetActivity.this, ImageZoomActivity.class);
                    intent.putExtra("image_list", mDataList);
                    intent.putExtra("current_img_position", position);
                    // The zoom viewer may return code 45 with an edited list, which
                    // onActivityResult uses to replace mDataList.
                    startActivityForResult(intent, 100);
                }
            }
        });
        /**
         * 发布项目点击逻辑
         */
        app_send_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除本地暂存的图片
                removeTempFromPref();
                // A budget is required only when the category's is_ciqu equals "1"; an empty or
                // blank budget stops the send here.
                if ("1".equals(projectselect.is_ciqu)) {
                    String money = app_et_budget.getText().toString().trim();
                    if (TextUtils.isEmpty(money)) {
                        AppMsg.makeText(ReleaseProjcetActivity.this, "请附上项目预算", 0).show();
                        return;
                    }
                }
                //有图片也有文字时先上传图片
                if (mDataList.size() != 0 && !TextUtils.isEmpty(app_speak_attract.getText().toString())) {
                    View upload_view = View.inflate(ReleaseProjcetActivity.this, R.layout.app_release_view, null);
                    popupWindow = new PopupWindow(upload_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // The popup ignores touches, and the inputs are disabled below, so the image
                    // list cannot change during upload.
                    popupWindow.setTouchable(false);
                    //上传进度条
                    app_upload_progressbar = (RoundProgressBar) upload_view.findViewById(R.id.app_upload_progressbar);
                    popupWindow.showAtLocation((View) findViewById(R.id.app_rl_release), Gravity.CENTER, 0, 0);
                    showPop = true;
                    //失效
                    app_speak_attract.setEnabled(false);
                    app_show_photos.setEnabled(false);
                    //请求七牛云token
                    requestQiniuToken();
                } else if (mDataList.size() != 0 && TextUtils.isEmpty(app_speak_attract.getText().toString())) {
                    AppMsg.makeText(ReleaseProjcetActivity.this, "请附上文字说明", 0).show();
                } else if (mDataList.size() == 0 && !TextUtils.isEmpty(app_speak_attract.getText().toString())) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    requestCreateProject(params);
                }
            }
        });

        /**
         * 文字改变监听
         */
        app_speak_attract.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 为空时颜色浅
                if (!TextUtils.isEmpty(app_speak_attract.getText().toString().trim())) {
                    app_send_project.setTextColor(getResources().getColor(R.color.pure_white));
                    app_send_project.setClickable(true);
                } else {
                    app_send_project.setTextColor(getResources().getColor(R.color.light_white));
                    app_send_project.setClickable(false);
                }
            }
        });
        // 返回
        app_rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving is blocked while an upload is in progress. Which screen to return to
                // depends on CIRCLE_KEY; any value other than "mecircle" or "circle" makes this
                // button do nothing.
                if (!showPop) {
                    if (QuaroraApplication.CIRCLE_KEY.equals("mecircle")) {
                        Intent intent = new Intent(ReleaseProjcetActivity.this, MyCircleProjectActivity.class);
                        // CLEAR_TOP brings back an existing MyCircleProjectActivity, not a new
                        // copy stacked on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mDataList.clear();
                        startActivity(intent);
                        finish();

                    } else if (QuaroraApplication.CIRCLE_KEY.equals("circle")) {
                        mDataList.clear();
                        finish();
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    }

                }
            }
        });
    }

    //创建项目
    public void requestCreateProject(HashMap<String, String> params) {
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在发布项目...");
        builder.setOutsideTouchable(false);
        // The loading dialog cannot be dismissed by the user; only the response or error callback
        // closes it.
        builder.setBackTouchable(false);
        builder.show();
        if ("1".equals(projectselect.is_ciqu)) {
            String price = app_et_budget.getText().toString().trim();
            params.put("price", price);
        }
        String str = app_speak_attract.getText().toString();
        params.put("content", str);
        params.put("category_id", projectselect.id);
        // Joins the levels with commas: the default list ["4","1","5"] becomes "4,1,5". An empty
        // or null selection leaves out the level parameter.
        if (selectedLevels != null && selectedLevels.size() > 0) {
            String value = "";
            for (int i = 0; i < selectedLevels.size(); i++) {
                final String level = selectedLevels.get(i);
                if (!value.equals("")) {
                    value = value + ",";
                }
                value = value + level;
            }
            params.put("level", value);
        }
        Log.i(">>>>", params.toString());
        ApiRequest request = new ApiRequest("/project/create", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                // A code of "-1" marks a server-side failure; its msg is shown to the user and the
                // inputs are turned back on so they can retry.
                if ("-1".equals(code)) {
                    app_speak_attract.setEnabled(true);
                    app_show_photos.setEnabled(true);
                    AppMsg.makeText(ReleaseProjcetActivity.this, msg, 0).show();
                } else {
                    // 发布项目成功
                    app_speak_attract.setEnabled(true);
                    app_show_photos.setEnabled(true);
                    mDataList.clear();
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

                    Intent intent = new Intent();
                    // The chosen category goes back to the caller with RESULT_OK.
                    intent.putExtra("projectselect", projectselect);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                app_speak_attract.setEnabled(true);
                app_show_photos.setEnabled(true);
                AppMsg.makeText(ReleaseProjcetActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Every failure path closes the upload popup. An empty token closes it as well.
     */
    private void requestQiniuToken() {
        // The token request sends no parameters; a non-empty data.qiniu_token starts the uploads.
        ApiRequest request = new ApiRequest("/app/qiniutoken", null, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    if (showPop) {
                        popupWindow.dismiss();
                        showPop = false;
                    }
                    app_speak_attract.setEnabled(true);
                    app_show_photos.setEnabled(true);
                    AppMsg.makeText(ReleaseProjcetActivity.this, msg, 0).show();
                } else {
                    try {
                        JSONObject obt = object.getJSONObject("data");
                        // The token is stored in a field because every call to uploadSingleImg
                        // reads it.
                        token = obt.getString("qiniu_token");
                        if (!TextUtils.isEmpty(token)) {
                            uploadQiNiumage();
                        } else {
                            if (showPop) {
                                popupWindow.dismiss();
                                showPop = false;
                            }
                            app_speak_attract.setEnabled(true);
                            app_show_photos.setEnabled(true);
                            AppMsg.makeText(ReleaseProjcetActivity.this, getString(R.string.app_error_login), 0).show();
                        }
                    } catch (JSONException e) {
                        if (showPop) {
                            popupWindow.dismiss();
                            showPop = false;
                        }
                        app_speak_attract.setEnabled(true);
                        app_show_photos.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                if (showPop) {
                    popupWindow.dismiss();
                    showPop = false;
                }
                app_speak_attract.setEnabled(true);
                app_show_photos.setEnabled(true);
                AppMsg.makeText(ReleaseProjcetActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Uploads the image at index currentNum. Success does not start the next upload directly: it
     * posts GET_PAHT_SCUCCESS to the handler, which either calls this again with currentNum + 1
     * or, after the last image, submits the project. An index at or past the end does nothing.
     */
    private void uploadSingleImg(final ArrayList<String> list, final int currentNum) {
        if (currentNum < list.size()) {
            UploadManager uploadmanager = new UploadManager();
            String path = list.get(currentNum);
            // The object key comes from an MD5 of the current time in milliseconds: "project/" +
            // first two hex characters + "/" + full hash + ".jpg".
            String str = MD5.getMD5(System.currentTimeMillis() + "");
            String kb = str.substring(0, 2);
            String key = "project/" + kb + "/" + str + ".jpg";
            try {
                uploadmanager.put(path, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Only the part after the last slash, the hash plus ".jpg", is kept and
                        // later sent to the server.
                        String pathstr = key.substring(key.lastIndexOf("/") + 1, key.length());
                        if (info.isOK()) {
                            Message mes = new Message();
                            mes.obj = pathstr;
                            mes.arg1 = currentNum;
                            mes.what = GET_PAHT_SCUCCESS;
                            handler.sendMessage(mes);
                            // Adds 100 for the finished image, so the next image's progress starts
                            // from the combined total.
                            oldProgress = oldProgress + 100;
                        } else {
                            if (showPop) {
                                popupWindow.dismiss();
                                showPop = false;
                            }
                            app_speak_attract.setEnabled(true);
                            app_show_photos.setEnabled(true);
                            // A failed upload stops the chain: nothing is sent to the handler, so
                            // later images are not uploaded and the project is not created.
                            AppMsg.makeText(ReleaseProjcetActivity.this, "发布项目失败，请重新尝试发布项目", 0).show();
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // The combined value is later divided by the image count. For example,
                        // with 3 images and the second at 50%, 150 / 3 = 50 on the progress bar.
                        nowProgress = (int) (oldProgress + percent * 100);
                        Message mes = new Message();
                        mes.obj = nowProgress;
                        mes.what = UPDATE;
                        // Progress messages are delayed 500 ms before the handler applies them.
                        handler.sendMessageDelayed(mes, 500);
                    }
                }, null));
            } catch (Exception e) {
                app_speak_attract.setEnabled(true);
                app_show_photos.setEnabled(true);
                if (showPop) {
                    popupWindow.dismiss();
                    showPop = false;
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets progress and the collected names before starting a new upload run at index 0, so a
     * retry does not add to old values.
     */
    private void uploadQiNiumage() {
        oldProgress = 0;
        nowProgress = 0;
        list.clear();
        uploadSingleImg(mDataList, 0);
    }

    /**
     * Runs on the main thread and drives the upload chain: it records each finished name, starts
     * the next upload, and after the last one closes the popup and calls requestCreateProject.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PAHT_SCUCCESS:
                    HashMap<String, String> params = new HashMap<String, String>();
                    String path = (String) msg.obj;
                    list.add(path);
                    int currentNum = msg.arg1;
                    // For example, with 3 images, indexes 0 and 1 start the next upload, and index
                    // 2 builds project[0] to project[2] and submits.
                    if (currentNum < mDataList.size() - 1) {
                        uploadSingleImg(mDataList, (currentNum + 1));
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            params.put("project[" + i + "]", list.get(i));
                        }
                        if (showPop) {
                            popupWindow.dismiss();
                            showPop = false;
                        }
                        requestCreateProject(params);
                    }
                    break;
                case UPDATE:
                    if (mDataList.size() > 0) {
                        // The division scales combined progress to 0–100 for the whole batch; the
                        // size check avoids dividing by zero.
                        int allImg = nowProgress / mDataList.size();
                        app_upload_progressbar.setProgress(allImg);
                    }
                    break;
            }
        }
    };


    /**
     * 初始化数据
     */
    private void initData() {
        Log.i("on create()", "called");
        // Levels start as "4", "1" and "5" until the level screen returns a new selection.
        selectedLevels = new ArrayList<String>();
        selectedLevels.add("4");
        selectedLevels.add("1");
        selectedLevels.add("5");
        // A failure at any step is logged and skips the remaining setup steps, including the
        // adapter and the restoring of images.
        try {
            if (((ProjectSelete) getIntent().getSerializableExtra("select")) != null) {
                projectselect = (ProjectSelete) getIntent().getSerializableExtra("select");
            }
            if ("1".equals(projectselect.is_ciqu)) {
                app_iv_ask.setVisibility(View.VISIBLE);
                app_ll_budget.setVisibility(View.VISIBLE);
                SharedPreferences mySharedPreferences = this.getSharedPreferences("quarora", Activity.MODE_PRIVATE);
                boolean showSongLyricDialog = mySharedPreferences.getBoolean("hasShowSongLyricDialog", false);
                // The lyric notice appears automatically one second after opening, and only if it
                // has never been shown.
                if (!showSongLyricDialog) {
                    Handler uiHandler = new Handler();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSongLyricDialog();
                        }
                    }, 1000);
                }
            } else {
                app_iv_ask.setVisibility(View.GONE);
                app_ll_budget.setVisibility(View.GONE);
            }
            app_release_title.setText("发布" + projectselect.name + "项目");
            app_speak_attract.setHint(projectselect.placeholder);
            // The adapter is built before the image list is restored; this works because it reads
            // the mDataList field directly.
            mAdapter = new ImagePublishAdapter(this, mDataList);
            app_show_photos.setAdapter(mAdapter);

            final String oldContent = getIntent().getStringExtra("TEXT");
            if (!TextUtils.isEmpty(oldContent)) {
                app_speak_attract.setText(oldContent);
                app_speak_attract.setSelection(oldContent.length());
            }

            // Without a "delemdatalist" extra, the saved draft is restored. With it, those images
            // are added, and an empty one clears the list first.
            if (getIntent().getSerializableExtra("delemdatalist") == null) {
                getTempFromPref();
            } else {
                ArrayList<String> deletmadatalist = (ArrayList<String>) getIntent().getSerializableExtra("delemdatalist");
                if (deletmadatalist.size() == 0) {
                    mDataList.clear();
                }
                if (deletmadatalist != null) {
                    mDataList.addAll(deletmadatalist);
                }
            }
            // Images passed in as "image_list" are added after any restored ones.
            if (getIntent().getSerializableExtra("image_list") != null) {
                ArrayList<String> incomingDataList = (ArrayList<String>) getIntent().
                        getSerializableExtra("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDataList.clear();
    }

    private void removeTempFromPref() {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            // The picker result is added only while fewer than 9 images are chosen. The cap relies
            // on the picker honoring can_add_image_size.
            if (mDataList.size() < 9) {
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                mDataList.addAll(result);
                mAdapter.notifyDataSetChanged();
            } else {
                AppMsg.makeText(this, "图片最多上传9张", 0).show();
            }
        } else if (requestCode == 100 && resultCode == 45) {
            // The zoom viewer's list replaces the current list completely.
            mDataList.clear();
            ArrayList<String> result = data.getStringArrayListExtra("mDatalist");
            mDataList.addAll(result);
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            if (selectedLevels == null) {
                selectedLevels = new ArrayList<String>();
            }
            // The old selection is always cleared; a null result list leaves no levels selected.
            selectedLevels.clear();
            ArrayList<String> list = data.getStringArrayListExtra("K_LEVEL_SELECT_RESULT_KEY");
            if (list != null) {
                selectedLevels.addAll(list);
            }

            updateLevelView();
        }
    }

    /**
     * Hides all three level badges, then shows one for each selected level. Each level is checked
     * as next, then pro, then master, and only the first match counts for that level.
     */
    private void updateLevelView() {
        if (selectedLevels != null) {
            ImageView nextImageView = (ImageView) levelLinearLayout.findViewById(R.id.nextImageView);
             ImageView proImageView = (ImageView) levelLinearLayout.findViewById(R.id.proImageView);
             ImageView masterImageView = (ImageView) levelLinearLayout.findViewById(R.id.masterImageView);
            nextImageView.setVisibility(View.GONE);
            proImageView.setVisibility(View.GONE);
            masterImageView.setVisibility(View.GONE);
            for (String levelString:selectedLevels){
                // Each level string is parsed as an int here.
                int level = Integer.parseInt(levelString);
                if (LevelUtils.isNextLevel(level)){
                    nextImageView.setVisibility(View.VISIBLE);
                } else if (LevelUtils.isProLevel(level)){
                    proImageView.setVisibility(View.VISIBLE);
                } else if (LevelUtils.isMasterLevel(level)){
                    masterImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getAvailableSize() {
        // Example: with 7 images the result is 2; more than 9 images gives 0, not a negative
        // count.
        int availSize = 9 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    /**
     * Grid adapter that reads the outer mDataList field directly, not its constructor list, and
     * adds a trailing add tile when fewer than 9 images are chosen.
     */
    public class ImagePublishAdapter extends SimpleBaseAdapter<String> {
        private Context mContext;
        public ImagePublishAdapter(Context context, ArrayList<String> dataList) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list shows only the add tile; 9 images show 9 tiles with no add tile;
            // otherwise it is size + 1. For example, 3 images give 4 tiles.
            int count = mDataList == null ? 1 : (mDataList.size() == 9 ? 9 : mDataList.size() + 1);
            return count;
        }

        @Override
        public String getItem(int position) {
            return mDataList != null && position < mDataList.size() ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // A new item view is inflated on every call, without reusing convertView.
                convertView = View.inflate(mContext, R.layout.app_item_publish, null);
                SimpleDraweeView imageIv = (SimpleDraweeView) convertView.findViewById(R.id.item_grid_image);
                if (isShowAddItem(position)) {
                    imageIv.setImageResource(R.drawable.app_btn_add_pic);
                } else {
                    String item = mDataList.get(position);
                    Uri parse;
                    if (item.startsWith("http")) {
                        parse = Uri.parse(item);
                    } else {
                        parse = Uri.parse("file://" + item);
                    }
                    imageIv.setImageURI(parse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }


        private boolean isShowAddItem(int position) {
            // The add tile sits at index size, one past the last image.
            return position == (mDataList == null ? 0 : mDataList.size());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the upload popup is up, the back key is swallowed. Otherwise it clears the list
        // and closes the screen with a slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && showPop) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !showPop) {
                mDataList.clear();
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
    }
}
