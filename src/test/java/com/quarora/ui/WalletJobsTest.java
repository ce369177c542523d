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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarora.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.Store;
import server.StubServer;

/** The wallet: balance and card, the statement, copyright orders, binding a card, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Reads the current text of a TextView by id; a view of another type would throw
     * ClassCastException on the cast.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The Me tab's wallet entry, as a user opens it from the main screen. */
    private static ActivityController<MyBalanceCopyRightActivity> wallet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab4).performClick();
        // The Me tab's content is not there right after the click, so the wallet entry is looked
        // up only once it exists.
        waitFor("the Me tab", () -> main.findViewById(R.id.my_ll_balance_copyright) != null);
        main.findViewById(R.id.my_ll_balance_copyright).performClick();
        ActivityController<MyBalanceCopyRightActivity> wallet = next(main, MyBalanceCopyRightActivity.class);
        // A balance other than "￥0" shows that the balance request has answered; a user with a
        // zero balance would make this wait time out.
        waitFor("the balance", () -> !"￥0".equals(text(wallet.get(), R.id.app_tv_amount))); // the seed user has money
        return wallet;
    }

    /** Adds n rows older than the seed ones for the user to a store list; they are removed afterwards. */
    private static List<JsonObject> olderRows(String list, String uid, int n, String... fields) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (int i = 0; i < n; i++) {
            JsonObject row = Store.o(fields);
            row.addProperty("uid", uid);
            // create_at is 200 days (17,280,000 seconds) before now, minus i, so every added row
            // is older than the seed rows and each is one second older than the previous; for
            // example, i = 3 gives now - 17280003.
            row.addProperty("create_at", String.valueOf(Store.now() - 200L * 86400 - i));
            // The row goes straight into the server's list, so the app sees it on its next
            // request; the same object is kept in rows so remove() can take it out again.
            server().arr(list).add(row);
            rows.add(row);
        }
        return rows;
    }

    private static void remove(String list, List<JsonObject> rows) {
        // Removes each added row object from the named server list, so the list is left as it was
        // before olderRows.
        rows.forEach(row -> server().remove(list, row));
    }

    /** Scrolls the list to its end (the footer), as a user does to load more. */
    private static void scrollToEnd(ListView list) {
        // The last adapter position, count - 1, is the footer, so selecting it brings the list's
        // end into view.
        list.setSelection(list.getCount() - 1);
        waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The list's scroll listener is called directly with an idle state, as after a fling ends
        // at the bottom; this call is what asks for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A statement row as "description amount". */
    private static String row(ListView list, int position) {
        // The row view is built fresh from the adapter with no recycled view, so a row can be read
        // even when it is off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.app_tv_description)).getText() + " "
                + ((TextView) row.findViewById(R.id.app_tv_amount)).getText();
    }

    @Test
    public void theWalletShowsBalanceAndCardAndTheStatementIsSignedAndPaged() {
        login("13800000001", "abc123");
        List<JsonObject> rows = olderRows("transactions", "10001", 20, "amount", "10.00", "description", "旧账单",
                "pay_type", "1");
        try {
            MyBalanceCopyRightActivity wallet = wallet().get();
            // The balance 1280.50 is split over two views: the whole part with the currency sign,
            // and the decimals as ".50".
            assertEquals("￥1280", text(wallet, R.id.app_tv_amount));
            assertEquals(".50", text(wallet, R.id.app_tv_decimalsmall_amount));
            assertEquals("6222020200112233445", text(wallet, R.id.app_tv_bank_id));

            wallet.findViewById(R.id.app_btu_bill).performClick();
            TransactionStreamActivity bill = next(wallet, TransactionStreamActivity.class).get();
            ListView list = bill.findViewById(R.id.app_ll_transaction_stream);
            // With the 20 added rows the first page holds 21 adapter items; waiting for that exact
            // count makes sure the page is complete before reading rows.
            waitFor("the statement", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
            // The newest entries come first, so positions 0 and 1 are seed rows sitting above the
            // 20 older added ones.
            assertEquals("《晨光》短视频授权 ＋300.00", row(list, 0));
            assertEquals("提现到中国工商银行 －500.00", row(list, 1));

            scrollToEnd(list);
            // Page two brings the count from 21 to 25, and the toast then reports that nothing
            // more is left.
            waitFor("the second page", () -> list.getAdapter().getCount() == 25);
            waitForToast("没有更多数据了");
        } finally {
            remove("transactions", rows);
        }
    }

    @Test
    public void twoLoadMoreTriggersInARowAskForPageTwoOnce() {
        login("13800000001", "abc123");
        List<JsonObject> rows = olderRows("transactions", "10001", 20, "amount", "10.00", "description", "旧账单",
                "pay_type", "1");
        try {
            MyBalanceCopyRightActivity wallet = wallet().get();
            wallet.findViewById(R.id.app_btu_bill).performClick();
            TransactionStreamActivity bill = next(wallet, TransactionStreamActivity.class).get();
            ListView list = bill.findViewById(R.id.app_ll_transaction_stream);
            waitFor("the statement", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
            // The server log keeps growing across tests, so only the difference from this count
            // belongs to this test.
            long before = pageTwoRequests();

            list.setSelection(list.getCount() - 1);
            waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
            AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The second idle event arrives before page two has answered; the asserts below
            // require a single page-two request and 25 items, so the second trigger must neither
            // repeat the request nor add duplicate rows.
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitForToast("没有更多数据了");
            assertEquals(1, pageTwoRequests() - before);
            assertEquals(25, list.getAdapter().getCount());
        } finally {
            remove("transactions", rows);
        }
    }

    private static long pageTwoRequests() {
        // Counts logged statement requests that carry start=2, which is how a page-two request
        // shows up in the log.
        return StubServer.log().stream()
                .filter(l -> l.contains("/user/account/statement") && l.contains("start=2")).count();
    }

    @Test
    public void copyrightOrdersArePagedAndRefreshed() {
        login("13800000001", "abc123");
        List<JsonObject> rows = olderRows("copyright_orders", "10001", 20, "order_no", "CR19990000", "detail", "旧订单");
        try {
            MyBalanceCopyRightActivity wallet = wallet().get();
            wallet.findViewById(R.id.app_rl_copyright).performClick();
            MyCopyRightActivity orders = next(wallet, MyCopyRightActivity.class).get();
            ListView list = orders.findViewById(R.id.app_ll_my_copy_right);
            waitFor("the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
            // The first adapter item is the newest seed order; the 20 added orders come after it.
            assertEquals("订单 CR20250002\n《晨光》短视频授权 ￥300.00\n", texts(list.getAdapter().getView(0, null, list)));

            scrollToEnd(list);
            // The second page brings the count from 21 to 23.
            waitFor("the second page", () -> list.getAdapter().getCount() == 23);
            // After the next page loads, the list must still show rows near its end rather than
            // jumping back to the top.
            assertTrue("stays at the end", list.getLastVisiblePosition() > 10);

            SwipeRefreshLayout pull = orders.findViewById(R.id.app_srf_copy_right_refresh);
            // Refreshing is set first so the wait below can see the app end it when the reload
            // finishes.
            pull.setRefreshing(true);
            // The refresh callback is called directly, as a pull gesture would trigger it.
            orders.onRefresh();
            waitFor("the refresh", () -> !pull.isRefreshing());
            // A refresh loads only the first page again, so the count drops from 23 back to 21.
            assertEquals(21, list.getAdapter().getCount());
        } finally {
            remove("copyright_orders", rows);
        }
    }

    @Test
    public void aCardIsBoundAfterAWrongNumberIsRefused() {
        login("13800000005", "abc123");
        // User 10005's card and bank are blanked in the server record, so the wallet shows the
        // unbound state; the deep copy keeps the original fields for restoring.
        JsonObject me = server().user("10005");
        JsonObject saved = me.deepCopy();
        me.addProperty("card_no", "");
        me.addProperty("bank", "");
        try {
            ActivityController<MyBalanceCopyRightActivity> walletScreen = wallet();
            MyBalanceCopyRightActivity wallet = walletScreen.get();
            assertEquals("请绑定", text(wallet, R.id.app_tv_bank_id));

            // The bank row is clicked only once the latest dialog has closed.
            waitFor("the certificate", () -> !ShadowDialog.getLatestDialog().isShowing()); // the loading box
            wallet.findViewById(R.id.app_rl_bank).performClick();
            // The wallet is paused and stopped as when another screen covers it, so that
            // restart().resume() can later bring it back as a returning user would see it.
            walletScreen.pause().stop();
            BindDingBankActivity bind = next(wallet, BindDingBankActivity.class).get();
            TextView bank = bind.findViewById(R.id.app_tv_bankname);
            waitFor("the bank list", () -> {
                // The bank name is clicked again on each check until a dialog that holds the bank
                // list is showing.
                bank.performClick();
                return ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.app_ll_bankname) != null;
            });
            ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.app_ll_bankname);
            // Position 4 is the fifth bank in the list, which must put "招商银行" into the bank name.
            banks.performItemClick(null, 4, 4);
            assertEquals("招商银行", bank.getText().toString());
            ((EditText) bind.findViewById(R.id.app_et_bankid)).setText("6225 8800");
            ((EditText) bind.findViewById(R.id.app_bank_info)).setText("深圳南山支行");
            bind.findViewById(R.id.app_btu_sure).performClick();
            // The short number "6225 8800" is refused with a toast, and the screen stays open.
            waitForToast("银行卡号不正确");
            assertFalse(bind.isFinishing());

            ((EditText) bind.findViewById(R.id.app_et_bankid)).setText("6225880012349999");
            bind.findViewById(R.id.app_btu_sure).performClick();
            waitFor("bound", bind::isFinishing);
            // Binding writes both the card number and the bank into the user's server record.
            assertEquals("6225880012349999|招商银行", me.get("card_no").getAsString() + "|" + me.get("bank").getAsString());
            walletScreen.restart().resume();
            waitFor("the card", () -> "6225880012349999".equals(text(wallet, R.id.app_tv_bank_id)));
            // Once a card is bound, the bank row can no longer be clicked.
            assertFalse(wallet.findViewById(R.id.app_rl_bank).isEnabled());
        } finally {
            // All fields are cleared and then copied back from the saved copy, which also drops
            // any field the test or the app added.
            me.entrySet().clear();
            saved.entrySet().forEach(e -> me.add(e.getKey(), e.getValue()));
        }
    }

    @Test
    public void aWithdrawalLowersTheBalance() {
        login("13800000001", "abc123");
        JsonObject me = server().user("10001");
        // The balance and the length of the transactions list are kept so the finally block can
        // undo the withdrawal.
        String balance = me.get("wallet_amount").getAsString();
        int transactions = server().arr("transactions").size();
        try {
            ActivityController<MyBalanceCopyRightActivity> walletScreen = wallet();
            MyBalanceCopyRightActivity wallet = walletScreen.get();
            wallet.findViewById(R.id.app_btu_cash).performClick();
            walletScreen.pause().stop();
            RolloutMoneyActivity out = next(wallet, RolloutMoneyActivity.class).get();
            EditText amount = out.findViewById(R.id.app_tv_roll_out_money);
            // The hint shows the full available amount, decimals included.
            assertEquals("可转出￥1280.50", amount.getHint().toString());
            assertTrue(text(out, R.id.app_tv_bankid).contains("6222020200112233445"));
            amount.setText("2000");
            // 2000 is more than 1280.50, so the confirm button is disabled.
            assertFalse(out.findViewById(R.id.btu_sure_out).isEnabled()); // more than the balance
            amount.setText("150.5");
            out.findViewById(R.id.btu_sure_out).performClick();
            // 150.5 is refused because it is not a whole number.
            waitForToast("提现必须大于100的整数");

            amount.setText("280");
            out.findViewById(R.id.btu_sure_out).performClick();
            waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof com.gc.materialdesign.widgets.Dialog
                    && ShadowDialog.getLatestDialog().isShowing());
            // 1280.50 - 280 = 1000.50 is already stored on the server before the dialog is
            // accepted.
            assertEquals("1000.50", me.get("wallet_amount").getAsString());
            ((com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
            assertTrue(out.isFinishing());
            walletScreen.restart().resume();
            // After the restart the wallet shows only the whole part, "￥1000".
            waitFor("the new balance", () -> "￥1000".equals(text(wallet, R.id.app_tv_amount)));
        } finally {
            me.addProperty("wallet_amount", balance);
            // Every transaction row added past the saved count is removed, taking from the saved
            // index until the list is back to its old length.
            while (server().arr("transactions").size() > transactions) {
                server().arr("transactions").remove(transactions);
            }
        }
    }
}
