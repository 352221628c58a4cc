package com.torvirex.mw_hongbei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torvirex.mw_hongbei.app.MainTabActivity;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, on this machine: the stand-in web API, then the app under
 * Robolectric from its launcher screen (WelcomeActivity) through the splash to the main screen,
 * whose home grid loads from the server. Prints what the screen holds and saves a screenshot.
 * With -Dtap=<tile title> it then taps that home tile and prints the screen it opens.
 * Run by the README's start command (mvn -Plaunch test); it is not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        // The app prints stack traces for expected misses (no saved account yet): keep them aside.
        File log = new File("target/launch-stderr.log").getAbsoluteFile();
        System.setErr(new PrintStream(new FileOutputStream(log), true));
        System.out.println("stand-in web API at " + server.apiUrl() + ", app log in " + log);
        MainTabActivity main = startApp();
        final List<View> tiles = waitForTiles(main);
        waitForCovers(tiles);

        System.out.println("screen: " + main.getClass().getSimpleName() + ", action bar: "
                + main.getActionBar().getTitle() + (main.getActionBar().isShowing() ? " (shown)" : " (hidden)"));
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_title)).getText());
        }
        System.out.println("home grid: 4 fixed tiles (personal, favourites, special topics, share) and "
                + tiles.size() + " tiles from the API:");
        for (View tile : tiles) {
            IndexItemInfo item = (IndexItemInfo) tile.getTag();
            System.out.println("  " + tile.getLayoutParams().width + "px " + item.objtype + " " + item.title);
        }

        View decor = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");

        String tap = System.getProperty("tap");
        if (tap != null) {
            for (View tile : tiles) {
                if (((IndexItemInfo) tile.getTag()).title.equals(tap)) {
                    tile.performClick();
                }
            }
            Intent opened = shadowOf(main).getNextStartedActivity();
            System.out.println("tapped " + tap + ": " + (opened == null ? "nothing opened"
                    : "opens " + opened.getComponent().getShortClassName() + " with " + opened.getExtras()));
            if (opened != null) {
                Activity next = start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened);
                final long until = System.currentTimeMillis() + 3000;
                waitUntil(() -> System.currentTimeMillis() > until);
                printTexts(next.findViewById(android.R.id.content));
            }
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
