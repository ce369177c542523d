/*
 * Robolectric tests for audio playback across screens: songs started from the trends list, the
 * mini player, the full player's seek, queue, loop and like controls, the queue screen, lyric
 * display and an order's demo player. Playback is read from static fields of QuaroraApplication.
 * In these tests musicstate 1 means playing and 2 means paused or stopped. The @Before method
 * resets those fields because statics carry over from one test to the next. Streams are faked by
 * registering URLs with ShadowMediaPlayer. fullPlayer holds the shared path: it queues two
 * different songs from the trends list, then taps the mini player to open PlayerActivity.
 */
package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.server;
import static com.quarora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.PlayerAudio;
import com.quarora.commons.tools.SongDemoPlayer;
import com.quarora.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import server.Store;

/** The player: a song from a list, the mini player, the full player, the queue, an order's song. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /** The player's state as a fresh start of the app has it (the test classes share one process). */
    @Before
    public void freshPlayerState() {
        // The reset state is no current audio, state 0, order 0 and a new empty LinkedList. A new
        // list is used so that no test keeps the list object of an earlier one.
        QuaroraApplication.mCurrentPlayerAudio = null;
        QuaroraApplication.musicstate = 0;
        QuaroraApplication.musicorder = 0;
        QuaroraApplication.mAudiosQueue = new LinkedList<PlayerAudio>();
    }

    /** As a device would have the streams: every song of the store, 200 s long. */
    private static void streams() {
        // Each store song's url becomes a known source 200 000 ms long, which the full player
        // shows as 03:20.
        for (JsonObject song : server().all("songs")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.get("url").getAsString()),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }

    /** The explore tab's "more" trends, as a user opens it from the main screen. */
    private MoreTrendsActivity trends(MainActivity main) {
        // Tab two is opened, and the wait ends when its "more" link is shown, not merely when it
        // exists.
        main.findViewById(R.id.app_ll_tab2).performClick();
        waitFor("the explore tab", () -> main.findViewById(R.id.app_tv_explore_trend_more) != null
                && main.findViewById(R.id.app_tv_explore_trend_more).isShown());
        main.findViewById(R.id.app_tv_explore_trend_more).performClick();
        MoreTrendsActivity trends = next(main, MoreTrendsActivity.class).get();
        ListView list = trends.findViewById(R.id.app_more_thends_listview);
        // The trends list counts as loaded once it has laid out more than one child row.
        waitFor("the trends", () -> list.getChildCount() > 1);
        return trends;
    }

    @Test
    public void aTrendsPlayButtonPlaysTheSongAndTheSecondTapPausesIt() {
        streams();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoreTrendsActivity trends = trends(main);
        ListView list = trends.findViewById(R.id.app_more_thends_listview);
        // Uses the first laid-out child. The cover click plays that row's song, whose name must
        // become the current audio's name.
        View row = list.getChildAt(0);
        row.findViewById(R.id.app_more_trend_cover).performClick();
        waitFor("playing", () -> QuaroraApplication.musicstate == 1);
        assertEquals(((TextView) row.findViewById(R.id.app_more_trend_song_name)).getText().toString(),
                QuaroraApplication.mCurrentPlayerAudio.name);
        assertTrue(trends.findViewById(R.id.app_music_player).isShown());
        // The main screen's mini player is checked by its visibility flag alone, while the trends
        // screen's is checked with isShown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_music_player).getVisibility());

        // A second tap on the same cover pauses the song (state 2) and sets both mini players to
        // GONE.
        list.getChildAt(0).findViewById(R.id.app_more_trend_cover).performClick();
        waitFor("paused", () -> QuaroraApplication.musicstate == 2);
        assertEquals(View.GONE, trends.findViewById(R.id.app_music_player).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.app_music_player).getVisibility());
    }

    /** A short tap on the mini player, as a finger gives it. */
    private static void tap(View miniPlayer) {
        // DOWN and then UP at the same point, 10 ms apart, which counts as a short tap and not a
        // long press or a drag. The mini player is driven through touch events, not performClick.
        miniPlayer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        miniPlayer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A finger drags the seek bar to this place and lets go. */
    private static void drag(SeekBar seek, int progress) {
        // Calls the seek bar's own listener around setProgress, the way a finger drag does: start
        // tracking, move, stop tracking. A screen that seeks only on release therefore sees the
        // final progress.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(seek).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(seek);
        seek.setProgress(progress);
        finger.onStopTrackingTouch(seek);
    }

    private static int icon(View view) {
        // The drawable resource the view's background was created from, as the shadow records it.
        // The tests use it to tell the play, pause and loop icons apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Plays the first two different songs of the trends list, then taps the mini player: the full player. */
    private ActivityController<PlayerActivity> fullPlayer(String[] names) {
        streams();
        MoreTrendsActivity trends = trends(Robolectric.buildActivity(MainActivity.class).setup().get());
        ListView list = trends.findViewById(R.id.app_more_thends_listview);
        // Counts the songs played so far. The loop walks the adapter rows from the top until two
        // have played.
        int played = 0;
        for (int i = 0; played < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.app_more_trend_song_name)).getText().toString();
            // Any row whose name equals the first song's is skipped, so the queue ends with two
            // different songs. For example, if rows 0 and 1 both carry the same name, rows 0 and 2
            // are played.
            if (played == 0 || !name.equals(names[0])) {
                row.findViewById(R.id.app_more_trend_cover).performClick();
                // The counter is copied into n because the lambda needs an effectively final
                // value. The wait also requires the queue to reach n + 1, so the next click
                // happens only after this song is queued.
                int n = played;
                waitFor("playing " + name, () -> QuaroraApplication.musicstate == 1
                        && name.equals(QuaroraApplication.mCurrentPlayerAudio.name) && QuaroraApplication.mAudiosQueue.size() == n + 1);
                names[played++] = name;
            }
        }
        // The full player must open showing the second song, the last one played, and names holds
        // both songs for the caller.
        tap(trends.findViewById(R.id.app_music_player));
        ActivityController<PlayerActivity> player = next(trends, PlayerActivity.class);
        waitFor("the song", () -> names[1].equals(text(player.get(), R.id.app_player_name)));
        return player;
    }

    @Test
    public void theFullPlayerShowsTheSongAndDrivesTheQueue() {
        login("13800000001", "abc123");
        String[] names = new String[2];
        PlayerActivity player = fullPlayer(names).get();
        // The title shows the current song's place in the two-song queue.
        assertEquals("2 / 2", text(player, R.id.app_player_title));
        assertTrue(player.findViewById(R.id.app_player_cover).isShown());
        assertEquals(R.drawable.btn_pause, icon(player.findViewById(R.id.app_player_button)));

        // a seek goes where the bar was let go, and the time moves on from there
        waitFor("the duration", () -> "03:20".equals(text(player, R.id.app_player_duration)));
        // 120 000 ms is two minutes. Out of 03:20, the shown position must therefore start with
        // 02:0 once the seek lands.
        drag(player.findViewById(R.id.app_player_seek), 120000);
        waitFor("the seek", () -> text(player, R.id.app_player_position).startsWith("02:0"));

        // Previous moves to the first song and makes the title 1 / 2, and next returns to the
        // second song.
        player.findViewById(R.id.app_player_prev).performClick();
        waitFor("the previous song", () -> names[0].equals(text(player, R.id.app_player_name)));
        assertEquals("1 / 2", text(player, R.id.app_player_title));
        player.findViewById(R.id.app_player_next).performClick();
        waitFor("the next song", () -> names[1].equals(text(player, R.id.app_player_name)));

        // The play button toggles between paused and playing, and the icon is waited on each time.
        player.findViewById(R.id.app_player_button).performClick();
        waitFor("paused", () -> icon(player.findViewById(R.id.app_player_button)) == R.drawable.btn_play);
        player.findViewById(R.id.app_player_button).performClick();
        waitFor("playing", () -> icon(player.findViewById(R.id.app_player_button)) == R.drawable.btn_pause);

        // The loop button starts at repeat-all. Each click moves it on through repeat-one, then
        // shuffle, and back to repeat-all.
        View loop = player.findViewById(R.id.app_player_loop);
        assertEquals(R.drawable.icon_repeat_all, icon(loop));
        for (int mode : new int[] {R.drawable.icon_repeat_one, R.drawable.icon_shuffle, R.drawable.icon_repeat_all}) {
            loop.performClick();
            // Idling the main looper runs any posted update before the icon is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode, icon(loop));
        }

        // Whether user 10001 likes the song is read from the store first, so the test works in
        // either starting state. Two clicks flip the like and then restore it.
        JsonObject song = server().find("songs", "song_name", names[1]);
        boolean liked = Store.strings(song, "like_uids").contains("10001");
        View like = player.findViewById(R.id.app_player_like);
        player.findViewById(R.id.app_rl_like).performClick();
        waitFor("the like", () -> like.isSelected() != liked);
        assertEquals(!liked, Store.strings(song, "like_uids").contains("10001"));
        player.findViewById(R.id.app_rl_like).performClick();
        waitFor("the like undone", () -> like.isSelected() == liked);

        // The cover opens the work's detail screen, passing the song's id as input_param_id.
        player.findViewById(R.id.app_player_cover).performClick();
        assertEquals(song.get("song_id").getAsString(),
                next(player, SongDetailActivity.class).get().getIntent().getStringExtra("input_param_id"));
    }

    @Test
    public void aSeekHeldWhileThePlayerPollsGoesWhereItIsLetGo() {
        PlayerActivity player = fullPlayer(new String[2]).get();
        waitFor("the duration", () -> "03:20".equals(text(player, R.id.app_player_duration)));
        SeekBar seek = player.findViewById(R.id.app_player_seek);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(seek).getOnSeekBarChangeListener();
        // The bar is pressed and tracking starts, then progress is set without a release, so the
        // screen's position poll runs while the finger is held.
        seek.setPressed(true);
        finger.onStartTrackingTouch(seek);
        seek.setProgress(120000);
        // the finger stays down while the screen's poll moves the time on
        String shown = text(player, R.id.app_player_position);
        waitFor("the poll", () -> !shown.equals(text(player, R.id.app_player_position)));
        // After release, the shown time must start from the place where the bar was let go. The
        // service's MediaPlayer must be at or past 120 000 ms.
        finger.onStopTrackingTouch(seek);
        seek.setPressed(false);
        waitFor("the seek", () -> text(player, R.id.app_player_position).startsWith("02:0"));
        assertTrue(player.musicPlayService.getMediaPlayer().getCurrentPosition() >= 120000);
    }

    @Test
    public void aSongThatCannotLoadShowsAsPaused() {
        streams();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoreTrendsActivity trends = trends(main);
        ListView list = trends.findViewById(R.id.app_more_thends_listview);
        View first = list.getAdapter().getView(0, null, list);
        // The first song is started from a freshly made row view of the adapter, not from a
        // laid-out child.
        first.findViewById(R.id.app_more_trend_cover).performClick();
        waitFor("playing", () -> QuaroraApplication.musicstate == 1);
        // Searches from row 1 for a song that is not the current one. The loop has no upper bound,
        // so the list must contain such a row.
        for (int i = 1; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.app_more_trend_song_name)).getText().toString();
            if (!name.equals(QuaroraApplication.mCurrentPlayerAudio.name)) {
                String url = server().find("songs", "song_name", name).get("url").getAsString();
                // Registering an IOException for that URL makes the shadow player fail when the
                // source is set.
                ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
                row.findViewById(R.id.app_more_trend_cover).performClick();
                waitFor("its state", () -> name.equals(QuaroraApplication.mCurrentPlayerAudio.name));
                break;
            }
        }
        // A failed load leaves the state at paused (2) and the mini player GONE.
        assertEquals(2, QuaroraApplication.musicstate);
        assertEquals(View.GONE, trends.findViewById(R.id.app_music_player).getVisibility());
    }

    /** The threads of players whose progress poll is running. */
    private static long polls() {
        // Counts live threads that have a stack frame in a nested or anonymous class of
        // MusicPlayService (its name followed by '$'). That count is taken as the number of
        // progress polls that are running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(MusicPlayService.class.getName() + "$"))).count();
    }

    @Test
    public void aPlayerServiceEndedStopsItsProgressPoll() {
        PlayerActivity player = fullPlayer(new String[2]).get();
        // Counted before the service is destroyed. The wait then requires exactly one poll thread
        // fewer.
        long running = polls();
        player.musicPlayService.onDestroy(); // every screen is left: the platform ends the player
        waitFor("its poll to end", () -> polls() == running - 1);
    }

    @Test
    public void aSongWithoutLyricsAfterOneWithLyricsShowsNoLyrics() {
        login("13800000001", "abc123");
        Store store = server();
        JsonObject work = store.find("works", "id", "605");
        // The original lyric is saved so the finally block can put it back after it is blanked.
        String lyric = work.get("lyric").getAsString();
        work.addProperty("lyric", ""); // a submitted song without lyrics
        try {
            // Opens the list of songs submitted to project 501. Its play buttons feed the same
            // player queue.
            Intent intent = new Intent().putExtra(SubmitLyricSongListActivity.PROJECT_ID, "501");
            SubmitLyricSongListActivity submitted = Robolectric.buildActivity(SubmitLyricSongListActivity.class,
                    intent).setup().get();
            ListView songs = submitted.findViewById(R.id.app_submitsong_lv_songs);
            waitFor("the submitted songs", () -> songs.getAdapter().getCount() >= 2);
            for (String name : new String[] {"雨后", "初夏"}) { // 初夏 last, the one without lyrics
                // Each work's mp3 URL is registered before its play button is clicked, and every
                // row carrying that name is clicked.
                String url = store.find("works", "work_name", name).get("mp3").getAsString();
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200000, 0));
                for (int i = 0; i < songs.getAdapter().getCount(); i++) {
                    View row = songs.getAdapter().getView(i, null, songs);
                    if (name.equals(((TextView) row.findViewById(R.id.app_submitsong_tv_name)).getText().toString())) {
                        row.findViewById(R.id.app_submitsong_iv_play).performClick();
                    }
                }
                waitFor("playing " + name, () -> QuaroraApplication.musicstate == 1
                        && name.equals(QuaroraApplication.mCurrentPlayerAudio.name));
            }
            // The mini player opens the full player on the last song played, the one without
            // lyrics.
            tap(submitted.findViewById(R.id.app_music_player));
            PlayerActivity player = next(submitted, PlayerActivity.class).get();
            View lyrics = player.findViewById(R.id.app_sv_lyric);
            waitFor("the player", () -> "初夏".equals(text(player, R.id.app_player_name)));
            // Previous moves to the song with lyrics, whose lyric view must become VISIBLE. That
            // gives the later GONE check something to undo.
            player.findViewById(R.id.app_player_prev).performClick();
            waitFor("the lyrics of 雨后", () -> lyrics.getVisibility() == View.VISIBLE);
            player.findViewById(R.id.app_player_next).performClick();
            waitFor("初夏 again", () -> "初夏".equals(text(player, R.id.app_player_name)));
            // Moving back to the song without lyrics must hide the lyric view again, with no
            // lyrics left over from the previous song.
            assertEquals(View.GONE, lyrics.getVisibility());
        } finally {
            work.addProperty("lyric", lyric);
        }
    }

    @Test
    public void theQueuePlaysTheSongTappedAndClearEmptiesIt() {
        String[] names = new String[2];
        ActivityController<PlayerActivity> playerScreen = fullPlayer(names);
        PlayerActivity player = playerScreen.get();

        // The list button starts AudioListActivity. Pausing and stopping the player's controller
        // puts the full player in the background while the queue screen is in front.
        player.findViewById(R.id.app_player_list).performClick();
        playerScreen.pause().stop();
        AudioListActivity queue = next(player, AudioListActivity.class).get();
        ListView rows = queue.findViewById(R.id.app_audio_list_list);
        // The queue screen lists both audios, with the first one played at position 0.
        assertEquals(2, rows.getCount());
        assertEquals(names[0], ((PlayerAudio) rows.getItemAtPosition(0)).name);
        // Clicks row 0 through the list's item listener, with item id 0, and the wait requires
        // that song to be current and playing.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        waitFor("the song tapped", () -> names[0].equals(QuaroraApplication.mCurrentPlayerAudio.name)
                && QuaroraApplication.musicstate == 1);
        queue.findViewById(R.id.app_audio_list_back).performClick();

        // back on the full player: the song tapped, its time moving
        playerScreen.restart().resume();
        // The position text is read before waiting, so a change in it shows the time is moving
        // again after restart and resume.
        String shown = text(player, R.id.app_player_position);
        waitFor("the player", () -> names[0].equals(text(player, R.id.app_player_name))
                && !shown.equals(text(player, R.id.app_player_position)));

        player.findViewById(R.id.app_player_list).performClick();
        AudioListActivity again = next(player, AudioListActivity.class).get();
        // Clear stops playback (state 2), empties both the list and the static queue, and sets the
        // mini player to GONE.
        again.findViewById(R.id.app_audio_list_clear).performClick();
        waitFor("stopped", () -> QuaroraApplication.musicstate == 2);
        assertEquals(0, ((ListView) again.findViewById(R.id.app_audio_list_list)).getCount());
        assertEquals(View.GONE, again.findViewById(R.id.app_music_player).getVisibility());
        assertTrue(QuaroraApplication.mAudiosQueue.isEmpty());
    }

    @Test
    public void anOrdersSongPlaysPausesSeeksAndItsButtonResetsAtTheEnd() {
        String url = "http://media.app-service.example/order/QO100001-demo1.wav";
        // Registers the order's demo stream as 200 000 ms long before the order screen loads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200000, 0));
        login("13800000004", "abc123");
        Intent intent = new Intent().putExtra("order_no", "QO100001");
        intent.setClassName("com.quarora", OrderDetailBuyerActivity.class.getName());
        OrderDetailBuyerActivity order = Robolectric.buildActivity(OrderDetailBuyerActivity.class, intent).setup().get();
        waitFor("the order's song", () -> order.findViewById(R.id.app_iv_music) != null);
        View play = order.findViewById(R.id.app_iv_music);
        TextView time = order.findViewById(R.id.app_tv_song_time);
        // The demo player comes from SongDemoPlayer, not the music service, and the same
        // MediaPlayer is checked on both the order screen and the status screen.
        MediaPlayer demo = SongDemoPlayer.getSongPlayer().getMediaPlayer();

        play.performClick();
        waitFor("the song", () -> demo.isPlaying() && !"00:00".equals(time.getText().toString()));
        assertEquals(R.drawable.btn_pause, icon(play));
        assertTrue(order.findViewById(R.id.app_ll_seekbar).isShown());

        // Pause and resume are checked at once, without waiting, so the click must change the
        // player and the icon before it returns.
        play.performClick();
        assertTrue(!demo.isPlaying());
        assertEquals(R.drawable.btn_play, icon(play));
        play.performClick();
        assertTrue(demo.isPlaying());

        // dragged to the end: the song ends and the button goes back to "play"
        SeekBar seek = order.findViewById(R.id.app_music_progress);
        // The drag goes to 99 % of the bar's maximum in integer math; for example, a maximum of
        // 1000 gives 990. The song then ends by itself, and the button icon must switch back to
        // play.
        drag(seek, seek.getMax() * 99 / 100);
        waitFor("the end", () -> !demo.isPlaying() && icon(play) == R.drawable.btn_play);

        // the whole timeline plays it too
        order.findViewById(R.id.app_tv_all_status).performClick();
        // The status screen's own music button must start the same demo song and show the pause
        // icon.
        AllWorkStateActivity all = next(order, AllWorkStateActivity.class).get();
        View again = all.findViewById(R.id.app_iv_music);
        again.performClick();
        waitFor("the song again", () -> demo.isPlaying() && icon(again) == R.drawable.btn_pause);
    }
}
