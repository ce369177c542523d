/*
 * Lets the user edit which roles they sang on a song. A grid of chosen roles is seeded from the
 * intent, and a grid of suggested roles is loaded from the server. Taps move names between the two
 * grids, and a text box adds custom names. Both adapters wrap the activity's own myUsers and
 * systems lists rather than copies, so every move changes those lists and then calls
 * notifyDataSetChanged. allRoles keeps every name the server offered, and addRoles keeps the
 * custom ones, which decides where a removed role goes. Submitting joins myUsers with commas and
 * posts the result.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.Clamiproduction;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.CustomConstants;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ClaimproductionActivity extends BaseActivity {

    // 代表已选择的角色（唱过的角色-修改）
    private ArrayList<String> myUsers = new ArrayList<String>();
    // 表示系统推荐角色
    private ArrayList<String> systems = new ArrayList<String>();
    // 表示用户自定义角色
    private ArrayList<String> addRoles = new ArrayList<String>();
    // 表示系统推荐角色与用户自定义角色加起来的总集合
    private ArrayList<String> allRoles = new ArrayList<String>();
    /**
     * Raw role array from the intent, copied entry by entry into myUsers by initData.
     */
    private String[] roleList;
    // 界面上控件
    GridView app_myroletvgv;
    GridView app_usegridview;
    EditText app_writeroleet;
    Button app_addbutton;
    /**
     * Container of the suggestions grid; requestRole hides it when nothing is left to suggest
     * after filtering out chosen roles.
     */
    LinearLayout app_load_succeed;
    // 提交修改控件
    TextView app_claim_production_submit;
    // 无角色唱过出现控件
    TextView app_claim_production_no;
    /**
     * Song id sent as "id" on submit and passed back to the song detail screen; it stays null when
     * the intent carries no extras.
     */
    private String id;
    // 已选择角色的适配器
    private MyAdapter userAdapter;
    // 系统推荐角色的适配器
    private MyAdaptersystem systemAdapter;
    // 返回
    RelativeLayout app_rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_claim_production);
        // initView must run before initData, which sets visibility and adapters on the views
        // looked up here. requestRole runs last, so myUsers already holds the intent roles when
        // the response filters the suggestions.
        initView();
        initData();
        requestRole();
    }

    private void initView() {
        app_myroletvgv = (GridView) findViewById(R.id.app_myroletvgv);
        app_usegridview = (GridView) findViewById(R.id.app_usegridview);
        app_writeroleet = (EditText) findViewById(R.id.app_writeroleet);
        app_addbutton = (Button) findViewById(R.id.app_addbutton);
        app_load_succeed = (LinearLayout) findViewById(R.id.app_load_succeed);
        app_claim_production_submit = (TextView) findViewById(R.id.app_claim_production_submit);
        app_claim_production_no = (TextView) findViewById(R.id.app_claim_production_no);
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        // The suggestions container starts visible; requestRole hides it if the filtered list
        // comes back empty.
        app_load_succeed.setVisibility(View.VISIBLE);

        // 搜索框根据条件可以增加内容，如果空不让提交，如果不空将内容增加
        app_addbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This compares the trimmed text.
                if (app_writeroleet.getText().toString().trim().equals("")) {
                    AppMsg.makeText(ClaimproductionActivity.this, "请输入角色名", 0).show();
                } else if (allRoles.contains(app_writeroleet.getText().toString().trim())) {
                    app_writeroleet.setText("");
                    AppMsg.makeText(ClaimproductionActivity.this, "自定义角色在系统提供角色已有，无需添加", 0).show();
                } else if (myUsers.contains(app_writeroleet.getText().toString().trim())) {
                    app_writeroleet.setText("");
                    AppMsg.makeText(ClaimproductionActivity.this, "该角色已添加", 0).show();
                } else {
                    // A new name goes into both myUsers and addRoles; being in addRoles keeps it
                    // out of the suggestions when it is later removed from the chosen grid.
                    myUsers.add(app_writeroleet.getText().toString().trim());
                    addRoles.add(app_writeroleet.getText().toString().trim());
                    // userAdapter is still null when the intent brought no roles and nothing has
                    // been picked yet. The first addition then shows the grid, hides the
                    // empty-state text and creates the adapter over myUsers.
                    if (userAdapter != null) {
                        userAdapter.notifyDataSetChanged();
                    } else {
                        app_myroletvgv.setVisibility(View.VISIBLE);
                        app_claim_production_no.setVisibility(View.GONE);
                        userAdapter = new MyAdapter(myUsers);
                        app_myroletvgv.setAdapter(userAdapter);
                    }
                    app_writeroleet.setText("");
                }
            }
        });

        // 返回键
        app_rl_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提交修改角色
        app_claim_production_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestModify();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(this, "认领角色界面");
    }

    private void initData() {
        Bundle parmas = getIntent().getExtras();
        if (parmas != null) {
            // Defaults to "" when the key is missing but extras exist.
            id = parmas.getString(CustomConstants.INPUT_PARAM_SONG_ID, "");
            roleList = parmas.getStringArray(CustomConstants.INPUT_PARAM_SELECT_ROLE_LIST);// 选中的角色
            if (roleList != null && roleList.length > 0) {//增加已选择角色
                for (String role : roleList) {
                    myUsers.add(role);
                }
            }
        }

        // With no roles from the intent, the chosen grid gets no adapter and the empty-state text
        // shows; the adapter is created later by the first add or pick.
        if (myUsers.size() != 0) {
            app_myroletvgv.setVisibility(View.VISIBLE);
            userAdapter = new MyAdapter(myUsers);
            app_myroletvgv.setAdapter(userAdapter);
        } else {
            app_claim_production_no.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the suggestions adapter over the shared systems list; it is called once the grid has
     * something to show.
     */
    private void claimproductAdapter() {
        systemAdapter = new MyAdaptersystem(systems);
        app_usegridview.setAdapter(systemAdapter);
    }

    // 将已选择的角色用逗号拼接起来
    public String getString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < myUsers.size(); i++) {
            if (myUsers.size() - 1 == i) {
                sb.append(myUsers.get(i));
            } else {
                sb.append(myUsers.get(i) + ",");
            }
        }
        return sb.toString().trim();
    }

    //提交角色修改
    public void requestModify() {
        // Shows a loading dialog that back or an outside touch can close; both response callbacks
        // dismiss it.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // uid is read from stored configuration under "config_user_uid". rolename carries the
        // whole comma-joined selection, so the server receives the complete set rather than the
        // changes.
        params.put("uid", Configuration.getString("config_user_uid"));
        params.put("rolename", getString());
        ApiRequest request = new ApiRequest("/work/role/modify", params, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                // A "-1" code only shows the server message and keeps this screen open; any other
                // code is treated as success.
                if ("-1".equals(code)) {
                    AppMsg.makeText(ClaimproductionActivity.this, msg, 0).show();
                } else {
                    AppMsg.makeText(ClaimproductionActivity.this, msg, 1).show();
                    Intent intent = new Intent(ClaimproductionActivity.this, SongDetailActivity.class);
                    intent.putExtra("input_param_id", id);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing song detail activity in the task
                    // to the top and closes the activities above it; finish() then removes this
                    // screen as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(ClaimproductionActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        // The request is only queued here; the result arrives later in the callbacks above.
        ApiManager.add(request);
    }

    // 请求常用角色与系统角色
    private void requestRole() {
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();
        // No parameters are sent. The response's data object is parsed with Gson into a
        // Clamiproduction that supplies two name lists, user and system.
        ApiRequest request = new ApiRequest("/user/topusedrole", null, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(ClaimproductionActivity.this, msg, 0).show();
                } else {
                    Gson gson = new Gson();
                    JSONObject data = object.optJSONObject("data");
                    Clamiproduction clamiproduction = gson.fromJson(data.toString(), Clamiproduction.class);
                    ArrayList<String> users = clamiproduction.getUser();
                    ArrayList<String> system = clamiproduction.getSystem();

                    // systems receives the user's frequent roles followed by the system roles, and
                    // allRoles receives the same names. allRoles is cleared first but systems is
                    // not, so a second response would append to what is already there.
                    allRoles.clear();
                    systems.addAll(users);
                    systems.addAll(system);
                    allRoles.addAll(users);
                    allRoles.addAll(system);
                    // 除去系统推荐角色中唱过的
                    for (int i = 0; i < myUsers.size(); i++) {
                        if (systems.contains(myUsers.get(i))) {
                            systems.remove(myUsers.get(i));
                        }
                    }

                    // With nothing left to suggest, the container is hidden and no suggestions
                    // adapter is made. MyAdapter creates one later if a removed chosen role
                    // returns to systems.
                    if (systems.size() != 0) {
                        app_load_succeed.setVisibility(View.VISIBLE);
                        builder.dismiss();
                        claimproductAdapter();
                    } else {
                        app_load_succeed.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(ClaimproductionActivity.this, getString(R.string.app_error_login), 0).show();
            }
        });
        ApiManager.add(request);
    }

    /**
     * Adapter for the chosen roles; its list is the same object as myUsers, so removing an item
     * here removes it from myUsers.
     */
    class MyAdapter extends SimpleBaseAdapter<String> {
        private ArrayList<String> list;

        public MyAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewholder;
            if (convertView == null) {
                convertView = View.inflate(ClaimproductionActivity.this,
                        R.layout.app_claimproduction_btu, null);
                viewholder = new ViewHolder();
                viewholder.textproduction = (Button) convertView
                        .findViewById(R.id.app_claimproduction_btu);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            viewholder.textproduction.setText(list.get(position));
            // The button background is looked up by role name in the application-wide
            // backgroundRes map, falling back to the entry stored under "其他" for names that have
            // no entry of their own.
            if (QuaroraApplication.backgroundRes.containsKey(list.get(position))) {
                viewholder.textproduction.setBackgroundResource(QuaroraApplication.backgroundRes.get(list.get(position)).intValue());
            } else {
                viewholder.textproduction.setBackgroundResource(QuaroraApplication.backgroundRes.get("其他").intValue());
            }
            // The listener is set again on every bind, so a recycled button acts on the position
            // it currently shows.
            viewholder.textproduction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 非自定义角色移除后放回系统推荐角色
                    if (!addRoles.contains(list.get(position))) {
                        systems.add(list.get(position).toString());
                    }
                    list.remove(position);
                    // If the suggestions grid never got an adapter because it started empty, the
                    // first role put back shows its container and creates the adapter.
                    if (systemAdapter != null) {
                        systemAdapter.notifyDataSetChanged();
                    } else if (systems.size() != 0) {
                        app_load_succeed.setVisibility(View.VISIBLE);
                        claimproductAdapter();
                    }
                    if (userAdapter != null) {
                        userAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for the suggested roles; its list is the systems field itself, so removals here
     * shrink systems.
     */
    class MyAdaptersystem extends SimpleBaseAdapter<String> {
        private ArrayList<String> list;

        public MyAdaptersystem(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewholder;
            if (convertView == null) {
                convertView = View.inflate(ClaimproductionActivity.this,
                        R.layout.app_claimproduction_btu, null);
                viewholder = new ViewHolder();
                viewholder.textproduction = (Button) convertView
                        .findViewById(R.id.app_claimproduction_btu);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            viewholder.textproduction.setText(list.get(position));
            if (QuaroraApplication.backgroundRes.containsKey(list.get(position))) {
                viewholder.textproduction.setBackgroundResource(QuaroraApplication.backgroundRes.get(list.get(position)).intValue());
            } else {
                viewholder.textproduction.setBackgroundResource(QuaroraApplication.backgroundRes.get("其他").intValue());
            }
            viewholder.textproduction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a suggestion appends it to myUsers and removes it from systems. It
                    // then makes sure the chosen grid is visible and has an adapter, creating one
                    // if none exists yet.
                    myUsers.add(list.get(position));
                    list.remove(position);
                    app_claim_production_no.setVisibility(View.GONE);
                    app_myroletvgv.setVisibility(View.VISIBLE);
                    if (userAdapter != null) {
                        userAdapter.notifyDataSetChanged();
                    } else {
                        userAdapter = new MyAdapter(myUsers);
                        app_myroletvgv.setAdapter(userAdapter);
                    }
                    if (systemAdapter != null) {
                        systemAdapter.notifyDataSetChanged();
                    } else {
                        claimproductAdapter();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Caches each row's Button in the view tag so recycled rows skip findViewById; both adapters
     * use it because they inflate the same layout.
     */
    class ViewHolder {
        Button textproduction;
    }
}
