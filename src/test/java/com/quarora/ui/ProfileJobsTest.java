package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.texts;
import static com.quarora.TestSupport.waitFor;
import static com.quarora.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.commons.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import server.Store;
import server.StubServer;

/** Issue 14: the Me tab, the profile, certification, real-name verification and settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Runs the job and then puts the user's record in the store back as it was. */
    private static void restoring(String uid, Runnable job) {
        JsonObject user = StubServer.store() == null ? null : StubServer.store().user(uid);
        if (user == null) {
            com.quarora.TestSupport.server();
            user = StubServer.store().user(uid);
        }
        JsonObject saved = user.deepCopy();
        try {
            job.run();
        } finally {
            for (String key : new ArrayList<String>(user.keySet())) {
                user.remove(key);
            }
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                user.add(e.getKey(), e.getValue());
            }
        }
    }

    private static String field(String uid, String name) {
        return Store.s(StubServer.store().user(uid), name);
    }

    /** Logs in and opens the Me tab of a new main screen, once its profile has arrived. */
    private static MainActivity meTab(String phone) {
        login(phone, "abc123");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab4).performClick();
        waitFor("the profile", () -> main.findViewById(R.id.app_my_cri_imgage).hasOnClickListeners());
        return main;
    }

    /** Hands the finished child's result back to the screen that started it, as the platform does. */
    private static void back(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // ---- job 1: the Me tab ----

    @Test
    public void theMeTabShowsTheProfileAndOpensEachEntry() {
        MainActivity main = meTab("13800000002");
        String shown = texts(main.findViewById(R.id.app_my_scroll));
        assertTrue(shown, shown.contains("周雨\nzhouyu\n歌手\n作词\n"));
        assertTrue(main.findViewById(R.id.app_iv_level).isShown());
        assertEquals((int) QuaroraApplication.roleColor.get("歌手"),
                ((ColorDrawable) main.findViewById(R.id.app_rl_me_top).getBackground()).getColor());
        waitFor("the order badge", () -> main.findViewById(R.id.app_tv_order_count).isShown());

        int[] entries = {R.id.app_my_ll_setting, R.id.app_my_friend, R.id.app_my_ll_project, R.id.app_my_ll_music,
                R.id.app_iv_my_consersation, R.id.app_my_ll_role, R.id.my_ll_card, R.id.my_ll_order,
                R.id.my_ll_balance_copyright, R.id.my_ll_sell, R.id.app_my_cri_imgage};
        String[] screens = {".ui.SettingActivity", ".ui.InviteFriendActivity", ".ui.MyCircleProjectActivity",
                ".ui.MylikeRoleActivity", "com.easemob.chatuidemo.activity.ConversationListActivity",
                ".ui.ClaimMoreRoleActivity", ".ui.SingerDetailActivity", ".ui.MyOrderActivity",
                ".ui.MyBalanceCopyRightActivity", ".ui.MySellActivity", ".ui.InformationActivity"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i], started(main));
        }
    }

    @Test
    public void aFirstRoleWithoutItsOwnColourTakesTheOtherColour() {
        restoring("10002", () -> {
            StubServer.store().user("10002").addProperty("description", "吉他/歌手");
            MainActivity main = meTab("13800000002");
            assertEquals("zhouyu", text(main, R.id.app_me_tv_behindid));
            assertEquals((int) QuaroraApplication.roleColor.get("其他"),
                    ((ColorDrawable) main.findViewById(R.id.app_rl_me_top).getBackground()).getColor());
        });
    }

    // ---- job 2: edit my profile ----

    /** Plays the camera (or crop app) the screen started: writes a photo where asked, then answers OK. */
    private static void takePicture(Activity from, String action) throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(action, shot.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (out == null) {
            data.putExtra("data", photo);
        } else if ("file".equals(out.getScheme())) {
            try (FileOutputStream file = new FileOutputStream(out.getPath())) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
            }
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            shadowOf(from.getContentResolver()).registerInputStream(out,
                    new ByteArrayInputStream(bytes.toByteArray()));
        }
        shadowOf(from).receiveResult(shot.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void editingMyProfileChangesTheAvatarStageNameAndPlatformId() {
        restoring("10004", () -> {
            MainActivity main = meTab("13800000004");
            main.findViewById(R.id.app_my_cri_imgage).performClick();
            ActivityController<InformationActivity> infoScreen = next(main, InformationActivity.class);
            InformationActivity info = infoScreen.get();
            waitFor("the profile", () -> "王小北".equals(text(info, R.id.app_identificationname)));

            info.findViewById(R.id.app_my_name).performClick();
            StagenameActivity stage = next(info, StagenameActivity.class).get();
            type(stage, R.id.app_realname, "北");
            stage.findViewById(R.id.app_finish).performClick();
            waitForToast("艺名长度请限制在2-32位");
            type(stage, R.id.app_realname, "北北歌");
            stage.findViewById(R.id.app_finish).performClick();
            waitFor("the stage name saved", stage::isFinishing);
            back(info, stage);
            assertEquals("北北歌", text(info, R.id.app_identificationname));
            assertEquals("北北歌", field("10004", "name"));

            info.findViewById(R.id.app_my_behind).performClick();
            BehiderActivity id = next(info, BehiderActivity.class).get();
            type(id, R.id.app_behider_id, "bb");
            id.findViewById(R.id.app_behiderid_save).performClick();
            waitForToast("应为字母和数字组成不能以数字开头且必须大于4小于16");
            type(id, R.id.app_behider_id, "beibei88");
            id.findViewById(R.id.app_behiderid_save).performClick();
            waitFor("the platform id saved", id::isFinishing);
            back(info, id);
            assertEquals("beibei88", text(info, R.id.app_behiderid));
            assertFalse(info.findViewById(R.id.app_my_behind).isEnabled());
            assertEquals("beibei88", field("10004", "quaroraID"));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            info.findViewById(R.id.app_my_head).performClick();
            PhotoPickerActivity picker = next(info, PhotoPickerActivity.class).get();
            picker.findViewById(R.id.app_rl_photo_camera).performClick();
            try {
                takePicture(picker, MediaStore.ACTION_IMAGE_CAPTURE);
                back(info, picker);
                takePicture(info, "com.android.camera.action.CROP");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            waitForToast("头像已更新");
            String avatar = field("10004", "headimg");
            assertTrue(avatar, avatar.startsWith("http://img.app-service.example/head/"));
            assertTrue(StubServer.store().files.containsKey(avatar.substring(avatar.indexOf("head/"))));

            StubServer.clearLog();
            infoScreen.pause().resume();
            waitFor("the reload", () -> String.valueOf(((SimpleDraweeView) info.findViewById(R.id.app_my_image))
                    .getController()).contains(avatar));
            assertTrue(StubServer.log().stream().anyMatch(l -> l.contains("/user/show") && l.contains("uid=10004")));
        });
    }
}
