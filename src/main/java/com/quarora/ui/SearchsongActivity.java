/*
 * Lets the user search songs by keyword and returns the tapped song to the calling screen as a
 * serializable "albumsong" extra with RESULT_OK. The first search runs on create with text from
 * the launching intent; the keyboard search action and pull-to-refresh restart from page one, and
 * scrolling to the footer appends the next page. requestSong is the single path to the server: it
 * shares the page counter, the in-flight flag and a sequence number with its callbacks, so that a
 * late response from an older request cannot overwrite newer results. The list adapter is bound
 * once and then fed the same list that requestSong clears and fills in place.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.AlbumSong;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchsongActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    LinearLayout app_searsong_back;
    EditText app_search_content;
    ListView app_search_result;
    SwipeRefreshLayout app_searchsong_refresh;
    LinearLayout app_ll_empty_view;
    private LinearLayout app_ll_footer;
    ImageView app_iv_clear_text;
    private MyAdapter adapter;
    /**
     * Backing data for the adapter: cleared by a fresh search and extended by each load-more page,
     * but never replaced, so the adapter and the click handler always read the same object.
     */
    private ArrayList<AlbumSong> albumsonglists = new ArrayList<AlbumSong>();
    /**
     * Page number sent as "start"; it is 1 until a page with results arrives, and requestSong uses
     * that value to refuse load-more before anything has been shown.
     */
    private int pagercount = 1;
    /** Incremented per request so that only the most recent response updates the list. */
    private int requestSeq;
    /** True while a next-page request is in flight. */
    private boolean loadingMore;
    private String name;
    private InputMethodManager imm;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_search_song);
        initView();
        if (!TextUtils.isEmpty(Configuration.getString("config_search_place_holder")))
            app_search_content.setHint(Configuration.getString("config_search_place_holder"));
        requestSong(true, false);
    }

    private void initView() {
        app_search_content = (EditText) findViewById(R.id.app_search_content);
        app_search_result = (ListView) findViewById(R.id.app_search_result);
        app_searchsong_refresh = (SwipeRefreshLayout) findViewById(
                R.id.app_searchsong_refresh);
        app_ll_empty_view = (LinearLayout) findViewById(R.id.app_ll_empty_view);
        app_searsong_back = (LinearLayout) findViewById(R.id.app_searsong_back);
        app_iv_clear_text = (ImageView) findViewById(R.id.app_iv_clear_text);
        app_searchsong_refresh.setOnRefreshListener(this);
        app_searchsong_refresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The "taname" extra seeds the search box, and onCreate's first search uses whatever text
        // ends up here.
        name = getIntent().getStringExtra("taname");
        app_search_content.setText(name);
        // Puts the cursor after the seeded text so typing continues from the end.
        app_search_content.setSelection(app_search_content.getText().toString().length());

        app_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the footer row has no song behind it
                if (position >= albumsonglists.size()) {
                    return;
                }
                AlbumSong albumsong = albumsonglists.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("albumsong", albumsong);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        app_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only editor action id 3 starts a search; other actions are left unhandled so the
                // default behaviour still applies.
                if (actionId == 3) {
                    // A fresh search: resets to page one without the blocking loading dialog.
                    requestSong(false, false);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        app_searsong_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitKeyBoard();
                finish();
            }
        });
        app_iv_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app_search_content.setText("");
            }
        });

        app_search_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // s is the text before the edit, so an empty value means the box was empty and the
                // configured placeholder is applied again.
                if (TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(Configuration.getString("config_search_place_holder")))
                        app_search_content.setHint(Configuration.getString("config_search_place_holder"));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming hides the clear icon for whitespace-only text as well as for empty
                // text.
                if (TextUtils.isEmpty(app_search_content.getText().toString().trim())) {
                    app_iv_clear_text.setVisibility(View.GONE);
                } else {
                    app_iv_clear_text.setVisibility(View.VISIBLE);
                }
            }
        });
        View app_listview_footer = View.inflate(this, R.layout.app_listview_footer,
                null);
        app_ll_footer = (LinearLayout) app_listview_footer
                .findViewById(R.id.app_ll_footer);
        // The footer is only a load-more marker; its visibility, set by requestSong, decides
        // whether scrolling to the bottom may fetch another page.
        app_search_result.addFooterView(app_listview_footer);

        app_search_result.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Waiting for the idle state means a fling that passes the bottom triggers one
                // request instead of one per scroll callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && app_ll_footer.getVisibility() == View.VISIBLE) {
                    // getCount includes the footer, so this is true only when the footer row
                    // itself is on screen; with 20 songs the count is 21 and the last visible
                    // position must be 20.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        requestSong(false, true);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(SearchsongActivity.this, "邀请朋友搜索界面");
    }

    /**
     * 退出键盘
     */
    private void exitKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(app_search_content.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the list and binds the adapter on the first result; later calls only notify it,
     * because the list it holds is the same one requestSong filled.
     */
    public void setAdapter() {
        app_search_result.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new MyAdapter(albumsonglists);
            app_search_result.setAdapter(adapter);
        } else {
            adapter.onDateChange(albumsonglists);
        }
    }

    class MyAdapter extends SimpleBaseAdapter<AlbumSong> {
        private ArrayList<AlbumSong> albumsonglist;

        public MyAdapter(ArrayList<AlbumSong> albumsonglist) {
            this.albumsonglist = albumsonglist;
        }

        /**
         * Swaps in the given list and redraws; with setAdapter the argument is the list already
         * held, so this amounts to a refresh.
         */
        public void onDateChange(ArrayList<AlbumSong> albumsonglist) {
            this.albumsonglist = albumsonglist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albumsonglist.size();
        }

        @Override
        public AlbumSong getItem(int position) {
            return albumsonglist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                convertView = View.inflate(SearchsongActivity.this,
                        R.layout.app_song_listview, null);
                viewholder = new ViewHolder();
                viewholder.albumimg = (SimpleDraweeView) convertView
                        .findViewById(R.id.app_album_img);
                viewholder.songname = (TextView) convertView
                        .findViewById(R.id.app_song_name);
                viewholder.singer = (TextView) convertView
                        .findViewById(R.id.app_singer);
                viewholder.view = convertView.findViewById(R.id.app_morerole_view);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // The separator view is hidden on the first row so the list starts without a divider
            // above it.
            if (position == 0) {
                viewholder.view.setVisibility(View.GONE);
            } else {
                viewholder.view.setVisibility(View.VISIBLE);
            }

            AlbumSong albumsong = getItem(position);
            Uri albumimg = Uri.parse(albumsong.getAlbum_img());
            viewholder.albumimg.setImageURI(albumimg);
            viewholder.songname.setText(albumsong.getSong_name());
            StringBuffer sb = new StringBuffer();
            ArrayList<String> song = albumsong.getSinger();
            // Singer names are concatenated with no separator between them.
            for (String string : song) {
                sb.append(string);
            }
            viewholder.singer.setText(sb.toString());
            // When an album name is present the line becomes singers plus " - " plus the album,
            // e.g. two singers A and B with album X give "AB - X".
            if (TextUtils.isEmpty(albumsong.getAlbum_name())) {
                viewholder.singer.setText(sb.toString());
            } else {
                viewholder.singer.setText(sb.toString() + " - "
                        + albumsong.getAlbum_name());
            }

            return convertView;
        }
    }

    class ViewHolder {
        SimpleDraweeView albumimg;
        TextView songname;
        TextView singer;
        View view;
    }

    /**
     * isfrist controls only the modal loading dialog; isUpLoad selects appending the next page
     * over a fresh search from page one.
     */
    private void requestSong(final boolean isfrist, final boolean isUpLoad) {
        // A load-more is dropped while pagercount is still 1, since no page has results yet, and
        // while another load-more is in flight; a fresh search always proceeds.
        if (isUpLoad
                && (pagercount == 1 || loadingMore)) {
            // no first page loaded yet, so there is nothing to load more of
        } else {
            // The builder is created on every request so the callbacks can dismiss it
            // unconditionally, even when it was never shown.
            final KyLoadingBuilder builder = new KyLoadingBuilder(this);
            builder.setIcon(R.drawable.loading02);
            builder.setText("正在加载中...");
            builder.setOutsideTouchable(true);
            builder.setBackTouchable(true);
            if (isfrist) {
                builder.show();
            }
            if (!isUpLoad) {
                // A fresh search restarts at page one; the old rows stay visible until its
                // response clears them.
                pagercount = 1;
            }
            loadingMore = isUpLoad;
            // Each request takes a new sequence number; a newer search makes every older callback
            // stale, including a pending load-more.
            final int seq = ++requestSeq;

            HashMap<String, String> parmars = new HashMap<String, String>();
            parmars.put("q", app_search_content.getText().toString());
            // The page counter is sent, not an item offset: after one full page of 20 the next
            // request sends start=2.
            parmars.put("start", "" + pagercount);
            parmars.put("limit", "20");
            parmars.put("t", "song");
            ApiRequest request = new ApiRequest("/search", parmars, new OnResponseListener<JSONObject>() {

                @Override
                public void onResponse(String url, JSONObject object) {
                    // Dismissed before the staleness check so a stale request's dialog never stays
                    // on screen.
                    builder.dismiss();
                    // A response for a superseded request returns here, leaving the list, the
                    // in-flight flag and the refresh spinner to the newer request.
                    if (seq != requestSeq) {
                        return;
                    }
                    loadingMore = false;
                    app_searchsong_refresh.setRefreshing(false);
                    if (!isUpLoad) {
                        // Clearing happens only when results arrive, so a fresh search that fails
                        // leaves the previous rows in place.
                        albumsonglists.clear();
                    }
                    Gson gson = new Gson();
                    JSONArray data = object.optJSONArray("data");
                    ArrayList<AlbumSong> albumsonglist = gson.fromJson(data.toString(), new TypeToken<ArrayList<AlbumSong>>() {
                    }.getType());
                    if (albumsonglist != null && albumsonglist.size() > 0) {
                        // The counter advances only for a non-empty page, so an empty page would
                        // be requested again on the next load-more.
                        pagercount++;
                        albumsonglists.addAll(albumsonglist);
                        // A full page of 20 suggests more may follow and keeps the footer visible;
                        // a short page, e.g. 7 rows, hides it, which stops further
                        // scroll-triggered loads.
                        if (albumsonglist.size() == 20) {
                            app_ll_footer.setVisibility(View.VISIBLE);
                        } else {
                            app_ll_footer.setVisibility(View.GONE);
                            if (isUpLoad) {
                                AppMsg.makeText(SearchsongActivity.this, "没有更多数据了", 0).show();
                            }
                        }
                    } else {
                        app_ll_footer.setVisibility(View.GONE);
                        if (isUpLoad) {
                            AppMsg.makeText(SearchsongActivity.this, "没有更多数据了", 0).show();
                        } else {
                            AppMsg.makeText(SearchsongActivity.this, "暂无数据", 0).show();
                        }
                    }
                    // The empty view depends on the whole accumulated list, not on this page, so
                    // an empty load-more keeps earlier rows visible.
                    if (albumsonglists.size() == 0) {
                        app_ll_empty_view.setVisibility(View.VISIBLE);
                    } else {
                        app_ll_empty_view.setVisibility(View.GONE);
                    }
                    setAdapter();

                }

                @Override
                public void OnError(String url, VolleyError error) {
                    builder.dismiss();
                    if (seq != requestSeq) {
                        return;
                    }
                    loadingMore = false;
                    app_searchsong_refresh.setRefreshing(false);
                    // Errors reset the in-flight flag and spinner but keep the page counter, so
                    // the same page is requested again on retry.
                    AppMsg.makeText(SearchsongActivity.this, getString(R.string.app_error_login), 0).show();
                }
            });
            ApiManager.add(request);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the current query from page one, without the modal dialog.
        requestSong(false, false);
    }

}
