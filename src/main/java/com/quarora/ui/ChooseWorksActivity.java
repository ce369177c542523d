/*
 * Lets the user search songs by keyword, page through the results and pick one, which is returned
 * to the caller. A search from the keyboard or a pull-to-refresh calls requestSearchSongs with
 * page 1, and scrolling to the end loads further pages. Each response is parsed with Gson into
 * SongV2 items and fed to SongV2Adapter. The response also decides which of two list footers is
 * shown: a loading row while more pages may follow, or a help footer once results run out. Tapping
 * a song puts it in the result intent and finishes.
 */
package com.quarora.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.SongV2;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;
import com.quarora.commons.ioc.OnClick;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.simple.SimpleOnTextChangeListener;
import com.quarora.commons.tools.LogUtils;
import com.quarora.commons.tools.SoftInputUtil;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.app_choose_works)
public class ChooseWorksActivity extends BaseActivity {

    /**
     * Extra key under which the picked SongV2 is returned to the caller.
     */
    public static final String RESULT_SONG = "result_song";

    @InjectView(R.id.app_choose_works_list)
    ListView mListView;
    @InjectView(R.id.app_choose_works_refresh)
    SwipeRefreshLayout mRefreshView;
    @InjectView(R.id.app_choose_works_keyword)
    EditText mSearchInputView;
    @InjectView(R.id.app_choose_works_keyword_clear)
    View mSearchInputClearView;


    /**
     * Loading row at the end of the list; its visibility is also one of the conditions for loading
     * more, so it must be visible only while another page may follow.
     */
    private View mListLoadingFooter;
    /**
     * Help footer with links and contact buttons, shown only after a page comes back short.
     */
    private View mListFooter;

