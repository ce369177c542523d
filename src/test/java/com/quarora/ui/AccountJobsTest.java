/*
 * Drives the account screens end to end under Robolectric against the stub server. Each test
 * builds AccountActivity on the page chosen by the input_param_select_page extra, types into its
 * EditTexts and clicks submit. It then checks the server's Store and the values the app saved in
 * Configuration. TestSupport.server() runs first in every test: it starts the server and binds the
 * player service. waitFor and waitForToast then run the main looper until answers arrive. A
 * successful flow shows up as the account screen finishing, and next() confirms that it started
 * MainActivity.
 */
package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.server;
import static com.quarora.TestSupport.waitFor;
import static com.quarora.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.ui.fragment.MeFragment;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Random;

import server.Store;
import server.StubServer;

/** The account jobs: register, log in, reset the password, pick a prefix, the privacy page, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The account screen on a page, as WelcomeActivity's Register (2) and Login (1) buttons open it. */
    private static AccountActivity account(int page) {
        // setup() has already taken the activity through create, start and resume, so the
        // fragments and their views exist when the test reads them.
        return accountScreen(page).get();
    }

    /**
     * Returns the controller rather than the activity so that a test can recreate the screen
     * before reading it.
     */
    private static ActivityController<AccountActivity> accountScreen(int page) {
        Intent intent = new Intent().putExtra("input_param_select_page", page);
        intent.setClassName("com.quarora", AccountActivity.class.getName());
        return Robolectric.buildActivity(AccountActivity.class, intent).setup();
    }

    /**
     * The cast is unchecked: an id that is not an EditText throws ClassCastException, and an id
     * missing from the page throws NullPointerException.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void submit(AccountActivity account) {
        account.findViewById(R.id.app_account_btn_submit).performClick();
    }

    /** The SMS code the stand-in "sent" (it keeps it in its store), after the page's "get code". */
    private static String smsCode(Store store, View page, int button, String phone, String type) {
        // The code appears in the store only after the send request has been answered, so the test
        // polls for it. The prefix "+86" matches the prefix the tests type under, and the tests
        // pass type "1" on the register page and "2" on the reset page.
        page.findViewById(button).performClick();
        waitFor("the sms code", () -> store.code("+86", phone, type) != null);
        return store.code("+86", phone, type);
    }

    @Test
    public void registerWithTheSmsCodeMakesTheUserAndOpensTheMainScreen() {
        Store store = server();
        // The random suffix is zero-padded to eight digits, so the number always has eleven
        // digits. For example, nextInt returning 42 gives 00000042 and the number 13900000042,
        // which makes reruns unlikely to hit an existing user.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        AccountActivity account = account(2);
        View page = account.mRegistFragment.getView();
        type(page, R.id.app_account_regist_edit_mobile, phone);
        String code = smsCode(store, page, R.id.app_account_regist_btn_send, phone, "1");
        type(page, R.id.app_account_regist_edit_password, "pass123");

        // The typed code always differs from the real one: a sent code of 000000 gets 111111, and
        // any other code gets 000000.
        type(page, R.id.app_account_regist_edit_verify, code.equals("000000") ? "111111" : "000000");
        submit(account);
        waitForToast("验证码错误");
        // The refused code must not have created the user in the store.
        assertNull(store.userByPhone("+86", phone));

        type(page, R.id.app_account_regist_edit_verify, code);
        submit(account);
        // Success shows up as the screen finishing. The store then holds the user with the typed
        // password, and the saved session id maps back to that user's uid.
        waitFor("the registration", account::isFinishing);
        JsonObject user = store.userByPhone("+86", phone);
        assertEquals("pass123", Store.s(user, "password"));
        assertEquals(Store.s(user, "uid"), store.uidForSid(Configuration.getString("config_user_sid")));
        assertEquals(phone, Configuration.getString("config_user_account"));
        // next() throws when no MainActivity start was recorded, so this call is itself the check
        // that the main screen opens.
        next(account, MainActivity.class);
    }

    @Test
    public void logInSavesTheSessionIdentifiesTheUserAndOpensTheMainScreen() {
        Store store = server();
        AccountActivity account = account(1);
        View page = account.mLoginFragment.getView();
        // Submitting with nothing typed must raise the missing-input toast before any request is
        // made.
        submit(account);
        waitForToast("你有内容未输入");

        type(page, R.id.app_account_login_edit_mobile, "13800000003");
        type(page, R.id.app_account_login_edit_password, "wrong1");
        submit(account);
        waitForToast("手机号或密码错误");
        // A failed login must leave the saved session id empty.
        assertEquals("", Configuration.getString("config_user_sid"));

        type(page, R.id.app_account_login_edit_password, "abc123");
        submit(account);
        waitFor("the login", account::isFinishing);
        String uid = Store.s(store.userByPhone("+86", "13800000003"), "uid");
        assertEquals(uid, store.uidForSid(Configuration.getString("config_user_sid")));
        // The analytics SDK instance keeps the events it was given; one of them must be an
        // identify event carrying this user's uid.
        assertTrue(ZhugeSDK.getInstance().getEvents().stream()
                .anyMatch(e -> "identify".equals(e.kind) && uid.equals(e.name)));
        next(account, MainActivity.class);
    }

    @Test
    public void logInStillWorksAfterTheScreenIsRecreated() {
        Store store = server();
        ActivityController<AccountActivity> screen = accountScreen(1);
        // recreate() destroys the activity and rebuilds it from saved state, so the activity is
        // read from the controller only afterwards.
        screen.recreate(); // as on a rotation
        AccountActivity account = screen.get();
        // The ids are searched under the whole pager, which finds the login fields whichever
        // fragment instance hosts them after recreation.
        View page = account.app_account_pager;
        type(page, R.id.app_account_login_edit_mobile, "13800000002");
        type(page, R.id.app_account_login_edit_password, "abc123");
        submit(account);
        waitFor("the login", account::isFinishing);
        assertEquals(Store.s(store.userByPhone("+86", "13800000002"), "uid"),
                store.uidForSid(Configuration.getString("config_user_sid")));
        next(account, MainActivity.class);
    }

    @Test
    public void afterTheCodeCountdownSendAgainAsksForThePhoneFirst() {
        Store store = server();
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        AccountActivity account = account(2);
        View page = account.mRegistFragment.getView();
        TextView send = page.findViewById(R.id.app_account_regist_btn_send);
        type(page, R.id.app_account_regist_edit_mobile, phone);
        smsCode(store, page, R.id.app_account_regist_btn_send, phone, "1");
        // Advancing the looper clock by 60 s lets the send button's countdown run out. waitFor
        // then waits until the button shows its idle label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the user waits out the countdown
        waitFor("the countdown to end", () -> "获取".equals(send.getText().toString()));

        type(page, R.id.app_account_regist_edit_mobile, "");
        // Clearing the log first keeps the earlier send from matching the check below: with the
        // phone emptied, the click must toast and make no /user/sendcode request.
        StubServer.clearLog();
        send.performClick();
        waitForToast("请输入手机号");
        assertTrue(StubServer.log().stream().noneMatch(l -> l.contains("/user/sendcode")));
    }

    @Test
    public void logInAskedForByTheMeTabShowsTheMeTab() {
        server();
        // With Configuration cleared no user is logged in, so tapping the app_ll_tab4 tab must ask
        // for AccountActivity through startActivityForResult.
        Configuration.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab4).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), asked.intent.getComponent().getClassName());
        // As the platform does: a request started in a new task is answered "cancelled" at once.
        boolean newTask = (asked.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        // Whether or not a result reaches MainActivity, the test then expects that screen itself
        // to show the Me tab after the login.
        if (newTask) {
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        }
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, asked.intent).setup().get();
        // The request opens on the register fragment, so the test follows that page's link to the
        // login page before typing.
        account.mRegistFragment.getView().findViewById(R.id.app_account_link_login).performClick();
        View page = account.mLoginFragment.getView();
        type(page, R.id.app_account_login_edit_mobile, "13800000004");
        type(page, R.id.app_account_login_edit_password, "abc123");
        submit(account);
        waitFor("the login", account::isFinishing);
        if (!newTask) {
            // Without a new task, the login screen's own result code and data are handed back to
            // MainActivity, as the platform does when it finishes.
            shadowOf(main).receiveResult(asked.intent, shadowOf(account).getResultCode(),
                    shadowOf(account).getResultIntent());
        }
        // Lets MainActivity handle the result and any work that result posted before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        // Drains every start recorded on MainActivity. None of them may be a new MainActivity,
        // because the Me tab must appear on the screen that asked.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue("a new MainActivity replaced the one that asked",
                    !MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        Fragment me = null;
        // The last MeFragment the fragment manager holds is kept; it must exist and be visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f;
            }
        }
        assertNotNull("the Me tab was not shown", me);
        assertTrue(me.isVisible());
    }

    @Test
    public void resetThePasswordBySmsCodeThenLogInWithTheNewOne() {
        Store store = server();
        // The store returns its live user object, so the password read from it changes when the
        // app resets it. The finally block writes the old password back so that later tests can
        // still log in with it.
        JsonObject user = store.userByPhone("+86", "13800000005");
        String old = Store.s(user, "password");
        try {
            AccountActivity account = account(1);
            account.mLoginFragment.getView().findViewById(R.id.app_account_link_forget).performClick();
            View page = account.mForgetFragment.getView();
            type(page, R.id.app_account_forget_edit_mobile, "13800000005");
            String code = smsCode(store, page, R.id.app_account_forget_btn_send, "13800000005", "2");
            type(page, R.id.app_account_forget_edit_password, "newpw789");
            type(page, R.id.app_account_forget_edit_verify, code);
            submit(account);
            waitForToast("密码修改成功");
            assertEquals("newpw789", Store.s(user, "password"));
            // After the reset the pager must be on item 1, and the next steps type into the login
            // fragment.
            assertEquals(1, account.app_account_pager.getCurrentItem());

            View login = account.mLoginFragment.getView();
            type(login, R.id.app_account_login_edit_mobile, "13800000005");
            type(login, R.id.app_account_login_edit_password, "newpw789");
            submit(account);
            waitFor("the login", account::isFinishing);
            // The saved uid must be this user's, which shows that the new password opened a
            // session for the same account.
            assertEquals(Store.s(user, "uid"), Configuration.getString("config_user_uid"));
        } finally {
            user.addProperty("password", old);
        }
    }

    @Test
    public void aPickedCountryCodeIsTheMobilePrefixTheLoginSends() {
        server();
        AccountActivity account = account(1);
        View page = account.mLoginFragment.getView();
        page.findViewById(R.id.app_ll_code).performClick();
        // The prefix picker is asked for a result. The test builds CountyCodeActivity from the
        // recorded intent, clicks a row, and hands its result back to the account screen.
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        CountyCodeActivity county = Robolectric.buildActivity(CountyCodeActivity.class, pick.intent).setup().get();
        ListView list = county.findViewById(R.id.app_lv_county);
        // The filter is typed only once more than one row has loaded, so a count of 1 afterwards
        // is due to filtering alone.
        waitFor("the prefix list", () -> list.getAdapter().getCount() > 1);
        ((EditText) county.findViewById(R.id.app_et_county)).setText("Hong");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(county.isFinishing());
        shadowOf(account).receiveResult(pick.intent, shadowOf(county).getResultCode(),
                shadowOf(county).getResultIntent());
        assertEquals("+852", ((TextView) page.findViewById(R.id.app_tv_code)).getText().toString());

        StubServer.clearLog();
        type(page, R.id.app_account_login_edit_mobile, "61234567");
        type(page, R.id.app_account_login_edit_password, "abc123");
        submit(account);
        waitFor("the login", account::isFinishing);
        // The logged login request must carry the picked prefix as mobile_prefix, and the prefix
        // must also be saved in Configuration.
        assertTrue(StubServer.log().stream().anyMatch(l -> l.contains("/user/login") && l.contains("mobile_prefix=+852")));
        assertEquals("+852", Configuration.getString("config_user_prefix"));
    }

    @Test
    public void theRegisterPageOpensThePrivacyPolicy() {
        server();
        AccountActivity account = account(2);
        account.mRegistFragment.getView().findViewById(R.id.app_account_link_agreement).performClick();
        WebViewActivity web = next(account, WebViewActivity.class).get();
        // The link must open WebViewActivity and load exactly this URL.
        assertEquals("http://www.example-app.example/m/privacy-policy",
                shadowOf((WebView) web.findViewById(R.id.app_webview)).getLastLoadedUrl());
    }

    @Test
    public void anExpiredSessionIsClearedLogsOutOfChatAndOpensTheAccountScreen() {
        Store store = server();
        login("13800000007", "abc123");
        // Drains the activity starts recorded during the login, so that next() below sees only
        // what MainActivity starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        // Removing the saved sid from the store's sessions object makes the session unknown to the
        // server, so MainActivity's first request meets an expired session.
        store.obj("sessions").remove(Configuration.getString("config_user_sid"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app must clear sid and uid and log out of chat. It must then open AccountActivity
        // with login_interface "login_other" on pager item 2.
        waitFor("the session to be cleared", () -> Configuration.getString("config_user_sid").isEmpty());
        assertEquals("", Configuration.getString("config_user_uid"));
        assertNull(EMChatManager.getInstance().getCurrentUser());
        AccountActivity account = next(main, AccountActivity.class).get();
        assertEquals("login_other", account.login_interface);
        assertEquals(2, account.app_account_pager.getCurrentItem());
    }
}
