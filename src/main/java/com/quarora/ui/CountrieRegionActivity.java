/*
 * Lets the user pick a location by drilling down through three levels (country, province, city),
 * each fetched from the server only when needed and shown in a single ListView. onCreate loads the
 * countries. Tapping a row whose children value is "1" requests the next level, while tapping any
 * other row puts the chosen ids and names into a result Intent and finishes. currentData records
 * which level's adapter is showing, and both the back key and the on-screen back button read it to
 * step up one level instead of closing. The chosen country and province are kept in static fields
 * so that a tap at a deeper level can include them in the result.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.City;
import com.quarora.bean.Country;
import com.quarora.bean.Province;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：国家地区列表
 */
public class CountrieRegionActivity extends BaseActivity {
    private RelativeLayout app_rl_back;
    private ListView app_lv_contrie_region;
    /**
     * Each of the three lists is cleared and refilled in place by its request callback. The
     * adapters read these lists directly instead of holding copies, so a new adapter is only
     * needed to switch level, not to show new data.
     */
    private ArrayList<Country> countrys = new ArrayList<>();
    private int currentData = 0;  //0国家数据  1:省级数据 2:县级数据
    private ArrayList<Province> provinces = new ArrayList<>();
    private ArrayList<City> citys = new ArrayList<>();
    /**
     * These four are static, so their values are shared by every instance of this activity and
     * stay set after it finishes. A province or city tap reads the country, and the province,
     * chosen by an earlier tap, and a later visit starts with whatever was last stored.
     */
    private static String countryid;
    private static String countryname;
    private static String proviceid;
    private static String provicename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_contrie_region_layout);
        initView();
        // Only the country level is fetched up front; provinces and cities load when a row with
        // children is tapped.
        requestContryAddress();
    }

    /**
     * Handles the back key at every level. From provinces (1) it rebuilds the country list, and
     * from cities (2) the province list; the earlier level's data is still in memory, so no new
     * request is made. Only at countries (0) does it finish. Returning true keeps the key from
     * reaching super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (1 == currentData) {
                setCountryAdapter();
            } else if (2 == currentData) {
                setProviceAdapter();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_lv_contrie_region = (ListView) findViewById(R.id.app_lv_contrie_region);
        // The on-screen back button follows the same level logic as onKeyDown, so both ways of
        // going back behave alike.
        app_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == currentData) {
                    setCountryAdapter();
                } else if (2 == currentData) {
                    setProviceAdapter();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page event with ZhugeSDK each time the screen resumes, using the event name
        // given here.
        ZhugeSDK.getInstance().track(this, "注册登录找回密码界面");
    }

    /**
     * 请求省级数据
     */
    private void requestProvinceAddress(String countryid) {
        // Shows a loading dialog and posts the country id as "id" to /v2/getProvinceAddress
        // through ApiManager. On success it replaces provinces with the parsed data array and
        // switches to the province list. A code of "-1" shows the server's msg instead and leaves
        // the list and level as they were. A network error shows a generic message string.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("id", countryid);
        ApiV2Request<JSONObject> v2Request = new ApiV2Request<JSONObject>(
                "/v2/getProvinceAddress", param, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(CountrieRegionActivity.this, msg,
                            0).show();
                } else {
                    JSONArray data = object.optJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<Province> country = new ArrayList<Province>();
                    // Gson parses the JSON text of the array into Province objects, and the list
                    // made on the line above is replaced by its result.
                    country = gson.fromJson(data.toString(), new TypeToken<ArrayList<Province>>() {
                    }.getType());
                    provinces.clear();
                    provinces.addAll(country);
                    // If the reply holds no provinces, the country list stays on screen and
                    // currentData stays 0, so the tap appears to do nothing beyond the loading
                    // dialog.
                    if (provinces.size() > 0) {
                        setProviceAdapter();
                    }
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(CountrieRegionActivity.this, getString(R.string.app_error_login),
                        0).show();
            }
        });
        ApiManager.add(v2Request);
    }

    /**
     * 请求县级数据
     */
    private void requestCityAddress(String provinceid) {
        // Follows the same flow as requestProvinceAddress, but posts the province id to
        // /v2/getCityAddress and fills citys.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("id", provinceid);
        ApiV2Request<JSONObject> v2Request = new ApiV2Request<JSONObject>(
                "/v2/getCityAddress", param, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(CountrieRegionActivity.this, msg,
                            0).show();
                } else {
                    JSONArray data = object.optJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<City> city = new ArrayList<>();
                    city = gson.fromJson(data.toString(), new TypeToken<ArrayList<City>>() {
                    }.getType());
                    citys.clear();
                    citys.addAll(city);
                    if (citys.size() > 0) {
                        setCityAdapter();
                    }
                    // Set after setCityAdapter, which stores 1, so the level ends as 2 and going
                    // back shows the province list.
                    currentData = 2;
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(CountrieRegionActivity.this, getString(R.string.app_error_login),
                        0).show();
            }
        });
        ApiManager.add(v2Request);
    }

    /**
     * 请求国家地区数据
     */
    private void requestContryAddress() {
        // Fetches the top level with no parameters. On success it fills countrys, shows the
        // country list and resets the level to 0; "-1" and network errors are handled as in the
        // other two requests.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();

        ApiV2Request<JSONObject> v2Request = new ApiV2Request<JSONObject>(
                "/v2/getCountryAddress", null, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                if ("-1".equals(code)) {
                    AppMsg.makeText(CountrieRegionActivity.this, msg,
                            0).show();
                } else {
                    JSONArray data = object.optJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<Country> country = new ArrayList<>();
                    country = gson.fromJson(data.toString(), new TypeToken<ArrayList<Country>>() {
                    }.getType());
                    countrys.clear();
                    countrys.addAll(country);
                    if (countrys.size() > 0) {
                        setCountryAdapter();
                    }
                    currentData = 0;
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(CountrieRegionActivity.this, getString(R.string.app_error_login),
                        0).show();
            }
        });
        ApiManager.add(v2Request);
    }

    /**
     * Each set*Adapter method builds a fresh adapter over the shared list and records the level.
     * This one stores 1, so going back from provinces returns to countries.
     */
    protected void setProviceAdapter() {
        ProviceieAdapter proviceadapter = new ProviceieAdapter();
        app_lv_contrie_region.setAdapter(proviceadapter);
        currentData = 1;
    }

    protected void setCountryAdapter() {
        CountrieRegionAdapter countryadapter = new CountrieRegionAdapter();
        app_lv_contrie_region.setAdapter(countryadapter);
        currentData = 0;
    }

    /**
     * Stores 1; requestCityAddress sets the level to 2 right after calling this method.
     */
    protected void setCityAdapter() {
        CityAdapter cityadapter = new CityAdapter();
        app_lv_contrie_region.setAdapter(cityadapter);
        currentData = 1;
    }

    /**
     * Rows for the country level. A row whose children value is "1" shows the arrow icon and loads
     * that country's provinces when tapped. Any other row is a final choice and returns just the
     * country.
     */
    class CountrieRegionAdapter extends SimpleBaseAdapter<Country> {
        @Override
        public int getCount() {
            return countrys.size();
        }

        @Override
        public Country getItem(int position) {
            return countrys.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // Rows are recycled: on first inflate the holder caches the two child views in the
            // row's tag, so a reused row only needs new text, icon visibility and click listener.
            if (convertView == null) {
                convertView = View.inflate(CountrieRegionActivity.this,
                        R.layout.app_county_region_item, null);
                viewholder = new ViewHolder();
                viewholder.countryname = (TextView) convertView.findViewById(R.id.app_country_region_name);
                viewholder.isexistnext = (ImageView) convertView.findViewById(R.id.app_iv_country_exist);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            final Country country = countrys.get(position);
            viewholder.countryname.setText(country.name);
            // Only the exact string "1" counts as having children. A null, empty or any other
            // value makes the row a leaf.
            if (!TextUtils.isEmpty(country.children) && "1".equals(country.children)) {
                viewholder.isexistnext.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestProvinceAddress(country.id);
                        // Remembers the tapped country so that a later province or city result can
                        // carry its id and name.
                        countryid = country.id;
                        countryname = country.name;
                    }
                });
            } else {
                viewholder.isexistnext.setVisibility(View.GONE);
                // Only a tap sets the static country fields, so binding rows while the provinces
                // load keeps the country that was tapped.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countryid = country.id;
                        countryname = country.name;
                        // Result for a country with no subdivisions, holding only its id and name
                        // under the keys "countyid" and "countyname". The name is prefixed with
                        // "", so a null name becomes the string "null".
                        Intent intent = new Intent();
                        intent.putExtra("countyid", countryid);//国家地区编号
                        intent.putExtra("countyname", "" + countryname);//国家地区名字
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Same row logic one level down. A children value of "1" loads that province's cities;
     * anything else returns the country together with the province.
     */
    class ProviceieAdapter extends SimpleBaseAdapter<Province> {
        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Province getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                convertView = View.inflate(CountrieRegionActivity.this,
                        R.layout.app_county_region_item, null);
                viewholder = new ViewHolder();
                viewholder.countryname = (TextView) convertView.findViewById(R.id.app_country_region_name);
                viewholder.isexistnext = (ImageView) convertView.findViewById(R.id.app_iv_country_exist);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            final Province provice = provinces.get(position);
            viewholder.countryname.setText(provice.name);
            if (!TextUtils.isEmpty(provice.children) && "1".equals(provice.children)) {
                viewholder.isexistnext.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestCityAddress(provice.id);
                        proviceid = provice.id;
                        provicename = provice.name;
                    }
                });
            } else {
                viewholder.isexistnext.setVisibility(View.GONE);
                // Like the country rows, only a tap sets the province fields.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proviceid = provice.id;
                        provicename = provice.name;
                        // The country values come from the static fields set by the earlier
                        // country tap, not from this row.
                        Intent intent = new Intent();
                        intent.putExtra("countyid", countryid);//国家地区编号
                        intent.putExtra("proviceid", proviceid);//地区所在省级编号
                        intent.putExtra("countyname", "" + countryname);//国家地区名字
                        intent.putExtra("provicename", "" + provicename);//地区所在省级名字
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Every city row is a final choice with no arrow logic; tapping it returns the ids and names
     * of all three levels.
     */
    class CityAdapter extends SimpleBaseAdapter<City> {
        @Override
        public int getCount() {
            return citys.size();
        }

        @Override
        public City getItem(int position) {
            return citys.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                convertView = View.inflate(CountrieRegionActivity.this,
                        R.layout.app_county_region_item, null);
                viewholder = new ViewHolder();
                viewholder.countryname = (TextView) convertView.findViewById(R.id.app_country_region_name);
                viewholder.isexistnext = (ImageView) convertView.findViewById(R.id.app_iv_country_exist);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            final City city = citys.get(position);
            viewholder.countryname.setText(city.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("countyid", countryid);//国家地区编号
                    intent.putExtra("proviceid", proviceid);//地区所在省级编号
                    // Prefixing with "" turns the city id into a String whatever its declared
                    // type, and turns null into "null".
                    intent.putExtra("cityid", "" + city.id);//地区所在县级/区级编号
                    intent.putExtra("countyname", "" + countryname);//国家地区名字
                    intent.putExtra("provicename", "" + provicename);//地区所在省级名字
                    intent.putExtra("cityname", "" + city.name);//地区所在县级/区级名字
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the name text and the has-children arrow for one row. All three adapters share it
     * because they inflate the same item layout.
     */
    class ViewHolder {
        TextView countryname;
        ImageView isexistnext;
    }
}
