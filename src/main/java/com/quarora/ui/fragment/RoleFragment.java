/*
 * Shows song search results for the keyword held by the hosting SearchActivity in a paged
 * ListView. onCreateView wires up the list, its footer and its listeners, then requestDataList
 * fetches the first page from the /search endpoint. When the user scrolls to the bottom while the
 * footer is visible, the next page is requested. Each response is parsed with Gson and added to
 * songList, which the inner adapter reads directly to bind each row. songCurrentPageNum and
 * isLoadingMore are shared between the scroll listener and the request callbacks, and tapping a
 * row opens SongDetailActivity with that song's id.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.SearchSongInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.SearchActivity;
import com.quarora.ui.SongDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class RoleFragment extends BaseFragment {

    /**
     * Shown only when songList is still empty after a successful response has been processed.
     */
    private LinearLayout app_ll_song_empty_view;

    private ListView app_lv_search_songs;
    private MyListSongAdapter mySongAdapter;
    /**
     * Backing data for the adapter, which reads it directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    public ArrayList<SearchSongInfo> songList = new ArrayList<>();
    /**
     * Page number for the next request; 1 means a fresh search, and it is incremented only after a
     * page that contained items.
     */
    private int songCurrentPageNum = 1;

    /**
     * Visible only while the last page came back full, so the scroll listener treats its
     * visibility as a sign that more results may exist.
     */
    private LinearLayout app_ll_footer;

    /**
     * Set while a load-more request is in flight so that repeated idle scroll events do not send
     * duplicate page requests; both callbacks clear it.
     */
    private boolean isLoadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.app_fragment_role, container, false);
        app_ll_song_empty_view = (LinearLayout) layout.findViewById(R.id.app_ll_song_empty_view);
        app_lv_search_songs = (ListView) layout.findViewById(R.id.app_lv_search_songs);
        View app_listview_footer = View.inflate(mActivity, R.layout.app_listview_footer, null);
        app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
        // The footer is registered as not selectable, and with no header views, item click
        // positions line up with songList indices.
        app_lv_search_songs.addFooterView(app_listview_footer, null, false);
        app_lv_search_songs.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so the last position is the footer row; for
                    // example, with 20 songs the count is 21 and the last visible position must be
                    // 20.
                    if (!isLoadingMore && app_ll_footer.getVisibility() == View.VISIBLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        requestDataList(false, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        app_lv_search_songs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, SongDetailActivity.class);
                // Position is used directly as a songList index.
                intent.putExtra("input_param_id", songList.get(position).song_id);
                startActivity(intent);
            }
        });
        // The adapter must exist before initData runs, because the response callback calls
        // notifyDataSetChanged on it.
        setSongAdapter();
        initData();
        return layout;
    }


    private void initData() {
        requestDataList(true, false);
    }

    /**
     * isfirst only decides whether the loading dialog is shown; isUpload true appends the next
     * page, false restarts the search from page 1.
     */
    public void requestDataList(boolean isfirst, final boolean isUpload) {
        // A load-more request while still on page 1 means no page has been received yet, so it is
        // ignored.
        if (songCurrentPageNum == 1 && isUpload) {
            return;
        }
        if (isUpload == false) {
            songCurrentPageNum = 1;
        } else {
            isLoadingMore = true;
        }
        final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        if (isfirst) {
            builder.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The cast requires the fragment to be attached to a SearchActivity.
        params.put("q", ((SearchActivity) mActivity).getMyKeyword());
        params.put("t", "song");
        // A first-page request clears the list right away, before any response arrives.
        if (songCurrentPageNum <= 1) {
            params.put("start", "1");
            songList.clear();
        } else {
            // start carries the page number rather than an item offset; for example, the third
            // page sends start=3 with limit 20.
            params.put("start", "" + songCurrentPageNum);
        }
        params.put("limit", "20");
        ApiRequest request = new ApiRequest("/search", params, new OnResponseListener<JSONObject>() {

            @Override
            public void onResponse(String url, JSONObject response) {
                LogUtils.showLog(" " + RoleFragment.class.getSimpleName() + " " + response.toString(), "e");

                builder.dismiss();
                // The flag is cleared before the response code is checked, so a later scroll can
                // request again even after an error response.
                if (isUpload) {
                    isLoadingMore = false;
                }
                String code = response.optString("code");
                String msg = response.optString("msg");
                // A code of "-1" marks a failure: the server message is shown and the list and
                // page counter are left unchanged.
                if ("-1".equals(code)) {
                    AppMsg.makeText(mActivity, msg, 0).show();
                } else {
                    // A refresh clears the list again here, so it holds only this response's page.
                    if (!isUpload) {
                        songList.clear();
                    }
                    Gson gson = new Gson();
                    final JSONArray data = response.optJSONArray("data");
                    final ArrayList<SearchSongInfo> song = gson.fromJson(
                            data.toString(), new TypeToken<ArrayList<SearchSongInfo>>() {
                            }.getType());
                    if (song != null && song.size() > 0) {
                        // A page of exactly 20 items (the requested limit) suggests more may
                        // exist, so the footer stays visible and load-more stays enabled. A page
                        // of, say, 13 items hides the footer, and during load-more a toast reports
                        // that there is no more data.
                        if (song.size() == 20) {
                            app_ll_footer.setVisibility(View.VISIBLE);
                        } else {
                            app_ll_footer.setVisibility(View.GONE);
                            if (isUpload) {
                                AppMsg.makeText(mActivity, "没有更多数据了", 0).show();
                            }
                        }
                        // The counter only advances when items arrived, so an empty result keeps
                        // the same page number for the next attempt.
                        songCurrentPageNum++;
                        songList.addAll(song);
                    } else {
                        app_ll_footer.setVisibility(View.GONE);
                        if (isUpload) {
                            AppMsg.makeText(mActivity, "没有更多数据了", 0).show();
                        } else {
                            AppMsg.makeText(mActivity, "暂无数据", 0).show();
                        }
                    }
                    // The empty view depends on the whole accumulated list, not just the page that
                    // was just received.
                    if (songList.size() == 0) {
                        app_ll_song_empty_view.setVisibility(View.VISIBLE);
                    } else {
                        app_ll_song_empty_view.setVisibility(View.GONE);
                    }
                    mySongAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                // On a network error the callback only dismisses the dialog, resets the load flag
                // and shows a message; the list and page counter are not touched.
                builder.dismiss();
                if (isUpload) {
                    isLoadingMore = false;
                }
                AppMsg.makeText(mActivity, mActivity.getString(R.string.app_error_login), 0).show();

            }
        });
        // The request is queued here; both callbacks run later, once the request completes.
        ApiManager.add(request);
    }

    private void setSongAdapter() {
        mySongAdapter = new MyListSongAdapter();
        app_lv_search_songs.setAdapter(mySongAdapter);
    }

    /**
     * Binds rows straight from the outer songList and uses each row's position as its item id.
     */
    public class MyListSongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return songList.size();
        }

        @Override
        public Object getItem(int position) {
            return songList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ignores its argument and simply refreshes the list from songList.
         */
        public void onDateChange(ArrayList<SearchSongInfo> listData) {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            Log.i("info", "getview==" + position);
            final SongViewHolder holder;
            // A new row inflates the layout and caches its child views in a holder stored as the
            // tag; recycled rows reuse that holder.
            if (converView == null) {
                holder = new SongViewHolder();
                converView = View.inflate(mActivity, R.layout.app_search_song_item, null);
                holder.app_search_song_item_song_icon = (SimpleDraweeView) converView.findViewById(R.id.app_search_song_item_song_icon);
                holder.app_search_song_item_tv_singer_name = (TextView) converView
                        .findViewById(R.id.app_search_song_item_tv_singer_name);
                holder.app_search_song_item_tv_album_name = (TextView) converView
                        .findViewById(R.id.app_search_song_item_tv_album_name);
                holder.app_search_song_item_tv_song_name = (TextView) converView.findViewById(R.id.app_search_song_item_tv_song_name);
                holder.app_search_song_item_tv_song_status = (TextView) converView.findViewById(R.id.app_search_song_item_tv_song_status);
                holder.searchSongAloneView = (TextView) converView.findViewById(R.id.app_search_song_independence);
                converView.setTag(holder);
            } else {
                ViewGroup viewparent = (ViewGroup) converView.getParent();
                if (viewparent != null) {
                    parent.removeView(viewparent);
                }
                holder = (SongViewHolder) converView.getTag();
            }
            //专辑图片
            if (!TextUtils.isEmpty(songList.get(position).album_img)) {
                Uri parse = Uri.parse(songList.get(position).album_img);
                holder.app_search_song_item_song_icon.setImageURI(parse);
            } else {
                // Passing null clears the image, so a recycled row does not keep the previous
                // song's album art.
                holder.app_search_song_item_song_icon.setImageURI((Uri) null);
            }
            if (!TextUtils.isEmpty(songList.get(position).song_name)) {
                holder.app_search_song_item_tv_song_name.setText(songList.get(position).song_name);
            } else {
                // Every text field is reset when its value is empty, so recycled rows never show
                // stale values.
                holder.app_search_song_item_tv_song_name.setText("");
            }
            if (!TextUtils.isEmpty(songList.get(position).album_name)) {
                holder.app_search_song_item_tv_album_name.setText(songList.get(position).album_name);
            } else {
                holder.app_search_song_item_tv_album_name.setText("");
            }
            holder.searchSongAloneView.setVisibility(songList.get(position).isAlone() ? View.VISIBLE : View.GONE);
            // The status label is shown only when is_claimed is exactly the string "1".
            if ("1".equals(songList.get(position).is_claimed)) {
                holder.app_search_song_item_tv_song_status.setVisibility(View.VISIBLE);
            } else {
                holder.app_search_song_item_tv_song_status.setVisibility(View.GONE);
            }

            //液拼接成一个字符串
            if (songList.get(position).singer != null && songList.get(position).singer.size() > 0) {
                // Singer names are joined with spaces and the trailing space is trimmed; for
                // example, ["A","B"] becomes "A B".
                ArrayList<String> singer = songList.get(position).singer;
                final StringBuffer singer_str = new StringBuffer();
                if (singer.size() > 0) {
                    for (String item : singer) {
                        singer_str.append(item + " ");
                    }
                }
                holder.app_search_song_item_tv_singer_name.setText(singer_str.toString().trim());
            } else {
                holder.app_search_song_item_tv_singer_name.setText("");
            }
            return converView;
        }

        /**
         * Caches each row's child views so that rebinding a recycled row needs no further view
         * lookups.
         */
        class SongViewHolder {
            public SimpleDraweeView app_search_song_item_song_icon;
            public TextView app_search_song_item_tv_singer_name;
            public TextView app_search_song_item_tv_album_name;
            public TextView app_search_song_item_tv_song_name;
            public TextView app_search_song_item_tv_song_status;
            public TextView searchSongAloneView;
        }
    }


}
