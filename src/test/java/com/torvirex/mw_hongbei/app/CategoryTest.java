/*
 * Exercises the category tab of the main screen: the six categories, the popup that lists a
 * category's items after a tap, and opening one of those items as a recipe. openTab switches the
 * TabHost and drains the main looper so the tab's views exist before the list is looked up.
 * popupListAfterTapping returns the popup's list, which the fetch fills later. Failures are forced
 * with server.setFailing after the tab is shown and before the tap. One test destroys the activity
 * first to check that a late failure shows no toast. The community tab is checked for the web page
 * it loads.
 */
package com.torvirex.mw_hongbei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvirex.mw_hongbei.AppTest;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;
import com.torvirex.mw_hongbei.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CategoryTest extends AppTest {

    private static ListView openTab(MainTabActivity main, int tab) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Tab switching and its fragment work are posted to the main looper; without idling, the
        // category list may not be in place yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.category_listview);
    }

    private static ListView popupListAfterTapping(ListView categories, int row) {
        // The row is built from the adapter and clicked directly. The popup it opens is the latest
        // one recorded by the application's shadow.
        categories.getAdapter().getView(row, null, categories).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.category_item_list);
    }

    /**
     * Joins item titles with spaces and trims the last one, so an empty adapter gives "".
     */
    private static String titles(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(((IndexItemInfo) adapter.getItem(i)).title).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void eachCategoryListsItsOwnItemsAndAnItemOpensItsRecipe() {
        MainTabActivity main = startApp();
        openTab(main, 1);
        openTab(main, 0);
        // Tab 1, then 0, then 1 again, so the list is checked after switching away from its tab
        // and back.
        final ListView categories = openTab(main, 1);
        String[] names = {"小甜点", "饼干", "蛋糕", "烤菜", "面包", "中式"};
        assertEquals(6, categories.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            android.view.View row = categories.getAdapter().getView(i, null, categories);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.category_item_name)).getText());
            // Each category row carries a bitmap icon.
            assertTrue(((ImageView) row.findViewById(R.id.category_item_img)).getDrawable() instanceof BitmapDrawable);
        }

        final ListView cakes = popupListAfterTapping(categories, 2);
        // The adapter is only set once the category's items arrive.
        waitUntil(() -> cakes.getAdapter() != null);
        assertEquals("戚风蛋糕 芝士蛋糕", titles(cakes.getAdapter()));

        final ListView breads = popupListAfterTapping(categories, 4);
        // Waits on the bread titles themselves rather than on the adapter being non-null.
        waitUntil(() -> titles(breads.getAdapter()).equals("全麦吐司 奶油餐包"));

        breads.getAdapter().getView(1, null, breads).performClick();
        // The second bread item opens recipe 6.
        assertEquals("6", next(main, RecipeDetailActivity.class).getStringExtra("req_id"));
    }

    @Test
    public void failedCategoryFetchClosesThePopupWithAToast() {
        MainTabActivity main = startApp();
        ListView categories = openTab(main, 1);
        // Failing is switched on after the tab has loaded, so only the category fetch fails.
        server.setFailing(true);
        popupListAfterTapping(categories, 0);
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A failed fetch closes the popup and then shows the toast.
        waitUntil(() -> !popup.isShowing());
        assertEquals("你的网络好像被吃了哟", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void categoryFetchFailingAfterTheAppClosedShowsNoToast() {
        // openApp returns the controller, so the activity's lifecycle can be driven by hand.
        ActivityController<MainTabActivity> app = openApp();
        ListView categories = openTab(app.get(), 1);
        server.setFailing(true);
        popupListAfterTapping(categories, 0);
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The activity is destroyed before the failed response is handled.
        app.pause().stop().destroy();
        waitUntil(() -> !popup.isShowing());
        // Null means no toast has been shown at all since the test began.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void communityTabShowsTheCommunityPages() {
        MainTabActivity main = startApp();
        openTab(main, 2);
        // The community tab's fragment is tagged with its tab title, and its view is the WebView
        // itself.
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("社区").getView();
        assertEquals(Constants.WAP_URL, shadowOf(web).getLastLoadedUrl());
    }
}
