/*
 * Robolectric tests that drive the project screens end to end against the in-process Store
 * returned by server(). Each test logs in, builds activities, taps their views, and picks up
 * screens started by a tap with next(). Results go back to the starting screen through deliver.
 * Because replies arrive off the test thread, every check on loaded data goes through waitFor.
 * Tests that add or alter Store records undo that in finally blocks, so later tests see the seeded
 * data.
 */
package com.quarora.ui;

import static com.quarora.TestSupport.field;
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

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarora.bean.ProjectInfo;
import com.quarora.ui.fragment.IncircleFragment;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ChatUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Store;

/** Projects: publish one, view one, my projects, manage my own, photos full screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /** Hands the result the finished screen set back to the screen that started it, as the platform does. */
    private static void deliver(Activity parent, Activity child) {
        // Robolectric does not pass a finished activity's result back by itself. receiveResult
        // calls the parent's onActivityResult with the request code the parent used to start that
        // intent, so the child must have been built from an intent the parent actually started.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /**
     * Asks the adapter for a freshly built row instead of a laid-out child, so this works for
     * positions the ListView has never drawn. The position is passed as the id too, so a listener
     * that reads the id gets the position.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The device's photo library: small PNGs in MediaStore, each written where MediaStore keeps it. */
    private static void photos(int count) throws Exception {
        // Inserting a MediaStore row only records the image. The loop then looks up the file path
        // the provider assigned to that row and writes a real PNG there, so the picker screens can
        // decode it.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Places each row under DCIM/Camera, so all the photos fall in the same album.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The DATA column holds the filesystem path chosen for the new row; the
            // try-with-resources closes the cursor after one read.
            try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File png = new File(c.getString(0));
                // The provider's directory may not exist yet in the test filesystem, and
                // FileOutputStream would fail without it.
                png.getParentFile().mkdirs();
                Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                // Varies only the red channel with the index, so for small counts each photo
                // differs: i=0 gives rgb(0,90,160) and i=2 gives rgb(80,90,160).
                bitmap.eraseColor(Color.rgb(40 * i, 90, 160));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        // Without this grant the picker's permission check would find no readable images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
    }

    /** Waits for my level and the project types on "my projects", then taps "add": the type dialog. */
    private static Dialog projectTypes(MyCircleProjectActivity circle) {
        // Tapping "add" before both the user and the type list arrive does nothing (see the second
        // test). Waiting on user and on the non-empty projectselets list, read through field,
        // makes the tap below open the dialog.
        waitFor("my level and the project types",
                () -> circle.user != null && !((List<?>) field(circle, "projectselets")).isEmpty());
        circle.findViewById(R.id.app_rl_addproject).performClick();
        // The tap shows the dialog synchronously, so the latest dialog is the type list just
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Adds the first COUNT photos of the first album through the release screen's photo grid. */
    private static void pickPhotos(ReleaseProjcetActivity release, AdapterView<?> grid, int count) {
        // Cell 0 of the grid opens the picker; the other cells show chosen photos. Three picked
        // photos make four cells in the first test.
        click(grid, 0);
        ActivityController<PhotoPickerActivity> picker = next(release, PhotoPickerActivity.class);
        ListView buckets = (ListView) picker.get().findViewById(R.id.app_lv_photo_buckets);
        waitFor("the albums", () -> buckets.getAdapter().getCount() > 0);
        click(buckets, 0);
        ImageChooseActivity choose = next(picker.get(), ImageChooseActivity.class).get();
        // Gives the chooser a calling activity, as a start-for-result from the picker would, so
        // the chooser sees the picker as its caller when it answers.
        shadowOf(choose).setCallingActivity(picker.get().getComponentName());
        AdapterView<?> chooseGrid = (AdapterView<?>) choose.findViewById(R.id.image_choose_gv);
        for (int i = 0; i < count; i++) {
            // Picks the first COUNT images of the album in grid order; count must not exceed the
            // photos written by photos().
            click(chooseGrid, i);
        }
        choose.findViewById(R.id.app_finish_btn).performClick();
        // The chooser's result has to reach the picker first. The picker answers the release
        // screen only from its own onActivityResult, so swapping these two calls would hand the
        // release screen nothing.
        deliver(picker.get(), choose);
        deliver(release, picker.get());
    }

    @Test
    public void publishAProjectWithPhotosAndLevelsFromMyProjects() throws Exception {
        // server() gives the Store the app talks to, so assertions can read what the app sent.
        Store store = server();
        login("13800000005", "abc123");
        photos(3);
        MyCircleProjectActivity circle = Robolectric.buildActivity(MyCircleProjectActivity.class).setup().get();
        Dialog types = projectTypes(circle);
        // The type dialog's title must use the light gray color resource.
        assertEquals(circle.getResources().getColor(R.color.light_gray),
                ((TextView) types.findViewById(R.id.app_tv_typename_title)).getCurrentTextColor());
        ListView typeList = (ListView) types.findViewById(R.id.app_projecttype_listview);
        // Taps the row view itself, because the type list's rows handle their own clicks.
        typeList.getAdapter().getView(0, null, typeList).performClick(); // 词曲征集
        ReleaseProjcetActivity release = next(circle, ReleaseProjcetActivity.class).get();
        AdapterView<?> grid = (AdapterView<?>) release.findViewById(R.id.app_show_photos);

        // three photos from the library
        pickPhotos(release, grid, 3);
        // Three photos plus the cell that opens the picker make four cells.
        assertEquals(4, grid.getAdapter().getCount());

        // the second one shown large and deleted
        click(grid, 1);
        ImageZoomActivity zoom = next(release, ImageZoomActivity.class).get();
        zoom.findViewById(R.id.app_tv_zoom_delete).performClick();
        zoom.findViewById(R.id.app_rl_back).performClick();
        deliver(release, zoom);
        // After the delete, two photos remain plus the picker cell: three cells, matching the two
        // images checked after publishing.
        assertEquals(3, grid.getAdapter().getCount());

        // only "next" and "pro" may answer
        release.findViewById(R.id.level_linear_layout).performClick();
        ReleaseProjectSelectLevelActivity levels = next(release, ReleaseProjectSelectLevelActivity.class).get();
        waitFor("the level texts", () -> levels.findViewById(R.id.okButton).getVisibility() == View.VISIBLE);
        // Deselects the master level, so only the two remaining levels are sent and its check mark
        // is hidden.
        levels.findViewById(R.id.masterLayout).performClick();
        levels.findViewById(R.id.okButton).performClick();
        deliver(release, levels);
        assertEquals(View.GONE, release.findViewById(R.id.masterImageView).getVisibility());

        ((EditText) release.findViewById(R.id.app_et_budget)).setText("3000");
        release.findViewById(R.id.app_send_project).performClick();
        // With no text, sending is refused with a toast and the screen stays open; the test then
        // fills the text and sends again.
        waitForToast("请附上文字说明");

        // nanoTime makes the text unique to this run, so store.find picks out exactly this project
        // and not one left by an earlier run.
        String text = "为短片征集片尾曲 " + System.nanoTime();
        ((EditText) release.findViewById(R.id.app_speak_attract)).setText(text);
        release.findViewById(R.id.app_send_project).performClick();
        waitFor("the project to be published", release::isFinishing);
        JsonObject project = store.find("projects", "Text", text);
        try {
            assertEquals("10005", Store.s(project, "uid"));
            assertEquals("3000", Store.s(project, "price"));
            // Compares the JSON text, so both the level values and their order must match.
            assertEquals("[\"4\",\"1\"]", project.get("level_need").toString());
            assertEquals(2, project.getAsJsonArray("images").size());
            for (int i = 0; i < 2; i++) {
                String url = project.getAsJsonArray("images").get(i).getAsString();
                // Cuts the URL just after the slash before "project/", so a URL ending in
                // /project/a.png is checked as the key "project/a.png". If "/project/" is absent,
                // indexOf gives -1 and the whole URL is used as the key.
                assertTrue(url, store.files.containsKey(url.substring(url.indexOf("/project/") + 1)));
            }

            // Passing the release result back makes "my projects" switch to its third page (index
            // 2) and reload, where the new text must show up.
            deliver(circle, release);
            ViewPager pager = (ViewPager) circle.findViewById(R.id.app_mycircle_showproject);
            assertEquals(2, pager.getCurrentItem());
            waitFor("the project under my published ones", () -> texts(pager).contains(text));
        } finally {
            // Removes the published project even when an assertion fails, so other tests that
            // count projects are unaffected.
            store.remove("projects", project);
        }
    }

    @Test
    public void addingAProjectBeforeMyLevelArrivesDoesNothingThenWorks() {
        Store store = server();
        login("13800000005", "abc123");
        ActivityController<MyCircleProjectActivity> screen = Robolectric.buildActivity(MyCircleProjectActivity.class);
        // the server stand-in answers only while it can take its store: holding it keeps /user/show
        // unanswered, as a slow network would, while the screen opens and the user taps "add"
        synchronized (store) {
            screen.setup();
            Dialog before = ShadowDialog.getLatestDialog();
            screen.get().findViewById(R.id.app_rl_addproject).performClick();
            // The early tap must neither load the user nor open any dialog: the latest dialog
            // stays the one seen before the tap.
            assertTrue(screen.get().user == null && ShadowDialog.getLatestDialog() == before);
        }
        MyCircleProjectActivity circle = screen.get();
        // Leaving the synchronized block lets the Store answer, and projectTypes then waits for
        // the late user and taps again.
        Dialog types = projectTypes(circle);
        assertTrue(types.isShowing() && types.findViewById(R.id.app_projecttype_listview) != null);
    }

    @Test
    public void aRefusedProjectCanBeEditedAndSentAgainWithEachPhotoOnce() throws Exception {
        Store store = server();
        login("13800000005", "abc123");
        photos(1);
        MyCircleProjectActivity circle = Robolectric.buildActivity(MyCircleProjectActivity.class).setup().get();
        ListView typeList = (ListView) projectTypes(circle).findViewById(R.id.app_projecttype_listview);
        // Row 1 of the type list is used here and in the feed test, where it yields category_id
        // "2".
        typeList.getAdapter().getView(1, null, typeList).performClick(); // 找歌手
        ReleaseProjcetActivity release = next(circle, ReleaseProjcetActivity.class).get();
        AdapterView<?> grid = (AdapterView<?>) release.findViewById(R.id.app_show_photos);
        pickPhotos(release, grid, 1);

        EditText box = (EditText) release.findViewById(R.id.app_speak_attract);
        String text = "找一位民谣歌手 " + System.nanoTime();
        box.setText(text);
        JsonObject me = store.user("10005");
        // Changed on the record the Store serves, so the next request sees the new level without
        // any restart.
        me.addProperty("level", "0"); // my certification is withdrawn meanwhile: the server refuses
        try {
            release.findViewById(R.id.app_send_project).performClick();
            waitForToast("认证后才能发布项目");
            // After a refusal the text box and photo grid must stay enabled, so the user can send
            // again without redoing the form.
            assertTrue(box.isEnabled() && grid.isEnabled());

            me.addProperty("level", "1");
            release.findViewById(R.id.app_send_project).performClick();
            waitFor("the project to be published", release::isFinishing);
            // One photo picked and two sends: exactly one image stored shows the photo was not
            // attached twice.
            assertEquals(1, store.find("projects", "Text", text).getAsJsonArray("images").size());
        } finally {
            // Restores the level even if an assertion fails, since other tests log in as this same
            // user.
            me.addProperty("level", "1");
            // Looks the project up again because it exists only if the second send succeeded.
            store.remove("projects", store.find("projects", "Text", text));
        }
    }

    /** The feed (the main screen's third tab) and the detail of the project with this id, opened from its row. */
    private static ActivityController<ProjectDetailsActivity> fromTheFeed(String projectId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab3).performClick();
        // A one-element array lets the lambda record the row index, since a local captured by a
        // lambda must be effectively final.
        int[] row = {-1};
        waitFor("the project in the feed", () -> {
            ListView feed = (ListView) main.findViewById(R.id.app_main_incircle_list);
            // The tab's fragment, list and adapter appear asynchronously, so null views and
            // adapters count as "not yet". The scan has no break, so the last row with the id
            // wins.
            for (int i = 0; feed != null && feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
                Object item = feed.getAdapter().getItem(i);
                // The instanceof check skips rows that are not projects.
                if (item instanceof ProjectInfo && projectId.equals(((ProjectInfo) item).id)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        click((ListView) main.findViewById(R.id.app_main_incircle_list), row[0]);
        ActivityController<ProjectDetailsActivity> details = next(main, ProjectDetailsActivity.class);
        // Waits until the details text contains the character that ends the interest count
        // ("N个…"), which shows the project has loaded.
        waitFor("the project", () -> texts(details.get().getWindow().getDecorView()).contains("个"));
        return details;
    }

    @Test
    public void viewAProjectItsPhotosAndMarkInterest() {
        Store store = server();
        login("13800000004", "abc123");
        ProjectDetailsActivity details = fromTheFeed("504").get();
        String shown = texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("找一位木吉他乐手，下周在深圳录音。"));
        assertTrue(shown, shown.contains("赵一"));
        assertTrue(shown, shown.contains("0个感兴趣的人"));
        // The details screen shows the photo index as "1/3" for the first of three photos.
        assertTrue(shown, shown.contains("1/3"));

        details.findViewById(R.id.app_show_image).performClick();
        BIgimageActivity big = next(details, BIgimageActivity.class).get();
        assertEquals(3, ((ViewPager) big.findViewById(R.id.app_vp_big_image)).getAdapter().getCount());
        assertEquals("1/3", ((TextView) big.findViewById(R.id.app_tv_big_image_index)).getText().toString());

        TextView action = (TextView) details.findViewById(R.id.app_tv_project_action);
        assertEquals("感兴趣", action.getText().toString());
        try {
            action.performClick();
            // The tap toggles interest, and the label flips only after the server answers.
            waitFor("the interest", () -> "取消感兴趣".equals(action.getText().toString()));
            assertTrue(texts(details.getWindow().getDecorView()).contains("1个感兴趣的人"));
            // The interested array holds the viewer's user id; the second tap below empties it
            // again.
            assertEquals("[\"10004\"]", store.find("projects", "id", "504").get("interested").toString());
            action.performClick();
            waitFor("the interest taken back", () -> "感兴趣".equals(action.getText().toString()));
            assertEquals("[]", store.find("projects", "id", "504").get("interested").toString());
        } finally {
            // Resets the list to empty whatever state a failed assertion left it in.
            store.find("projects", "id", "504").add("interested", new JsonArray());
        }
    }

    @Test
    public void submitMyWorksToASongProjectThenChangeThemInTheEditWindow() {
        Store store = server();
        // get(0) assumes the seed holds this user's contribution to project 505. Removing it lets
        // the details screen offer "submit", and the finally block puts it back.
        JsonObject seed = store.where("contributions",
                c -> "505".equals(Store.s(c, "project_id")) && "10001".equals(Store.s(c, "uid"))).get(0);
        store.remove("contributions", seed);
        try {
            login("13800000001", "abc123");
            ActivityController<ProjectDetailsActivity> back = fromTheFeed("505");
            ProjectDetailsActivity details = back.get();
            TextView action = (TextView) details.findViewById(R.id.app_tv_project_action);
            assertEquals("给他投稿", action.getText().toString());
            action.performClick();
            LyricsRoleActivity submit = next(details, LyricsRoleActivity.class).get();
            ListView works = (ListView) submit.findViewById(R.id.app_lyrics_data);
            waitFor("my works on sale", () -> works.getAdapter() != null && texts(works).contains("晨光"));
            clickRow(works, "晨光");
            submit.findViewById(R.id.app_btu_sure_contribute).performClick();
            ((com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
            waitFor("the submission", submit::isFinishing);
            JsonObject mine = store.where("contributions",
                    c -> "505".equals(Store.s(c, "project_id")) && "10001".equals(Store.s(c, "uid"))).get(0);
            assertEquals("[\"603\"]", mine.get("work_ids").toString());

            // Cycling the controller through restart makes the details screen reload its state, so
            // its action button turns into "my submission".
            back.pause().stop().restart().start().resume();
            waitFor("my submission state", () -> "我的投稿".equals(action.getText().toString()));
            action.performClick();
            ActivityController<MyContributeActivity> contribute = next(details, MyContributeActivity.class);
            Button edit = (Button) contribute.get().findViewById(R.id.app_btn_surecontribute);
            // The edit button's countdown text appears only after the contribution loads, and it
            // starts at 1439 for a contribution made moments ago.
            waitFor("the edit countdown", () -> edit.getText().toString().startsWith("编辑投稿(1439:"));
            assertTrue(texts(contribute.get().findViewById(R.id.app_ll_my_contribute)).contains("晨光"));
            contribute.pause().resume(); // the user comes back to it, e.g. from the home screen
            android.app.Dialog reloading = ShadowDialog.getLatestDialog(); // the reload's loading box
            waitFor("the reload", () -> !reloading.isShowing());
            assertTrue(texts(contribute.get().findViewById(R.id.app_ll_my_contribute)).contains("晨光"));

            edit.performClick();
            LyricsRoleActivity change = next(contribute.get(), LyricsRoleActivity.class).get();
            ListView again = (ListView) change.findViewById(R.id.app_lyrics_data);
            waitFor("my works", () -> again.getAdapter() != null && texts(again).contains("海风"));
            clickRow(again, "海风");
            change.findViewById(R.id.app_btu_sure_contribute).performClick();
            ((com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
            waitFor("the change", change::isFinishing);
            // The change keeps the first work and appends the second, in that order. mine is the
            // object fetched earlier, so this reads the Store's current record only if the Store
            // updates contributions in place.
            assertEquals("[\"603\",\"608\"]", mine.get("work_ids").toString());
            contribute.pause().stop().restart().start().resume();
            waitFor("both works listed", () -> texts(contribute.get().findViewById(R.id.app_ll_my_contribute)).contains("海风"));
        } finally {
            // Removes every contribution this test may have left for this user and project, then
            // puts back the one removed at the start.
            for (JsonObject c : store.where("contributions",
                    c -> "505".equals(Store.s(c, "project_id")) && "10001".equals(Store.s(c, "uid")))) {
                store.remove("contributions", c);
            }
            store.arr("contributions").add(seed);
        }
    }

    /** Clicks the list row showing this text. */
    private static void clickRow(ListView list, String text) {
        // Builds fresh rows through the adapter, so rows not laid out yet are found too. The row
        // view itself gets the click, not the list's item listener.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        // No matching row fails the test with the text that was looked for.
        throw new AssertionError("no row " + text);
    }

    private static Set<String> projectIds(ListView list) {
        Set<String> ids = new HashSet<String>();
        // Footer rows such as a "load more" item are left out by subtracting getFooterViewsCount.
        // Every other row must be a ProjectInfo, and a missing adapter gives an empty set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((ProjectInfo) list.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    @Test
    public void myProjectsTabsListTheirProjectsPagedAndOpenThem() {
        Store store = server();
        List<JsonObject> added = new java.util.ArrayList<JsonObject>();
        // Ids run from "9710" to "9730" and mtime from "1000" to "10020". Together with the seeded
        // contributions by this user, that makes 23 projects across two pages.
        for (int i = 0; i < 21; i++) { // 23 projects I submitted to: two pages
            JsonObject p = Store.o("id", "97" + (10 + i), "uid", "10003", "category_id", "1", "type", "1",
                    "Text", "征集 " + i, "price", "100", "best", "0", "images", new JsonArray(),
                    "level_need", new JsonArray(), "interested", new JsonArray(), "mtime", "100" + i,
                    "status", "1", "close", "0", "del", "0");
            JsonObject c = Store.o("project_id", "97" + (10 + i), "uid", "10002", "work_ids", new JsonArray(),
                    "created_at", "100");
            store.arr("projects").add(p);
            store.arr("contributions").add(c);
            added.add(p);
            added.add(c);
        }
        try {
            login("13800000002", "abc123");
            MyCircleProjectActivity circle = Robolectric.buildActivity(MyCircleProjectActivity.class).setup().get();
            ListView interest = (ListView) circle.findViewById(R.id.app_show_interestproject);
            // Compares whole sets, so an extra or missing project fails the wait, not just a
            // missing one.
            waitFor("projects I'm interested in", () -> projectIds(interest).equals(new HashSet<String>(Arrays.asList("501", "505"))));
            clickRow(interest, "电影插曲词曲征集");
            assertEquals("505", next(circle, ProjectDetailsActivity.class).get().getIntent().getStringExtra("projectid"));

            circle.findViewById(R.id.app_my_lyricsrole).performClick();
            ListView submitted = (ListView) circle.findViewById(R.id.app_ll_show_mycontribute);
            // The first page holds exactly 20 projects; scrolling to the end asks for the rest.
            waitFor("the first page", () -> projectIds(submitted).size() == 20);
            scrollToTheEnd(submitted);
            waitFor("the second page", () -> submitted.getAdapter().getCount() - submitted.getFooterViewsCount() > 20);
            // Appending the second page must keep the scroll position rather than jump back to the
            // top.
            assertTrue(submitted.getFirstVisiblePosition() > 0); // still where it was scrolled to
            assertEquals(23, projectIds(submitted).size());
            // A set of 23 ids and a row count of 23 together show the second page added no
            // duplicate rows.
            assertEquals(23, submitted.getAdapter().getCount() - submitted.getFooterViewsCount());
            clickRow(submitted, "征集一首夏日主题的流行歌曲");
            assertEquals("501", next(circle, ProjectDetailsActivity.class).get().getIntent().getStringExtra("projectid"));

            circle.findViewById(R.id.app_my_launch).performClick();
            ListView launched = (ListView) circle.findViewById(R.id.app_show_launchproject);
            waitFor("my published projects", () -> projectIds(launched).equals(new HashSet<String>(Arrays.asList("503"))));
            clickRow(launched, "第一张EP");
            assertEquals("503", next(circle, LaunchProjectDetailsActivity.class).get().getIntent().getStringExtra("projectid"));
        } finally {
            for (JsonObject o : added) {
                // Only the added projects carry a "Text" key, which sorts each added record back
                // to its own array.
                store.remove(o.has("Text") ? "projects" : "contributions", o);
            }
        }
    }

    /** My own project, opened from "my projects", tab "published". */
    private static LaunchProjectDetailsActivity myProject(String text) {
        // Opens "my projects", switches to the published tab, and waits for the row with this text
        // before tapping it.
        MyCircleProjectActivity circle = Robolectric.buildActivity(MyCircleProjectActivity.class).setup().get();
        circle.findViewById(R.id.app_my_launch).performClick();
        ListView launched = (ListView) circle.findViewById(R.id.app_show_launchproject);
        waitFor("my published projects", () -> launched.getAdapter() != null && texts(launched).contains(text));
        clickRow(launched, text);
        LaunchProjectDetailsActivity launch = next(circle, LaunchProjectDetailsActivity.class).get();
        // Waits until the details screen shows the same text, so its data has loaded before the
        // caller asserts on it.
        waitFor("the project", () -> texts(launch.getWindow().getDecorView()).contains(text));
        return launch;
    }

    @Test
    public void manageMySongProjectItsPhotosAndSubmissions() {
        server();
        login("13800000001", "abc123");
        LaunchProjectDetailsActivity launch = myProject("征集一首夏日主题的流行歌曲");
        assertTrue(texts(launch.getWindow().getDecorView()).contains("收到的投稿作品 (2)"));

        ViewGroup photos = (ViewGroup) launch.findViewById(R.id.app_mylaunch_images);
        assertEquals(2, photos.getChildCount());
        // Tapping the second photo must open the full-screen pager on page index 1, labeled "2/2".
        photos.getChildAt(1).findViewById(R.id.app_simple_item_image).performClick();
        ActivityController<BIgimageActivity> big = next(launch, BIgimageActivity.class);
        ViewPager pager = (ViewPager) big.get().findViewById(R.id.app_vp_big_image);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) big.get().findViewById(R.id.app_tv_big_image_index)).getText().toString());
        // A tap on the full-screen image closes that screen.
        big.get().findViewById(R.id.app_iv_big_Gestureiv).performClick();
        assertTrue(big.get().isFinishing());

        launch.findViewById(R.id.app_ll_launch_contrubute).performClick();
        SubmitLyricSongListActivity works = next(launch, SubmitLyricSongListActivity.class).get();
        ListView songs = (ListView) works.findViewById(R.id.app_submitsong_lv_songs);
        waitFor("the submitted works", () -> texts(songs).contains("雨后") && texts(songs).contains("初夏"));
        String url = "http://media.app-service.example/work/601.wav";
        // ShadowMediaPlayer prepares only data sources it has media info for. This registers the
        // work's audio with a 200000 ms duration and no preparation delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Every row whose text contains the title gets its play button tapped.
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            View row = songs.getAdapter().getView(i, null, songs);
            if (texts(row).contains("雨后")) {
                row.findViewById(R.id.app_submitsong_iv_play).performClick();
            }
        }
        waitFor("the song playing", () -> works.findViewById(R.id.app_music_player).getVisibility() == View.VISIBLE);
        // The playing audio is tracked in a static field on the application, so its id tells which
        // work started.
        assertEquals("601", QuaroraApplication.mCurrentPlayerAudio.id);

        works.findViewById(R.id.app_submit_list_tv_ask).performClick();
        Intent chat = next(works, ChatActivity.class).get().getIntent();
        assertEquals("10003", ((ChatUserInfo) chat.getSerializableExtra("chatUserInfo")).toChatUserId);
        // The chat is opened with the submitter and carries both submitted works.
        assertEquals(2, ((List<?>) chat.getSerializableExtra("lyricSongList")).size());
    }

    @Test
    public void myProjectShowsWhoIsInterestedAndCanBeDeleted() {
        Store store = server();
        login("13800000001", "abc123");
        JsonObject project = store.find("projects", "id", "506");
        try {
            LaunchProjectDetailsActivity launch = myProject("为新人歌手的单曲找一位联合制作人");
            ListView people = (ListView) launch.findViewById(R.id.app_interestercount_result);
            assertTrue(texts(launch.getWindow().getDecorView()).contains("1个感兴趣的人"));
            View row = people.getAdapter().getView(0, null, people);
            assertTrue(texts(row).contains("陈默"));
            row.findViewById(R.id.app_iv_im).performClick();
            // The message icon starts the chat directly, so the next started activity is read
            // without going through next().
            Intent chat = shadowOf(launch).getNextStartedActivity();
            assertEquals("10003", ((ChatUserInfo) chat.getSerializableExtra("chatUserInfo")).toChatUserId);

            launch.findViewById(R.id.app_launchproject_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.app_delete_project).performClick();
            waitFor("the delete", launch::isFinishing);
            waitForToast("项目已删除");
            // Deleting only sets del to "1" on the record, which is why the finally block can
            // restore it by resetting that field.
            assertEquals("1", Store.s(project, "del"));
            // After the delete, "my projects" must be started again.
            next(launch, MyCircleProjectActivity.class);
        } finally {
            project.addProperty("del", "0");
        }
    }

    /** The shown gallery images under a view, in order. */
    private static List<View> images(View view, List<View> out) {
        // Collects only images that are shown, so hidden views with the same id are skipped. The
        // depth-first walk keeps them in on-screen order.
        if (view.getId() == R.id.app_simple_item_image && view.isShown()) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            images(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void anOrdersWorkPhotosOpenFullScreenFromTheOrderAndItsWorkStates() {
        server();
        login("13800000004", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailBuyerActivity.class);
        OrderDetailBuyerActivity order = Robolectric.buildActivity(OrderDetailBuyerActivity.class,
                intent.putExtra("order_no", "QO100001")).setup().get();
        List<View> shown = new java.util.ArrayList<View>();
        waitFor("the work photos", () -> images(order.getWindow().getDecorView(), shown).size() == 2);
        ((View) shown.get(1).getParent()).performClick();
        BIgimageActivity big = next(order, BIgimageActivity.class).get();
        // The second photo opens the pager on page index 1 of 2.
        assertEquals(1, ((ViewPager) big.findViewById(R.id.app_vp_big_image)).getCurrentItem());
        assertEquals("2/2", ((TextView) big.findViewById(R.id.app_tv_big_image_index)).getText().toString());

        order.findViewById(R.id.app_tv_all_status).performClick();
        AllWorkStateActivity states = next(order, AllWorkStateActivity.class).get();
        List<View> all = images(states.getWindow().getDecorView(), new java.util.ArrayList<View>());
        ((View) all.get(0).getParent()).performClick();
        BIgimageActivity first = next(states, BIgimageActivity.class).get();
        assertEquals("1/2", ((TextView) first.findViewById(R.id.app_tv_big_image_index)).getText().toString());
    }

    @Test
    public void publishATextProjectFromTheFeedAndSeeItThere() {
        Store store = server();
        login("13800000002", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_ll_tab3).performClick();
        // the feed's first load shows a loading dialog; once its rows are in, the next dialog is the types'
        waitFor("the feed and the project types", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof IncircleFragment && !((List<?>) field(f, "projectselets")).isEmpty()
                        && ((ListView) f.getView().findViewById(R.id.app_main_incircle_list)).getCount() > 2));
        main.findViewById(R.id.app_rl_incircle_add).performClick();
        // Waits until the latest dialog contains the type list, because the feed's loading dialog
        // may still be the latest one.
        waitFor("the project types", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.app_projecttype_listview) != null);
        ListView typeList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.app_projecttype_listview);
        typeList.getAdapter().getView(1, null, typeList).performClick(); // 找歌手
        ReleaseProjcetActivity release = next(main, ReleaseProjcetActivity.class).get();
        String text = "找一位说唱歌手合作 " + System.nanoTime();
        ((EditText) release.findViewById(R.id.app_speak_attract)).setText(text);
        release.findViewById(R.id.app_send_project).performClick();
        waitFor("the project to be published", release::isFinishing);
        JsonObject project = store.find("projects", "Text", text);
        try {
            // Row 1 of the type list yields category 2.
            assertEquals("2", Store.s(project, "category_id"));
            // Passing the result back makes the feed show a success toast and reload, so the new
            // project appears in its list.
            deliver(main, release);
            waitForToast("发布成功");
            waitFor("the project in the feed",
                    () -> texts(main.findViewById(R.id.app_main_incircle_list)).contains(text));
        } finally {
            store.remove("projects", project);
        }
    }
}
