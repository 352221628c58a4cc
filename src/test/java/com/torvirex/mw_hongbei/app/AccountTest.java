/*
 * Drives the login screen end to end against the test server, along with the home grid's star tile
 * and the favourites list. It checks toasts, which root view is showing, the account saved through
 * FileSLUtils and the session fields on PublicData. Registration first runs every validation case
 * on one form and then registers for real. The login tests register fresh users with
 * registerNewUser, log them in with logIn, and compare server.hits counts taken before and after
 * an action to prove a request was or was not made. PublicData's fields are static, so
 * clearUserInfo runs before startApp whenever the next start must decide the login by itself.
 */
package com.torvirex.mw_hongbei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvirex.mw_hongbei.AppTest;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.PersonalCollectItemInfo;
import com.torvirex.mw_hongbei.util.FileSLUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false. An id with no view throws
     * a NullPointerException instead of returning false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void registerChecksEachFieldThenRegistersAndRefusesATakenEmail() {
        LoginActivty login = start(LoginActivty.class, null);
        // The registration form lives in this same activity, so visibility is checked on login
        // itself rather than on a newly started screen.
        login.findViewById(R.id.register_btn).performClick();
        assertTrue(shown(login, R.id.register_rootview));
        // Each row holds uid, password, confirmation, nickname and the expected toast. Every row
        // fixes the fault of the row before it, so together the rows pin the order of the checks.
        // For example, row three has a valid email but a password of one space, and must hit the
        // blank-password check, not the email one. The last nickname has 11 letters, one over the
        // limit of 10.
        String[][] cases = {
            {"", "", "", "", "账号不能空"},
            {"not-an-email", "", "", "", "账号邮箱格式不正确"},
            {"a@example.com", " ", "", "", "密码不能空"},
            {"a@example.com", "p w", "", "", "密码不能含有空格"},
            {"a@example.com", "pw", "", "", "密码确认不能空"},
            {"a@example.com", "pw", "px", "", "两次密码不相同"},
            {"a@example.com", "pw", "pw", " ", "昵称不能空"},
            {"a@example.com", "pw", "pw", "a b", "昵称不能有空格"},
            {"a@example.com", "pw", "pw", "abcdefghijk", "昵称长度不能超过10位"},
        };
        // All four fields are retyped on each pass, so no value is left over from the previous
        // row.
        for (String[] c : cases) {
            type(login, R.id.register_uid, c[0]);
            type(login, R.id.register_pwd, c[1]);
            type(login, R.id.register_pwd_again, c[2]);
            type(login, R.id.username, c[3]);
            login.findViewById(R.id.register_ok_btn).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // A refused form must keep the registration view up rather than fall back to login.
            assertTrue(shown(login, R.id.register_rootview));
        }
        login.findViewById(R.id.register_back_btn).performClick();
        assertTrue(shown(login, R.id.login_rootview));
        assertFalse(shown(login, R.id.register_rootview));

        // A real registration through the helper; its success toast is checked right after.
        registerNewUser();
        assertEquals("注册成功, 请登录", ShadowToast.getTextOfLatestToast());

        login = start(LoginActivty.class, null);
        login.findViewById(R.id.register_btn).performClick();
        type(login, R.id.register_uid, "baker@example.com");
        type(login, R.id.register_pwd, "pw");
        type(login, R.id.register_pwd_again, "pw");
        type(login, R.id.username, "重名");
        login.findViewById(R.id.register_ok_btn).performClick();
        // The refusal comes back over the network, so the toast is polled instead of asserted at
        // once.
        waitUntil(() -> "注册失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginShowsTheAccountKeepsItForAutoLoginAndLogoutClearsIt() {
        String email = registerNewUser();
        // Counts favourite-list requests so far, so the wait below passes only if logging in makes
        // a new one.
        int fetches = server.hits("/v1/fav/list/");
        // The true flag asks to keep the account for auto login; the false call further down
        // covers the other branch.
        LoginActivty login = logIn(email, "pass123", true);
        assertTrue(shown(login, R.id.success_login_rootview));
        assertEquals(email, ((TextView) login.findViewById(R.id.success_login_email)).getText().toString());
        assertEquals(email, PublicData.uid);
        assertTrue(PublicData.id > 0);
        waitUntil(() -> server.hits("/v1/fav/list/") > fetches);
        // The saved uid and password pair is what the next start reads to log in by itself.
        FileSLUtils files = new FileSLUtils(login);
        assertEquals(email, files.load(FileSLUtils.UID_TAG));
        assertEquals("pass123", files.load(FileSLUtils.PWD_TAG));

        // The next start logs in by itself.
        PublicData.clearUserInfo();
        // The session is cleared only in memory, so a login during this start can come only from
        // the saved account.
        startApp();
        waitUntil(() -> PublicData.sid != null);
        assertEquals("欢迎回来,新用户", ShadowToast.getTextOfLatestToast());

        // Already logged in: the account view, whose logout clears the session.
        login = start(LoginActivty.class, null);
        // With a session present, the login activity opens straight on the account view.
        assertTrue(shown(login, R.id.success_login_rootview));
        assertFalse(shown(login, R.id.login_rootview));
        // Logout clears sid and also closes the screen.
        login.findViewById(R.id.logout_btn).performClick();
        assertNull(PublicData.sid);
        assertTrue(login.isFinishing());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());

        // Without auto login the saved account is cleared and the next start stays logged out.
        login = logIn(email, "pass123", false);
        // Logging in with auto login off replaces the saved uid with an empty string instead of
        // leaving the old one.
        assertEquals("", new FileSLUtils(login).load(FileSLUtils.UID_TAG));
        PublicData.clearUserInfo();
        // Counts login requests so far; the same count after startApp shows that no auto login was
        // attempted.
        int logins = server.hits("/v1/user/login/");
        startApp();
        assertEquals(logins, server.hits("/v1/user/login/"));
        assertNull(PublicData.sid);
    }

    @Test
    public void emptyOrWrongLoginIsRefused() {
        LoginActivty login = start(LoginActivty.class, null);
        login.findViewById(R.id.login_btn).performClick();
        // With both fields empty, the form refuses before logging in.
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());

        login = logIn("baker@example.com", "wrong", true);
        assertEquals("登录失败，请检查网络、账号密码", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login, R.id.login_rootview));
        // A refused login leaves no session behind.
        assertNull(PublicData.sid);
    }

    @Test
    public void autoLoginWithAStalePasswordSaysItFailed() {
        // The activity only supplies a Context for FileSLUtils.
        LoginActivty login = start(LoginActivty.class, null);
        // Saves a known account together with a password the server will refuse, so the next
        // start's auto login fails.
        new FileSLUtils(login).save("uid", "baker@example.com");
        new FileSLUtils(login).save("pwd", "stale");
        startApp();
        waitUntil(() -> "自动登录失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PublicData.sid);
    }

    @Test
    public void favouritesListShowsTheUsersRecipesAndATapOpensOne() {
        // This account holds three favourites on the server, and logging in loads them into
        // PublicData.collectItemInfos.
        logIn("baker@example.com", "bake123", false);
        waitUntil(() -> PublicData.collectItemInfos.size() == 3);
        MainTabActivity main = startApp();
        waitForTiles(main);
        ((ViewGroup) main.findViewById(R.id.index_root_view)).getChildAt(1).performClick();
        // Child 1 of the home grid is the star tile. With favourites loaded it starts
        // PersonalCollectActivity, and that intent is replayed through start.
        PersonalCollectActivity favourites = start(PersonalCollectActivity.class, next(main, PersonalCollectActivity.class));

        ListView list = (ListView) favourites.findViewById(R.id.personal_collect_listview);
        assertEquals(3, list.getAdapter().getCount());
        String titles = "";
        for (int i = 0; i < 3; i++) {
            titles += ((PersonalCollectItemInfo) list.getAdapter().getItem(i)).title + " ";
        }
        // Titles come in the server's order, each followed by one space.
        assertEquals("戚风蛋糕 黄油曲奇 全麦吐司 ", titles);
        // Row 1 is built straight from the adapter. Its cover starts as the small placeholder, and
        // the wait ends once the image load replaces it.
        View row = list.getAdapter().getView(1, null, list);
        final ImageView cover = (ImageView) row.findViewById(R.id.recipe_cover);
        waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_43_small);
        row.performClick();
        // The list starts the recipe for a result, and that result is replayed below.
        Intent detail = shadowOf(favourites).getNextStartedActivityForResult().intent;
        assertEquals("3", detail.getStringExtra("req_id"));

        // Back from the recipe with favourites left: the list stays and refreshes.
        shadowOf(favourites).receiveResult(detail, Activity.RESULT_CANCELED, null);
        // A cancelled result while favourites remain keeps the list open; DetailTest covers the
        // case where none are left, which finishes it.
        assertFalse(favourites.isFinishing());
    }

    @Test
    public void starTileSaysSoWhenTheUserHasNoFavourites() {
        // A newly registered user has no favourites at all.
        String email = registerNewUser();
        logIn(email, "pass123", false);
        MainTabActivity main = startApp();
        waitForTiles(main);
        ((ViewGroup) main.findViewById(R.id.index_root_view)).getChildAt(1).performClick();
        assertEquals("你还没有收藏任何配方", ShadowToast.getTextOfLatestToast());
        // The star tile then only shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
