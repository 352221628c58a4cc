/*
 * Covers the pull-to-refresh recipe lists: the special topics list and its paging, a topic's own
 * recipe list, and search results. The helpers unwrap the adapter, because the inner ListView may
 * return it wrapped in a WrapperListAdapter, and count treats a missing adapter as zero rows.
 * pullUp scrolls to the last row, sends a synthetic upward drag so the library starts a pull-up
 * load, then waits for the refresh to end. A failed page must not advance paging, so pulling again
 * asks for the same page. When the server is down or finds nothing, a reload view holding
 * textView5 appears and the list is hidden.
 */
package com.torvirex.mw_hongbei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvirex.mw_hongbei.AppTest;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.RecipeListInfo;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    private static PullToRefreshListView listView(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.recipe_list_view);
    }

    private static ListAdapter adapter(Activity a) {
        ListAdapter adapter = listView(a).getRefreshableView().getAdapter();
        // Without unwrapping, getCount would include any header or footer rows added by the
        // wrapper.
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(Activity a) {
        // No adapter yet, before the first load finishes, counts as 0 rows.
        return adapter(a) == null ? 0 : adapter(a).getCount();
    }

    private static String titles(Activity a) {
        String titles = "";
        for (int i = 0; i < count(a); i++) {
            titles += ((RecipeListInfo) adapter(a).getItem(i)).title + " ";
        }
        return titles.trim();
    }

    /** Drags the list's end upwards and lets go, as a user pulls, then waits for the refresh to end. */
    private static void pullUp(Activity a) {
        final PullToRefreshListView list = listView(a);
        ListView rows = list.getRefreshableView();
        // Scrolls half a list height at a time until the last row is visible, capped at 100 steps
        // so a list that never reaches its end cannot loop forever.
        for (int i = 0; i < 100 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            rows.scrollListBy(rows.getHeight() / 2);
        }
        float x = list.getWidth() / 2f;
        // The finger moves from 90% to 10% of the list height; on a 1000 px list that is 900 down
        // to 100, an upward pull from the end.
        float[] ys = {0.9f, 0.85f, 0.6f, 0.3f, 0.1f};
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, ys[0] * list.getHeight(), 0));
        for (float y : ys) {
            // Each MOVE is 20 ms after the previous event. The first one repeats the DOWN point,
            // and the UP lands on the last point.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_MOVE, x, y * list.getHeight(), 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, ys[4] * list.getHeight(), 0));
        // The pull starts a page request, and the refresh ends when that request is done.
        waitUntil(() -> !list.isRefreshing());
    }

    private static View clickRow(Activity a, int row) {
        ListView list = listView(a).getRefreshableView();
        View view = adapter(a).getView(row, null, list);
        view.performClick();
        return view;
    }

    @Test
    public void specialTopicsPageByPullingUpUntilTheEnd() {
        SpecialTopicsActivity topics = start(SpecialTopicsActivity.class, null);
        // The first page holds 15 topics.
        waitUntil(() -> count(topics) == 15);
        assertEquals("美食专题", topics.getActionBar().getTitle());
        pullUp(topics);
        // The second page adds 5, for 20 in all.
        assertEquals(20, count(topics));
        pullUp(topics);
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
        // Past the last page, a pull only toasts and leaves the rows unchanged.
        assertEquals(20, count(topics));
    }

    @Test
    public void failedPageRollsBackSoTheSamePageIsAskedAgain() {
        SpecialTopicsActivity topics = start(SpecialTopicsActivity.class, null);
        waitUntil(() -> count(topics) == 15);
        server.setFailing(true);
        pullUp(topics);
        // The failed page only toasts, and the same second page is asked for again below.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        server.setFailing(false);
        pullUp(topics);
        assertEquals(20, count(topics));
    }

    @Test
    public void serverDownShowsReloadWhoseTapLoadsTheList() {
        server.setFailing(true);
        SpecialTopicsActivity topics = start(SpecialTopicsActivity.class, null);
        waitUntil(() -> topics.findViewById(R.id.textView5) != null);
        assertEquals(View.GONE, listView(topics).getVisibility());
        // The reload view's parent is what takes the tap; after a successful load, textView5 is
        // gone from the tree.
        server.setFailing(false);
        ((View) topics.findViewById(R.id.textView5).getParent()).performClick();
        waitUntil(() -> count(topics) == 15);
        assertNull(topics.findViewById(R.id.textView5));
    }

    @Test
    public void topicOpensItsRecipeListWhoseRecipeOpensItsDetail() {
        SpecialTopicsActivity topics = start(SpecialTopicsActivity.class, null);
        waitUntil(() -> count(topics) == 15);
        clickRow(topics, 0);
        Intent intent = next(topics, RecipeListActivity.class);
        // A topic opens its recipe list with category 3 and its id as req_id.
        assertEquals(3, intent.getIntExtra("category", 0));
        assertEquals("100", intent.getStringExtra("req_id"));

        RecipeListActivity recipes = start(RecipeListActivity.class, intent);
        waitUntil(() -> count(recipes) == 4);
        // The topic's title is taken on as the action bar title.
        assertEquals("新手烘焙入门", recipes.getActionBar().getTitle());
        assertEquals("戚风蛋糕 芝士蛋糕 黄油曲奇 蔓越莓饼干", titles(recipes));
        clickRow(recipes, 1);
        assertEquals("2", next(recipes, RecipeDetailActivity.class).getStringExtra("req_id"));
    }

    @Test
    public void topicTheServerRefusesShowsReload() {
        // The server refuses topic 999, which leaves the reload view and a hidden list.
        RecipeListActivity recipes = start(RecipeListActivity.class, new Intent().putExtra("req_id", "999"));
        waitUntil(() -> recipes.findViewById(R.id.textView5) != null);
        assertEquals(View.GONE, listView(recipes).getVisibility());
    }

    private static RecipeListActivity search(String query) {
        // An ACTION_SEARCH intent makes RecipeListActivity list search results for the query
        // instead of a topic.
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        return start(RecipeListActivity.class, intent);
    }

    @Test
    public void searchListsTheMatchingRecipesOrSaysNothingWasFound() {
        RecipeListActivity found = search("芝士");
        waitUntil(() -> count(found) == 2);
        // The query itself becomes the title.
        assertEquals("芝士", found.getActionBar().getTitle());
        assertEquals("芝士蛋糕 芝士焗土豆", titles(found));

        RecipeListActivity none = search("榴莲");
        waitUntil(() -> none.findViewById(R.id.textView5) != null);
        // No match reuses the reload view's text for the "nothing found" message and shows no
        // rows.
        assertEquals("没找到你要的东西呀，请回吧", ((TextView) none.findViewById(R.id.textView5)).getText());
        assertEquals(0, count(none));
    }
}
