/*
 * Robolectric tests that drive the Me tab and the screens reached from it against an in-process
 * stub server, then check both the views and the user records in the server's store. `meTab` logs
 * a user in and returns a main screen with its profile loaded. Each step clicks a view, picks up
 * the started screen with `next`, and hands a finished child's result back to its parent with
 * `back`. `takePicture` answers camera and crop requests. Tests that change a stored user run
 * inside `restoring`, so later tests see the original record.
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

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ConversationListActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import server.Store;
import server.StubServer;

/** Issue 14: the Me tab, the profile, certification, real-name verification and settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Runs the job and then puts the user's record in the store back as it was. */
    private static void restoring(String uid, Runnable job) {
        // The record is edited in place rather than replaced, so anything that already holds this
        // object sees the restored contents; the deep copy is taken before the job runs so nothing
        // the job changes reaches the snapshot.
        JsonObject user = server().user(uid);
        JsonObject saved = user.deepCopy();
        try {
            job.run();
        } finally {
            // The keys are copied into a list first because removing members while iterating the
            // object's live key set would throw a ConcurrentModificationException; clearing every
            // key also drops members the job added.
            for (String key : new ArrayList<String>(user.keySet())) {
                user.remove(key);
            }
            // Only the snapshot's members are put back, so the record ends up with exactly the
            // keys and values it had before the job.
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
        // Drains every intent the login queued on the application, so later `next` and `started`
        // calls only see screens opened from the main screen; the loop stops once the queue
        // returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        // `setup()` takes the activity through create, start and resume, so the tab views exist
        // and their listeners are set before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab4).performClick();
        // The avatar's click listener serves as the signal that the profile response has been
        // applied, since the test has no other hook for it.
        waitFor("the profile", () -> main.findViewById(R.id.app_my_cri_imgage).hasOnClickListeners());
        return main;
    }

    /** Hands the finished child's result back to the screen that started it, as the platform does. */
    private static void back(Activity parent, Activity child) {
        // The child must already be finishing so its result code and data are final when they are
        // read.
        ShadowActivity shadow = shadowOf(child);
        assertTrue(child.isFinishing());
        // `receiveResult` matches the given intent against the parent's recorded
        // `startActivityForResult` calls to find the request code, so this relies on the child
        // having been built from the intent the parent started.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The short class name is relative to the package, which gives values such as
        // ".ui.MyidActivity"; null means nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing from the layout or the view is not a TextView.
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
        // The newline-joined substring requires name, platform id and both roles to appear
        // consecutively and in this order, not merely somewhere on the page.
        assertTrue(shown, shown.contains("周雨\nzhouyu\n歌手\n作词\n"));
        assertTrue(main.findViewById(R.id.app_iv_level).isShown());
        // The header colour must be the one mapped to the first role; the int cast unboxes, so a
        // missing key would fail with a NullPointerException rather than an assertion.
        assertEquals((int) QuaroraApplication.roleColor.get("歌手"),
                ((ColorDrawable) main.findViewById(R.id.app_rl_me_top).getBackground()).getColor());
        // The order badge arrives separately from the profile, so it gets its own wait.
        waitFor("the order badge", () -> main.findViewById(R.id.app_tv_order_count).isShown());

        // This array and `screens` are parallel: entry i must open screen i, so both must keep the
        // same length and order.
        int[] entries = {R.id.app_my_ll_setting, R.id.app_my_friend, R.id.app_my_ll_project, R.id.app_my_ll_music,
                R.id.app_iv_my_consersation, R.id.app_my_ll_role, R.id.my_ll_card, R.id.my_ll_order,
                R.id.my_ll_balance_copyright, R.id.my_ll_sell, R.id.app_my_cri_imgage};
        Class<?>[] screens = {SettingActivity.class, InviteFriendActivity.class, MyCircleProjectActivity.class,
                MylikeRoleActivity.class, ConversationListActivity.class, ClaimMoreRoleActivity.class,
                SingerDetailActivity.class, MyOrderActivity.class, MyBalanceCopyRightActivity.class,
                MySellActivity.class, InformationActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Each started screen is consumed before the next click, which keeps the
            // started-activity queue lined up with the arrays; a screen that closes right away
            // would fail here.
            assertFalse(next(main, screens[i].asSubclass(Activity.class)).get().isFinishing());
        }
    }

    @Test
    public void aFirstRoleWithoutItsOwnColourTakesTheOtherColour() {
        // With the description "吉他/歌手" the first role is "吉他". The test expects the header to take
        // the "其他" colour, and not that of the second role "歌手".
        restoring("10002", () -> {
            StubServer.store().user("10002").addProperty("description", "吉他/歌手");
            MainActivity main = meTab("13800000002");
            // Checks that the profile was rendered before the colour is read, so a default
            // background cannot pass by accident.
            assertEquals("zhouyu", text(main, R.id.app_me_tv_behindid));
            assertEquals((int) QuaroraApplication.roleColor.get("其他"),
                    ((ColorDrawable) main.findViewById(R.id.app_rl_me_top).getBackground()).getColor());
        });
    }

    // ---- job 2: edit my profile ----

    /** Plays the camera (or crop app) the screen started: writes a photo where asked, then answers OK. */
    private static void takePicture(Activity from, String action) {
        // Each call consumes one pending for-result start, so calls must follow the screen's own
        // order of requests.
        ShadowActivity.IntentForResult shot = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(action, shot.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        // Three cases. With no output URI, a thumbnail goes back in the "data" extra. A file URI
        // gets a JPEG written to its path. Any other URI has the JPEG bytes registered with the
        // shadow content resolver, so opening that URI returns them.
        if (out == null) {
            data.putExtra("data", photo);
        } else if ("file".equals(out.getScheme())) {
            try (FileOutputStream file = new FileOutputStream(out.getPath())) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            shadowOf(from.getContentResolver()).registerInputStream(out,
                    new ByteArrayInputStream(bytes.toByteArray()));
        }
        // The data intent is empty when the photo was written to the URI, which is how a real
        // camera answers in that case.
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
            // One character is below the 2-32 length rule, so the screen stays open with a toast;
            // the three-character name is accepted.
            type(stage, R.id.app_realname, "北");
            stage.findViewById(R.id.app_finish).performClick();
            waitForToast("艺名长度请限制在2-32位");
            type(stage, R.id.app_realname, "北北歌");
            stage.findViewById(R.id.app_finish).performClick();
            // Saving is asynchronous, so the test waits for the screen to finish before passing
            // its result back.
            waitFor("the stage name saved", stage::isFinishing);
            back(info, stage);
            assertEquals("北北歌", text(info, R.id.app_identificationname));
            assertEquals("北北歌", field("10004", "name"));

            info.findViewById(R.id.app_my_behind).performClick();
            BehiderActivity id = next(info, BehiderActivity.class).get();
            // "bb" breaks the rule of letters and digits, not starting with a digit, longer than 4
            // and shorter than 16; "beibei88" has 8 characters and starts with a letter.
            type(id, R.id.app_behider_id, "bb");
            id.findViewById(R.id.app_behiderid_save).performClick();
            waitForToast("应为字母和数字组成不能以数字开头且必须大于4小于16");
            type(id, R.id.app_behider_id, "beibei88");
            id.findViewById(R.id.app_behiderid_save).performClick();
            waitFor("the platform id saved", id::isFinishing);
            back(info, id);
            assertEquals("beibei88", text(info, R.id.app_behiderid));
            // After an id is saved, its entry is disabled, so it cannot be changed again from this
            // screen.
            assertFalse(info.findViewById(R.id.app_my_behind).isEnabled());
            assertEquals("beibei88", field("10004", "quaroraID"));

            // The permission is granted beforehand so the picker goes straight to the camera
            // instead of asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            info.findViewById(R.id.app_my_head).performClick();
            PhotoPickerActivity picker = next(info, PhotoPickerActivity.class).get();
            picker.findViewById(R.id.app_rl_photo_camera).performClick();
            // The picker takes the photo and finishes, then the profile screen starts a crop on
            // the same picture, which the next `takePicture` answers.
            takePicture(picker, MediaStore.ACTION_IMAGE_CAPTURE);
            back(info, picker);
            takePicture(info, "com.android.camera.action.CROP"); // the crop app writes back to the same file
            waitForToast("头像已更新");
            String avatar = field("10004", "headimg");
            assertTrue(avatar, avatar.startsWith("http://img.app-service.example/head/"));
            // The stored file key is the part of the avatar URL from "head/" onward, so the upload
            // and the saved address must agree.
            assertTrue(StubServer.store().files.containsKey(avatar.substring(avatar.indexOf("head/"))));

            // The log is cleared so the check below only sees requests made by the resume.
            StubServer.clearLog();
            infoScreen.pause().resume();
            // Pausing and resuming makes the screen reload the profile; the image controller's
            // description has to name the new avatar URL.
            waitFor("the reload", () -> String.valueOf(((SimpleDraweeView) info.findViewById(R.id.app_my_image))
                    .getController()).contains(avatar));
            assertTrue(StubServer.log().stream().anyMatch(l -> l.contains("/user/show") && l.contains("uid=10004")));
        });
    }

    // ---- job 3: apply for certification ----

    @Test
    public void applyingForNextCertificationWithOneOfMySongsLeavesItPending() {
        restoring("10004", () -> {
            MainActivity main = meTab("13800000004");
            assertEquals("我是职业幕后人，我要认证", text(main, R.id.app_btn_me_lever));
            main.findViewById(R.id.app_btn_me_lever).performClick();
            ActivityController<VerifyActivity> verifyScreen = next(main, VerifyActivity.class);
            VerifyActivity verify = verifyScreen.get();
            assertEquals("申请认证", text(verify, R.id.app_verify_next_btn));
            verify.findViewById(R.id.app_verify_next_btn).performClick();
            ApplyForCertification apply = next(verify, ApplyForCertification.class).get();
            assertEquals("王小北", text(apply, R.id.app_apply_verify_input_name));
            type(apply, R.id.app_apply_verify_input_role, "编曲");

            // Submitting before a song is chosen must show the error and keep the form open.
            apply.findViewById(R.id.app_apply_verify_btn).performClick();
            waitForToast("missing song_id");
            assertFalse(apply.isFinishing());

            apply.findViewById(R.id.app_apply_verify_new).performClick();
            ChooseWorksActivity choose = next(apply, ChooseWorksActivity.class).get();
            EditText keyword = choose.findViewById(R.id.app_choose_works_keyword);
            keyword.setText("旧时光");
            // The search runs on the keyboard's search action, not on typing.
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView songs = choose.findViewById(R.id.app_choose_works_list);
            // The adapter count includes footer rows, so exceeding the footer count means at least
            // one real song row has loaded; position 0 is the first song.
            waitFor("the songs", () -> songs.getAdapter().getCount() > songs.getFooterViewsCount());
            songs.performItemClick(null, 0, 0);
            back(apply, choose);
            assertEquals("旧时光", text(apply, R.id.app_apply_verify_name));

            apply.findViewById(R.id.app_apply_verify_btn).performClick();
            waitFor("the application", apply::isFinishing);
            next(apply, VerifySuccessActivity.class);
            // The store keeps the last application, so type, song id and role can be checked
            // directly.
            JsonObject sent = StubServer.store().user("10004").getAsJsonObject("apply");
            assertEquals("next", Store.s(sent, "type"));
            assertEquals("2005", Store.s(sent, "song_id"));
            assertEquals("编曲", Store.s(sent, "role_name"));

            // Resuming the verify screen reloads the certification state, which should now be
            // pending.
            verifyScreen.pause().resume();
            waitFor("the pending state", () -> "认证进行中".equals(text(verify, R.id.app_verify_next_btn)));
        });
    }

    // ---- job 4: real-name verification ----

    /** The real-name form of user 10004, not verified yet, opened from the Me tab's profile. */
    private static RealnameVerifyActivity realNameForm() {
        MainActivity main = meTab("13800000004");
        main.findViewById(R.id.app_my_cri_imgage).performClick();
        InformationActivity info = next(main, InformationActivity.class).get();
        // Waiting for the "未认证" state makes sure the user starts unverified and the entry is ready
        // to click.
        waitFor("the real-name state", () -> "未认证".equals(text(info, R.id.app_information_nameverwifystate)));
        info.findViewById(R.id.app_information_nameverwify).performClick();
        return next(info, RealnameVerifyActivity.class).get();
    }

    @Test
    public void realNameVerificationUploadsThreePhotosAndSubmitsThem() {
        restoring("10004", () -> {
            RealnameVerifyActivity form = realNameForm();

            type(form, R.id.app_et_realname, "王小北");
            // An 18-digit ID number, the length the later test corrects to.
            type(form, R.id.app_write_cardid, "110101199001011235");
            form.findViewById(R.id.app_tv_expiration_time).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so month 0 with day 5 in 2030 is shown as
            // "2030/01/05".
            date.updateDate(2030, 0, 5);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the date", () -> "2030/01/05".equals(text(form, R.id.app_tv_expiration_time)));
            form.findViewById(R.id.app_ll_idcard_front).performClick();
            takePicture(form, MediaStore.ACTION_IMAGE_CAPTURE);
            form.findViewById(R.id.app_ll_idcard_back).performClick();
            takePicture(form, MediaStore.ACTION_IMAGE_CAPTURE);
            // Only two of the three photos are set, so saving must be refused with the
            // missing-information toast.
            form.findViewById(R.id.app_btn_save).performClick();
            waitForToast("请还有信息未输入");

            form.findViewById(R.id.app_ll_photo).performClick();
            takePicture(form, MediaStore.ACTION_IMAGE_CAPTURE);
            form.findViewById(R.id.app_btn_save).performClick();
            waitForToast("信息保存成功");
            waitFor("the form to close", form::isFinishing);

            JsonObject user = StubServer.store().user("10004");
            assertEquals("1", Store.s(user, "cert_status"));
            assertEquals("王小北", Store.s(user, "cert_name"));
            assertEquals("110101199001011235", Store.s(user, "cert_no"));
            assertEquals("2030/01/05", Store.s(user, "cert_expired_at"));
            // One upload path per photo, each of which must exist in the store's files.
            assertEquals(3, user.getAsJsonArray("cert_photos").size());
            for (JsonElement photo : user.getAsJsonArray("cert_photos")) {
                assertTrue(photo.getAsString(), StubServer.store().files.containsKey(photo.getAsString()));
            }
        });
    }

    @Test
    public void aCancelledPhotoIsMissingAndARefusedNumberCanBeCorrectedAndSentAgain() {
        restoring("10004", () -> {
            RealnameVerifyActivity form = realNameForm();
            type(form, R.id.app_et_realname, "王小北");
            // A 10-digit number, which is refused later with the format toast.
            type(form, R.id.app_write_cardid, "1101011990");
            form.findViewById(R.id.app_tv_expiration_time).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog's default date is accepted here, so only a non-empty field is checked.
            waitFor("the date", () -> text(form, R.id.app_tv_expiration_time).length() > 0);
            for (int box : new int[] {R.id.app_ll_idcard_front, R.id.app_ll_idcard_back}) {
                form.findViewById(box).performClick();
                takePicture(form, MediaStore.ACTION_IMAGE_CAPTURE);
            }
            form.findViewById(R.id.app_ll_photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
            // A cancelled camera result must leave the third photo unset, as the next save proves.
            shadowOf(form).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
            form.findViewById(R.id.app_btn_save).performClick();
            waitForToast("请还有信息未输入");

            form.findViewById(R.id.app_ll_photo).performClick();
            takePicture(form, MediaStore.ACTION_IMAGE_CAPTURE);
            form.findViewById(R.id.app_btn_save).performClick();
            waitForToast("身份证号码格式不正确");
            // After the refusal, the button and the number field stay enabled so the number can be
            // fixed and sent again.
            assertTrue(form.findViewById(R.id.app_btn_save).isEnabled());
            assertTrue(form.findViewById(R.id.app_write_cardid).isEnabled());
            type(form, R.id.app_write_cardid, "110101199001011235");
            form.findViewById(R.id.app_btn_save).performClick();
            waitForToast("信息保存成功");
            // Still three photos after two submissions, so a resubmission replaces the set rather
            // than adding to it.
            assertEquals(3, StubServer.store().user("10004").getAsJsonArray("cert_photos").size());
        });
    }

    // ---- job 5: settings ----

    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.app_my_ll_setting).performClick();
        return next(main, SettingActivity.class).get();
    }

    @Test
    public void settingsOpenTheHelpPagesTheProfileTheAccountAndBothSupportChats() {
        SettingActivity setting = settings(meTab("13800000005"));
        assertEquals("v3.8", text(setting, R.id.app_tv_version_name));
        setting.findViewById(R.id.app_setting_question).performClick();
        assertEquals("http://blog.app.example/category/faq/",
                next(setting, WebViewActivity.class).get().getIntent().getStringExtra("url"));
        setting.findViewById(R.id.app_setting_about).performClick();
        assertEquals("http://www.app.example/m/pages/terms/About",
                next(setting, WebViewActivity.class).get().getIntent().getStringExtra("url"));
        setting.findViewById(R.id.app_my_message).performClick();
        // These screens are only checked by the class of the started intent; they are never built.
        assertEquals(".ui.InformationActivity", started(setting));
        setting.findViewById(R.id.app_setting_id).performClick();
        assertEquals(".ui.MyidActivity", started(setting));

        // Parallel to `names`: each entry opens a chat whose title must become the matching name.
        int[] entries = {R.id.app_setting_noputrole, R.id.app_setting_idea};
        String[] names = {"幕后圈客服", "幕后圈小助手"};
        for (int i = 0; i < entries.length; i++) {
            setting.findViewById(entries[i]).performClick();
            ChatActivity chat = next(setting, ChatActivity.class).get();
            String name = names[i];
            waitFor(name, () -> name.equals(text(chat, R.id.app_tv_chat_title)));
        }
    }

    @Test
    public void changingThePasswordWithACodeLetsMeLogInWithTheNewOne() {
        restoring("10005", () -> {
            SettingActivity setting = settings(meTab("13800000005"));
            setting.findViewById(R.id.app_setting_id).performClick();
            MyidActivity account = next(setting, MyidActivity.class).get();
            assertEquals("13800000005", text(account, R.id.app_id_phone));
            StubServer.clearLog();
            account.findViewById(R.id.app_reset_password).performClick();
            // Requesting the code is asynchronous, so the test waits for a queued start; peeking
            // leaves it for `next` to consume.
            waitFor("the code sent", () -> shadowOf(account).peekNextStartedActivity() != null);
            ModifyPwdActivity modify = next(account, ModifyPwdActivity.class).get();
            assertEquals("已向您尾号为0005的手机发送了验证码", text(modify, R.id.app_code_phone));
            // The stub server logs the sent code, and the code is the last space-separated token
            // of that line.
            String sms = StubServer.log().stream().filter(l -> l.startsWith("sms code for +86 13800000005"))
                    .findFirst().get();
            String code = sms.substring(sms.lastIndexOf(' ') + 1);

            type(modify, R.id.app_code, code);
            // Three characters breaks the 6-20 length rule; "newpass88" has 9.
            type(modify, R.id.app_set_pwd, "abc");
            modify.findViewById(R.id.app_submit).performClick();
            waitForToast("密码长度请限制在6-20位");
            type(modify, R.id.app_set_pwd, "newpass88");
            modify.findViewById(R.id.app_submit).performClick();
            waitForToast("密码修改成功");
            waitFor("the welcome screen", modify::isFinishing);
            next(modify, WelcomeActivity.class);
            assertEquals("newpass88", field("10005", "password"));

            // Logging in with the new password and finding the uid in the configuration shows the
            // stored password really changed.
            login("13800000005", "newpass88");
            assertEquals("10005", Configuration.getString("config_user_uid"));
        });
    }

    @Test
    public void loggingOutClearsTheSessionAndGoesBackToTheWelcomeScreen() {
        SettingActivity setting = settings(meTab("13800000005"));
        // The test waits for the chat login first; otherwise the null check after logout would
        // pass without proving anything.
        waitFor("the chat login", () -> "10005".equals(EMChatManager.getInstance().getCurrentUser()));
        setting.findViewById(R.id.app_setting_exit).performClick();
        ((com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // The session id is emptied, not removed, so an empty string is expected.
        assertEquals("", Configuration.getString("config_user_sid"));
        assertTrue(setting.isFinishing());
        next(setting, WelcomeActivity.class);
    }
}