    private SongV2Adapter mSongV2Adapter = new SongV2Adapter();
    /**
     * "1" while the last page came back full, meaning another page may follow; "0" stops
     * load-more.
     */
    private String mHasMoreFlag = "1";
    /**
     * Set back to 1 only by a page-1 request; the scroll listener pre-increments it for each
     * load-more.
     */
    private int mCurrentPage = 1;
    /**
     * Raised by every page-1 request; each request captures the current value, so responses
     * belonging to an older search can be recognised and dropped.
     */
    private int mSearchSerial = 0;
    private KyLoadingBuilder mLoadingBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views injected by field annotation are used right after super.onCreate, so they must
        // already be set by then. Pull-to-refresh reruns page 1 with whatever keyword is in the
        // box.
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSearchSongs(1);
            }
        });

        // Added first so it sits directly under the last song, and kept hidden until a full page
        // arrives.
        View loadingFooter = View.inflate(this, R.layout.app_listview_footer, null);
        mListLoadingFooter = loadingFooter.findViewById(R.id.app_ll_footer);
        mListLoadingFooter.setVisibility(View.GONE);
        mListView.addFooterView(loadingFooter);

        View listFooter = LayoutInflater.from(this).inflate(R.layout.app_choose_wroks_list_footer, mListView, false);
        mListFooter = listFooter.findViewById(R.id.app_choose_works_list_footer_root);
        TextView linkView = (TextView) mListFooter.findViewById(R.id.app_choose_works_list_footer_link);
        // The link text is underlined through the paint flag instead of through a styled string.
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkView.getPaint().setAntiAlias(true);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.open(ChooseWorksActivity.this, "http://blog.songapp.example/faq-whats-commercialwork-indiework-demo/");
            }
        });
        mListView.addFooterView(listFooter);

        mListFooter.findViewById(R.id.app_choose_works_list_footer_bussiness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mListFooter.findViewById(R.id.app_choose_works_list_footer_business_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with a fixed recipient id and source type, passed as a ChatUserInfo
                // extra.
                Intent i = new Intent(ChooseWorksActivity.this, ChatActivity.class);
                ChatUserInfo chatUserInfo = new ChatUserInfo();
                chatUserInfo.toChatUserId = "101937";
                chatUserInfo.sourceType = "1";
                i.putExtra("chatUserInfo", chatUserInfo);
                startActivity(i);
            }
        });
        mListFooter.findViewById(R.id.app_choose_works_list_footer_independent_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.open(ChooseWorksActivity.this, "http://blog.songapp.example/faq-how-to-submit-my-indie-work/");
            }
        });
        mListFooter.findViewById(R.id.app_choose_works_list_footer_ciqu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.open(ChooseWorksActivity.this, "http://blog.songapp.example/faq-verification-for-next-songwriter/");
            }
        });


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped at the very last row, the
                // loading footer is visible and more pages are expected. Example: page 1 returns
                // 20 songs, so the flag is "1" and the footer shows; stopping at the bottom
                // requests page 2.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mListLoadingFooter.getVisibility() == View.VISIBLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && "1".equals(mHasMoreFlag)) {
                    requestSearchSongs(++mCurrentPage);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are subtracted to turn the list position into an adapter index;
                // positions at or past the adapter count belong to the footers and pick no song.
                int jhPosition = position - mListView.getHeaderViewsCount();
                if (position < mSongV2Adapter.getCount()) {
                    SongV2 songV2 = (SongV2) mSongV2Adapter.getItem(jhPosition);
                    Intent data = new Intent();
                    data.putExtra(RESULT_SONG, songV2);
                    // Result code 1 is the value of Activity.RESULT_FIRST_USER, not RESULT_OK, so
                    // callers must check for 1.
                    setResult(1, data);
                    finish();
                } else {
                    jhPosition = position - mSongV2Adapter.getCount();
                }
            }
        });
        mListView.setAdapter(mSongV2Adapter);

        mSearchInputView.addTextChangedListener(new SimpleOnTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The clear button is shown only while the box holds text.
                if (s != null && s.length() > 0) {
                    mSearchInputClearView.setVisibility(View.VISIBLE);
                } else {
                    mSearchInputClearView.setVisibility(View.GONE);
                }
            }
        });
        mSearchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SoftInputUtil.hideSoftInput(ChooseWorksActivity.this, v);
                // The blocking loading window is shown only when the list is empty; otherwise the
                // current rows stay visible while the new search runs.
                if (mSongV2Adapter.getCount() < 1) {
                    showLoadingWindow("正在加载...");
                }
                requestSearchSongs(1);
                return true;
            }
        });
        mSearchInputClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchInputView.getText().clear();
            }
        });
    }

    /**
     * Creates the window on first use, then dismisses it before setting the text and showing it
     * again, so a window that is already up is shown again with the new tip.
     */
    protected void showLoadingWindow(String tip) {
        if (mLoadingBuilder == null) {
            mLoadingBuilder = generateLoadingWindow();
        }
        mLoadingBuilder.dismiss();
        mLoadingBuilder.setText(tip);
        mLoadingBuilder.show();
    }

    protected void dismissLoadingWindow() {
        if (mLoadingBuilder != null) {
            mLoadingBuilder.dismiss();
        }
    }

    /**
     * Outside touches and the back key are disabled, so only dismissLoadingWindow closes the
     * window.
     */
    protected KyLoadingBuilder generateLoadingWindow() {
        KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setOutsideTouchable(false);
        builder.setBackTouchable(false);
        return builder;
    }

    @OnClick(R.id.app_choose_works_back_button)
    void onPageBack() {
        finish();
    }

    /**
     * Sends one search request for the given page. Page 1 starts a new search, and any other page
     * continues the current one. The keyword is read from the box at call time.
     */
    protected void requestSearchSongs(final int page) {
        int start = 1;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("q", mSearchInputView.getText().toString());
        params.put("t", "song");
        params.put("source", "verify");
        // A page-1 call resets paging and raises the serial, so any request still in flight,
        // load-more included, becomes stale.
        if (page == 1) {
            mCurrentPage = 1;
            mSearchSerial++;
        } else {
            start = page;
        }
        // "start" carries the page number, not an item offset. Example: page 3 sends start "3",
        // and page 1 sends "1".
        params.put("start", String.valueOf(start));
        final int serial = mSearchSerial;

        ApiRequest request = new ApiRequest("/search", params, new OnResponseListener<JSONObject>() {

            @Override
            public void onResponse(String url, JSONObject response) {
                super.onResponse(url, response);
                // Example: a search for "a" captures serial 1, then a search for "ab" raises it to
                // 2; when the reply for "a" arrives it is ignored and leaves the list and the
                // indicators alone.
                if (serial != mSearchSerial) {
                    return;
                }
                String code = response.optString("code");
                String msg = response.optString("msg");

                // A code of "-1" shows the server's msg and stops every loading indicator without
                // changing the list.
                if ("-1".equals(code)) {
                    AppMsg.makeText(ChooseWorksActivity.this, msg, 0).show();
                    mListLoadingFooter.setVisibility(View.GONE);
                    mRefreshView.setRefreshing(false);
                    dismissLoadingWindow();
                } else {
                    JSONArray songArray = response.optJSONArray("data");
                    // A missing "data" array counts as an empty page, so it ends paging and shows
                    // the help footer.
                    if (songArray == null) {
                        songArray = new JSONArray();
                    }
                    // Page size is taken to be 20. Example: a page with 20 items keeps the flag
                    // "1"; a page with 7 sets it to "0", hides the loading row and shows the help
                    // footer.
                    mHasMoreFlag = songArray.length() < 20 ? "0" : "1";
                    LogUtils.showLog(songArray.toString(), "e");
                    Gson gson = new Gson();
                    ArrayList<SongV2> songArrayList = gson.fromJson(songArray.toString(),
                            new TypeToken<ArrayList<SongV2>>() {
                            }.getType());
                    if ("0".equals(mHasMoreFlag)) {
                        mListLoadingFooter.setVisibility(View.GONE);
                        mListFooter.setVisibility(View.VISIBLE);
                    } else {
                        mListLoadingFooter.setVisibility(View.VISIBLE);
                        mListFooter.setVisibility(View.GONE);
                    }
                    // Page 1 goes to addAndClearNotify and later pages go to addNotify.
                    if (page == 1) {
                        mSongV2Adapter.addAndClearNotify(songArrayList);
                    } else {
                        mSongV2Adapter.addNotify(songArrayList);
                    }
                    mRefreshView.setRefreshing(false);
                    dismissLoadingWindow();
                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                AppMsg.makeText(ChooseWorksActivity.this, getString(R.string.app_error_login), 0).show();
                mListLoadingFooter.setVisibility(View.GONE);
                mRefreshView.setRefreshing(false);
                dismissLoadingWindow();
            }
        });
        ApiManager.add(request);

    }

    private class SongV2Adapter extends SimpleBaseAdapter<SongV2> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new view builds a SongV2Holder and stores it as the tag, and a
            // recycled view reuses the stored one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_choose_works_list_item, parent, false);
                SongV2Holder songLyricHolder = new SongV2Holder(convertView);
                convertView.setTag(songLyricHolder);
            }
            SongV2 songV2 = (SongV2) getItem(position);
            SongV2Holder songLyricHolder = (SongV2Holder) convertView.getTag();

            songLyricHolder.album.setImageURI(Uri.parse(songV2.album_img));
            songLyricHolder.name.setText(songV2.song_name);
            if ("1".equals(songV2.is_alone)) {
                songLyricHolder.independence.setVisibility(View.VISIBLE);
            } else {
                songLyricHolder.independence.setVisibility(View.GONE);
            }

            // Joins the singer names with single spaces and appends the album after a slash.
            // Example: singers ["A", "B"] and album "X" give "A B/X".
            String singerStr = "";
            String[] singerArray = songV2.singer;
            for (int i = 0; i < singerArray.length; i++) {
                singerStr += singerArray[i];
                if (i != singerArray.length - 1) {
                    singerStr += " ";
                }
            }
            songLyricHolder.info.setText(singerStr + "/" + songV2.album_name);
            // The verified badge is shown only when is_verify is "1", and the independent badge
            // only when is_alone is "1"; both are reset on every bind because views are recycled.
            if ("1".equals(songV2.is_verify)) {
                songLyricHolder.state.setVisibility(View.VISIBLE);
            } else {
                songLyricHolder.state.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the item views looked up once when a row view is inflated.
     */
    private class SongV2Holder {
        public TextView name;
        public TextView info;
        public SimpleDraweeView album;
        public TextView state;
        public TextView independence;

        public SongV2Holder(View convertView) {
            album = (SimpleDraweeView) convertView.findViewById(R.id.app_choose_works_list_item_album);
            name = (TextView) convertView.findViewById(R.id.app_choose_works_list_item_song_name);
            info = (TextView) convertView.findViewById(R.id.app_choose_works_list_item_info);
            state = (TextView) convertView.findViewById(R.id.app_choose_works_list_item_state);
            independence = (TextView) convertView.findViewById(R.id.app_choose_works_list_item_independence);
        }
    }

}
