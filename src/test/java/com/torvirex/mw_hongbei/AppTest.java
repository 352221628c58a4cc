package com.torvirex.mw_hongbei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvirex.mw_hongbei.app.LoginActivty;
import com.torvirex.mw_hongbei.app.MainTabActivity;
import com.torvirex.mw_hongbei.app.WelcomeActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/**
 * Shared by the tests: starts the stand-in web API once, points the app's api.url at it before the
 * app's classes read it, and waits for answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(Paths.get("stubs/api-data.json"), 0);
            System.setProperty("api.url", server.apiUrl());
        }
        server.setFailing(false);
        PublicData.clearUserInfo();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static MainTabActivity startApp() {
        return openApp().get();
    }

    /** Starts the app at its launcher screen and follows the splash to the main screen. */
    public static ActivityController<MainTabActivity> openApp() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(welcome).peekNextStartedActivity() != null;
        });
        return Robolectric.buildActivity(MainTabActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the next screen the activity opened, checked to be of the given class. */
    public static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no screen opened", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The views under a parent, in order, that carry a tag. */
    public static List<View> tagged(ViewGroup parent) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getTag() != null) {
                views.add(parent.getChildAt(i));
            }
        }
        return views;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the login panel of a new login screen and waits for the answer. */
    public static LoginActivty logIn(String email, String password, boolean autoLogin) {
        final LoginActivty login = start(LoginActivty.class, null);
        type(login, R.id.login_uid, email);
        type(login, R.id.login_pwd, password);
        ((CheckBox) login.findViewById(R.id.is_auto_login)).setChecked(autoLogin);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.login_progressbar).getVisibility() == View.GONE);
        return login;
    }

    /** Registers a new account through the register panel; its password is pass123. */
    public static String registerNewUser() {
        final LoginActivty login = start(LoginActivty.class, null);
        String email = "user" + System.nanoTime() + "@example.com";
        login.findViewById(R.id.register_btn).performClick();
        type(login, R.id.register_uid, email);
        type(login, R.id.register_pwd, "pass123");
        type(login, R.id.register_pwd_again, "pass123");
        type(login, R.id.username, "新用户");
        login.findViewById(R.id.register_ok_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.login_progressbar).getVisibility() == View.GONE);
        return email;
    }

    /** Waits for the home grid's 36 API tiles and returns them. */
    public static List<View> waitForTiles(MainTabActivity main) {
        final ViewGroup root = (ViewGroup) main.findViewById(R.id.index_root_view);
        waitUntil(() -> tagged(root).size() == 36);
        return tagged(root);
    }

    /** Waits until every tile shows its loaded cover. */
    public static void waitForCovers(final List<View> tiles) {
        waitUntil(() -> {
            for (View tile : tiles) {
                if (!(((ImageView) tile).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
    }
}
