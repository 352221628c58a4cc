/*
 * Checks the recipe detail screen, its favourite button and how that stays in step with the
 * favourites list, the web page screen, and how an opened push notification is routed. openRecipe
 * starts RecipeDetailActivity for a req_id and waits until the title is filled, since the recipe
 * arrives asynchronously. texts flattens a container's TextViews into one "|"-separated string for
 * comparison. The push tests broadcast a JPush notification-opened intent and read the activity it
 * started. That intent must carry FLAG_ACTIVITY_NEW_TASK, because it is started from outside any
 * activity.
 */
package com.torvirex.mw_hongbei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvirex.mw_hongbei.AppTest;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTest {

    private static RecipeDetailActivity openRecipe(String id) {
        final RecipeDetailActivity detail = start(RecipeDetailActivity.class, new Intent().putExtra("req_id", id));
        // A non-empty title marks the recipe as loaded; the other fields are read after this
        // point.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.recipe_detail_title)).getText().length() > 0);
        return detail;
    }

    /**
     * Only direct children that are TextViews are read, each followed by "|"; any other child is
     * skipped. An empty container gives "".
     */
    private static String texts(Activity a, int id) {
        ViewGroup group = (ViewGroup) a.findViewById(id);
        String texts = "";
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                texts += ((TextView) group.getChildAt(i)).getText() + "|";
            }
        }
        return texts;
    }

    @Test
    public void recipeShowsItsCoverTitleIngredientsStepsAndTips() {
        final RecipeDetailActivity detail = openRecipe("1");
        assertEquals("戚风蛋糕", ((TextView) detail.findViewById(R.id.recipe_detail_title)).getText());
        assertEquals("松软湿润的基础蛋糕", ((TextView) detail.findViewById(R.id.recipe_detail_description)).getText());
        String ingredients = texts(detail, R.id.recipe_detail_ingredients);
        // Ingredients come in groups, each a heading TextView followed by its items, with two
        // spaces between name and amount.
        assertTrue(ingredients, ingredients.startsWith("主料|"));
        assertTrue(ingredients, ingredients.contains("鸡蛋  5个|") && ingredients.contains("配料|细砂糖  60克|")
                && ingredients.endsWith("辅料|玉米油  40毫升|"));
        assertEquals("1. 蛋黄加牛奶和油拌匀|2. 筛入面粉拌成糊|3. 蛋白分次加糖打发|4. 混合后入模150度烤50分钟|",
                texts(detail, R.id.recipe_detail_steps));
        // 8 children but only 4 step texts, so 4 children are views other than TextViews.
        assertEquals(8, ((ViewGroup) detail.findViewById(R.id.recipe_detail_steps)).getChildCount());
        assertEquals("小贴士: 出炉后倒扣放凉", ((TextView) detail.findViewById(R.id.recipe_detail_tips)).getText());
        // The cover image loads separately and after the text.
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.recipe_detail_cover)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void failedRecipeFetchSaysSo() {
        // Failing is switched on before start, so the recipe fetch itself fails.
        server.setFailing(true);
        start(RecipeDetailActivity.class, new Intent().putExtra("req_id", "1"));
        waitUntil(() -> "你的网络好像被吃了哟".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        RecipeDetailActivity detail = openRecipe("2");
        // Tapping the favourite button while logged out shows a toast and sends the user to login.
        detail.findViewById(R.id.recipe_detail_collect).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(detail, LoginActivty.class);
    }

    @Test
    public void addedFavouriteShowsInTheListAndRemovingTheLastClosesIt() {
        String email = registerNewUser();
        // A fresh user with no favourites, so the button starts out offering to add.
        logIn(email, "pass123", false);
        final RecipeDetailActivity detail = openRecipe("2");
        final TextView button = (TextView) detail.findViewById(R.id.recipe_detail_collect);
        assertEquals("收藏", button.getText());
        button.performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the add succeeds, the button label flips to the remove action.
        assertEquals("取消收藏", button.getText());

        // The server keeps it too: a fresh fetch of the user's favourites finds it.
        PublicData.getCollectItemInfos(PublicData.id);
        // The refetch fills collectItemInfos asynchronously and must find exactly recipe 2.
        waitUntil(() -> PublicData.collectItemInfos.size() == 1);
        assertEquals("芝士蛋糕", PublicData.collectItemInfos.get(0).title);

        PersonalCollectActivity favourites = start(PersonalCollectActivity.class, null);
        ListView list = (ListView) favourites.findViewById(R.id.personal_collect_listview);
        list.getAdapter().getView(0, null, list).performClick();
        Intent opened = shadowOf(favourites).getNextStartedActivityForResult().intent;
        // The intent the list started is replayed into a new detail screen, which must find the
        // recipe already in the favourites.
        final RecipeDetailActivity again = start(RecipeDetailActivity.class, opened);
        waitUntil(() -> "取消收藏".equals(((TextView) again.findViewById(R.id.recipe_detail_collect)).getText().toString()));
        again.findViewById(R.id.recipe_detail_collect).performClick();
        waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Removing it also empties the local list that the favourites screen reads when it comes
        // back.
        assertEquals(0, PublicData.collectItemInfos.size());

        shadowOf(favourites).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // Coming back to a list with nothing left shows this toast and finishes it.
        assertEquals("已清空所有收藏配方", ShadowToast.getTextOfLatestToast());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void webPageScreenLoadsItsUrlUnderItsTitle() {
        WebsiteActivity web = start(WebsiteActivity.class, new Intent()
                .putExtra("url", server.apiUrl() + "/page").putExtra("website_name", "烘焙工具指南"));
        // The website_name extra becomes the action bar title.
        assertEquals("烘焙工具指南", web.getActionBar().getTitle());
        assertEquals(server.apiUrl() + "/page", shadowOf((WebView) web.findViewById(R.id.website_webview)).getLastLoadedUrl());
        web.onBackPressed();
        // Back on a page opened normally starts nothing, unlike a pushed page at the end of this
        // file.
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /**
     * Sends a notification-opened broadcast whose EXTRA_EXTRA holds the given JSON, and returns
     * the activity it started.
     */
    private static Intent pushOpened(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "今日推荐");
        app.sendBroadcast(intent);
        // Idling delivers the broadcast, so the receiver has started its activity before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return opened;
    }

    private static void assertOpens(Class<?> type, Intent intent) {
        // Compares class names, since the intents carry components rather than classes.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void pushOpensTheRecipeThePageOrTheAppsStart() {
        Intent recipe = pushOpened("{\"objtype\":\"recipe\",\"objvalue\":\"5\"}");
        assertOpens(RecipeDetailActivity.class, recipe);
        assertEquals("5", recipe.getStringExtra("req_id"));
        // A pushed recipe is marked with ispushed 1.
        assertEquals(1, recipe.getIntExtra("ispushed", 0));

        Intent page = pushOpened("{\"objtype\":\"url\",\"objvalue\":\"http://127.0.0.1/page/1\"}");
        assertOpens(WebsiteActivity.class, page);
        assertEquals("http://127.0.0.1/page/1", page.getStringExtra("url"));
        // A url push uses the notification title as the page title.
        assertEquals("今日推荐", page.getStringExtra("website_name"));

        // An unknown objtype, an empty objvalue and text that is not JSON all fall back to the
        // app's start screen.
        assertOpens(WelcomeActivity.class, pushOpened("{\"objtype\":\"gou\",\"objvalue\":\"7\"}"));
        assertOpens(WelcomeActivity.class, pushOpened("{\"objtype\":\"recipe\",\"objvalue\":\"\"}"));
        assertOpens(WelcomeActivity.class, pushOpened("not json"));

        // No screen lies under a pushed one: backing out opens the app's start.
        WebsiteActivity pushed = start(WebsiteActivity.class, page);
        // Nothing lies under a pushed page. Back starts WelcomeActivity and finishes the page, and
        // the final null shows it started exactly one activity.
        pushed.onBackPressed();
        assertOpens(WelcomeActivity.class, shadowOf(pushed).getNextStartedActivity());
        assertTrue(pushed.isFinishing());
        assertNull(shadowOf(pushed).getNextStartedActivity());
    }
}
