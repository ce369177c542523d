package com.quarora;

import static com.quarora.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;
import static com.quarora.TestSupport.screenshot;
import static com.quarora.TestSupport.texts;
import static com.quarora.TestSupport.waitFor;

import android.os.Looper;
import android.view.View;

import com.quarora.ui.MainActivity;
import com.quarora.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (mvn -B test -Dtest=StartApp): the app as the platform starts it, the Application
 * from the manifest, then the launcher screen; prints what each screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View enter = welcome.findViewById(R.id.app_welcome_main_button);
        waitFor("the welcome screen's buttons", () -> enter.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the buttons fade in
        System.out.println("== WelcomeActivity ==\n" + texts(welcome.getWindow().getDecorView())
                + "screenshot: " + screenshot(welcome, "welcome"));

        enter.performClick();
        MainActivity main = next(welcome, MainActivity.class).get();
        waitFor("the first tab", () -> texts(main.getWindow().getDecorView()).length() > 0);
        System.out.println("== MainActivity ==\n" + texts(main.getWindow().getDecorView())
                + "screenshot: " + screenshot(main, "main"));
    }
}
