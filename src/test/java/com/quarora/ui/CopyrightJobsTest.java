package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.server;
import static com.quarora.TestSupport.texts;
import static com.quarora.TestSupport.waitFor;
import static com.quarora.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

/** Works on sale and their copyright contract, role contracts, the request to sign as a provider. */
@RunWith(RobolectricTestRunner.class)
public class CopyrightJobsTest {

    /**
     * Reads the current text of the view with this id, cast to TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The Me tab's "on sale" entry, as a user opens it from the main screen. */
    private static MySellActivity mySell() {
        // setup runs the main screen through create, start and resume, so its tab bar exists
        // before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab4).performClick();
        // The Me tab's content is built after the click, so the entry is polled for instead of
        // being read at once.
        waitFor("the Me tab", () -> main.findViewById(R.id.my_ll_sell) != null);
        main.findViewById(R.id.my_ll_sell).performClick();
        return next(main, MySellActivity.class).get();
    }

    /** Puts a store item back as it was. */
    private static void restore(JsonObject item, JsonObject saved) {
        // Clears the object in place instead of replacing it, so the reference the store holds is
        // the one restored. Then every saved entry is copied back: fields the test added disappear
        // and changed fields get their old values.
        item.entrySet().clear();
        saved.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
    }

    /** Accepts the confirm dialog shown last. */
    private static void accept() {
        ((com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
    }

    private static String html(Activity screen) {
        // The HTML most recently given to the contract WebView through loadDataWithBaseURL.
        return shadowOf((WebView) screen.findViewById(R.id.app_web_contract_detail)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aWorkOnSaleShowsItsDetailsPlaysAndItsCopyrightContractIsConfirmed() {
        login("13800000001", "abc123");
        // The stored record of work 602 is changed by the agree step below; the deep copy lets
        // finally undo that.
        JsonObject stored = server().find("works", "id", "602");
        JsonObject saved = stored.deepCopy();
        String mp3 = stored.get("mp3").getAsString();
        // Registers the work's audio URL with the shadow player, with a duration of 200000 ms, so
        // the player can prepare it when play is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(200000, 0));
        try {
            MySellActivity sell = mySell();
            waitFor("the tabs", () -> ((ViewPager) sell.findViewById(R.id.app_vp_mysell)).getAdapter() != null);
            assertEquals("我的在售", text(sell, R.id.app_tv_title));
            // The on-sale screen's pager has exactly two pages.
            assertEquals(2, ((ViewPager) sell.findViewById(R.id.app_vp_mysell)).getAdapter().getCount());
            ListView works = sell.findViewById(R.id.app_lv_mycopyright);
            waitFor("my works", () -> works.getAdapter() != null && works.getCount() > 0);
            // Row 0 is bound straight from the adapter, so the check does not depend on the list
            // having laid out its children.
            View item = works.getAdapter().getView(0, null, works);
            assertEquals("星河", ((TextView) item.findViewById(R.id.app_tv_name)).getText().toString());
            item.performClick();

            ActivityController<LyricCopyRightActivity> workScreen = next(sell, LyricCopyRightActivity.class);
            LyricCopyRightActivity work = workScreen.get();
            waitFor("the work", () -> "星河".equals(text(work, R.id.app_tv_product_name)));
            assertEquals("等待确认", text(work, R.id.app_tv_product_status));
            assertEquals("曲：5000元 - 词：2000元", text(work, R.id.app_tv_product_price));
            assertTrue(work.findViewById(R.id.app_tv_sign).isShown());

            work.findViewById(R.id.app_btn_play).performClick();
            waitFor("the song", () -> QuaroraApplication.musicstate == 1);
            assertEquals(mp3, QuaroraApplication.mCurrentPlayerAudio.url);
            assertTrue(work.findViewById(R.id.app_music_player).isShown());

            work.findViewById(R.id.app_tv_sign).performClick();
            // Pausing and stopping the work screen reproduces leaving it for the contract screen.
            // The restart and resume further down then bring it back the way returning to it
            // would.
            workScreen.pause().stop();
            MakeSureCoypRightActivity contract = next(work, MakeSureCoypRightActivity.class).get();
            contract.findViewById(R.id.app_tv_agree).performClick();
            waitForToast("协议签约成功");
            waitFor("the contract screen to close", contract::isFinishing);
            // A status of "3" on the stored record shows that the agree request reached the
            // server.
            assertEquals("3", stored.get("status").getAsString());

            // back on the work: now in review, nothing left to confirm
            workScreen.restart().resume();
            // Once the work screen is back in front, its status text changes to the review state,
            // and the sign button is then expected to be GONE.
            waitFor("the new status", () -> "审核中".equals(text(work, R.id.app_tv_product_status)));
            assertEquals(View.GONE, work.findViewById(R.id.app_tv_sign).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the shared work record never keeps the new
            // status.
            restore(stored, saved);
        }
    }

    /** The system notices, as the chat list's notice row opens them; taps the footer link with this title. */
    private static SystemNotifyActivity tapNoticeLink(String header, String link) {
        // Builds the notice screen directly instead of reaching it through the chat list.
        SystemNotifyActivity notices = Robolectric.buildActivity(SystemNotifyActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.app_lv_system);
        // The search loop below stops before the adapter's last position, so at least two
        // positions must exist before any notice can match.
        waitFor("the notices", () -> list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Prefixing a newline means the header must be a whole line of the row's text,
            // including its first line. For example, header X matches "X\nbody\n" but not "XY\n".
            if (("\n" + texts(row)).contains("\n" + header + "\n")) {
                ViewGroup buttons = row.findViewById(R.id.app_ll_btns);
                for (int b = 0; b < buttons.getChildCount(); b++) {
                    // startsWith lets a button whose text carries more lines after the link title
                    // still match.
                    if (texts(buttons.getChildAt(b)).startsWith(link)) {
                        buttons.getChildAt(b).performClick();
                        return notices;
                    }
                }
            }
        }
        // Reached when no row has both the header and a button starting with the link title.
        throw new AssertionError("no notice " + header + " with " + link);
    }

    @Test
    public void aRoleContractFromItsNoticeIsSignedAndItsDetailShown() {
        login("13800000001", "abc123");
        // The contract record is changed by signing, so a deep copy is kept for the finally block.
        JsonObject stored = server().find("sign_contracts", "sign_no", "SN20250001");
        JsonObject saved = stored.deepCopy();
        try {
            SystemNotifyActivity notices = tapNoticeLink("签约邀请", "查看协议");
            MakeSureSongContractActivity contract = next(notices, MakeSureSongContractActivity.class).get();
            // The contract's number field is polled as the sign that the contract data has been
            // applied.
            waitFor("the contract", () -> text(contract, R.id.app_tv_contract_num).equals("110101199001011234"));
            assertEquals("林晓", text(contract, R.id.app_tv_contract_name));
            // For this account the real-name prompt stays hidden.
            assertEquals(View.GONE, contract.findViewById(R.id.app_tv_rz).getVisibility());
            String roles = texts(contract.findViewById(R.id.app_ll_contract_roles));
            // The roles text is also the failure message, so a mismatch shows what was actually
            // rendered; each role name is followed by its price on the next line.
            assertTrue(roles, roles.contains("编曲\n￥3000") && roles.contains("制作人\n￥5000"));
            assertTrue(html(contract).contains("幕后圈签约服务协议"));

            contract.findViewById(R.id.app_tv_contract_agree).performClick();
            // Agreeing opens a confirm dialog, and signing only happens once it is accepted.
            accept();
            waitFor("signed", contract::isFinishing);
            // After signing, the stored sign_status is "0".
            assertEquals("0", stored.get("sign_status").getAsString());
            SongContractFinishActivity finish = next(contract, SongContractFinishActivity.class).get();
            finish.findViewById(R.id.app_btn_contract_detail).performClick();
            SongContractDetailActivity detail = next(finish, SongContractDetailActivity.class).get();
            // The detail screen reached from the finish screen shows the same agreement HTML as
            // the contract screen.
            assertEquals(html(contract), html(detail));
        } finally {
            restore(stored, saved);
        }
    }

    @Test
    public void withoutRealNameTheContractAsksForItAndCannotBeSigned() {
        // A second account, for which the contract screen shows the real-name prompt.
        login("13800000002", "abc123");
        // Opens the contract directly from an intent that carries only signNo, as a link would.
        Intent link = new Intent().putExtra("signNo", "SN20250002");
        link.setClassName("com.quarora", MakeSureSongContractActivity.class.getName());
        MakeSureSongContractActivity contract = Robolectric.buildActivity(MakeSureSongContractActivity.class, link)
                .setup().get();
        // The prompt becoming shown also marks that the contract has loaded.
        waitFor("the contract", () -> contract.findViewById(R.id.app_tv_rz).isShown());
        contract.findViewById(R.id.app_tv_contract_agree).performClick();
        accept();
        waitForToast("请先完成实名认证");
        // sign_status stays "1", so this test changes nothing in the store and needs no restore.
        assertEquals("1", server().find("sign_contracts", "sign_no", "SN20250002").get("sign_status").getAsString());
    }

    /** The shown row of this list that has the name, once it shows. */
    private static View row(ListView list, String name) {
        // A one-element array lets the lambda hand out the row it finds, because a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        waitFor("the row " + name, () -> {
            // Only children that are currently laid out are scanned, that is, the rows on screen;
            // the scan stops at the first match.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                // Appending a newline makes the name match only a whole first line of the row's
                // text, not a longer name that starts the same way.
                found[0] = texts(list.getChildAt(i)).startsWith(name + "\n") ? list.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Taps the shown row with this name, waiting until it appears.
     */
    private static void tapRow(ListView list, String name) {
        View row = row(list, name);
        // performClick returns false when the row has no click listener of its own. The tap then
        // goes to the list as an item click at the row's adapter position, which is the first
        // visible position plus the child index, with id 0.
        if (!row.performClick()) {
            list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        }
    }

    /** Chooses a service type in the type list of this service row and gives its price. */
    private static void service(View row, String type, String price) {
        // Tapping the type area opens a dialog listing the service types, and the row is chosen
        // from that dialog.
        row.findViewById(R.id.app_ll_signing_type).performClick();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.app_rolecategory_listview), type);
        ((EditText) row.findViewById(R.id.app_et_signing_price)).setText(price);
    }

    @Test
    public void theRequestToSignAsAProviderIsSentWithItsServicesAndRegion() {
        login("13800000001", "abc123");
        // Clearing the request log means the wait below only sees requests made by this test.
        StubServer.clearLog();
        try {
            SystemNotifyActivity notices = tapNoticeLink("签约邀请", "申请签约");
            SigningInformationActivity signing = next(notices, SigningInformationActivity.class).get();
            waitFor("the form", () -> signing.findViewById(R.id.app_signing_my_scroll).isShown());
            // The log shows that the types were requested, not that their answer has been applied.
            waitFor("the service types", () -> StubServer.log().stream().anyMatch(l -> l.contains("/v2/getRoleCategory")));
            long asked = System.currentTimeMillis();
            // So a further half second of wall-clock time passes before the form is used.
            waitFor("their answer", () -> System.currentTimeMillis() > asked + 500);
            // Submitting with the name empty shows a toast and sends nothing yet.
            signing.findViewById(R.id.app_but_signing_submit).performClick();
            waitForToast("请填写真实姓名");

            ((EditText) signing.findViewById(R.id.app_signing_sure_name)).setText("林晓");
            ViewGroup rows = signing.findViewById(R.id.app_ll_add_servier_price);
            service(rows.getChildAt(0), "编曲", "3000");
            // The add button appends a second service row, which the next line reads at index 1.
            signing.findViewById(R.id.app_iv_signing_add).performClick();
            service(rows.getChildAt(1), "混音", "2000");

            signing.findViewById(R.id.app_signing_contries_name).performClick();
            // The for-result intent is peeked before next consumes it, so the region screen's
            // result can be delivered back to this request later.
            Intent pick = shadowOf(signing).peekNextStartedActivityForResult().intent;
            CountrieRegionActivity region = next(signing, CountrieRegionActivity.class).get();
            ListView places = region.findViewById(R.id.app_lv_contrie_region);
            // The top level of the region list has exactly three countries.
            waitFor("the countries", () -> places.getAdapter() != null && places.getCount() == 3);
            tapRow(places, "中国");
            // Waits until the next level for that country has been shown; back then returns to the
            // country level.
            row(places, "广东");
            region.findViewById(R.id.app_rl_back).performClick();
            tapRow(places, "中国");
            tapRow(places, "北京");
            tapRow(places, "朝阳区");
            // Choosing the district, the deepest level here, finishes the region screen.
            assertTrue(region.isFinishing());
            // Hands the region screen's result back to the signing screen as the system would on
            // return.
            shadowOf(signing).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
            assertEquals("中国/北京/朝阳区", text(signing, R.id.app_signing_contries_name));

            signing.findViewById(R.id.app_but_signing_submit).performClick();
            waitFor("sent", () -> server().find("sign_applications", "uid", "10001") != null);
            JsonObject sent = server().find("sign_applications", "uid", "10001");
            // The name and the three region ids are joined with "|" so a single assertion covers
            // all four stored fields.
            assertEquals("林晓|1|11|112", sent.get("real_name").getAsString() + "|" + sent.get("country").getAsString()
                    + "|" + sent.get("province").getAsString() + "|" + sent.get("city").getAsString());
            // Services are sent in row order, each with the id of its chosen type and the price
            // typed for it.
            assertEquals("[{\"cid\":\"1\",\"price\":\"3000\"},{\"cid\":\"2\",\"price\":\"2000\"}]",
                    sent.get("services").toString());
            // The latest dialog at this point is the loading box, and its closing marks that the
            // submit answer has been handled.
            waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing()); // the loading box
            QuaroraProActivity received = next(signing, QuaroraProActivity.class).get();
            assertEquals("1", received.getIntent().getStringExtra("authentication"));
            assertEquals(View.GONE, received.findViewById(R.id.app_ll_quarora_pro).getVisibility());
        } finally {
            // The finally block removes the application this test created, so later tests start
            // with none for this uid.
            JsonObject sent = server().find("sign_applications", "uid", "10001");
            if (sent != null) {
                server().remove("sign_applications", sent);
            }
        }
    }

    /** The list binds every row again, as scrolling it does. */
    private static void redraw(ListView list) {
        // Passing null as convertView makes the adapter bind a row for every position from
        // scratch.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, list);
        }
    }

    @Test
    public void placeRowsDrawnWhileTheNextLevelLoadsDoNotChangeTheCountryOrProvinceTapped() {
        login("13800000001", "abc123");
        SigningInformationActivity signing = next(tapNoticeLink("签约邀请", "申请签约"), SigningInformationActivity.class).get();
        // Each path lists the rows to tap, followed by the expected
        // "countryid|countryname|provinceid|provincename". The first path stops at a province, the
        // second goes down to a district.
        for (String[] path : new String[][] {{"中国", "上海", "1|中国|13|上海"}, {"中国", "北京", "朝阳区", "1|中国|11|北京"}}) {
            signing.findViewById(R.id.app_signing_contries_name).performClick();
            CountrieRegionActivity region = next(signing, CountrieRegionActivity.class).get();
            ListView places = region.findViewById(R.id.app_lv_contrie_region);
            // Every element except the last is tapped; the last one is the expected result.
            for (int level = 0; level < path.length - 1; level++) {
                tapRow(places, path[level]);
                redraw(places); // 日本 and 上海 are rows without a next level
            }
            // The result is read from the region screen without being delivered to the signing
            // screen.
            Intent result = shadowOf(region).getResultIntent();
            assertEquals(path[path.length - 1], result.getStringExtra("countyid") + "|" + result.getStringExtra("countyname")
                    + "|" + result.getStringExtra("proviceid") + "|" + result.getStringExtra("provicename"));
        }
    }

    @Test
    public void serviceTypesLoadedTwiceAreShownOnceAndSentWithTheirOwnIds() {
        login("13800000001", "abc123");
        StubServer.clearLog();
        try {
            SystemNotifyActivity notices = tapNoticeLink("签约邀请", "申请签约");
            SigningInformationActivity signing = next(notices, SigningInformationActivity.class).get();
            ViewGroup rows = signing.findViewById(R.id.app_ll_add_servier_price);
            View type = rows.getChildAt(0).findViewById(R.id.app_ll_signing_type);
            // This tap comes before the types have arrived, which makes the screen request them a
            // second time.
            type.performClick(); // before the types have come: the screen asks for them a second time
            waitFor("both loads", () -> StubServer.log().stream()
                    .filter(l -> l.contains("/v2/getRoleCategory")).count() == 2);
            // The type area is tapped on each check until a dialog holding the type list is
            // showing.
            waitFor("the service types", () -> {
                type.performClick();
                return ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.app_rolecategory_listview) != null;
            });
            ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.app_rolecategory_listview);
            // There is exactly one row per stored category, even though the categories were loaded
            // twice.
            assertEquals(server().arr("role_categories").size(), types.getAdapter().getCount());
            tapRow(types, "编曲");
            ((EditText) rows.getChildAt(0).findViewById(R.id.app_et_signing_price)).setText("3000");
            signing.findViewById(R.id.app_iv_signing_add).performClick();
            service(rows.getChildAt(1), "混音", "2000");
            ((EditText) signing.findViewById(R.id.app_signing_sure_name)).setText("林晓");

            signing.findViewById(R.id.app_signing_contries_name).performClick();
            Intent pick = shadowOf(signing).peekNextStartedActivityForResult().intent;
            CountrieRegionActivity region = next(signing, CountrieRegionActivity.class).get();
            ListView places = region.findViewById(R.id.app_lv_contrie_region);
            tapRow(places, "中国");
            tapRow(places, "北京");
            tapRow(places, "朝阳区");
            shadowOf(signing).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());

            signing.findViewById(R.id.app_but_signing_submit).performClick();
            waitFor("sent", () -> server().find("sign_applications", "uid", "10001") != null);
            // Each service is still sent with the id of its own type after the double load.
            assertEquals("[{\"cid\":\"1\",\"price\":\"3000\"},{\"cid\":\"2\",\"price\":\"2000\"}]",
                    server().find("sign_applications", "uid", "10001").get("services").toString());
        } finally {
            JsonObject sent = server().find("sign_applications", "uid", "10001");
            if (sent != null) {
                server().remove("sign_applications", sent);
            }
        }
    }
}
