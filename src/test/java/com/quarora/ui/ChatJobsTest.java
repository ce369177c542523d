/*
 * Exercises chat, the conversation list, system notices, push and the sync services under
 * Robolectric. Most tests log in through signedIn, which waits until the chat manager has a
 * current user. They then open screens directly or through next(), and check shown texts, the stub
 * server's Store and posted notifications. Push tests build the broadcast intent and deliver it
 * through the application or to a new receiver instance. Service tests take the started service
 * intent and run that service by hand. The store outlives each test, so fields a test changes are
 * snapshotted with keep() and put back in finally blocks.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ConversationListActivity;
import com.easemob.chatuidemo.utils.DateUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liubo.customeswipemenulistview.SwipeMenuListView;
import com.quarora.R;
import com.quarora.bean.HXContactInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.service.UploadHXContractService;
import com.quarora.service.UploadHXMsgService;
import com.quarora.service.UploadTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.Store;
import server.StubServer;

/** Chat, the conversation list, notices, push and the chat sync services. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** Logs in and lets the main screen sign in to the chat service, as after a user's login. */
    private static MainActivity signedIn(String phone) {
        // login() returns once the account screen has finished. MainActivity is then built from
        // the recorded start, and its chat sign-in is done once the chat manager reports a current
        // user.
        AccountActivity account = login(phone, "abc123");
        MainActivity main = next(account, MainActivity.class).get();
        waitFor("the chat login", () -> EMChatManager.getInstance().getCurrentUser() != null);
        return main;
    }

    private static String lastText(String partner) {
        // Takes the newest message in the conversation with this partner. The conversation must
        // hold at least one message with a text body, or the get or the cast throws.
        List<EMMessage> messages = EMChatManager.getInstance().getConversation(partner).getAllMessages();
        return ((TextMessageBody) messages.get(messages.size() - 1).getBody()).getMessage();
    }

    @Test
    public void supportChatFromSettingsShowsTheFixedReplyAndSendsMessages() {
        signedIn("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.app_setting_noputrole).performClick();
        ChatActivity chat = next(setting, ChatActivity.class).get();
        // The title and the fixed reply are both awaited, because the chat screen fills them in
        // only after loading.
        waitFor("the partner's name and the fixed reply", () -> "幕后圈客服".equals(((TextView) chat
                .findViewById(R.id.app_tv_chat_title)).getText().toString())
                && texts(chat.getWindow().getDecorView()).contains("请问有什么可以帮您"));

        chat.findViewById(R.id.app_btn_chat_send).performClick();
        // Sending with the input empty must toast instead of sending.
        waitForToast("请输入内容");

        ((EditText) chat.findViewById(R.id.app_et_chat_input)).setText("发票怎么开？");
        chat.findViewById(R.id.app_btn_chat_send).performClick();
        waitFor("the sent message", () -> texts(chat.getWindow().getDecorView()).contains("发票怎么开？"));
        // The typed text must also be the newest message in the chat manager's conversation with
        // partner 101937.
        assertEquals("发票怎么开？", lastText("101937"));
    }

    @Test
    public void songsChosenFromMySubmissionsAreSentToTheSubmitter() {
        signedIn("13800000001");
        // PROJECT_ID picks whose submissions the screen loads; the test waits for a known song
        // before going on.
        Intent intent = new Intent().putExtra(SubmitLyricSongListActivity.PROJECT_ID, "501");
        SubmitLyricSongListActivity submitted = Robolectric.buildActivity(SubmitLyricSongListActivity.class,
                intent).setup().get();
        waitFor("the submitted songs", () -> texts(submitted.getWindow().getDecorView()).contains("雨后"));
        submitted.findViewById(R.id.app_submit_list_tv_ask).performClick();
        ChatActivity chat = next(submitted, ChatActivity.class).get();
        waitFor("the submitter's name", () -> "陈默".equals(
                ((TextView) chat.findViewById(R.id.app_tv_chat_title)).getText().toString()));

        chat.findViewById(R.id.app_tv_chat_songs).performClick();
        // Peeking reads the for-result intent without removing it, so next() below can still take
        // the same start. The peeked intent is later used to route the chooser's result back.
        Intent choose = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ChooseSongListActivity songs = next(chat, ChooseSongListActivity.class).get();
        songs.findViewById(R.id.app_tv_send).performClick();
        // Send with nothing ticked must leave the chooser open; after row 0 is ticked, send must
        // finish it.
        assertFalse("nothing ticked: the screen stays", songs.isFinishing());
        ListView list = songs.findViewById(R.id.app_lv_songs);
        list.getAdapter().getView(0, null, list).performClick();
        songs.findViewById(R.id.app_tv_send).performClick();
        assertTrue(songs.isFinishing());

        // Hands the chooser's result to the chat screen as onActivityResult would, which makes the
        // chat send the song message.
        shadowOf(chat).receiveResult(choose, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        waitFor("the song message", () -> texts(chat.getWindow().getDecorView()).contains("歌曲《雨后》"));
        assertTrue(lastText("10003").startsWith("歌曲《雨后》"));
    }

    @Test
    public void theMorePageBlocksAndUnblocksThePartner() {
        signedIn("13800000001");
        // The profile of user 10005 opens a chat through its chat button, and the chat's more
        // button opens IMMoreDetailActivity.
        SingerDetailActivity profile = Robolectric.buildActivity(SingerDetailActivity.class,
                new Intent().putExtra("userId", "10005")).setup().get();
        profile.findViewById(R.id.app_tv_singer_chat).performClick();
        ChatActivity chat = next(profile, ChatActivity.class).get();
        chat.findViewById(R.id.app_tv_chat_more).performClick();
        IMMoreDetailActivity more = next(chat, IMMoreDetailActivity.class).get();
        TextView status = more.findViewById(R.id.app_tv_status);
        waitFor("the partner", () -> "赵一".equals(
                ((TextView) more.findViewById(R.id.app_tv_display_name)).getText().toString()));

        // Blocking must append the marker to the status text and add 10005 to user 10001's blocked
        // list in the store.
        pickInBlockDialog(more, R.id.app_tv_block);
        waitFor("blocked", () -> status.getText().toString().endsWith("|已屏蔽"));
        assertTrue(Store.strings(StubServer.store().user("10001"), "blocked").contains("10005"));

        // Unblocking must remove both the marker and the store entry.
        pickInBlockDialog(more, R.id.app_tv_unblock);
        waitFor("unblocked", () -> !status.getText().toString().contains("已屏蔽"));
        assertFalse(Store.strings(StubServer.store().user("10001"), "blocked").contains("10005"));
        pickInBlockDialog(more, R.id.app_tv_cancel);
        // The latest-toast check is null only if no toast was shown at all in this test, so
        // blocking and unblocking must not toast either.
        assertNull("cancel tells of nothing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConversationListOpensAChatAndSwipeDeletesOne() {
        MainActivity main = signedIn("13800000001");
        main.findViewById(R.id.app_rl_conver).performClick();
        ConversationListActivity conversations = next(main, ConversationListActivity.class).get();
        View root = conversations.getWindow().getDecorView();
        // The expected time is formatted with the app's own DateUtils, so it follows the same time
        // zone and locale as the list.
        String time = DateUtils.getTimestampString(new Date(1735700120000L));
        // texts() joins shown texts one per line, so the name, time and last message must appear
        // as consecutive lines.
        waitFor("the conversations and the notice row", () -> texts(root).contains("王小北\n" + time + "\n好的，我先下单。\n")
                && texts(root).contains("系统通知"));
        SwipeMenuListView list = conversations.findViewById(R.id.list);
        // rowOf gives the child index of user 10004's row; it is used as the clicked child and as
        // the click position and id.
        int row = rowOf(list, "10004");

        list.performItemClick(list.getChildAt(row), row, row);
        ChatActivity chat = next(conversations, ChatActivity.class).get();
        assertEquals("王小北", ((TextView) chat.findViewById(R.id.app_tv_chat_title)).getText().toString());

        // The messages from 10004 are collected before the delete, so that each can be checked
        // afterwards for 10001 in deleted_by.
        List<JsonObject> held = StubServer.store().where("messages", m -> Store.s(m, "from").equals("10004"));
        // deleted_by is snapshotted on every message, and the restorer runs in finally so later
        // tests see the messages undeleted.
        Runnable restore = keep(StubServer.store().all("messages"), "deleted_by");
        try {
            // The left swipe reveals the row's menu. Its delete text is then clicked through its
            // nearest ancestor that has a click listener.
            swipeLeft(list, row);
            clickText(list.getChildAt(row), "删除");
            waitForToast("删除聊天记录成功");
            assertFalse(texts(root).contains("王小北"));
            for (JsonObject m : held) {
                assertTrue(Store.strings(m, "deleted_by").contains("10001"));
            }
        } finally {
            restore.run();
        }
    }

    @Test
    public void aNewMessageIsCachedNotifiedAndCountedOnTheBadge() {
        MainActivity main = signedIn("13800000001");
        TextView badge = main.findViewById(R.id.app_tv_unread_number);
        // Counts the notices for 10001 that 10001 has not read. The regex |10001 matches a uid
        // that is either empty or exactly 10001. The badge must then show this count plus one for
        // the new message.
        int notices = StubServer.store().where("notices", n -> Store.s(n, "uid").matches("|10001")
                && !Store.strings(n, "read_by").contains("10001")).size();

        // Builds an incoming text message with sender attributes; the chat manager's
        // receiveMessage must report that it took it.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("10006");
        message.addBody(new TextMessageBody("周末能录和声吗？"));
        message.setAttribute("headimg", "http://img.app-service.example/avatar/10006.png");
        message.setAttribute("level", "4");
        message.setAttribute("displayname", "苏唱");
        assertTrue(EMChatManager.getInstance().receiveMessage(message));

        // The sender's display name must be cached in ConfigurationIM under the key huanxin10006.
        assertTrue(ConfigurationIM.getString("huanxin10006", "").contains("苏唱"));
        // The first posted notification must carry the sender's name as its title and the message
        // as its text.
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("苏唱", shadowOf(posted).getContentTitle().toString());
        assertEquals("周末能录和声吗？", shadowOf(posted).getContentText().toString());
        waitFor("the badge", () -> badge.isShown() && badge.getText().toString().equals(String.valueOf(notices + 1)));
    }

    @Test
    public void systemNoticesListPageAndOpenTheirLinks() {
        signedIn("13800000001");
        ConversationListActivity conversations = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        SwipeMenuListView contacts = conversations.findViewById(R.id.list);
        // Waits until the notice row's text is shown; child 0 is then clicked as that row.
        waitFor("the notice row", () -> texts(contacts).contains("热门搜索"));
        contacts.getChildAt(0).performClick();
        // read_by is snapshotted before SystemNotifyActivity opens, because the test expects
        // opening it to mark notices read.
        Runnable restore = keep(StubServer.store().all("notices"), "read_by");
        SystemNotifyActivity notices = next(conversations, SystemNotifyActivity.class).get();
        try {
            // The first load must end with the no-more-data toast. The list then holds 5 notice
            // cards not counting footers, and notice 4 is marked read by 10001.
            waitForToast("没有更多数据了");
            ListView list = notices.findViewById(R.id.app_lv_system);
            assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
            assertTrue(Store.strings(StubServer.store().find("notices", "id", "4"), "read_by").contains("10001"));
            // The refresh is called directly; asking for earlier notices must report that there
            // are none.
            notices.onRefresh();
            waitForToast("没有更多之前的通知了");

            // Each card's link is clicked by its shown text, and the screen or extra it starts is
            // checked. The order link opens the order detail, which must load order QO100001.
            clickText(row(list, "签约邀请"), "申请签约");
            assertEquals(SigningInformationActivity.class.getName(),
                    shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
            clickText(row(list, "热门搜索"), "大家都在听《夜航星》");
            assertEquals("夜航星", shadowOf(notices).getNextStartedActivity().getStringExtra("searname"));
            clickText(row(list, "欢迎来到幕后圈"), "常见问题");
            assertEquals("http://blog.app.example/category/faq/",
                    next(notices, WebViewActivity.class).get().getIntent().getStringExtra("url"));
            clickText(row(list, "订单进度提醒"), "查看订单");
            OrderDetailProducerActivity order = next(notices, OrderDetailProducerActivity.class).get();
            waitFor("the order", () -> texts(order.getWindow().getDecorView()).contains("QO100001"));
        } finally {
            restore.run();
        }
    }

    @Test
    public void pushClientIdIsStoredAtStartAndUploaded() {
        login("13800000002", "abc123");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        // For a user already logged in, the welcome screen must finish on its own. By then the
        // push client id in the getui_push preferences must equal config_user_token.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("MainActivity", welcome::isFinishing);
        String cid = RuntimeEnvironment.getApplication().getSharedPreferences("getui_push", 0).getString("clientid", null);
        assertEquals(cid, Configuration.getString("config_user_token"));

        next(welcome, MainActivity.class);
        // MainActivity's start is taken first. UploadTokenService is then run by hand, and user
        // 10002's device_token in the store must become the client id.
        startedService(UploadTokenService.class);
        waitFor("the upload", () -> cid.equals(Store.s(StubServer.store().user("10002"), "device_token")));
    }

    @Test
    public void aPushPayloadPostsANotificationThatOpensItsScreen() {
        signedIn("13800000001");
        // push() broadcasts the payload and idles the looper, so the notification is already
        // posted when onlyNotification reads it.
        push("{\"f\":\"1\",\"p\":{\"url\":\"http://www.studio.example/im/10003\",\"inner\":\"1\","
                + "\"message\":\"陈默给你发了私信\"}}");
        Notification posted = onlyNotification();
        assertEquals("陈默给你发了私信", shadowOf(posted).getContentText().toString());
        // The notification's PendingIntent is unwrapped to its saved intent, which builds
        // ChatActivity as a tap would.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitFor("the partner's name", () -> "陈默".equals(
                ((TextView) chat.findViewById(R.id.app_tv_chat_title)).getText().toString()));
    }

    @Test
    public void aSecondPushOpensItsOwnChatNotTheFirsts() throws Exception {
        signedIn("13800000001");
        push("{\"f\":\"1\",\"p\":{\"url\":\"http://www.studio.example/im/10003\",\"inner\":\"1\","
                + "\"message\":\"陈默给你发了私信\"}}");
        // pushAgain delivers to a new receiver instance. Of the two notifications, the one whose
        // text names the second partner must open that partner's chat.
        pushAgain("{\"f\":\"1\",\"p\":{\"url\":\"http://www.studio.example/im/10004\",\"inner\":\"1\","
                + "\"message\":\"王小北给你发了私信\"}}");
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, all.size());
        Notification second = all.stream().filter(n -> "王小北给你发了私信".equals(
                shadowOf(n).getContentText().toString())).findFirst().get();
        Intent open = shadowOf(second.contentIntent).getSavedIntent();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitFor("the second partner's name", () -> "王小北".equals(
                ((TextView) chat.findViewById(R.id.app_tv_chat_title)).getText().toString()));
    }

    @Test
    public void aPushPayloadWithNoRouteStillNotifies() {
        // Only the server is started, with no login. The notification must still post with the
        // message as its text, but with no content intent.
        server();
        push("{\"f\":\"1\",\"p\":{\"url\":\"http://www.studio.example/im/10003\",\"inner\":\"1\","
                + "\"message\":\"登录后查看私信\"}}");
        assertEquals("登录后查看私信", shadowOf(onlyNotification()).getContentText().toString());
        assertNull(onlyNotification().contentIntent);
    }

    @Test
    public void theSyncServicesFetchMissedMessagesSendMyContactsAndStop() {
        signedIn("13800000001");
        // Message m1 from 10004 is put into the local conversation first. After the sync the
        // conversation must hold three messages, the newest being the server's last.
        EMMessage held = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        held.setMsgId("m1");
        held.setFrom("10004");
        held.setMsgTime(1735700000000L);
        held.addBody(new TextMessageBody("你好，想咨询一下全案制作的周期。"));
        EMChatManager.getInstance().receiveMessage(held);
        // The two services write read on messages and contact_uids on users, so both fields are
        // snapshotted and restored in finally.
        Runnable restore = keep(StubServer.store().all("messages"), "read");
        Runnable restoreContacts = keep(StubServer.store().all("users"), "contact_uids");
        try {
            UploadHXMsgService messages = startedService(UploadHXMsgService.class);
            // A sync service counts as done only once it has stopped itself.
            waitFor("the missed messages", () -> shadowOf(messages).isStoppedBySelf());
            assertEquals("好的，我先下单。", lastText("10004"));
            assertEquals(3, EMChatManager.getInstance().getConversation("10004").getAllMessages().size());

            UploadHXContractService contacts = startedService(UploadHXContractService.class);
            waitFor("the contact sync", () -> shadowOf(contacts).isStoppedBySelf());
            // The contact sync must have stored exactly 10004 as 10001's contacts.
            assertEquals("[\"10004\"]", StubServer.store().user("10001").get("contact_uids").toString());
        } finally {
            restore.run();
            restoreContacts.run();
        }
    }

    /** The push SDK hands the receiver a payload. */
    private static void push(String json) {
        RuntimeEnvironment.getApplication().sendBroadcast(pushIntent(json));
        // sendBroadcast only queues the delivery; idle() runs the main looper so the receiver has
        // handled the push before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent pushIntent(String json) {
        // The package is set so that only the app's receiver matches. The payload travels as UTF-8
        // bytes, not as a String.
        return new Intent("com.igexin.sdk.action.quarora_push").setPackage("com.quarora")
                .putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8))
                .putExtra("taskid", "t1").putExtra("messageid", "m1");
    }

    /**
     * A further push: the platform hands each broadcast to a new instance of the receiver the manifest
     * names (Robolectric keeps one instance for the whole test).
     */
    private static void pushAgain(String json) throws Exception {
        Intent intent = pushIntent(json);
        // The first receiver the package manager resolves for the intent is created through its
        // no-argument constructor, and its onReceive is called directly.
        ResolveInfo receiver = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    private static Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Fails unless exactly one notification has been posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Creates the service the app started, as the platform would. */
    private static <T extends Service> T startedService(Class<T> type) {
        // Skips started services of other types and throws once the queue runs out.
        // startCommand(0, 1) passes flags 0 and start id 1.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                throw new AssertionError("expected " + type.getSimpleName() + " to start");
            }
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Puts the field of the items back as it is now. */
    private static Runnable keep(List<JsonObject> items, String field) {
        // Values are deep-copied so that later in-place edits to an array do not reach the
        // snapshot. A missing field is recorded as null, and the restorer then leaves that field
        // removed.
        List<JsonElement> was = new ArrayList<JsonElement>();
        for (JsonObject item : items) {
            was.add(item.has(field) ? item.get(field).deepCopy() : null);
        }
        return () -> {
            // The restorer indexes the snapshot by position in items, so that list must keep its
            // size and order until the restorer runs.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).remove(field);
                if (was.get(i) != null) {
                    items.get(i).add(field, was.get(i));
                }
            }
        };
    }

    /** A notice card as the list draws it. */
    private static View row(ListView list, String header) {
        // Each non-footer row is built fresh with getView, so rows off screen are found too. A
        // header matches only as the first line or as a whole later line: header X matches X
        // followed by a newline, but not XY.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(header + "\n") || texts(row).contains("\n" + header + "\n")) {
                return row;
            }
        }
        throw new AssertionError("no notice " + header);
    }

    /** The list's child showing the conversation with this user. */
    private static int rowOf(SwipeMenuListView list, String uid) {
        // Only children currently on screen are searched, each checked against the adapter item at
        // the first visible position plus its index.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof HXContactInfo && uid.equals(((HXContactInfo) item).uid)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + uid);
    }

    private static void swipeLeft(SwipeMenuListView list, int row) {
        View child = list.getChildAt(row);
        // Down near the right edge at mid-height, a move to half the width, then up at x 10 over
        // 100 ms of event time. A width of 1080, for example, gives x 1070, then 535, then 10: a
        // leftward drag.
        float y = child.getTop() + child.getHeight() / 2f;
        float right = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Clicks the nearest view that listens, from the shown text up. */
    private static void clickText(View root, String text) {
        View view = shown(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        // Climbs from the matched TextView to the first view that has a click listener, so text
        // inside a clickable container still triggers it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View shown(View view, String text) {
        // A depth-first search that skips hidden subtrees and returns the first TextView whose
        // whole text equals the given text.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pickInBlockDialog(IMMoreDetailActivity more, int item) {
        more.findViewById(R.id.app_tv_nav_more).performClick();
        // The item is looked up in the latest dialog after the more button opens it, and it must
        // be visible before it is clicked.
        View offered = ShadowDialog.getLatestDialog().findViewById(item);
        assertEquals(View.VISIBLE, offered.getVisibility());
        offered.performClick();
    }
}
