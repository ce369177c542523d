/*
 * Robolectric tests that drive the team-service and order screens against the in-process stub
 * server, checking both what each screen shows and what lands in the shared store. A test calls
 * server() to get the store, logs in as a seeded user, then opens screens through intents. Because
 * loads are asynchronous, it waits with waitFor before each check, follows each started screen
 * with next, and hands results back with receiveResult. Tests that change a seed order snapshot it
 * with deepCopy and put it back in finally. Tests that add records remove them again, so the tests
 * that follow still see the seed data.
 */
package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.scrollToTheEnd;
import static com.quarora.TestSupport.server;
import static com.quarora.TestSupport.texts;
import static com.quarora.TestSupport.waitFor;
import static com.quarora.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarora.R;
import com.quarora.bean.Orderinfo;
import com.quarora.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import server.Store;
import server.StubServer;

/** Team services and their orders: view, book, pay, follow, review, complain. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** The service page as the market opens it (the id as a Serializable extra). */
    private static TeamServiceDetail service(String id) {
        // The cast selects the putExtra(String, Serializable) overload rather than
        // putExtra(String, String), so the extra is stored as a Serializable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamServiceDetail.class);
        intent.putExtra("id", (Serializable) id);
        TeamServiceDetail detail = Robolectric.buildActivity(TeamServiceDetail.class, intent).setup().get();
        // setup() only creates and resumes the screen; the service arrives later, so a non-empty
        // price text is the sign that the page has been bound.
        waitFor("the service", () -> text(detail, R.id.app_tv_service_price).length() > 0);
        return detail;
    }

    /**
     * A null name gives a plain intent with no extra, which is how the list screens are opened;
     * setup() takes the screen through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> type, String name, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (name != null) {
            intent.putExtra(name, value);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is not in the current layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shown(Activity a) {
        // Passes the window's root decor view to texts, so a contains check on the result covers
        // the whole screen rather than one view.
        return texts(a.getWindow().getDecorView());
    }

    private static JsonObject order(Store store, String no) {
        // Callers keep this object and read it again after the app acts, so the status assertions
        // expect its fields to follow the server's changes.
        return store.find("orders", "order_no", no);
    }

    /** Puts a seed order back as it was (the tests share one store). */
    private static void restore(JsonObject order, JsonObject saved) {
        // Locks the same store object the tests lock when they change orders. Each saved field is
        // written back with add, which overwrites it. Fields added since the snapshot are not in
        // saved and so stay behind, which is why one test also removes evaluation itself.
        synchronized (server()) {
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                order.add(e.getKey(), e.getValue());
            }
        }
    }

    /** Hands the result the callee set back to the screen that started it for a result. */
    private static void returnTo(Activity caller, Activity callee) {
        // The callee's own intent is passed as the request, so the caller must have started
        // exactly that intent for a result; otherwise Robolectric finds no matching request code.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** The next screen of this class (or action) started for a result by the activity (not yet created). */
    private static Intent startedForResult(Activity from, String classOrAction) {
        // A one-element array lets the lambda record the match, because a captured local must be
        // effectively final.
        Intent[] started = new Intent[1];
        waitFor(classOrAction, () -> {
            // Each poll takes one recorded start off the queue, so any earlier start that does not
            // match is dropped for good. Implicit intents such as the camera capture have no
            // component, hence the null check before comparing class names.
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && (classOrAction.equals(next.intent.getAction()) || next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(classOrAction))) {
                started[0] = next.intent;
            }
            // Once a match is stored, every later poll also returns true, even though the queue
            // may be empty by then.
            return started[0] != null;
        });
        return started[0];
    }

    /** The order row of the list, bound and tapped as the user taps it. */
    private static void tapRow(ListView list, String orderNo) {
        // Each item is cast to Orderinfo, so an adapter holding other item types would throw here
        // before the order is reached.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (orderNo.equals(((Orderinfo) list.getAdapter().getItem(i)).order_no)) {
                // A fresh row, built with no convertView, is clicked, so the row's own click
                // listener runs rather than the list's item-click listener.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        // Fails with the order number when no row matches, rather than leaving a later wait to
        // time out.
        throw new AssertionError(orderNo + " is not listed");
    }

    private static AppointmentActivity book(TeamServiceDetail detail) {
        // The service page finishes itself once booking starts, so waiting for isFinishing ensures
        // the booking screen has been started before next picks it up.
        detail.findViewById(R.id.app_tv_service_book).performClick();
        waitFor("booking", detail::isFinishing);
        return next(detail, AppointmentActivity.class).get();
    }

    private static PayOrederActivity pay(AppointmentActivity book) {
        // Tapping next creates the order and finishes the booking screen; the payment screen then
        // loads the amount, and a leading ￥ shows it has arrived. The final tap starts billing,
        // which callers collect with startedForResult.
        book.findViewById(R.id.app_btn_next).performClick();
        waitFor("the order", book::isFinishing);
        PayOrederActivity pay = next(book, PayOrederActivity.class).get();
        waitFor("the amount", () -> text(pay, R.id.app_tv_order_money).startsWith("￥"));
        pay.findViewById(R.id.btu_next_pay).performClick();
        return pay;
    }

    @Test
    public void bookAServiceItStaysUnpaidAndIsCancelled() {
        Store store = server();
        // This login is the account whose customer_uid is later asserted as 10007.
        login("13800000007", "abc123");
        TeamServiceDetail detail = service("702");
        String page = shown(detail);
        assertTrue(page, page.contains("赵一混音工作室") && page.contains("￥3000") && page.contains("口碑之选")
                && page.contains("混音  赵一"));

        AppointmentActivity book = book(detail);
        ((SeekBar) book.findViewById(R.id.app_seek_copyright)).setProgress(30);
        assertEquals("2700", text(book, R.id.app_tv_copyright_money));
        PayOrederActivity pay = pay(book);
        JsonObject order = order(store, pay.getIntent().getStringExtra("order_no"));
        // The finally block removes the new order whatever happens. A leftover unpaid order for
        // this user would block later bookings, as this test itself shows.
        try {
            assertEquals("10007", Store.s(order, "customer_uid"));
            assertEquals("30", Store.s(order, "copyright_percent"));
            assertEquals("￥2700", text(pay, R.id.app_tv_order_money));

            // the billing stand-in runs as the platform runs it, and answers unpaid
            Intent billing = startedForResult(pay, WXPayEntryActivity.class.getName());
            // The billing screen is built from the very intent the payment screen started, and its
            // result code and intent are forwarded unchanged.
            ShadowActivity answer = shadowOf(Robolectric.buildActivity(WXPayEntryActivity.class, billing).setup().get());
            shadowOf(pay).receiveResult(billing, answer.getResultCode(), answer.getResultIntent());
            // The outcome is reported in a dialog, and the order stays at status 0.
            waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付失败"));
            assertEquals("0", Store.s(order, "status"));

            // another booking waits until this one is paid
            service("702").findViewById(R.id.app_tv_service_book).performClick();
            waitForToast("您有待支付的订单，请先完成支付");

            // Cancelling from the payment screen finishes it and moves the order to status 12.
            pay.findViewById(R.id.app_rl_cancel_order).performClick();
            waitFor("the cancel", pay::isFinishing);
            assertEquals("12", Store.s(order, "status"));
        } finally {
            store.remove("orders", order);
        }
    }

    @Test
    public void paidOrderGoesThroughTheContractToTheOrder() {
        Store store = server();
        login("13800000003", "abc123");
        PayOrederActivity pay = pay(book(service("704")));
        JsonObject order = order(store, pay.getIntent().getStringExtra("order_no"));
        try {
            // the test plays the payment provider: it takes the charge, its notice marks the order paid
            Intent billing = startedForResult(pay, WXPayEntryActivity.class.getName());
            // The charge is read from the JSON in EXTRA_CHARGE and must name the stored order, so
            // the test marks the right order paid.
            JsonObject charge = JsonParser.parseString(
                    billing.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE)).getAsJsonObject();
            assertEquals(Store.s(order, "order_no"), Store.s(charge, "order_no"));
            // Status and pay time are changed under the store lock before the result is delivered,
            // so the app's follow-up request already sees a paid order.
            synchronized (store) {
                order.addProperty("status", "1");
                order.addProperty("pay_at", String.valueOf(Store.now()));
            }
            // RESULT_OK with pay_result success is the answer that leads to the success dialog.
            shadowOf(pay).receiveResult(billing, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
            waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("支付成功"));
            // Accepting the dialog moves on to the contract screen, started from the payment
            // screen.
            dialog.getButtonAccept().performClick();

            SureContractActivity contract = next(pay, SureContractActivity.class).get();
            WebView html = (WebView) contract.findViewById(R.id.app_webview_contract_inof);
            // The contract HTML comes through loadDataWithBaseURL, and the name is filled
            // separately, so the test waits for both before checking that the HTML names the
            // order.
            waitFor("the contract", () -> shadowOf(html).getLastLoadDataWithBaseURL() != null
                    && text(contract, R.id.app_tv_name).length() > 0);
            assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains(Store.s(order, "order_no")));
            // Agreeing finishes the contract screen, moves the order to status 2, and opens the
            // buyer's order detail.
            contract.findViewById(R.id.app_tv_agree).performClick();
            waitFor("the agreement", contract::isFinishing);
            assertEquals("2", Store.s(order, "status"));
            OrderDetailBuyerActivity detail = next(contract, OrderDetailBuyerActivity.class).get();
            waitFor("the order", () -> text(detail, R.id.app_tv_status).equals("幕后圈正在确认您的预约"));
        } finally {
            store.remove("orders", order);
        }
    }

    @Test
    public void myOrdersOpenTheDetailForMyRole() {
        Store store = server();
        login("13800000001", "abc123");
        // The list screen needs no extra; the list comes from the logged-in user.
        MyOrderActivity orders = open(MyOrderActivity.class, null, null);
        ListView list = (ListView) orders.findViewById(R.id.app_lv_my_order);
        // The adapter stays null until the first page of orders has arrived.
        waitFor("my orders", () -> list.getAdapter() != null);

        tapRow(list, "QO100001"); // I lead the team
        OrderDetailProducerActivity producer = next(orders, OrderDetailProducerActivity.class).get();
        waitFor("the order", () -> text(producer, R.id.app_tv_name).equals("王小北"));
        producer.findViewById(R.id.app_iv_avatar).performClick(); // the customer shown there
        // The avatar opens the profile of the order's customer, passed as userId 10004.
        assertEquals("10004", next(producer, SingerDetailActivity.class).get().getIntent().getStringExtra("userId"));

        tapRow(list, "QO100002"); // I am in the team
        OrderDetailTeamMemberActivity member = next(orders, OrderDetailTeamMemberActivity.class).get();
        waitFor("the order", () -> shown(member).contains("陈默编曲"));

        tapRow(list, "QO100008"); // I bought it
        OrderDetailBuyerActivity buyer = next(orders, OrderDetailBuyerActivity.class).get();
        waitFor("the order", () -> text(buyer, R.id.app_tv_team_name).equals("苏唱录音棚"));

        // The cancelled-orders tab opens its own screen with its own list.
        orders.findViewById(R.id.app_tv_calcel_order).performClick();
        CancelOrderActivity cancelled = next(orders, CancelOrderActivity.class).get();
        ListView gone = (ListView) cancelled.findViewById(R.id.app_lv_my_cancelorder);
        waitFor("cancelled orders", () -> gone.getAdapter() != null);
        // The expected count is the number of stored orders whose order_no is contained in the
        // string of the two numbers, so the screen must list exactly those seeded cancelled
        // orders.
        assertEquals(store.where("orders", o -> "QO100006 QO100007".contains(Store.s(o, "order_no"))).size(),
                gone.getAdapter().getCount());
        // A cancelled order this user leads opens the producer's detail, the same screen as a live
        // one.
        tapRow(gone, "QO100007");
        OrderDetailProducerActivity closed = next(cancelled, OrderDetailProducerActivity.class).get();
        waitFor("the order", () -> text(closed, R.id.app_tv_name).equals("周雨"));
    }

    @Test
    public void orderAgainOnATeamMembersOrderOpensTheServiceSnapshot() {
        server();
        login("13800000005", "abc123");
        MyOrderActivity orders = open(MyOrderActivity.class, null, null);
        ListView list = (ListView) orders.findViewById(R.id.app_lv_my_order);
        waitFor("my orders", () -> list.getAdapter() != null);
        tapRow(list, "QO100005"); // I am in the team; the order is done and reviewed
        OrderDetailTeamMemberActivity member = next(orders, OrderDetailTeamMemberActivity.class).get();
        waitFor("the order", () -> text(member, R.id.app_tv_team_name).equals("林晓全案制作团队"));
        // The button is checked as shown before the tap, so a hidden button would fail here rather
        // than at the click.
        assertTrue(member.findViewById(R.id.app_btn_more_service).isShown()); // 再来一单

        member.findViewById(R.id.app_btn_more_service).performClick();
        SnapActivity snap = next(member, SnapActivity.class).get();
        WebView page = (WebView) snap.findViewById(R.id.app_webview_detail);
        // The snapshot is loaded by URL, which ends with the order number rather than the service
        // id.
        waitFor("the snapshot", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/teamSnapshot/QO100005"));
    }

    private static OrderDetailBuyerActivity buyerDetail(String orderNo) {
        OrderDetailBuyerActivity detail = open(OrderDetailBuyerActivity.class, "order_no", orderNo);
        // The order number appears only once the detail has loaded, so callers can read the rest
        // of the screen.
        waitFor("the order", () -> text(detail, R.id.app_tv_order_no).equals(orderNo));
        return detail;
    }

    @Test
    public void postTextAndPhotosToTheTimeline() throws Exception {
        Store store = server();
        JsonObject order = order(store, "QO100001");
        // The snapshot is taken before login and posting, so restore brings back the timeline as
        // seeded.
        JsonObject saved = order.deepCopy();
        try {
            login("13800000004", "abc123");
            OrderDetailBuyerActivity detail = buyerDetail("QO100001");

            detail.findViewById(R.id.app_ll_text).performClick();
            SendTextActivity send = next(detail, SendTextActivity.class).get();
            // Saving with nothing written sends nothing, and the timeline keeps its 4 seeded
            // entries.
            send.findViewById(R.id.app_rl_save).performClick(); // nothing written: nothing sent
            assertEquals(4, order.getAsJsonArray("timeline").size());
            ((EditText) send.findViewById(R.id.app_et_content)).setText("请把鼓再压一点");
            send.findViewById(R.id.app_rl_save).performClick();
            waitFor("the post", send::isFinishing);
            // The detail refreshes only once it receives the result, after which the new text is
            // on the screen.
            returnTo(detail, send);
            assertTrue(shown(detail).contains("请把鼓再压一点"));

            detail.findViewById(R.id.app_ll_img).performClick();
            WorkPhotoActivity photos = next(detail, WorkPhotoActivity.class).get();
            GridView grid = (GridView) photos.findViewById(R.id.app_gv_show_photos);
            // Position 0 is the add tile, so an empty selection still has one item.
            grid.performItemClick(null, 0, 0); // the add tile
            PhotoPickerActivity picker = next(photos, PhotoPickerActivity.class).get();
            // Granted before the tap, so the picker's permission check passes and the camera
            // intent is started.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            picker.findViewById(R.id.app_rl_photo_camera).performClick();
            // The capture intent is matched by its action, since it names no component.
            Intent camera = startedForResult(picker, MediaStore.ACTION_IMAGE_CAPTURE);
            // the camera writes its photo where it was asked to
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            shadowOf(picker.getContentResolver()).registerInputStream(
                    (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpeg.toByteArray()));
            // Result data is null, so the picker must take the photo from the uri it chose. It
            // finishes at once, with no wait needed.
            shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
            assertTrue(picker.isFinishing());
            returnTo(photos, picker);
            // 2 is the add tile plus the one captured photo.
            assertEquals(2, grid.getAdapter().getCount());
            photos.findViewById(R.id.app_btn_savephoto).performClick();
            waitFor("the upload", photos::isFinishing);
            returnTo(detail, photos);
            // Index 5 is the sixth entry: the 4 seeded ones, the text post at index 4, and this
            // photo post.
            JsonObject posted = order.getAsJsonArray("timeline").get(5).getAsJsonObject();
            assertEquals("2", Store.s(posted, "type"));
            String url = posted.getAsJsonArray("imgURLs").get(0).getAsString();
            // Stripping the image host prefix gives the key under which the upload must be held in
            // store.files.
            assertTrue(url, store.files.containsKey(url.substring("http://img.app-service.example/".length())));
            // The newest status row on the detail shows exactly one image, the photo just posted.
            assertEquals(1, ((LinearLayout) ((ViewGroup) detail.findViewById(R.id.app_ll_my_status))
                    .getChildAt(0).findViewById(R.id.app_ll_images)).getChildCount());
        } finally {
            restore(order, saved);
        }
    }

    @Test
    public void theBuyerFollowsTheOrderPagesAndComplains() {
        Store store = server();
        login("13800000004", "abc123");
        OrderDetailBuyerActivity detail = buyerDetail("QO100001");
        assertEquals("进行中", text(detail, R.id.app_tv_status));

        detail.findViewById(R.id.app_tv_all_status).performClick();
        AllWorkStateActivity all = next(detail, AllWorkStateActivity.class).get();
        // The full list shows 4 rows, one per seeded timeline entry of this order.
        assertEquals(4, ((ViewGroup) all.findViewById(R.id.app_ll_my_status)).getChildCount());

        detail.findViewById(R.id.app_ll_service).performClick();
        SnapActivity snap = next(detail, SnapActivity.class).get();
        // The time is set after load; a value starting with four digits and a dash shows it has
        // been formatted.
        waitFor("the snapshot time", () -> text(snap, R.id.app_tv_snap_time).matches("\\d{4}-.*"));
        WebView page = (WebView) snap.findViewById(R.id.app_webview_detail);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/teamSnapshot/QO100001"));

        detail.findViewById(R.id.app_ll_copyright).performClick();
        CoopAgreementActivity agreement = next(detail, CoopAgreementActivity.class).get();
        WebView html = (WebView) agreement.findViewById(R.id.app_webview_contract_inof);
        waitFor("the agreement", () -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("合作协议"));

        // The cancel button opens the cancellation policy page, whose URL must contain
        // cancellation.
        detail.findViewById(R.id.app_btn_cancel).performClick();
        CancelOrderWebViewActivity terms = next(detail, CancelOrderWebViewActivity.class).get();
        assertEquals("取消政策", text(terms, R.id.app_webview_title));
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.app_webview)).getLastLoadedUrl().contains("cancellation"));

        detail.findViewById(R.id.app_btn_complaint).performClick();
        ComplaintActivity complaint = next(detail, ComplaintActivity.class).get();
        // Submitting with no text is refused with a toast and leaves the screen open.
        complaint.findViewById(R.id.app_btn_commit).performClick();
        waitForToast("请输入内容后进行提交");
        ((EditText) complaint.findViewById(R.id.app_et_content)).setText("交付一再拖延");
        complaint.findViewById(R.id.app_btn_commit).performClick();
        waitFor("the complaint", complaint::isFinishing);
        next(complaint, ComplaintSuccessActivity.class);
        // The filed complaint is removed before the assertion, so a failing check still leaves the
        // store clean.
        JsonObject filed = store.find("complaints", "reason", "交付一再拖延");
        store.remove("complaints", filed);
        assertEquals("QO100001", Store.s(filed, "order_no"));
    }

    @Test
    public void theProducerDeliversTheBuyerConfirmsAndRates() {
        Store store = server();
        JsonObject order = order(store, "QO100001");
        JsonObject saved = order.deepCopy();
        try {
            login("13800000001", "abc123");
            OrderDetailProducerActivity producer = open(OrderDetailProducerActivity.class, "order_no", "QO100001");
            // The finish button appears only after the order loads for the producer.
            waitFor("the order", () -> producer.findViewById(R.id.app_btn_finish).isShown());
            producer.findViewById(R.id.app_btn_finish).performClick();
            ((Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
            waitFor("delivery", () -> "5".equals(Store.s(order, "status")));

            // Logging in as the buyer switches roles on the same order; the finally block restores
            // it for both roles.
            login("13800000004", "abc123");
            OrderDetailBuyerActivity detail = buyerDetail("QO100001");
            assertEquals("确认已收到成品", text(detail, R.id.app_tv_finish));
            detail.findViewById(R.id.app_tv_finish).performClick();
            // Confirming receipt moves the order to status 6 and turns the same button into the
            // review entry.
            waitFor("receipt", () -> text(detail, R.id.app_tv_finish).equals("评价"));
            assertEquals("6", Store.s(order, "status"));

            detail.findViewById(R.id.app_tv_finish).performClick();
            EvaluateActivity rate = next(detail, EvaluateActivity.class).get();
            rate.findViewById(R.id.app_btn_evalute).performClick();
            // A review with neither score nor text is refused with a toast.
            waitForToast("请打分或填写评价后再提交");
            ((EditText) rate.findViewById(R.id.app_et_content)).setText("很专业，交付准时"); // text alone, no stars
            rate.findViewById(R.id.app_btn_evalute).performClick();
            waitFor("the review", rate::isFinishing);
            returnTo(detail, rate);
            // The review flag updates only after the result is returned, and a text-only review is
            // stored with score 0.
            waitFor("the reviewed order", () -> text(detail, R.id.app_tv_order_evaluate).equals("是"));
            assertEquals("0", Store.s(order.getAsJsonObject("evaluation"), "score"));
        } finally {
            restore(order, saved);
            // evaluation was not in the snapshot, so restore would leave it; it is removed
            // explicitly.
            order.remove("evaluation");
        }
    }

    @Test
    public void myServicesAndAnotherUsersServicesOpenTheService() {
        server();
        login("13800000001", "abc123");
        MySellActivity sell = open(MySellActivity.class, null, null);
        // The list view may not be in the layout at first, so both the view and its adapter are
        // checked.
        waitFor("my services", () -> sell.findViewById(R.id.app_lv_pro_make) != null
                && ((ListView) sell.findViewById(R.id.app_lv_pro_make)).getAdapter() != null);
        ListView mine = (ListView) sell.findViewById(R.id.app_lv_pro_make);
        assertEquals("我的在售", text(sell, R.id.app_tv_title));
        assertEquals(3, mine.getAdapter().getCount()); // 701 and 703, and the footer
        // Position 1 is 703, the second of this user's services.
        mine.getAdapter().getView(1, null, mine).performClick();
        TeamServiceDetail service = next(sell, TeamServiceDetail.class).get();
        waitFor("the service", () -> text(service, R.id.app_tv_service_name).equals("陈默编曲"));

        // The other-user screen takes the owner's uid and the title to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherSellActivity.class)
                .putExtra("uid", "10005").putExtra("title", "赵一的服务");
        OtherSellActivity other = Robolectric.buildActivity(OtherSellActivity.class, intent).setup().get();
        assertEquals("赵一的服务", text(other, R.id.app_mycircle_title));
        ListView theirs = (ListView) other.findViewById(R.id.app_lv_my_sell);
        waitFor("their services", () -> theirs.getAdapter() != null);
        // Position 1 is 702, the service this user leads.
        assertEquals(2, theirs.getAdapter().getCount()); // 701 (a member) and 702 (the leader)
        theirs.getAdapter().getView(1, null, theirs).performClick();
        TeamServiceDetail their = next(other, TeamServiceDetail.class).get();
        waitFor("the service", () -> text(their, R.id.app_tv_service_name).equals("赵一混音工作室"));
    }

    @Test
    public void myServicesLoadMoreInPlaceAndEachRowShowsOnlyItsOwnMedals() {
        Store store = server();
        java.util.List<JsonObject> added = new java.util.ArrayList<JsonObject>();
        // 19 added plus 701 and 703 make 21. Ids run from 7910 for i = 0 to 7928 for i = 18.
        for (int i = 0; i < 19; i++) { // with 701 and 703: 21 services of mine, two pages
            JsonObject t = Store.o("id", "79" + (10 + i), "team_name", "服务 " + i, "leader_uid", "10001",
                    "members", new JsonArray(), "list_image", "http://img.app-service.example/team/701.jpg",
                    "is_picture_has_name", "0", "medal", new JsonArray());
            // Each added service is tracked, so the finally block removes exactly these and leaves
            // the seed services alone.
            store.arr("team_services").add(t);
            added.add(t);
        }
        try {
            login("13800000001", "abc123");
            MySellActivity sell = open(MySellActivity.class, null, null);
            waitFor("my services", () -> sell.findViewById(R.id.app_lv_pro_make) != null
                    && ((ListView) sell.findViewById(R.id.app_lv_pro_make)).getAdapter() != null);
            ListView mine = (ListView) sell.findViewById(R.id.app_lv_pro_make);
            View row = mine.getAdapter().getView(0, null, mine); // 701: two medals
            assertEquals(2, ((ViewGroup) row.findViewById(R.id.app_ll_medals)).getChildCount());
            // The row built for 701 is passed back as convertView for 703. Its medal container
            // must be cleared, dropping from 2 children to 0.
            mine.getAdapter().getView(1, row, mine); // the row recycled for 703, which has none
            assertEquals(0, ((ViewGroup) row.findViewById(R.id.app_ll_medals)).getChildCount());

            scrollToTheEnd(mine);
            // Footer views are excluded from the count, so 21 means both pages are loaded into the
            // same adapter.
            waitFor("the second page", () -> mine.getAdapter().getCount() - mine.getFooterViewsCount() == 21);
            // A first visible position above 0 shows the list was not reset to the top when the
            // second page arrived.
            assertTrue(mine.getFirstVisiblePosition() > 0); // still where it was scrolled to
        } finally {
            for (JsonObject t : added) {
                store.remove("team_services", t);
            }
        }
    }

    @Test
    public void myServicesFailingAfterTheScreenIsLeftOnlyTellTheUser() throws Exception {
        server();
        login("13800000001", "abc123");
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MySellActivity> screen = Robolectric.buildActivity(MySellActivity.class).setup();
        waitFor("my services", () -> screen.get().findViewById(R.id.app_lv_pro_make) != null
                && ((ListView) screen.get().findViewById(R.id.app_lv_pro_make)).getAdapter() != null);
        // The string is read while the screen is still alive, before it is destroyed.
        String error = screen.get().getString(R.string.app_error_login);
        // the network holds the next requests until the user has left the screen, then drops them
        try (ServerSocket network = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // The ServerSocket takes a free loopback port (port 0, backlog 10), and http.proxyPort
            // is pointed at it so the next requests reach it and are never answered.
            System.setProperty("http.proxyPort", String.valueOf(network.getLocalPort()));
            screen.pause().resume(); // both tabs ask for their lists again
            // Both requests are accepted and held open, one per tab.
            Socket services = network.accept();
            Socket works = network.accept();
            // The screen is destroyed while both requests are still pending. The toast count is
            // then reset, so only toasts shown after leaving are counted.
            screen.pause().stop().destroy();
            ShadowToast.reset();
            // Closing the held connections makes both requests fail.
            services.close();
            works.close();
            network.close();
            // Exactly 2 toasts are expected, one per request, the latest being the error string.
            waitFor("both errors", () -> ShadowToast.shownToastCount() == 2);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        } finally {
            // The stub server is started again whatever happens, after the proxy port was
            // redirected for this test.
            StubServer.start();
        }
    }
}
