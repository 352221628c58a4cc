/*
 * Tests the splash screen's timed hand-off and the main tab screen. That covers its three tabs,
 * pressing back twice to exit, and the home grid of tiles built from the index API with what each
 * tile opens. It also covers the action bar hiding on drag, the reload view after a failed fetch,
 * the list cached within a day, and the search menu. Tiles come from waitForTiles and are told
 * apart by the IndexItemInfo kept in each view's tag. Several tests count server.hits on the index
 * endpoint before and after a further startApp, to prove that the saved list was used instead of a
 * new fetch.
 */
package com.torvirex.mw_hongbei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torvirex.mw_hongbei.AppTest;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    @Test
    public void splashOpensMainScreenAfterItsDelay() throws Exception {
        // setup drives the splash screen through create, start and resume.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash records the screen width for later layout of the grid.
        assertTrue(PublicData.getScreenWidth() > 0);
        Thread.sleep(100);
        // 1000 ms of looper time is not yet enough to leave the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // 600 ms more, 1600 ms in all, passes the splash delay, so MainTabActivity has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        next(c.get(), MainTabActivity.class);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void mainScreenHasThreeTabsAndBackTwiceLeavesClearingTheSession() {
        MainTabActivity main = startApp();
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        String[] titles = {"首页", "分类", "社区"};
        int[] icons = {R.drawable.home, R.drawable.category, R.drawable.weishequ};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            // Each tab's view is the app's own item layout, holding a title and an icon.
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_title)).getText());
            ImageView icon = (ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_img);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // A made-up session, so the second back press can be seen to clear it.
        PublicData.sid = "session";
        main.onBackPressed();
        assertEquals("再次点击返回退出美味烘焙", ShadowToast.getTextOfLatestToast());
        // The first back press only warns with a toast and stays.
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(PublicData.sid);
    }

    /**
     * Returns the first tile whose tag has the given objtype; throwing AssertionError makes the
     * test fail with the missing type named.
     */
    private static View tileOfType(List<View> tiles, String objtype) {
        for (View tile : tiles) {
            if (((IndexItemInfo) tile.getTag()).objtype.equals(objtype)) {
                return tile;
            }
        }
        throw new AssertionError("no tile of type " + objtype);
    }

    @Test
    public void homeGridShowsApiTilesAndOpensWhatTheirTypeNames() {
        MainTabActivity main = startApp();
        final List<View> tiles = waitForTiles(main);
        Set<Integer> sizes = new HashSet<>();
        int small = 0;
        for (View tile : tiles) {
            sizes.add(tile.getLayoutParams().width);
            // Counts the tiles that share the first tile's width.
            small += tile.getLayoutParams().width == tiles.get(0).getLayoutParams().width ? 1 : 0;
        }
        // Tiles come in exactly two widths, and 28 of them have the first tile's width.
        assertEquals(2, sizes.size());
        assertEquals(28, small);
        // The tile covers finish loading before any tile is tapped.
        waitForCovers(tiles);

        View recipe = tileOfType(tiles, "recipe");
        recipe.performClick();
        Intent detail = next(main, RecipeDetailActivity.class);
        // A recipe tile passes its objid as req_id.
        assertEquals(((IndexItemInfo) recipe.getTag()).objid, detail.getStringExtra("req_id"));

        View collect = tileOfType(tiles, "collect");
        collect.performClick();
        Intent list = next(main, RecipeListActivity.class);
        IndexItemInfo item = (IndexItemInfo) collect.getTag();
        // A collect tile opens a recipe list with category 3, its objid and its title.
        assertEquals(3, list.getIntExtra("category", 0));
        assertEquals(item.objid, list.getStringExtra("req_id"));
        assertEquals(item.title, list.getStringExtra("display_name"));

        View url = tileOfType(tiles, "url");
        url.performClick();
        Intent web = next(main, WebsiteActivity.class);
        // For a url tile, objid is the address itself.
        assertEquals(((IndexItemInfo) url.getTag()).objid, web.getStringExtra("url"));
        assertEquals(((IndexItemInfo) url.getTag()).title, web.getStringExtra("website_name"));
    }

    @Test
    public void fixedTilesOpenLoginTopicsAndTheShareSheet() {
        MainTabActivity main = startApp();
        waitForTiles(main);
        ViewGroup root = (ViewGroup) main.findViewById(R.id.index_root_view);
        // Small tiles 0, 1, 8 and 9 are the fixed ones: personal, star, topics, share.
        root.getChildAt(0).performClick();
        next(main, LoginActivty.class);

        root.getChildAt(1).performClick();
        // While logged out, the star tile shows a toast and then opens login.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(main, LoginActivty.class);

        root.getChildAt(8).performClick();
        next(main, SpecialTopicsActivity.class);

        root.getChildAt(9).performClick();
        // The share tile wraps an ACTION_SEND text in a chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("学烘焙，爱烘焙，尽在美味烘焙http"));
    }

    /**
     * Sends DOWN at the first y and MOVEs at the rest, 20 ms apart, with no UP, so the gesture is
     * read while it is still in progress.
     */
    private static void drag(View view, float... ys) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
    }

    @Test
    public void actionBarHidesWhenTheGridIsDraggedUpAndShowsWhenDraggedDown() {
        MainTabActivity main = startApp();
        waitForTiles(main);
        assertTrue(main.getActionBar().isShowing());
        ScrollView grid = (ScrollView) main.findViewById(R.id.index_scroll_view);
        // Scrolled past the bar's height first, as the bar reacts only past it.
        grid.scrollTo(0, 600);
        // Scrolled past the bar's height, moving up hides the bar and moving down shows it again.
        drag(grid, 300, 260, 250, 240);
        // The bar animates, so a second of looper time lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.getActionBar().isShowing());
        // The finger moves from 240 back down to 300.
        drag(grid, 240, 280, 290, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getActionBar().isShowing());
    }

    @Test
    public void failedHomeListShowsReloadWhoseTapFetchesAgain() {
        server.setFailing(true);
        MainTabActivity main = startApp();
        waitUntil(() -> main.findViewById(R.id.textView5) != null);
        // After a failed fetch the grid is hidden, and only the reload view shows.
        assertEquals(View.GONE, main.findViewById(R.id.index_root_view).getVisibility());

        server.setFailing(false);
        ((View) main.findViewById(R.id.textView5).getParent()).performClick();
        waitForTiles(main);
        assertNull(main.findViewById(R.id.textView5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.index_root_view).getVisibility());
    }

    @Test
    public void secondStartOnTheSameDayUsesTheSavedList() {
        waitForTiles(startApp());
        // Counts index requests after the first start; a second start the same day must add none.
        int fetched = server.hits("/v1/client/index/");
        waitForTiles(startApp());
        assertEquals(fetched, server.hits("/v1/client/index/"));
    }

    @Test
    public void homeListArrivingAfterTheAppClosedIsSavedForTheNextStart() {
        // The first fetch fails, so the reload view's tap makes the request that later succeeds.
        server.setFailing(true);
        ActivityController<MainTabActivity> app = openApp();
        waitUntil(() -> app.get().findViewById(R.id.textView5) != null);
        server.setFailing(false);
        ((View) app.get().findViewById(R.id.textView5).getParent()).performClick();
        // The activity is destroyed right after the tap, before the response is handled.
        app.pause().stop().destroy();
        final int fetched = server.hits("/v1/client/index/");
        waitForTiles(startApp());
        // The next start makes no new index request, so the list that arrived after the close was
        // saved.
        assertEquals(fetched, server.hits("/v1/client/index/"));
    }

    @Test
    public void searchFieldSearchesThroughRecipeList() throws Exception {
        MainTabActivity main = startApp();
        waitForTiles(main);
        RoboMenu menu = new RoboMenu(main);
        // Builds the options menu on a RoboMenu, so the search item's action view can be read.
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_search).getActionView() instanceof SearchView);
        // RecipeListActivity must declare the app's searchable XML in its manifest metadata, which
        // lets the search view send its query there.
        int searchable = main.getPackageManager().getActivityInfo(
                new android.content.ComponentName(main, RecipeListActivity.class), PackageManager.GET_META_DATA)
                .metaData.getInt("android.app.searchable");
        assertEquals(R.xml.searchable, searchable);
    }
}
