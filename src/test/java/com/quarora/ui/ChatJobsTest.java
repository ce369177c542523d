package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.texts;
import static com.quarora.TestSupport.waitFor;
import static com.quarora.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import com.google.gson.JsonObject;
import com.liubo.customeswipemenulistview.SwipeMenuListView;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.HXContactInfo;
import com.quarora.commons.config.ConfigurationIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Store;
import server.StubServer;

/** Chat, the conversation list, notices, push and the chat sync services. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** Logs in and lets the main screen sign in to the chat service, as after a user's login. */
    private static MainActivity signedIn(String phone) {
        AccountActivity account = login(phone, "abc123");
        MainActivity main = next(account, MainActivity.class).get();
        waitFor("the chat login", () -> EMChatManager.getInstance().getCurrentUser() != null);
        return main;
    }

    private static String lastText(String partner) {
        List<EMMessage> messages = EMChatManager.getInstance().getConversation(partner).getAllMessages();
        return ((TextMessageBody) messages.get(messages.size() - 1).getBody()).getMessage();
    }

    @Test
    public void supportChatFromSettingsShowsTheFixedReplyAndSendsMessages() {
        signedIn("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.app_setting_noputrole).performClick();
        ChatActivity chat = next(setting, ChatActivity.class).get();
        waitFor("the partner's name and the fixed reply", () -> texts(chat.getWindow().getDecorView())
                .contains("幕后圈客服") && texts(chat.getWindow().getDecorView()).contains("请问有什么可以帮您"));

        chat.findViewById(R.id.app_btn_chat_send).performClick();
        waitForToast("请输入内容");

        ((EditText) chat.findViewById(R.id.app_et_chat_input)).setText("发票怎么开？");
        chat.findViewById(R.id.app_btn_chat_send).performClick();
        waitFor("the sent message", () -> texts(chat.getWindow().getDecorView()).contains("发票怎么开？"));
        assertEquals("发票怎么开？", lastText("101937"));
    }

    @Test
    public void songsChosenFromMySubmissionsAreSentToTheSubmitter() {
        signedIn("13800000001");
        Intent intent = new Intent().putExtra(SubmitLyricSongListActivity.PROJECT_ID, "501");
        SubmitLyricSongListActivity submitted = Robolectric.buildActivity(SubmitLyricSongListActivity.class,
                intent).setup().get();
        waitFor("the submitted songs", () -> texts(submitted.getWindow().getDecorView()).contains("雨后"));
        submitted.findViewById(R.id.app_submit_list_tv_ask).performClick();
        ChatActivity chat = next(submitted, ChatActivity.class).get();
        waitFor("the submitter's name", () -> "陈默".equals(
                ((TextView) chat.findViewById(R.id.app_tv_chat_title)).getText().toString()));

        chat.findViewById(R.id.app_tv_chat_songs).performClick();
        Intent choose = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ChooseSongListActivity songs = next(chat, ChooseSongListActivity.class).get();
        songs.findViewById(R.id.app_tv_send).performClick();
        assertFalse("nothing ticked: the screen stays", songs.isFinishing());
        ListView list = songs.findViewById(R.id.app_lv_songs);
        list.getAdapter().getView(0, null, list).performClick();
        songs.findViewById(R.id.app_tv_send).performClick();
        assertTrue(songs.isFinishing());

        shadowOf(chat).receiveResult(choose, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        waitFor("the song message", () -> texts(chat.getWindow().getDecorView()).contains("歌曲《雨后》"));
        assertTrue(lastText("10003").startsWith("歌曲《雨后》"));
    }

    @Test
    public void theMorePageBlocksAndUnblocksThePartner() {
        signedIn("13800000001");
        ChatUserInfo partner = new ChatUserInfo();
        partner.toChatUserId = "10005";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("chatUserInfo", partner)).setup().get();
        chat.findViewById(R.id.app_tv_chat_more).performClick();
        IMMoreDetailActivity more = next(chat, IMMoreDetailActivity.class).get();
        TextView status = more.findViewById(R.id.app_tv_status);
        waitFor("the partner", () -> "赵一".equals(
                ((TextView) more.findViewById(R.id.app_tv_display_name)).getText().toString()));

        pickInBlockDialog(more, R.id.app_tv_block);
        waitFor("blocked", () -> status.getText().toString().endsWith("|已屏蔽"));
        assertTrue(Store.strings(StubServer.store().user("10001"), "blocked").contains("10005"));

        pickInBlockDialog(more, R.id.app_tv_unblock);
        waitFor("unblocked", () -> !status.getText().toString().contains("已屏蔽"));
        assertFalse(Store.strings(StubServer.store().user("10001"), "blocked").contains("10005"));
    }

    @Test
    public void theConversationListOpensAChatAndSwipeDeletesOne() {
        MainActivity main = signedIn("13800000001");
        main.findViewById(R.id.app_rl_conver).performClick();
        ConversationListActivity conversations = next(main, ConversationListActivity.class).get();
        View root = conversations.getWindow().getDecorView();
        waitFor("the conversations and the notice row", () -> texts(root).contains("王小北\n")
                && texts(root).contains("好的，我先下单。") && texts(root).contains("系统通知"));
        SwipeMenuListView list = conversations.findViewById(R.id.list);
        int row = rowOf(list, "10004");

        list.performItemClick(list.getChildAt(row), row, row);
        ChatActivity chat = next(conversations, ChatActivity.class).get();
        assertEquals("王小北", ((TextView) chat.findViewById(R.id.app_tv_chat_title)).getText().toString());

        List<JsonObject> held = StubServer.store().where("messages", m -> Store.s(m, "from").equals("10004"));
        try {
            swipeLeft(list, row);
            clickText(list.getChildAt(row), "删除");
            waitForToast("删除聊天记录成功");
            assertFalse(texts(root).contains("王小北"));
            for (JsonObject m : held) {
                assertTrue(Store.strings(m, "deleted_by").contains("10001"));
            }
        } finally {
            for (JsonObject m : StubServer.store().where("messages", m -> Store.s(m, "deleted_by").contains("10001"))) {
                m.remove("deleted_by");
            }
        }
    }

    @Test
    public void aNewMessageIsCachedNotifiedAndCountedOnTheBadge() {
        MainActivity main = signedIn("13800000001");
        TextView badge = main.findViewById(R.id.app_tv_unread_number);
        int notices = StubServer.store().where("notices", n -> Store.s(n, "uid").matches("|10001")
                && !Store.strings(n, "read_by").contains("10001")).size();

        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("10006");
        message.addBody(new TextMessageBody("周末能录和声吗？"));
        message.setAttribute("headimg", "http://img.app-service.example/avatar/10006.png");
        message.setAttribute("level", "4");
        message.setAttribute("displayname", "苏唱");
        assertTrue(EMChatManager.getInstance().receiveMessage(message));

        assertTrue(ConfigurationIM.getString("huanxin10006", "").contains("苏唱"));
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("苏唱", shadowOf(posted).getContentTitle().toString());
        assertEquals("周末能录和声吗？", shadowOf(posted).getContentText().toString());
        waitFor("the badge", () -> badge.isShown() && badge.getText().toString().equals(String.valueOf(notices + 1)));
    }

    /** The list's child showing the conversation with this user. */
    private static int rowOf(SwipeMenuListView list, String uid) {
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
        float y = child.getTop() + child.getHeight() / 2f;
        float right = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                try {
                    clickText(((ViewGroup) view).getChildAt(i), text);
                    return;
                } catch (AssertionError e) {
                    // not under this child
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static void pickInBlockDialog(IMMoreDetailActivity more, int item) {
        more.findViewById(R.id.app_tv_nav_more).performClick();
        View offered = ShadowDialog.getLatestDialog().findViewById(item);
        assertEquals(View.VISIBLE, offered.getVisibility());
        offered.performClick();
    }
}
