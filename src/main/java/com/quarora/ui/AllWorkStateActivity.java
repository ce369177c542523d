/*
 * Shows an order's work timeline as a vertical list of rows built from the OrderDetailInfo passed
 * in the starting intent, and lets the user add new text or photo entries. onCreate reads the
 * extra, binds the views in initView, then initData inflates one row per timeline entry: plain
 * text, a strip of thumbnails that open a full-screen viewer, or a song row with a play button and
 * seek bar. All song rows drive the one shared SongDemoPlayer, so starting one row resets the
 * controls of every other song row, and the player is paused when the activity is destroyed.
 * Entries that come back from the text and photo screens are inserted at the top of the list with
 * a slide animation.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.OrderDetailInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.tools.SongDemoPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AllWorkStateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * app_ll_my_status is the container that holds every timeline row; the other layouts are the
     * back button and the three add-entry buttons.
     */
    private LinearLayout app_ll_back, app_ll_my_status;
    private LinearLayout app_ll_text, app_ll_img, app_ll_music;
    private OrderDetailInfo orderDetailInfo;
    /**
     * Request codes matched in onActivityResult: 800 marks a returned text entry and 900 a
     * returned photo entry.
     */
    private int REQUESTSTATECODETEXT = 800;
    private int REQUESTSTATECODEIMG = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_allworkstate_layout);
        // The extra may be absent, in which case orderDetailInfo stays null and initData builds no
        // rows.
        if (getIntent() != null)
            orderDetailInfo = (OrderDetailInfo) getIntent().getSerializableExtra("orderDetailInfo");
        initView();
        initData();
    }

    /**
     * 诸葛统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a child screen records the page view again.
        ZhugeSDK.getInstance().track(this, "订单详情全部工作动态界面");
    }

    /**
     * Builds one row per timeline entry, in list order, choosing the layout by the entry's type
     * string; an entry whose type is not "1", "2" or "3" adds no row.
     */
    private void initData() {

        // Without an order or with an empty timeline the container is left untouched.
        if (orderDetailInfo != null&&orderDetailInfo.timeline!=null&&orderDetailInfo.timeline.size()>0) {
            // Clears any existing rows first so that calling this again does not duplicate them.
            app_ll_my_status.removeAllViews();
            for (int i=0;i<orderDetailInfo.timeline.size();i++) {
                View view;
                // Type "1" is a text entry: its text plus a "from - relative time" label.
                if ("1".equals(orderDetailInfo.timeline.get(i).type)) {
                    view =
                            View.inflate(this, R.layout.app_status_text_item, null);
                    TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
                    TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                    app_ll_my_status.addView(view);
                    app_tv_text_content.setText(orderDetailInfo.timeline.get(i).text);
                    if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
                        // Timestamps are seconds since the epoch, so the current time is also
                        // taken in seconds. Each unit must exceed 1 to be used: 200000 s gives 2
                        // days, 90000 s gives 25 hours rather than 1 day, 150 s gives 2 minutes,
                        // and 100 s falls through to the within-one-minute text.
                        long now = System.currentTimeMillis() / 1000;
                        long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
                        long date = now - create_at;
                        if (date / 60 / 60 / 24 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 / 24 + "天前");
                        } else if (date / 60 / 60 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 + "小时前");
                        } else if (date / 60 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
                        } else {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
                        }
                    }
                } else if ("2".equals(orderDetailInfo.timeline.get(i).type)) {
                    // Type "2" is an image entry: a horizontal set of thumbnails plus the same
                    // relative-time label.
                    view =
                            View.inflate(this, R.layout.app_status_imgs_item, null);
                    LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
                    TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                    app_ll_my_status.addView(view);
                    if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
                        long now = System.currentTimeMillis() / 1000;
                        long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
                        long date = now - create_at;
                        if (date / 60 / 60 / 24 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 / 24 + "天前");
                        } else if (date / 60 / 60 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 + "小时前");
                        } else if (date / 60 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
                        } else {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
                        }
                    }
                    // One thumbnail per URL; imgURLs must be non-null for image entries because
                    // its length is read directly.
                    for (int j = 0; j < orderDetailInfo.timeline.get(i).imgURLs.length; j++) {
                        final int z=j;
                        View imgview =
                                View.inflate(this, R.layout.activity_index_gallery_item, null);

                        final SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview.findViewById(R.id.app_simple_item_image);
                        app_ll_images.addView(imgview);
                        // An empty URL leaves that thumbnail blank, but it is still added and
                        // still opens the viewer.
                        if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).imgURLs[j])) {
                            if (orderDetailInfo.timeline.get(i).imgURLs[j].startsWith("http")) {
                                Uri parse = Uri.parse(orderDetailInfo.timeline.get(i).imgURLs[j]);
                                id_index_gallery_item_image.setImageURI(parse);
                            } else {
                                Uri parse = Uri.parse("file://" + orderDetailInfo.timeline.get(i).imgURLs[j]);
                                id_index_gallery_item_image.setImageURI(parse);
                            }
                        }

                        // Each thumbnail gets its own copy of the entry's full URL list, so the
                        // viewer can page through all images of that entry.
                        final ArrayList<String> imgs = new ArrayList<String>();
                        for (String item : orderDetailInfo.timeline.get(i).imgURLs) {
                            imgs.add(item);
                        }
                        imgview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(AllWorkStateActivity.this, BIgimageActivity.class);
                                intent.putStringArrayListExtra("currentimgs", imgs);
                                // The tapped index travels as a string under the key "postion",
                                // which the viewer must read with that exact spelling.
                                intent.putExtra("postion", "" + z);
                                startActivity(intent);


                            }
                        });

                    }
                } else if ("3".equals(orderDetailInfo.timeline.get(i).type)) {
                    // Type "3" is a song entry; its seek bar stays hidden and the song title shows
                    // until playback starts in this row.
                    view =
                            View.inflate(this, R.layout.app_status_music_item, null);
                    final LinearLayout app_ll_seekbar = (LinearLayout) view.findViewById(R.id.app_ll_seekbar);
                    final TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
                    final TextView app_tv_music_name = (TextView) view.findViewById(R.id.app_tv_music_name);
                    final TextView app_tv_song_time = (TextView) view.findViewById(R.id.app_tv_song_time);
                    final ImageView app_iv_music = (ImageView) view.findViewById(R.id.app_iv_music);
                    final SeekBar app_music_progress = (SeekBar) view.findViewById(R.id.app_music_progress);
                    app_ll_my_status.addView(view);
                    // Each row gets its own listener instance, so the seek position stored in one
                    // does not leak into another.
                    app_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                    // Only the first song of the entry is used, both for the title here and for
                    // playback below.
                    app_tv_music_name.setText(orderDetailInfo.timeline.get(i).song.get(0).title);
                    // Copies the loop index into a final variable so the click handler can look up
                    // this entry later.
                    final int j=i;
                    app_iv_music.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the application-wide music state is 1, the service's music is
                            // paused before the demo player starts.
                            if (QuaroraApplication.musicstate == 1) {
                                musicPlayService.pauseMusic();
                            }
                            // Points the shared player at this row's seek bar, time label and
                            // button, so progress updates go to the row that was tapped.
                            SongDemoPlayer.getSongPlayer().setSeekBar(app_music_progress);
                            SongDemoPlayer.getSongPlayer().setCurrentPosition(app_tv_song_time);
                            SongDemoPlayer.getSongPlayer().setPlayerBtn(app_iv_music);
                            // Resets every other row that has a play button to the play icon, zero
                            // progress and title visible, so only the tapped row shows active
                            // controls; text and image rows have no such button and are skipped.
                            for (int z = 0; z < app_ll_my_status.getChildCount(); z++) {
                                if (view != app_ll_my_status.getChildAt(z)) {
                                    ImageView my_app_iv_music_child = (ImageView) app_ll_my_status.getChildAt(z).findViewById(R.id.app_iv_music);
                                    if (my_app_iv_music_child != null) {
                                        my_app_iv_music_child.setBackgroundResource(R.drawable.btn_play);
                                        SeekBar my_app_music_progress = (SeekBar) app_ll_my_status.getChildAt(z).findViewById(R.id.app_music_progress);
                                        my_app_music_progress.setProgress(0);
                                        LinearLayout my_app_ll_seekbar = (LinearLayout) app_ll_my_status.getChildAt(z).findViewById(R.id.app_ll_seekbar);
                                        TextView my_app_tv_music_name = (TextView) app_ll_my_status.getChildAt(z).findViewById(R.id.app_tv_music_name);
                                        my_app_ll_seekbar.setVisibility(View.GONE);
                                        my_app_tv_music_name.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // An empty mp3URL leaves this row's controls unchanged after the other
                            // rows are reset.
                            if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(j).song.get(0).mp3URL)) {
                                // Four cases: playing this song pauses it; playing another song
                                // switches to this one; stopped on this song resumes it; stopped
                                // on another song loads this one.
                                if (SongDemoPlayer.getSongPlayer().getMediaPlayer().isPlaying()) {
                                    if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL.equals(SongDemoPlayer.getSongPlayer().getPlayUrl())) {
                                        SongDemoPlayer.getSongPlayer().pause();
                                        app_iv_music.setBackgroundResource(R.drawable.btn_play);
                                        app_tv_music_name.setVisibility(View.VISIBLE);
                                        app_ll_seekbar.setVisibility(View.GONE);
                                    } else {
                                        app_iv_music.setBackgroundResource(R.drawable.btn_pause);
                                        app_tv_music_name.setVisibility(View.GONE);
                                        app_ll_seekbar.setVisibility(View.VISIBLE);
                                        // Loading a new URL runs on a separate thread so the UI
                                        // thread is not held while the player prepares it.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SongDemoPlayer.getSongPlayer().playUrl(orderDetailInfo.timeline.get(j).song.get(0).mp3URL);
                                            }
                                        }).start();

                                    }
                                } else {
                                    app_iv_music.setBackgroundResource(R.drawable.btn_pause);
                                    app_tv_music_name.setVisibility(View.GONE);
                                    app_ll_seekbar.setVisibility(View.VISIBLE);
                                    // Comparing with the player's current URL decides between
                                    // resuming from the paused position and starting this song
                                    // from the beginning.
                                    if (orderDetailInfo.timeline.get(j).song.get(0).mp3URL.equals(SongDemoPlayer.getSongPlayer().getPlayUrl())) {
                                        SongDemoPlayer.getSongPlayer().play();
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SongDemoPlayer.getSongPlayer().playUrl(orderDetailInfo.timeline.get(j).song.get(0).mp3URL);
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    });
                    // Same relative-time label as the other row types, filled after the click
                    // handler is set.
                    if (!TextUtils.isEmpty(orderDetailInfo.timeline.get(i).timestamp)) {
                        long now = System.currentTimeMillis() / 1000;
                        long create_at = Long.parseLong(orderDetailInfo.timeline.get(i).timestamp);
                        long date = now - create_at;
                        if (date / 60 / 60 / 24 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 / 24 + "天前");
                        } else if (date / 60 / 60 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 / 60 + "小时前");
                        } else if (date / 60 > 1) {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-" + date / 60 + "分钟前");
                        } else {
                            app_tv_text_from.setText(orderDetailInfo.timeline.get(i).from + "-1分钟内");
                        }
                    }
                }

            }
        }
    }


    /**
     * Binds the views and routes the back button and all three add buttons to this activity's
     * onClick.
     */
    private void initView() {
        app_ll_back = (LinearLayout) findViewById(R.id.app_ll_back);
        app_ll_my_status = (LinearLayout) findViewById(R.id.app_ll_my_status);
        app_ll_text = (LinearLayout) findViewById(R.id.app_ll_text);
        app_ll_img = (LinearLayout) findViewById(R.id.app_ll_img);
        app_ll_music = (LinearLayout) findViewById(R.id.app_ll_music);
        app_ll_back.setOnClickListener(this);
        app_ll_text.setOnClickListener(this);
        app_ll_img.setOnClickListener(this);
        app_ll_music.setOnClickListener(this);
    }

    /**
     * Sends the back key through the back button's click, so leaving this way also sets RESULT_OK.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            app_ll_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches by view id: back returns RESULT_OK, text and photo open their editors for a
     * result, and music opens a help page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_ll_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.app_ll_text:
                Intent i = new Intent(AllWorkStateActivity.this, SendTextActivity.class);
                // Reads orderDetailInfo.id, so this button requires that the order extra was
                // supplied when the activity started.
                i.putExtra("order_id", orderDetailInfo.id);
                startActivityForResult(i, REQUESTSTATECODETEXT);
                break;
            case R.id.app_ll_img:
                Intent intentimg = new Intent(AllWorkStateActivity.this, WorkPhotoActivity.class);
                intentimg.putExtra("order_id", orderDetailInfo.id);
                startActivityForResult(intentimg, REQUESTSTATECODEIMG);
                break;
            case R.id.app_ll_music:
                // Only opens a help web page; adding a song entry is not handled on this screen.
                Intent intent4 = new Intent(AllWorkStateActivity.this, WebViewActivity.class);
                intent4.putExtra("url", "http://www.app.example/m/pages/help/OMA_how_to_post_music");
                startActivity(intent4);
                break;
        }
    }

    /**
     * Gives the new row's children the slide_left animation in normal order, so a freshly inserted
     * entry slides into view.
     */
    private void startLayoutAnim(ViewGroup view) {
        Animation anim = AnimationUtils.loadAnimation(AllWorkStateActivity.this, R.anim.slide_left);
        LayoutAnimationController lac = new LayoutAnimationController(anim);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        view.setLayoutAnimation(lac);
    }


    /**
     * A successful result from the text or photo editor is shown at once as a new top row; the
     * timeline is not reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTSTATECODETEXT && resultCode == RESULT_OK) {
            // The new entry carries the current user's stored display name and a fixed
            // within-one-minute label, since it was just posted.
            String content = data.getStringExtra("content");
            ViewGroup view =
                    (ViewGroup)
                            ViewGroup.inflate(this, R.layout.app_status_text_item, null);
            TextView app_tv_text_content = (TextView) view.findViewById(R.id.app_tv_text_content);
            TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
            app_tv_text_content.setText(content);
            app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-" + "1" + "分钟内");
            // Index 0 puts the newest entry above the rows built by initData.
            app_ll_my_status.addView(view, 0);
            startLayoutAnim(view);
        } else if (requestCode == REQUESTSTATECODEIMG && resultCode == RESULT_OK) {
            ArrayList<String> imgArrayList = new ArrayList<String>();
            // The photo editor returns its paths as a JSON array string; if parsing fails the list
            // stays empty and a row with no thumbnails is still added.
            String list_str = data.getStringExtra("imgArrayList");
            try {
                JSONArray jsonArray = new JSONArray(list_str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    imgArrayList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ViewGroup view =
                    (ViewGroup)
                            ViewGroup.inflate(this, R.layout.app_status_imgs_item, null);
            LinearLayout app_ll_images = (LinearLayout) view.findViewById(R.id.app_ll_images);
            TextView app_tv_text_from = (TextView) view.findViewById(R.id.app_tv_text_from);
            app_tv_text_from.setText(Configuration.getString("config_user_display_name", "") + "-" + "1" + "分钟内");
            for (int j = 0; j < imgArrayList.size(); j++) {
                final int z=j;
                View imgview =
                        View.inflate(this, R.layout.activity_index_gallery_item, null);
                final SimpleDraweeView id_index_gallery_item_image = (SimpleDraweeView) imgview.findViewById(R.id.app_simple_item_image);
                app_ll_images.addView(imgview);

                // Returned images are always treated as local file paths, unlike initData, which
                // also accepts http URLs.
                Uri parse = Uri.parse("file://" + imgArrayList.get(j));
                id_index_gallery_item_image.setImageURI(parse);

                // As in initData, every thumbnail carries the full list so the viewer can page
                // from the tapped index.
                final ArrayList<String> imgs = new ArrayList<String>();
                for (String item : imgArrayList) {
                    imgs.add(item);
                }
                imgview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(AllWorkStateActivity.this, BIgimageActivity.class);
                        intent.putStringArrayListExtra("currentimgs", imgs);
                        intent.putExtra("postion", "" + z);
                        startActivity(intent);


                    }
                });
            }

            app_ll_my_status.addView(view, 0);
            startLayoutAnim(view);
        }

    }

    /**
     * Turns the seek bar's position into a time offset in the shared player and seeks only when
     * the user lifts their finger.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Scales the bar position by the track duration: with max 100, position 50 and a
            // 200000 ms duration, this stores 100000 ms.
            this.progress = progress * SongDemoPlayer.getSongPlayer().getMediaPlayer().getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Uses the last value computed in onProgressChanged, so dragging does not seek repeatedly
         * during the gesture.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            SongDemoPlayer.getSongPlayer().getMediaPlayer().seekTo(progress);
        }

    }


    /**
     * Pauses the shared player so the demo song stops when this screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SongDemoPlayer.getSongPlayer() != null) {
            SongDemoPlayer.getSongPlayer().pause();
        }
    }
}
