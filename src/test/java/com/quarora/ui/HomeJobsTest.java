/*
 * Exercises the home screens under Robolectric against the stub server: tab switching, unread
 * badges, the service market, explore, the project feed, search, the exit dialog and start-up from
 * a stored session. Each test builds MainActivity, or the welcome screen, after draining screens
 * started earlier. It then clicks views, polls with waitFor for asynchronous loads, and checks
 * shown text, the server store or the request log. Tests that add records remove them in finally
 * blocks. Helpers flatten list rows into single text lines so whole lists can be matched with
 * contains, startsWith or a regex.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.service.UploadHXContractService;
import com.quarora.service.UploadHXMsgService;
import com.quarora.service.UploadTokenService;
import com.quarora.ui.fragment.ExploreFragment;
import com.quarora.ui.fragment.IncircleFragment;
import com.quarora.ui.fragment.MeFragment;
import com.quarora.ui.fragment.PROFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import server.Store;
import server.StubServer;

/** The home jobs: MainActivity's tabs and badges, the market, explore, the project feed, search, exit, start-up. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** MainActivity as the welcome screen or the login opens it, with what was started before dropped. */
    private static MainActivity main() {
        server();
        // Drains the app's queue of started activity intents, so that next and
        // getNextStartedActivity later see only what this screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this one
        }
        // Clears the request log so that logged only matches requests made from this screen on.
        StubServer.clearLog();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, int tabId, Class<T> type) {
        // The tab is found under the decor view, so any tab id in the window's layout can be
        // clicked.
        click(main.getWindow().getDecorView(), tabId);
        // Returns the first attached fragment of the requested type, or null when there is none,
        // as for the Me tab with no user logged in.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The condition already holds, so the wait ends on its first check.
        waitFor("the click", () -> true);
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View row(ListView list, int position) {
        // Binds the row at this adapter position with no convertView, including header and footer
        // positions.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of the list's rows (header and footer included), one line a row. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Newlines inside a row become '|', so each row takes exactly one line; for example,
            // row text "A\nB\n" becomes "A|B|".
            out.append(texts(row(list, i)).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    private static boolean logged(String text) {
        return StubServer.log().stream().anyMatch(l -> l.contains(text));
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Waits until the latest dialog is of the requested type and is showing, then returns it
        // cast to that type.
        waitFor("a dialog", () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsSwitchAndTheMeTabAsksAGuestToLogIn() {
        MainActivity main = main();
        assertTrue(tab(main, R.id.app_ll_tab2, ExploreFragment.class).isVisible());
        assertTrue(tab(main, R.id.app_ll_tab3, IncircleFragment.class).isVisible());
        assertTrue(tab(main, R.id.app_ll_tab1, PROFragment.class).isVisible());

        // With no user logged in, the Me tab adds no MeFragment; the app starts the account screen
        // instead, with login_interface set to "login_other".
        assertEquals(null, tab(main, R.id.app_ll_tab4, MeFragment.class));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login_other", login.getStringExtra("login_interface"));
    }

    @Test
    public void theTabBadgeCountsUnreadChatsAndNotices() {
        login("13800000001", "abc123");
        // Counts the notices that are addressed to everyone (empty uid) or to user 10001 and are
        // not yet in that user's read_by list.
        long notices = server().where("notices", n -> (Store.s(n, "uid").isEmpty() || "10001".equals(Store.s(n, "uid")))
                && !Store.strings(n, "read_by").contains("10001")).size();
        MainActivity main = main();
        TextView badge = main.findViewById(R.id.app_tv_unread_number); // the first tab's, shown from the start
        waitFor("the badge at first display", () -> String.valueOf(notices).equals(badge.getText().toString()));
        TextView circle = tab(main, R.id.app_ll_tab3, IncircleFragment.class).getView().findViewById(R.id.app_tv_unread_number);
        waitFor("the circle's badge at first display", () -> String.valueOf(notices).equals(circle.getText().toString()));
        // The chat login has to finish before a message is injected, so that the message is
        // counted.
        waitFor("the chat login", () -> "10001".equals(EMChatManager.getInstance().getCurrentUser()));
        // Switching back to the first tab leaves its badge on screen.
        tab(main, R.id.app_ll_tab1, PROFragment.class);

        // Builds an incoming text message from another user and passes it to the chat manager as
        // if it had just been received.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("10004");
        message.addBody(new TextMessageBody("在吗"));
        EMChatManager.getInstance().receiveMessage(message);
        // The badge shows the unread notices plus this one chat message.
        waitFor("the badge", () -> String.valueOf(1 + notices).equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void theMarketShowsBannersFiltersSortsAndOpensAService() {
        MainActivity main = main();
        View root = tab(main, R.id.app_ll_tab1, PROFragment.class).getView();
        ListView list = root.findViewById(R.id.app_lv_pro);
        waitFor("the services", () -> rows(list).contains("苏唱录音棚"));

        // The banner pager is the first child of the slide container.
        ViewPager banners = (ViewPager) ((ViewGroup) root.findViewById(R.id.app_slide_viewpager)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount()); // the adverts of type 1
        banners.getChildAt(0).performClick();
        // Tapping the first banner opens the web screen with that advert's URL.
        assertEquals("http://www.app.example/team/701", next(main, WebViewActivity.class).get().getIntent().getStringExtra("url"));

        ViewGroup menu = root.findViewById(R.id.app_layout_sele);
        ((ViewGroup) menu.findViewById(R.id.app_ll_meunbar)).getChildAt(2).performClick(); // 混音
        waitFor("the mixing services", () -> !rows(list).contains("苏唱录音棚"));
        // The leading newline makes "口碑之选" match only at the start of a row, not at the header
        // row's start.
        assertTrue(rows(list).contains("\n口碑之选|混音|"));
        ((ViewGroup) menu.findViewById(R.id.app_ll_meunbar)).getChildAt(0).performClick(); // 全部
        waitFor("all services", () -> rows(list).contains("苏唱录音棚"));

        menu.findViewById(R.id.app_ll_sele).performClick();
        PopupWindow[] popup = new PopupWindow[1];
        // The popup is kept in an array so the lambda can store it for use after the wait.
        waitFor("the sort menu", () -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        ListView sorts = popup[0].getContentView().findViewById(R.id.app_lv_menu);
        // Item click at position 2 with id 2 picks the third sort entry.
        sorts.performItemClick(row(sorts, 2), 2, 2); // 价格从高到低
        // (?s) lets .* run across lines. The pattern requires the header line to contain the sort
        // label, with the two named services in the next two rows in that order.
        waitFor("the dearest first", () -> rows(list).matches("(?s)[^\n]*价格↓[^\n]*\n林晓全案制作团队[^\n]*\n陈默编曲.*"));
        // each row shows its own medals once, however often it is bound
        assertTrue(texts(list), texts(list).contains("林晓全案制作团队\n从编曲、制作到混音的一站式服务\n金牌团队\n准时交付\n全案制作\n"));

        row(list, 1).findViewById(R.id.app_iv_teamservice).performClick();
        TeamServiceDetail detail = next(main, TeamServiceDetail.class).get();
        waitFor("the service", () -> texts(screen(detail)).contains("林晓全案制作团队"));
    }

    @Test
    public void theMarketLoadsMorePagesRefreshesAndItsOrdersOpenTheOrderScreens() {
        JsonArray services = server().arr("team_services");
        List<JsonObject> added = new ArrayList<>();
        // Adds 20 copies of the fourth stored service, with ids 7900 to 7919 and their own names,
        // so the market needs a second page; finally removes them.
        for (int i = 0; i < 20; i++) {
            JsonObject copy = services.get(3).getAsJsonObject().deepCopy();
            copy.addProperty("id", String.valueOf(7900 + i));
            copy.addProperty("team_name", "加页团队" + i);
            services.add(copy);
            added.add(copy);
        }
        try {
            login("13800000001", "abc123");
            MainActivity main = main();
            PROFragment pro = tab(main, R.id.app_ll_tab1, PROFragment.class);
            ListView list = pro.getView().findViewById(R.id.app_lv_pro);
            waitFor("page 1", () -> list.getAdapter().getCount() == 22); // header, 20 rows, footer
            for (int i = 0; i < 50; i++) {
                // Fifty scrolls of 300 pixels move the list down to its end.
                list.scrollListBy(300);
            }
            // Calls the fragment's scroll listener directly with the idle state, which is what
            // starts loading the next page.
            pro.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The 26 positions are the header, 24 service rows and the footer, and the footer then
            // reports that there is no more data.
            waitFor("page 2", () -> list.getAdapter().getCount() == 26);
            assertTrue(rows(list).contains("没有更多数据了"));

            ViewGroup orders = pro.getView().findViewById(R.id.app_ll_order_list);
            // Four of this user's orders are shown in the order strip above the list.
            waitFor("my orders", () -> orders.getChildCount() == 4);
            pro.onRefresh();
            // After the refresh, the orders request appears in the log and the strip again has
            // four children.
            waitFor("the refresh", () -> logged("user_team_service_orders") && orders.getChildCount() == 4);
            View producer = null;
            for (int i = 0; i < orders.getChildCount(); i++) {
                if (texts(orders.getChildAt(i)).contains("剩余天数")) {
                    producer = orders.getChildAt(i);
                    break;
                }
            }
            // Fails with a NullPointerException if no order shows the remaining-days text.
            producer.performClick();
            assertEquals("QO100001", next(main, OrderDetailProducerActivity.class).get().getIntent().getStringExtra("order_no"));
            for (int i = 0; i < orders.getChildCount(); i++) {
                // Every order showing the waiting-for-contract text is clicked, and next then
                // reads the screen that was started.
                if (texts(orders.getChildAt(i)).contains("等您确认合约")) {
                    orders.getChildAt(i).performClick();
                }
            }
            assertEquals("QO100004", next(main, SureContractActivity.class).get().getIntent().getStringExtra("order_no"));
        } finally {
            for (JsonObject copy : added) {
                server().remove("team_services", copy);
            }
        }
    }

    @Test
    public void exploreShowsTrendsSingersAndProducersAndOpensThem() {
        MainActivity main = main();
        View root = tab(main, R.id.app_ll_tab2, ExploreFragment.class).getView();
        ViewGroup singers = root.findViewById(R.id.app_ll_explore_singers);
        // The singers strip gets children once the explore data has loaded, and the other strips
        // are then filled too.
        waitFor("/found", () -> singers.getChildCount() > 0);
        assertEquals(5, ((ViewGroup) root.findViewById(R.id.app_ll_explore_trends)).getChildCount());
        // texts puts each child's text on its own line, so the strip's names are compared in
        // order.
        assertEquals("周雨\n陈默\n苏唱\n", texts(singers));
        assertEquals("林晓\n陈默\n", texts(root.findViewById(R.id.app_ll_explore_producers)));

        singers.getChildAt(1).performClick();
        SingerDetailActivity singer = next(main, SingerDetailActivity.class).get();
        waitFor("the singer", () -> texts(screen(singer)).contains("ID：chenmo"));

        click(root, R.id.app_tv_explore_singer_more);
        MoreLocatedSinger allSingers = next(main, MoreLocatedSinger.class).get();
        ListView sl = allSingers.findViewById(R.id.app_locate_singer);
        waitFor("the singers", () -> sl.getAdapter().getCount() == 4);
        // The full singer list was requested with the singer role as a query parameter.
        assertTrue(logged("role=歌手"));

        click(root, R.id.app_tv_explore_producer_more);
        MoreFilmProducerActivity producers = next(main, MoreFilmProducerActivity.class).get();
        ListView pl = producers.findViewById(R.id.app_more_film_producer_lv);
        waitFor("the producers", () -> rows(pl).startsWith("林晓|"));
        View linxiao = row(pl, 0);
        linxiao.findViewById(R.id.app_film_producer_headimg).performClick();
        // Tapping a producer's avatar opens the user screen with that producer's id.
        assertEquals("10001", next(producers, SingerDetailActivity.class).get().getIntent().getStringExtra("userId"));
        ((ViewGroup) linxiao.findViewById(R.id.app_film_producer_work_list)).getChildAt(0).findViewById(
                R.id.app_cooperate_album_item_icon).performClick();
        SongDetailActivity song = next(producers, SongDetailActivity.class).get();
        waitFor("the song", () -> texts(screen(song)).contains("夜航星"));
    }

    @Test
    public void moreTrendsLikesPlaysAndOpensASong() {
        login("13800000001", "abc123");
        MainActivity main = main();
        View root = tab(main, R.id.app_ll_tab2, ExploreFragment.class).getView();
        waitFor("/found", () -> ((ViewGroup) root.findViewById(R.id.app_ll_explore_trends)).getChildCount() > 0);
        click(root, R.id.app_tv_explore_trend_more);
        MoreTrendsActivity trends = next(main, MoreTrendsActivity.class).get();
        ListView list = trends.findViewById(R.id.app_more_thends_listview);
        // The first page of trends fills 21 adapter positions.
        waitFor("a page of trends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        JsonObject song = server().find("songs", "song_id", "2004");

        row(list, 0).findViewById(R.id.app_rl_like).performClick();
        // After a like, the first row's fourth field, its like count, shows 2, and the stored song
        // lists the user in like_uids; a second tap reverses both.
        waitFor("the like", () -> rows(list).startsWith("周雨担任了歌手|晚安北京|周雨/苏唱|2|"));
        assertTrue(Store.strings(song, "like_uids").contains("10001"));
        row(list, 0).findViewById(R.id.app_rl_like).performClick();
        waitFor("the unlike", () -> rows(list).startsWith("周雨担任了歌手|晚安北京|周雨/苏唱|1|"));
        assertFalse(Store.strings(song, "like_uids").contains("10001"));

        // The song's URL is registered with the shadow player so tapping the cover can start
        // playback and show the player bar.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Store.s(song, "url")),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        row(list, 0).findViewById(R.id.app_more_trend_cover).performClick();
        waitFor("the player bar", () -> trends.findViewById(R.id.app_music_player).getVisibility() == View.VISIBLE);

        row(list, 0).performClick();
        SongDetailActivity detail = next(trends, SongDetailActivity.class).get();
        waitFor("the song", () -> texts(screen(detail)).contains("晚安北京"));
    }

    @Test
    public void theFeedShowsCategoriesBannersAndProjectsAndOpensOne() {
        MainActivity main = main();
        View root = tab(main, R.id.app_ll_tab3, IncircleFragment.class).getView();
        ListView list = root.findViewById(R.id.app_main_incircle_list);
        waitFor("the projects", () -> list.getAdapter().getCount() == 8); // header, 6 projects, footer
        // The first row holds the category tabs, each with its project count.
        assertTrue(rows(list).startsWith("全部6|词曲征集2|找歌手1|找制作人2|找乐手1|\n"));
        ViewPager banners = (ViewPager) ((ViewGroup) root.findViewById(R.id.app_slide_viewpager)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount()); // the adverts of type 3

        ((ViewGroup) root.findViewById(R.id.app_sele_view).findViewById(R.id.app_incircle_meunbar)).getChildAt(3).performClick();
        waitFor("the producer calls", () -> list.getAdapter().getCount() == 4);
        // Choosing the fourth menu entry requests projects with type=3, and the list then holds
        // two projects between header and footer.
        assertTrue(logged("type=3"));
        // Item position 1 is the first project after the header.
        list.performItemClick(row(list, 1), 1, 1);
        ProjectDetailsActivity detail = next(main, ProjectDetailsActivity.class).get();
        assertEquals("503", detail.getIntent().getStringExtra("projectid"));
        waitFor("the project", () -> texts(screen(detail)).contains("第一张EP需要一位制作人把关"));
    }

    @Test
    public void aCertifiedUserPublishesFromTheFeed() {
        login("13800000001", "abc123");
        MainActivity main = main();
        IncircleFragment feed = tab(main, R.id.app_ll_tab3, IncircleFragment.class);
        ListView list = feed.getView().findViewById(R.id.app_main_incircle_list);
        waitFor("the projects", () -> list.getAdapter().getCount() == 8);
        click(feed.getView(), R.id.app_rl_incircle_add);
        ListView types = dialog(Dialog.class).findViewById(R.id.app_projecttype_listview);
        row(types, 1).performClick(); // 找歌手
        // The started intent is taken and its screen is built by hand, so that screen's result can
        // be delivered back to main afterwards.
        Intent open = shadowOf(main).getNextStartedActivity();
        ReleaseProjcetActivity release = Robolectric.buildActivity(ReleaseProjcetActivity.class, open).setup().get();
        TextView content = release.findViewById(R.id.app_speak_attract);
        // The hint depends on the type chosen in the dialog.
        assertEquals("说说你要找什么样的歌手、录什么歌", content.getHint().toString());
        content.setText("找一位男中音录制demo");
        click(screen(release), R.id.app_send_project);
        waitFor("the publish", release::isFinishing);
        // The new project is looked up in the store by its text so that finally can remove it.
        JsonObject project = server().find("projects", "Text", "找一位男中音录制demo");
        try {
            assertEquals("2", Store.s(project, "category_id"));
            // Delivers the publish screen's result to main as the system would, which triggers the
            // success toast and the list update.
            shadowOf(main).receiveResult(open, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
            waitForToast("发布成功");
            waitFor("the singer calls", () -> rows(list).contains("林晓|找一位男中音录制demo|"));
            feed.onRefresh();
            // After a refresh, the total count and the singer-call count have each gone up by one.
            waitFor("the new count", () -> rows(list).startsWith("全部7|词曲征集2|找歌手2|"));
        } finally {
            server().remove("projects", project);
        }
    }

    @Test
    public void anUncertifiedUserIsSentToVerifyBeforePublishing() {
        login("13800000004", "abc123");
        MainActivity main = main();
        View root = tab(main, R.id.app_ll_tab3, IncircleFragment.class).getView();
        ListView list = root.findViewById(R.id.app_main_incircle_list);
        waitFor("the projects", () -> list.getAdapter().getCount() > 2); // the first load's box is closed
        click(root, R.id.app_rl_incircle_add);
        com.gc.materialdesign.widgets.Dialog ask = dialog(com.gc.materialdesign.widgets.Dialog.class);
        // This account is not certified, so the publish button asks to verify instead of offering
        // project types.
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您还未认证"));
        ask.getButtonAccept().performClick();
        next(main, VerifyActivity.class);
    }

    @Test
    public void theSearchPlaceholderIsStoredAndTheSearchEntryOpensSearch() {
        MainActivity main = main();
        String placeholder = Store.s(server().obj("settings"), "search_placeholder");
        // The search placeholder from the server settings is stored in the app's configuration.
        waitFor("the placeholder", () -> placeholder.equals(Configuration.getString("config_search_place_holder")));
        View root = tab(main, R.id.app_ll_tab2, ExploreFragment.class).getView();
        TextView entry = root.findViewById(R.id.app_tv_explore_search);
        assertEquals(placeholder, entry.getHint().toString());
        entry.performClick();
        SearchActivity search = next(main, SearchActivity.class).get();
        assertEquals(placeholder, ((TextView) search.findViewById(R.id.app_et_search)).getHint().toString());
    }

    @Test
    public void theExitDialogClosesEveryScreenOnlyWhenAccepted() {
        MainActivity main = main();
        // A second screen is open, so the test can check that accepting the exit closes screens
        // other than main.
        SearchActivity other = Robolectric.buildActivity(SearchActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        com.gc.materialdesign.widgets.Dialog ask = dialog(com.gc.materialdesign.widgets.Dialog.class);
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您要退出应用吗"));
        ((ViewGroup) ask.getButtonAccept().getParent()).getChildAt(0).performClick(); // 取消
        waitFor("the dialog to close", () -> !ask.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        dialog(com.gc.materialdesign.widgets.Dialog.class).getButtonAccept().performClick();
        waitFor("every screen to close", () -> main.isFinishing() && other.isFinishing());
    }

    @Test
    public void aStoredSessionStartsTheUploadServicesAndLogsIntoChat() {
        login("13800000002", "abc123");
        server();
        // Drains the services the login started, so that the loop below sees only those started at
        // start-up.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services of the login
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With a stored session, the welcome screen finishes by itself and starts the main screen.
        waitFor("the main screen", welcome::isFinishing);
        next(welcome, MainActivity.class);
        waitFor("the chat login", () -> "10002".equals(EMChatManager.getInstance().getCurrentUser()));

        List<String> started = new ArrayList<>();
        Intent token = null;
        // Collects the class names of all services started since, and keeps the intent of the
        // token upload service.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
            token = UploadTokenService.class.getName().equals(i.getComponent().getClassName()) ? i : token;
        }
        assertTrue(started.toString(), started.contains(UploadHXMsgService.class.getName())
                && started.contains(UploadHXContractService.class.getName()) && token != null);
        String clientId = Configuration.getString("config_user_token");
        assertFalse(clientId.isEmpty()); // the push client id
        // Runs the token upload service by hand with the intent it was started with: create, then
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(UploadTokenService.class, token).create().startCommand(0, 1);
        // The user's stored device_token on the server becomes the client id that the app saved in
        // its configuration.
        waitFor("/app/devicetoken", () -> clientId.equals(Store.s(server().user("10002"), "device_token")));
    }
}
