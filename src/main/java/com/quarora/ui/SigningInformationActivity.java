/*
 * Collects a signing application: a real name, a region picked in another screen, an optional
 * description, and one or more service rows that each pair a category with a price, then posts
 * them to /v2/signatureRole. On creation it first asks /v2/checkSignStatus, and only a status of
 * "1" reveals the form and starts loading the categories. The category list is shared by the
 * picker dialog, its adapter and the submit step, which maps each row's chosen name back to a
 * category id. Region ids reach the submit step through static fields that the region picker's
 * result fills.
 */
package com.quarora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.RoleCategory;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约信息提交
 */
public class SigningInformationActivity extends BaseActivity {

    /**
     * Holds the service rows, each an inflated app_signing_servicetype_item; submission and
     * re-binding walk its children by index, so every child must contain the type text, price
     * field and delete icon.
     */
    private LinearLayout app_ll_add_servier_price;

    /**
     * Shows the chosen region as text; an empty text blocks submission, so it doubles as the check
     * that a region was picked.
     */
    private Button app_signing_contries_name;

    /**
     * Categories from /v2/getRoleCategory, kept as one list instance that the dialog, its adapter
     * and the submit lookup all read; only a non-empty response replaces its contents.
     */
    private ArrayList<RoleCategory> rolecategorys = new ArrayList<RoleCategory>();

    private RelativeLayout app_rl_back;

    private EditText app_signing_sure_name;

    private EditText app_et_signing_rolename;

    private Button app_but_signing_submit;

    private ImageView app_iv_signing_add;

    /**
     * Region names written by onActivityResult and used only to build the region button's text;
     * being static, they are shared by every instance of this activity.
     */
    private static String countryname;
    private static String provicename;
    private static String cityname;

    /**
     * Region ids sent as country, province and city only when non-empty; they are null before any
     * pick and set to "" when the picker returns none.
     */
    private static String cityid;
    private static String proviceid;
    private static String countryid;

    /**
     * Rebuilt on every submit from the rows: rolenames receives the matched category ids and
     * prices the raw price text, both in row order.
     */
    private ArrayList<String> rolenames = new ArrayList<String>();
    private ArrayList<String> prices = new ArrayList<String>();

    /**
     * The form container, shown only when the sign status is "1"; app_tv_signing_state is shown in
     * its place otherwise.
     */
    private ScrollView app_signing_my_scroll;

