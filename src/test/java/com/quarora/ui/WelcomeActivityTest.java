/*
 * Checks what the start screen does after its version request. With no newer version it shows the
 * account buttons, and a higher version in the server's "version" object brings up an update
 * dialog. A failing download closes its dialog and the screen continues, while a stored session
 * leads straight to MainActivity. Tests edit the version object and put it back in finally.
 */
package com.quarora.ui;

import static com.quarora.TestSupport.login;
import static com.quarora.TestSupport.next;
import static com.quarora.TestSupport.server;
import static com.quarora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.quarora.R;
import com.quarora.commons.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The start: the update check, the welcome screen's buttons, and a stored session. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity welcome() {
        // The log is cleared first so the wait below only matches a version request made by this
        // screen, not one from an earlier test.
        StubServer.clearLog();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the update check", () -> StubServer.log().stream().anyMatch(l -> l.contains("/version")));
        return welcome;
    }

    @Test
    public void noUpdateShowsTheAccountButtonsAndTheyOpenTheirPages() {
        server();
        WelcomeActivity welcome = welcome();
        waitFor("the account panel", () -> welcome.findViewById(R.id.app_welcome_account_panel).isShown());
        // No dialog at all means no update was offered.
        assertNull(ShadowDialog.getLatestDialog());

        welcome.findViewById(R.id.app_welcome_regist_button).performClick();
        AccountActivity regist = next(welcome, AccountActivity.class).get();
        // The register button opens the account pager at page 2, and the login button below opens
        // it at page 1.
        assertEquals(2, ((ViewPager) regist.findViewById(R.id.app_account_pager)).getCurrentItem());

        welcome.findViewById(R.id.app_welcome_login_button).performClick();
        AccountActivity login = next(welcome, AccountActivity.class).get();
        assertEquals(1, ((ViewPager) login.findViewById(R.id.app_account_pager)).getCurrentItem());
    }

    @Test
    public void aNewerVersionInTheStoreOffersTheUpdate() {
        JsonObject version = server().obj("version");
        String code = version.get("version_code").getAsString();
        String name = version.get("version_name").getAsString();
        // Version code 39 is set as the newer version; the old code and name are restored in
        // finally.
        version.addProperty("version_code", "39");
        version.addProperty("version_name", "3.9");
        try {
            welcome();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("更新", ((com.gc.materialdesign.widgets.Dialog) dialog).getButtonAccept().getText().toString());
        } finally {
            version.addProperty("version_code", code);
            version.addProperty("version_name", name);
        }
    }

    @Test
    public void anUpdateWhoseDownloadFailsClosesItsDialogAndGoesOn() {
        JsonObject version = server().obj("version");
        JsonObject saved = version.deepCopy();
        version.addProperty("version_code", "39");
        version.addProperty("version_name", "3.9");
        version.addProperty("url", "http://api.app-service.example/download/missing.apk"); // answered 404
        // External storage is marked as mounted for the download step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            WelcomeActivity welcome = welcome();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            ((com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog()).getButtonAccept().performClick();
            // This is the dialog opened by accepting the update, checked below to be closed once
            // the account panel shows.
            Dialog download = ShadowDialog.getLatestDialog();
            waitFor("the account panel", () -> welcome.findViewById(R.id.app_welcome_account_panel).isShown());
            assertFalse(download.isShowing());
            // The failed download is reported with the app_error_login toast.
            assertEquals(welcome.getString(R.string.app_error_login), ShadowToast.getTextOfLatestToast());
        } finally {
            // Only the keys in the saved copy are written back, which replaces every value this
            // test changed.
            saved.entrySet().forEach(e -> version.add(e.getKey(), e.getValue()));
        }
    }

    @Test
    public void aStoredSessionGoesStraightToTheMainScreen() {
        login("13800000001", "abc123");
        // A non-empty stored session id is the precondition for skipping the account panel.
        assertTrue(Configuration.getString("config_user_sid").length() > 0);
        // Every activity queued as started during login is drained, so the next() call below finds
        // the MainActivity that the welcome screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        WelcomeActivity welcome = welcome();
        // The welcome screen finishes once it hands over to MainActivity.
        waitFor("MainActivity", welcome::isFinishing);
        next(welcome, MainActivity.class);
    }
}
