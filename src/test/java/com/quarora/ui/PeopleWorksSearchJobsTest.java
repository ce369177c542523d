/*
 * Robolectric UI tests that walk the app's profile, work, search, claim, liked-works and invite
 * screens the way a user does, reading what each screen shows through the shared texts helper. A
 * screen is started either directly from an intent (open) or by a click, after which next takes
 * the activity the earlier screen started. waitFor polls each condition because the data reaches
 * the screens asynchronously from the test server. The list helpers read rows through the adapter
 * instead of the laid-out children, so rows scrolled out of view still count. Tests that change
 * the server's data put the values they touched back at the end or in a finally block.
 */
package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.server;
import static com.quarora.TestSupport.texts;
import static com.quarora.TestSupport.waitFor;
import static com.quarora.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.AlbumSong;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import server.Store;

/** People, works and search: a profile, a work (play, like, claim), search, works to claim, liked works, invites. */
@RunWith(RobolectricTestRunner.class)
public class PeopleWorksSearchJobsTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The component is set explicitly so the intent names this activity in the app's package.
        // setup() then runs the activity through create, start and resume, and the method returns
        // the live instance.
        intent.setClassName("com.quarora", type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in and opens the Me tab of the main screen, as the user does after the start. */
    private static MainActivity meTab(String phone) {
        login(phone, "abc123");
        // Empties the application's queue of started activities so that later next() calls see
        // only screens started after this point. The loop body is empty because each
        // getNextStartedActivity call removes one entry.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        // MainActivity is built without an intent. A click on the fourth tab switches to Me, and
        // the wait ends only once the card view exists, because the tab's content may be attached
        // later than the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab4).performClick();
        waitFor("the Me tab", () -> main.findViewById(R.id.my_ll_card) != null);
        return main;
    }

    private static String shown(Activity a) {
        // Collects every text under the window's decor view, so headers, titles and laid-out list
        // rows all count.
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of every row the list's adapter holds (shown or scrolled off). */
    private static String rows(AbsListView list) {
        // Each position gets a freshly created row view (no convertView), so rows that were never
        // laid out are included. With a null adapter the loop never runs and the result is an
        // empty string.
        StringBuilder out = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.append(texts(a.getView(i, null, list)));
        }
        return out.toString();
    }

    /** Taps the row showing this text, as the user's finger would (the row's own listener, else the list's). */
    private static void tap(AbsListView list, String text) {
        ListAdapter a = list.getAdapter();
        // Only the first row whose text matches is tapped. If no row matches, the loop falls
        // through to fail, which reports every row's text.
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (texts(row).contains(text)) {
                // A clickable descendant is used when one exists, because the row then handles its
                // own clicks. Otherwise performItemClick passes position i and the adapter's item
                // id to the list's item listener.
                View target = clickable(row);
                if (target != null) {
                    target.performClick();
                } else {
                    list.performItemClick(row, i, a.getItemId(i));
                }
                return;
            }
        }
        fail("no row " + text + " in " + rows(list));
    }

    private static View clickable(View v) {
        // Depth-first search that starts with v itself and returns the first view that has an
        // OnClickListener, or null when none has one. Children are visited in index order, so an
        // earlier clickable child hides a later one.
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static String timeline(ExpandableListView list) {
        // Flattens an expandable list: each group's view is rendered as expanded and followed by
        // all of its children, with only the final child flagged as last. Children are read from
        // the adapter whether the group is actually expanded or not.
        StringBuilder out = new StringBuilder();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            out.append(texts(a.getGroupView(g, true, null, list)));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.append(texts(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list)));
            }
        }
        return out.toString();
    }

    private static View tabWithText(ViewGroup group, String prefix) {
        // Matches only the direct children of group by the start of their text. When no child
        // matches, an AssertionError fails the test.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).startsWith(prefix)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + prefix);
    }

    @Test
    public void aProfileShowsTheUserTheirWorksCooperatorsAndServices() {
        login("13800000001", "abc123");
        // The profile is chosen by the userId extra, and the display name is passed alongside it.
        SingerDetailActivity profile = open(SingerDetailActivity.class,
                new Intent().putExtra("userId", "10003").putExtra("displayname", "陈默"));
        ExpandableListView list = profile.findViewById(R.id.app_elv_timeline);
        // Waiting on a timeline entry ensures the profile's data has loaded before the header is
        // read. The assertion message is the whole header, so a failure shows what was on screen.
        waitFor("the profile", () -> timeline(list).contains("旧时光"));
        String head = shown(profile);
        // The role tab's label carries its count in parentheses, here one. The header must also
        // list a cooperator.
        assertTrue(head, head.contains("ID：chenmo") && head.contains("周雨") && head.contains("制作人(1)"));
        assertTrue(timeline(list).contains("远方的信") && timeline(list).contains("风起时"));

        // one role's timeline
        tabWithText(profile.findViewById(R.id.app_ll_singer_roles), "制作人").performClick();
        // Picking one role's tab narrows the timeline. The wait ends when the entry outside that
        // role disappears, and then one entry that should stay and one that should go confirm the
        // filter.
        waitFor("the producer timeline", () -> !timeline(list).contains("旧时光"));
        assertTrue(timeline(list), timeline(list).contains("风起时") && !timeline(list).contains("远方的信"));

        // The chat button starts a ChatActivity whose serializable ChatUserInfo extra targets the
        // same user id that the profile was opened with.
        profile.findViewById(R.id.app_tv_singer_chat).performClick();
        ChatActivity chat = next(profile, ChatActivity.class).get();
        assertEquals("10003", ((com.quarora.bean.ChatUserInfo) chat.getIntent()
                .getSerializableExtra("chatUserInfo")).toChatUserId);

        // The "more cooperators" link opens MoreCooperateActivity, whose list must hold both
        // people and works from this user's collaborations.
        profile.findViewById(R.id.app_tv_singer_coop_more).performClick();
        MoreCooperateActivity coop = next(profile, MoreCooperateActivity.class).get();
        AbsListView coopList = coop.findViewById(R.id.app_more_cooperate_lv);
        waitFor("the cooperators", () -> rows(coopList).contains("苏唱"));
        assertTrue(rows(coopList), rows(coopList).contains("林晓") && rows(coopList).contains("夜航星"));

        profile.findViewById(R.id.app_tv_singer_sell).performClick();
        OtherSellActivity sell = next(profile, OtherSellActivity.class).get();
        AbsListView sellList = sell.findViewById(R.id.app_lv_my_sell);
        // The wait ends on exactly one service row. The adapter is checked for null first because
        // it is set only once the data arrives.
        waitFor("the services", () -> sellList.getAdapter() != null && sellList.getAdapter().getCount() == 1);
        assertTrue(shown(sell).contains("陈默的在售"));
        // The service row is opened through its first clickable view, found the same way tap finds
        // one, and the service detail screen must then show that service's title.
        clickable(sellList.getAdapter().getView(0, null, sellList)).performClick();
        TeamServiceDetail service = next(sell, TeamServiceDetail.class).get();
        waitFor("the service", () -> shown(service).contains("陈默编曲"));
    }

    @Test
    public void myOwnProfileListsThePeopleIWorkedWith() {
        // A different login whose card leads to the same profile. On one's own profile the chat
        // button is GONE, not just hidden.
        MainActivity main = meTab("13800000003");
        main.findViewById(R.id.my_ll_card).performClick();
        SingerDetailActivity profile = next(main, SingerDetailActivity.class).get();
        waitFor("the profile", () -> shown(profile).contains("ID：chenmo"));
        assertEquals(View.GONE, profile.findViewById(R.id.app_tv_singer_chat).getVisibility());
        profile.findViewById(R.id.app_tv_singer_coop_more).performClick();
        // On one's own profile the cooperators link starts another SingerDetailActivity, and its
        // app_lv_coop list holds the cooperators.
        SingerDetailActivity host = next(profile, SingerDetailActivity.class).get();
        AbsListView coop = host.findViewById(R.id.app_lv_coop);
        waitFor("the cooperators", () -> rows(coop).contains("苏唱"));
        tap(coop, "周雨");
        // next is called only to check that tapping a cooperator started a ChatActivity; the
        // activity itself is not used.
        next(host, ChatActivity.class);
    }

    @Test
    public void aWorkPlaysTakesALikeAndMyClaimedRoles() {
        Store store = server();
        // Song 2007's credits and likes are deep-copied before the test changes them, so the
        // finally block can restore exactly the previous JSON.
        JsonObject song = store.find("songs", "song_id", "2007");
        JsonElement credits = song.get("credits").deepCopy();
        JsonElement likes = song.get("like_uids").deepCopy();
        try {
            login("13800000007", "abc123");
            // Registers this stream with ShadowMediaPlayer as 180 000 ms long, so the shadow
            // player knows the source when the play button sets it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.app-service.example/song/2007.wav"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
            SongDetailActivity work = open(SongDetailActivity.class, new Intent().putExtra("input_param_id", "2007"));
            waitFor("the work", () -> shown(work).contains("独自远行"));
            // The starting state shows zero likes and offers the claim action. The assertion
            // message is the full screen text.
            assertTrue(shown(work), shown(work).contains("喜欢 0") && shown(work).contains("认领角色"));

            work.findViewById(R.id.app_iv_song_play).performClick();
            // Playback is checked through the application's static player fields: musicstate 1
            // with song 2007 as the current audio. After that the mini player must be shown on
            // this screen.
            waitFor("the song to play", () -> QuaroraApplication.musicstate == 1
                    && QuaroraApplication.mCurrentPlayerAudio != null
                    && "2007".equals(QuaroraApplication.mCurrentPlayerAudio.id));
            waitFor("the mini player", () -> work.findViewById(R.id.app_music_player).isShown());

            // One like changes the label to show a count of one and adds this user's id, 10007, to
            // the song's like_uids in the store.
            work.findViewById(R.id.app_tv_song_like).performClick();
            waitFor("the like", () -> shown(work).contains("已喜欢 1"));
            assertTrue(Store.strings(song, "like_uids").contains("10007"));
            // A separately opened liked-works screen must list the song, which shows that the like
            // reached the server.
            MylikeRoleActivity liked = open(MylikeRoleActivity.class, new Intent());
            AbsListView likedList = liked.findViewById(R.id.show_my_like_role);
            waitFor("my liked works", () -> rows(likedList).contains("独自远行"));

            work.findViewById(R.id.app_tv_song_claim).performClick();
            ClaimproductionActivity claim = next(work, ClaimproductionActivity.class).get();
            AbsListView offered = claim.findViewById(R.id.app_usegridview);
            waitFor("the offered roles", () -> rows(offered).contains("作词"));
            // Adding with an empty role name only shows a toast. Then an offered role is tapped,
            // and a custom role is typed and added to the grid of chosen roles.
            claim.findViewById(R.id.app_addbutton).performClick();
            waitForToast("请输入角色名");
            tap(offered, "作词");
            ((EditText) claim.findViewById(R.id.app_writeroleet)).setText("口琴");
            claim.findViewById(R.id.app_addbutton).performClick();
            assertTrue(rows(claim.findViewById(R.id.app_myroletvgv)).contains("口琴"));
            // Submitting finishes the claim screen and starts a new SongDetailActivity. Its text
            // must list both roles, joined in the order they were chosen, and offer to edit them.
            claim.findViewById(R.id.app_claim_production_submit).performClick();
            waitFor("the claim", claim::isFinishing);
            SongDetailActivity back = next(claim, SongDetailActivity.class).get();
            waitFor("my roles", () -> shown(back).contains("我在这首歌里担任：作词、口琴"));
            assertTrue(shown(back).contains("修改我的角色"));
        } finally {
            // Restores the copied credits and likes and resets the static player fields. Those
            // fields belong to the application class, so they outlive this test.
            song.add("credits", credits);
            song.add("like_uids", likes);
            QuaroraApplication.musicstate = 0;
            QuaroraApplication.mCurrentPlayerAudio = null;
            QuaroraApplication.mAudiosQueue.clear();
        }
    }

    @Test
    public void searchFindsPeopleAndSongs() {
        server();
        // A keyword passed in the intent makes the search run as soon as the screen opens, so the
        // people list fills without any typing.
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("searname", "周"));
        AbsListView people = search.findViewById(R.id.app_lv_search_singers);
        waitFor("the people", () -> rows(people).contains("周雨"));
        tap(people, "周雨");
        SingerDetailActivity profile = next(search, SingerDetailActivity.class).get();
        waitFor("the profile", () -> shown(profile).contains("ID：zhouyu"));

        // The new keyword is submitted through the editor's search action, and then the
        // app_search_tv2 tab is clicked. The songs list is looked up inside the wait because it
        // may not exist until that tab is built.
        EditText box = search.findViewById(R.id.app_et_search);
        box.setText("风起");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.findViewById(R.id.app_search_tv2).performClick();
        waitFor("the songs", () -> {
            AbsListView songs = search.findViewById(R.id.app_lv_search_songs);
            return songs != null && rows(songs).contains("风起时");
        });
        tap(search.findViewById(R.id.app_lv_search_songs), "风起时");
        SongDetailActivity work = next(search, SongDetailActivity.class).get();
        waitFor("the work", () -> shown(work).contains("苏唱"));
    }

    @Test
    public void searchKeepsHistoryAndSaysWhenNothingMatches() {
        server();
        // Opened without a keyword. The wait lists people before any search, and the empty view is
        // used later to tell that the typed keyword matched nothing.
        SearchActivity search = open(SearchActivity.class, new Intent());
        waitFor("the first load", () -> search.findViewById(R.id.app_lv_search_singers) != null
                && rows(search.findViewById(R.id.app_lv_search_singers)).contains("周雨"));
        EditText box = search.findViewById(R.id.app_et_search);
        box.setText("没有这个人");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no results", () -> search.findViewById(R.id.app_ll_singer_empty_view) != null
                && search.findViewById(R.id.app_ll_singer_empty_view).isShown());
        // A second SearchActivity lists the keyword that matched nothing in its history, so
        // history lasts beyond one screen instance and records misses too.
        SearchActivity again = open(SearchActivity.class, new Intent());
        assertTrue(rows(again.findViewById(R.id.app_lv_search_history)).contains("没有这个人"));
    }

    @Test
    public void aSearchOpenedWithAKeywordShowsItsResultsNotMyHistory() {
        server();
        // A first search, run by its editor action, only has to store its keyword in the search
        // history.
        SearchActivity before = open(SearchActivity.class, new Intent());
        EditText box = before.findViewById(R.id.app_et_search);
        box.setText("风起");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Opening with a keyword: the history list still holds the earlier keyword but is not
        // shown, and the result panel is shown in its place before the people rows arrive.
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("searname", "周"));
        AbsListView history = search.findViewById(R.id.app_lv_search_history);
        assertTrue(rows(history).contains("风起"));
        assertFalse(history.isShown());
        assertTrue(search.findViewById(R.id.app_ll_search_result).isShown());
        waitFor("the people", () -> search.findViewById(R.id.app_lv_search_singers) != null
                && search.findViewById(R.id.app_lv_search_singers).isShown()
                && rows(search.findViewById(R.id.app_lv_search_singers)).contains("周雨"));
    }

    @Test
    public void claimMoreWorksStartsWithMyRealNameAndOpensAWork() {
        MainActivity main = meTab("13800000002");
        main.findViewById(R.id.app_my_ll_role).performClick();
        ClaimMoreRoleActivity claim = next(main, ClaimMoreRoleActivity.class).get();
        // The search box is filled in before any typing, with the logged-in user's name, and the
        // list then shows works found by it.
        assertEquals("周雨", ((EditText) claim.findViewById(R.id.app_search_edittet)).getText().toString());
        AbsListView list = claim.findViewById(R.id.app_show_more_role_result);
        waitFor("my works", () -> rows(list).contains("晚安北京"));
        tap(list, "晚安北京");
        SongDetailActivity work = next(claim, SongDetailActivity.class).get();
        waitFor("the work", () -> shown(work).contains("晚安北京"));

        ((EditText) claim.findViewById(R.id.app_search_edittet)).setText("");
        ((EditText) claim.findViewById(R.id.app_search_edittet)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty keyword is rejected with a toast instead of being searched.
        waitForToast("关键字不能为空");
    }

    @Test
    public void claimMoreWorksShowsTheEmptyViewWhenASearchFindsNothing() {
        MainActivity main = meTab("13800000002");
        main.findViewById(R.id.app_my_ll_role).performClick();
        ClaimMoreRoleActivity claim = next(main, ClaimMoreRoleActivity.class).get();
        AbsListView list = claim.findViewById(R.id.app_show_more_role_result);
        waitFor("my works", () -> rows(list).contains("晚安北京"));

        EditText box = claim.findViewById(R.id.app_search_edittet);
        box.setText("没有这首歌");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match must show both the empty view and a no-data toast.
        waitFor("no results", () -> claim.findViewById(R.id.app_ll_empty_view).isShown());
        waitForToast("暂无数据");
        // the list itself was told: it no longer shows the old rows behind the empty view, and
        // counts what its adapter holds (else its next layout pass throws IllegalStateException)
        assertFalse(texts(list), texts(list).contains("晚安北京"));
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void theWorksILikedOpenTheWork() {
        MainActivity main = meTab("13800000001");
        main.findViewById(R.id.app_my_ll_music).performClick();
        MylikeRoleActivity liked = next(main, MylikeRoleActivity.class).get();
        AbsListView list = liked.findViewById(R.id.show_my_like_role);
        // Both liked works must be listed before the tap, so that the list is complete.
        waitFor("my liked works", () -> rows(list).contains("夜航星") && rows(list).contains("风起时"));
        tap(list, "风起时");
        SongDetailActivity work = next(liked, SongDetailActivity.class).get();
        // A work opened from the liked list shows as already liked.
        waitFor("the work", () -> shown(work).contains("已喜欢"));
    }

    @Test
    public void anInviteToClaimAWorkIsSharedWithItsLink() {
        Store store = server();
        // The invite count before the test. The new invite is expected at this index and is
        // removed from there at the end.
        int invites = store.arr("invites").size();
        MainActivity main = meTab("13800000003");
        main.findViewById(R.id.app_my_friend).performClick();
        InviteFriendActivity invite = next(main, InviteFriendActivity.class).get();
        // Empties the queue of screens started while the invite screen opened, so the null check
        // below sees only what the next click starts.
        while (shadowOf(invite).getNextStartedActivity() != null) {
            // the screens started before
        }
        // With no song name typed, the app_back_imageView button starts nothing.
        invite.findViewById(R.id.app_back_imageView).performClick();
        assertNull(shadowOf(invite).getNextStartedActivity());

        ((EditText) invite.findViewById(R.id.app_taname)).setText("海边");
        invite.findViewById(R.id.app_back_imageView).performClick();
        // peek leaves the for-result start in the queue, so next() can still build
        // SearchsongActivity. The request intent kept here is what receiveResult matches the reply
        // to.
        Intent pick = shadowOf(invite).peekNextStartedActivityForResult().intent;
        SearchsongActivity songs = next(invite, SearchsongActivity.class).get();
        AbsListView list = songs.findViewById(R.id.app_search_result);
        waitFor("the songs", () -> rows(list).contains("海边的歌"));
        // Tapping a song finishes the picker and sets an AlbumSong result with song id 2006.
        // receiveResult then hands that result to the invite screen as RESULT_OK.
        tap(list, "海边的歌");
        assertTrue(songs.isFinishing());
        Intent result = shadowOf(songs).getResultIntent();
        assertEquals("2006", ((AlbumSong) result.getSerializableExtra("albumsong")).getSong_id());
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, result);

        // The share button must record one share with the share service and add one invite to the
        // store. The share's target URL ends with that invite's id.
        invite.findViewById(R.id.app_send_weixin).performClick();
        UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
        waitFor("the share", () -> !share.getShares().isEmpty());
        List<UMSocialService.Share> shares = share.getShares();
        UMSocialService.Share last = shares.get(shares.size() - 1);
        assertEquals(invites + 1, store.arr("invites").size());
        JsonObject sent = store.arr("invites").get(invites).getAsJsonObject();
        assertEquals("2006", Store.s(sent, "song_id"));
        assertEquals("http://www.app.example/m/invite/" + Store.s(sent, "id"), last.targetUrl);
        waitForToast("分享成功");
        // Removes the invite this test added, at the index counted at the start.
        store.arr("invites").remove(invites);
    }
}