    private TextView app_tv_signing_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_signing_information_layout);
        initView();

        // Both views keep their layout visibility until this asynchronous status check answers and
        // picks one of them.
        requestStatus();
    }

    private void initView() {
        // The first row is inflated before the container is cleared so that, after removeAllViews,
        // it is the only child.
        View servicetype = View.inflate(SigningInformationActivity.this, R.layout.app_signing_servicetype_item, null);
        app_ll_add_servier_price = (LinearLayout) findViewById(R.id.app_ll_add_servier_price);

        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);

        app_signing_sure_name = (EditText) findViewById(R.id.app_signing_sure_name);

        app_signing_contries_name = (Button) findViewById(R.id.app_signing_contries_name);

        app_iv_signing_add = (ImageView) findViewById(R.id.app_iv_signing_add);

        app_et_signing_rolename = (EditText) findViewById(R.id.app_et_signing_rolename);

        app_but_signing_submit = (Button) findViewById(R.id.app_but_signing_submit);

        app_signing_my_scroll = (ScrollView) findViewById(R.id.app_signing_my_scroll);

        app_tv_signing_state = (TextView) findViewById(R.id.app_tv_signing_state);

        app_ll_add_servier_price.removeAllViews();
        app_ll_add_servier_price.addView(servicetype);
        // Clicking anywhere on a row's root asks to delete it; with a single row nothing is
        // removed.
        servicetype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDeleteView(v);

            }
        });
        // The type area opens the category picker, which writes its choice into this row's own
        // type text.
        final LinearLayout app_ll_signing_type = (LinearLayout) servicetype.findViewById(R.id.app_ll_signing_type);
        final TextView app_signing_servier_sure_type = (TextView) servicetype
                .findViewById(R.id.app_signing_servier_sure_type);
        app_ll_signing_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isExistData(app_signing_servier_sure_type);

            }
        });

        app_rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity is finished first, then both text fields' keyboards are hidden.
                finish();
                exitKeyBoard();
            }
        });

        app_iv_signing_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addView();
            }
        });

        app_but_signing_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestSigning();
            }
        });

        app_signing_contries_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigningInformationActivity.this, CountrieRegionActivity.class);
                // Request code 900 is the one onActivityResult checks before reading the region
                // extras.
                startActivityForResult(intent, 900);
            }
        });

    }

    /**
     * Removes the clicked row only while more than one exists, so the list never becomes empty. If
     * exactly one row remains, its delete icon is made INVISIBLE, which keeps its space in the
     * layout. Example: with two rows, clicking one removes it and hides the survivor's icon.
     */
    private void isDeleteView(View v) {

        // 控制头部布局 不能够删除
        if (app_ll_add_servier_price.getChildCount() > 1) {
            app_ll_add_servier_price.removeView(v);
        }

        if (app_ll_add_servier_price.getChildCount() == 1) {
            View view = app_ll_add_servier_price.getChildAt(0);
            View delete = view.findViewById(R.id.app_iv_signing_delete);
            delete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 退出隐藏
     */
    private void exitKeyBoard() {
        // Hides the keyboard for the window of each text field in turn; HIDE_NOT_ALWAYS leaves it
        // up if the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(app_et_signing_rolename.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(app_signing_sure_name.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 检查状态
     */

    public void requestStatus() {

        // The loading dialog can be closed by back or an outside touch, and both callbacks dismiss
        // it.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();

        ApiV2Request request = new ApiV2Request("/v2/checkSignStatus", null,
                new OnResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(String url, JSONObject object) {

                        builder.dismiss();
                        String code = object.optString("code");
                        String msg = object.optString("msg");

                        // A code of "-1" means the server refused the request; its msg is shown
                        // and the views stay as they are.
                        if ("-1".equals(code)) {
                            AppMsg.makeText(SigningInformationActivity.this, msg,
                                    0).show();
                        } else {
                            JSONObject object1 = object.optJSONObject("data");

                            try {

                                // A missing status throws JSONException, which is only printed, so
                                // neither view changes.
                                String status = object1.getString("status");
                                if ("1".equals(status)) {
                                    app_signing_my_scroll.setVisibility(View.VISIBLE);
                                    app_tv_signing_state.setVisibility(View.GONE);

                                    // Categories are fetched only once the form is revealed, so
                                    // the picker can usually open on the first tap.
                                    requestGetRoleCateGory();
                                }
                                else {
                                    app_signing_my_scroll.setVisibility(View.GONE);
                                    app_tv_signing_state.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void OnError(String url, VolleyError error) {

                        // Network failures show the generic error string instead of a server
                        // message.
                        builder.dismiss();
                        AppMsg.makeText(SigningInformationActivity.this,
                                getString(R.string.app_error_login), 0).show();
                    }
                }
        );
        ApiManager.add(request);
    }

    /**
     * 添加一个view
     */
    private void addView() {
        // Appends a new row, then walks every row to re-bind its listeners, replacing the earlier
        // ones. Since at least two rows now exist, each row's delete icon is made visible.
        // Example: from one row, adding gives two rows, both with visible icons.
        View servicetype = View.inflate(SigningInformationActivity.this, R.layout.app_signing_servicetype_item, null);
        app_ll_add_servier_price.addView(servicetype);

        for (int i = 0; i < app_ll_add_servier_price.getChildCount(); i++) {

            LinearLayout inflateview = (LinearLayout) app_ll_add_servier_price.getChildAt(i);
            final TextView app_signing_servier_sure_type = (TextView) inflateview
                    .findViewById(R.id.app_signing_servier_sure_type);
            LinearLayout app_ll_signing_type = (LinearLayout) inflateview.findViewById(R.id.app_ll_signing_type);

            ImageView delete = (ImageView) inflateview.findViewById(R.id.app_iv_signing_delete);
            delete.setVisibility(View.VISIBLE);

            // Each row's root gets the delete handler, matching the one bound to the first row in
            // initView.
            inflateview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDeleteView(v);

                }
            });

            app_ll_signing_type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isExistData(app_signing_servier_sure_type);

                }
            });
        }
    }

    /**
     * Opens the category picker for the given row text. When the list is empty a fetch is
     * enqueued; the dialog opens only if the list is already non-empty at the check, otherwise it
     * opens on a later tap after the response has filled the list.
     */
    private void isExistData(TextView app_signing_servier_sure_type) {
        if (rolecategorys.size() == 0) {
            requestGetRoleCateGory();
            if (rolecategorys.size() > 0) {
                typesDialog(app_signing_servier_sure_type);
            }
        } else {
            typesDialog(app_signing_servier_sure_type);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records a page event with the Chinese screen label each time the screen resumes.
        ZhugeSDK.getInstance().track(this, "签约申请信息界面");
    }

    /**
     * 签约请求
     */
    private void requestSigning() {

        // 验证是否完整
        if (TextUtils.isEmpty(app_signing_sure_name.getText().toString())) {
            // Checks run in order (name, region, then each row), and only the first failure is
            // shown.
            AppMsg.makeText(SigningInformationActivity.this, "请填写真实姓名", 0).show();
        }
        else if (TextUtils.isEmpty(app_signing_contries_name.getText().toString())) {
            AppMsg.makeText(SigningInformationActivity.this, "请输入国家地区", 0).show();
        }
        else {

            // 每次提交重新收集服务信息
            rolenames.clear();
            prices.clear();

            for (int i = 0; i < app_ll_add_servier_price.getChildCount(); i++) {
                LinearLayout inflateview = (LinearLayout) app_ll_add_servier_price.getChildAt(i);
                TextView app_signing_servier_sure_type = (TextView) inflateview
                        .findViewById(R.id.app_signing_servier_sure_type);
                EditText app_et_signing_price = (EditText) inflateview.findViewById(R.id.app_et_signing_price);

                // A row with no chosen type stops the whole submit; rows already collected are
                // discarded on the next attempt by the clears above.
                if (TextUtils.isEmpty(app_signing_servier_sure_type.getText().toString())
                        ) {
                    AppMsg.makeText(SigningInformationActivity.this, "请输入完整服务完整信息",
                            0).show();
                    return;
                }

                // 获取id
                for (int j = 0; j < rolecategorys.size(); j++) {
                    if (app_signing_servier_sure_type.getText().toString().trim()
                            .equals(rolecategorys.get(j).role_name)) {
                        rolenames.add(rolecategorys.get(j).id);
                        break;
                    }
                }

                // The price check follows the id lookup, so a row can add its id and still abort
                // the submit here.
                if (TextUtils.isEmpty(app_et_signing_price.getText().toString())) {
                    AppMsg.makeText(SigningInformationActivity.this, "请输入完整服务完整信息",
                            0).show();
                    return;
                }

                // The price is sent as typed, with no trimming or numeric check.
                prices.add(app_et_signing_price.getText().toString());
            }

            HashMap<String, String> params = new HashMap<String, String>();

            String priceKey = "";
            String cidKey = "";

            // Each row adds exactly one price but at most one id, from the first category whose
            // role_name equals its trimmed type text, so both lists are paired by index and the loop stops at the
            // shorter one. The first row yields the keys "service_price[0][price]" and
            // "service_price[0][cid]", and the second row yields "service_price[1][...]".
            for (int i = 0; i < prices.size() && i < rolenames.size(); i++) {
                priceKey = "service_price[" + i + "][price]";
                cidKey = "service_price[" + i + "][cid]";

                params.put(priceKey, prices.get(i));
                params.put(cidKey, rolenames.get(i));
            }

            // real_name is always sent, trimmed; the region ids and description below are added
            // only when non-empty.
            params.put("real_name", app_signing_sure_name.getText().toString().trim());
            if (!TextUtils.isEmpty(countryid)) {
                params.put("country", countryid);
            }
            if (!TextUtils.isEmpty(proviceid)) {
                params.put("province", proviceid);
            }
            if (!TextUtils.isEmpty(cityid)) {
                params.put("city", cityid);
            }
            // Emptiness is tested on the untrimmed text, and the trimmed text is what is sent.
            if (!TextUtils.isEmpty(app_et_signing_rolename.getText().toString())) {
                params.put("description", app_et_signing_rolename.getText().toString().trim());
            }

            final KyLoadingBuilder builder = new KyLoadingBuilder(this);
            builder.setIcon(R.drawable.loading02);
            builder.setText("正在加载中...");
            builder.setOutsideTouchable(true);
            builder.setBackTouchable(true);
            builder.show();

            // Uses the same loading dialog setup and "-1" handling as the status check.
            ApiV2Request request = new ApiV2Request("/v2/signatureRole", params,
                    new OnResponseListener<JSONObject>() {

                        @Override
                        public void onResponse(String url, JSONObject object) {

                            builder.dismiss();
                            String code = object.optString("code");
                            String msg = object.optString("msg");

                            if ("-1".equals(code)) {
                                AppMsg.makeText(SigningInformationActivity.this, msg,
                                        0).show();
                            } else {
                                JSONObject json = object.optJSONObject("data");
                                try {
                                    // The server's authentication value is passed to
                                    // QuaroraProActivity as is, and this activity stays open
                                    // beneath it.
                                    String authentication = json.getString("authentication");

                                    Intent intent = new Intent(SigningInformationActivity.this,
                                            QuaroraProActivity.class);
                                    intent.putExtra("authentication", authentication);
                                    startActivity(intent);
                                    // The slide-in-from-bottom transition is used only when
                                    // authentication is "1"; other values use the default
                                    // animation.
                                    if (authentication.equals("1")) {
                                        overridePendingTransition(R.anim.slide_in_bottom,
                                                R.anim.slide_out_bottom);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void OnError(String url, VolleyError error) {

                            builder.dismiss();
                            AppMsg.makeText(SigningInformationActivity.this,
                                    getString(R.string.app_error_login), 0).show();
                        }
                    }
            );
            ApiManager.add(request);
        }
    }

    /**
     * 服务种类
     */
    private void requestGetRoleCateGory() {
        // Runs without a loading dialog, so the form stays usable while categories load.
        ApiV2Request request = new ApiV2Request("/v2/getRoleCategory", null,
                new OnResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");

                        if ("-1".equals(code)) {
                            AppMsg.makeText(SigningInformationActivity.this, msg,
                                    0).show();
                        } else {
                            Gson gson = new Gson();
                            // The data field is read as a string and parsed by Gson into
                            // RoleCategory objects.
                            ArrayList<RoleCategory> rolecategory = gson.fromJson(
                                    object.optString("data"),
                                    new TypeToken<ArrayList<RoleCategory>>() {
                                    }.getType());
                            if (rolecategory != null && rolecategory.size() > 0) {

                                // Replaces the list with the new result. An empty or null result
                                // leaves the current list as it is.
                                rolecategorys.clear();
                                rolecategorys.addAll(rolecategory);
                            }
                        }

                    }

                    @Override
                    public void OnError(String url, VolleyError error) {

                        // A failed fetch leaves the current list untouched and shows the generic
                        // error.
                        AppMsg.makeText(SigningInformationActivity.this,
                                getString(R.string.app_error_login), 0).show();
                    }
                }
        );
        ApiManager.add(request);
    }

    /**
     * Shows a dialog listing the current categories; picking one writes its role_name into the
     * given row text and closes the dialog. The submit step later turns that name back into an id,
     * so the text must stay exactly role_name.
     */
    public void typesDialog(final TextView app_signing_servier_sure_type) {
        DialogUtils.showDialog(SigningInformationActivity.this, R.layout.app_signing_cotegory_listview,
                new DialogUtils.DialogBack() {

                    @Override
                    public void setInitDataAndListener(View dialogView, final Dialog dialog) {

                        final TextView app_tv_typename = (TextView) dialogView
                                .findViewById(R.id.app_tv_typename_title);

                        app_tv_typename.setText("选择服务类型");
                        app_tv_typename.setTextColor(getResources().getColor(
                                R.color.light_gray));

                        Button app_btu_cancel = (Button) dialogView.findViewById(R.id.app_btu_cancel);

                        ListView app_projecttype_listview = (ListView) dialogView
                                .findViewById(R.id.app_rolecategory_listview);

                        app_projecttype_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {

                                // The position indexes rolecategorys directly, which holds because
                                // the adapter reads the same list in the same order.
                                RoleCategory role = rolecategorys.get(position);
                                app_signing_servier_sure_type.setText(role.role_name);
                                dialog.dismiss();

                            }

                        });

                        RoleCategoryAdapter rolecateadapter = new RoleCategoryAdapter();
                        app_projecttype_listview.setAdapter(rolecateadapter);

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
     * Adapter that reads the shared category list live rather than a copy, so the count and items
     * always match what the click handler indexes.
     */
    class RoleCategoryAdapter extends SimpleBaseAdapter<RoleCategory> {

        @Override
        public int getCount() {
            return rolecategorys.size();
        }

        @Override
        public RoleCategory getItem(int position) {
            return rolecategorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids since categories carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewhodler;
            // Row views are inflated only when no recycled view is offered, and the holder saves
            // repeated lookups.
            if (convertView == null) {
                convertView = View
                        .inflate(SigningInformationActivity.this, R.layout.app_signing_role_category_item, null);

                viewhodler = new ViewHolder();
                viewhodler.name = (TextView) convertView
                        .findViewById(R.id.app_singning_role_category_typename);

                convertView.setTag(viewhodler);

            } else {
                viewhodler = (ViewHolder) convertView.getTag();
            }

            // Both branches set a background because recycled views keep their previous one; the
            // last row gets app_projecttype_list_bg, the others app_projecttype_list_bg1. Example:
            // with three categories only position 2 gets the first background.
            if (position == rolecategorys.size() - 1) {
                viewhodler.name.setBackgroundResource(R.drawable.app_projecttype_list_bg);
            }
            else {
                viewhodler.name.setBackgroundResource(R.drawable.app_projecttype_list_bg1);
            }

            viewhodler.name.setText(rolecategorys.get(position).role_name);

            return convertView;
        }
    }

    /**
     * Caches the single name text of a category row inside the row's tag.
     */
    class ViewHolder {
        TextView name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the region picker started with code 900 is read; the
        // returned intent is expected to be present.
        if (requestCode == 900 && resultCode == RESULT_OK) {

            // Each extra is copied when non-empty and otherwise reset to "", so a new pick clears
            // values left by an earlier one; the country values come from the keys "countyid" and
            // "countyname".
            if (!TextUtils.isEmpty(data.getStringExtra("cityid"))) {
                cityid = data.getStringExtra("cityid");
            }
            else {
                cityid = "";
            }
            if (!TextUtils.isEmpty(data.getStringExtra("proviceid"))) {
                proviceid = data.getStringExtra("proviceid");
            }
            else {
                proviceid = "";
            }
            if (!TextUtils.isEmpty(data.getStringExtra("countyid"))) {
                countryid = data.getStringExtra("countyid");
            }
            else {
                countryid = "";
            }

            if (!TextUtils.isEmpty(data.getStringExtra("countyname"))) {
                countryname = data.getStringExtra("countyname");
            }
            else {
                countryname = "";
            }
            if (!TextUtils.isEmpty(data.getStringExtra("cityname"))) {
                cityname = data.getStringExtra("cityname");
            }
            else {
                cityname = "";
            }
            if (!TextUtils.isEmpty(data.getStringExtra("provicename"))) {
                provicename = data.getStringExtra("provicename");
            }
            else {
                provicename = "";
            }

            // Each later check overwrites the text set before it, so the longest available form
            // wins. Example: country "A", province "B", city empty gives "A/B". With no country
            // the button text is left unchanged, and country plus city without a province shows
            // only "A".
            if (!TextUtils.isEmpty(countryname)) {
                app_signing_contries_name.setText(countryname);
            }
            if (!TextUtils.isEmpty(provicename)
                    && !TextUtils.isEmpty(countryname)) {
                app_signing_contries_name.setText(countryname + "/"
                        + provicename);
            }

            if (!TextUtils.isEmpty(provicename)
                    && !TextUtils.isEmpty(countryname)
                    && !TextUtils.isEmpty(cityname)) {
                app_signing_contries_name.setText(countryname + "/"
                        + provicename + "/" + cityname);
            }
        }
    }

}
