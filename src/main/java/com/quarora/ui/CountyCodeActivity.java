/*
 * Shows a searchable list of countries with their mobile dialling prefixes and returns the prefix
 * the user taps. onCreate builds the views and fetches the list once. The search box's text
 * watcher calls filterData on every change; filterData matches the text against the English and
 * Chinese country names, sorts the matches by English name and hands them to the adapter. A tap on
 * a row puts the prefix under "code" in the result and finishes with a slide-down animation, as do
 * the cancel button and back.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.CountyCodeInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 描述：国家地区区号
 */
public class CountyCodeActivity extends BaseActivity {
    private TextView app_tv_cancel;
    private EditText app_et_county;
    private ListView app_lv_county;

    /**
     * Created in initView over countyCodeInfos. It must exist before the request callback or the
     * text watcher use it, which the call order in onCreate ensures.
     */
    private CountyCodeAdapter countyCodeAdapter;

    private TextView app_tv_nocode;
    private ImageView app_iv_clear_text;

    /**
     * Master list from the server. filterData copies matches out of it, except when the filter is
     * empty; in that case the adapter is given this list itself.
     */
    private ArrayList<CountyCodeInfo> countyCodeInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first because it sets the content view and creates countyCodeAdapter,
        // which the response handler and filterData both call.
        initView();
        initData();
    }

    private void initData() {
        requestCountyCode();
    }

    /**
     * 获取区号
     */
    private void requestCountyCode() {
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();
        ApiV2Request<JSONObject> request = new ApiV2Request<JSONObject>(
                "/v2/get_country_mobile_prefix_list", null, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(CountyCodeActivity.this, msg, 0).show();
                } else {
                    // Cleared and refilled in place, then the current search text is applied
                    // again so the adapter shows the loaded data.
                    countyCodeInfos.clear();
                    Gson gson = new Gson();
                    // "data" is read as JSON text and parsed by Gson. A null or empty result
                    // leaves the master list empty, which then shows the no-code label.
                    ArrayList<CountyCodeInfo> infos = gson.fromJson(object.optString("data"),
                            new TypeToken<ArrayList<CountyCodeInfo>>() {
                            }.getType());
                    if (infos != null && infos.size() > 0) {
                        countyCodeInfos.addAll(infos);
                    }
                    // The user may have typed while the request was in flight, so the current box
                    // text is applied again to keep the shown list consistent with it.
                    String filter = app_et_county.getText().toString();
                    if (TextUtils.isEmpty(filter)) {
                        // With no filter the master list is shown in server order. It only gets
                        // sorted once filterData runs.
                        countyCodeAdapter.updateListView(countyCodeInfos);
                        app_tv_nocode.setVisibility(countyCodeInfos.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        filterData(filter);
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError exception) {
                builder.dismiss();
                AppMsg.makeText(CountyCodeActivity.this, getString(R.string.app_error_login),
                        0).show();
            }
        });
        ApiManager.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default finish, matching the cancel button.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    /**
     * 根据输入框的变化来过滤ListView的数据
     */
    private void filterData(String filterStr) {
        // Rebuilds what the list shows for filterStr. Matching is a case-sensitive substring test
        // on either name; for example, "Chi" matches "China" but "chi" does not.
        ArrayList<CountyCodeInfo> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // In this case the sort below reorders countyCodeInfos in place, so the master list
            // stays sorted by English name from then on.
            filterDateList = countyCodeInfos;
            app_tv_nocode.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (CountyCodeInfo sortModel : countyCodeInfos) {
                String englishname = sortModel.country_english; // 获取国家名（英文)
                String chinaname = sortModel.country;               //获取国家名(中文)
                if (englishname.indexOf(filterStr.toString()) != -1 || chinaname.indexOf(filterStr.toString()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Sorts by upper-cased English name so case does not affect order; for example, "albania"
        // sorts before "Belgium".
        Collections.sort(filterDateList, new Comparator<CountyCodeInfo>() {
            @SuppressLint("DefaultLocale")
            @Override
            public int compare(CountyCodeInfo lhs, CountyCodeInfo rhs) {
                return lhs.country_english.toUpperCase().compareTo(rhs.country_english.toUpperCase());
            }
        });
        countyCodeAdapter.updateListView(filterDateList);
        // The no-results label appears only when nothing is left to show.
        if (filterDateList.size() == 0) {
            app_tv_nocode.setVisibility(View.VISIBLE);
        } else {
            app_tv_nocode.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The content view is set here, before any findViewById call below.
        setContentView(R.layout.app_countycode_activity_layout);
        app_tv_cancel = (TextView) findViewById(R.id.app_tv_cancel);
        app_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            }
        });
        app_et_county = (EditText) findViewById(R.id.app_et_county);
        app_lv_county = (ListView) findViewById(R.id.app_lv_county);
        app_tv_nocode = (TextView) findViewById(R.id.app_tv_nocode);
        app_iv_clear_text = (ImageView) findViewById(R.id.app_iv_clear_text);
        app_iv_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher, which calls filterData with "" and
                // brings back the full list.
                app_et_county.setText("");
            }
        });
        countyCodeAdapter = new CountyCodeAdapter(this, countyCodeInfos);
        app_lv_county.setAdapter(countyCodeAdapter);
        //根据输入框输入值的改变来过滤搜索
        app_et_county.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString()); //当文本框内容改变时会自动回调该方法，然后根据输入框的字符串去过滤搜索
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 国家地区区号适配器
     */
    public class CountyCodeAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<CountyCodeInfo> list = null;

        public CountyCodeAdapter(Context mContext, ArrayList<CountyCodeInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void updateListView(ArrayList<CountyCodeInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            final CountyCodeInfo countyCodeInfo = list.get(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.app_county_code_item, null);
                viewHolder.app_tv_ch_name =
                        (TextView) view.findViewById(R.id.app_tv_ch_name);
                viewHolder.app_tv_eng_name =
                        (TextView) view.findViewById(R.id.app_tv_eng_name);
                viewHolder.app_tv_code =
                        (TextView) view.findViewById(R.id.app_tv_code);
                viewHolder.app_line_bg =
                        view.findViewById(R.id.app_line_bg);
                viewHolder.app_sdv_flag =
                        (SimpleDraweeView) view.findViewById(R.id.app_sdv_flag);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The divider is hidden only on the last row. It is set again on every bind because
            // recycled rows move between positions.
            if (position == getCount() - 1) {
                viewHolder.app_line_bg.setVisibility(View.GONE);
            } else {
                viewHolder.app_line_bg.setVisibility(View.VISIBLE);
            }
            // Empty fields clear the view, so a recycled row does not keep the previous row's
            // flag or text for that field.
            if (!TextUtils.isEmpty(countyCodeInfo.country_flag)) {
                Uri uri = Uri.parse(countyCodeInfo.country_flag);
                viewHolder.app_sdv_flag.setImageURI(uri);
            } else {
                viewHolder.app_sdv_flag.setImageURI((Uri) null);
            }
            if (!TextUtils.isEmpty(countyCodeInfo.country)) {
                viewHolder.app_tv_ch_name.setText(countyCodeInfo.country);
            } else {
                viewHolder.app_tv_ch_name.setText("");
            }
            if (!TextUtils.isEmpty(countyCodeInfo.country_english)) {
                viewHolder.app_tv_eng_name.setText(countyCodeInfo.country_english);
            } else {
                viewHolder.app_tv_eng_name.setText("");
            }
            if (!TextUtils.isEmpty(countyCodeInfo.mobile_prefix)) {
                viewHolder.app_tv_code.setText(countyCodeInfo.mobile_prefix);
            } else {
                viewHolder.app_tv_code.setText("");
            }
            // A new listener is attached on each bind so that a recycled row returns the prefix of
            // the item it shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("code", countyCodeInfo.mobile_prefix);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView app_tv_ch_name;
            TextView app_tv_eng_name;
            TextView app_tv_code;
            View app_line_bg;
            SimpleDraweeView app_sdv_flag;
        }
    }
}
