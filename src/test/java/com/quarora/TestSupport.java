package com.quarora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarora.service.MusicPlayService;
import com.quarora.ui.AccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.Store;
import server.StubServer;

/** Shared steps of the tests: the server stand-in, waiting for answers, reading and driving screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the server stand-in (once per JVM) and points the app's http at it; and, as the platform
     * would, lets screens bind the player service (Robolectric creates no service on bindService).
     */
    public static Store server() {
        StubServer.start();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MusicPlayService.class);
        MusicPlayService service = Robolectric.setupService(MusicPlayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), service.onBind(bind));
        return StubServer.store();
    }

    /** Runs the main looper, its clock moving on with real time, until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the last toast shown has this text. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the shown TextViews under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen, with its animations at their end, into target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The next screen of this type that was started, created and resumed as the platform would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                throw new AssertionError("expected " + type.getSimpleName() + " to start");
            }
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Logs in through the login page, as a user does from the welcome screen; returns the account screen. */
    public static AccountActivity login(String phone, String password) {
        server();
        Intent intent = new Intent().putExtra("input_param_select_page", 1);
        intent.setClassName("com.quarora", AccountActivity.class.getName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        ((EditText) account.findViewById(R.id.app_account_login_edit_mobile)).setText(phone);
        ((EditText) account.findViewById(R.id.app_account_login_edit_password)).setText(password);
        account.findViewById(R.id.app_account_btn_submit).performClick();
        waitFor("login", account::isFinishing);
        return account;
    }

    /** The user scrolls the list to its last row (the footer) and lets go. */
    public static void scrollToTheEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) field(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A field of a view or screen that the app sets and the platform would read. */
    public static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (!Arrays.asList(type.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name))) {
                type = type.getSuperclass();
            }
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
