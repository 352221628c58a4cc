/*
 * Exercises the app's helper classes against the local API server started by AppTest: Downloader's
 * messages and the file it writes, FileSLUtils save and load, AppUtil's manifest and resource
 * lookups and its install intent, PublicData's favourites and session clearing, and the four
 * parsers on good and bad input. Each test builds whatever activity or handler it needs. AppTest's
 * setup clears the user session before each test, so favourites fetched in one test do not carry
 * into another.
 */
package com.torvirex.mw_hongbei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvirex.mw_hongbei.app.LoginActivty;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;
import com.torvirex.mw_hongbei.domain.PersonalCollectItemInfo;
import com.torvirex.mw_hongbei.domain.RecipeDetailInfo;
import com.torvirex.mw_hongbei.domain.RecipeListInfo;
import com.torvirex.mw_hongbei.util.AppUtil;
import com.torvirex.mw_hongbei.util.Downloader;
import com.torvirex.mw_hongbei.util.FileSLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PartsTest extends AppTest {

    /** Runs a download on its own thread and returns the reports its Handler received. */
    private static List<Message> download(String path, File dest) {
        // Each message is copied because the looper recycles the original once handleMessage
        // returns.
        final List<Message> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(Message.obtain(msg));
            }
        };
        // Removing /v1 from the API URL makes the path, such as /cover/download-1.png, address the
        // server root.
        new Thread(new Downloader(server.apiUrl().replace("/v1", "") + path, dest.getPath(), handler)).start();
        // Stops at the first report whose arg1 is REPORT_SUCCESS or higher; the failure case only
        // finishes because REPORT_FAILURE is not below REPORT_SUCCESS.
        waitUntil(() -> !reports.isEmpty() && reports.get(reports.size() - 1).arg1 >= Downloader.REPORT_SUCCESS);
        return reports;
    }

    @Test
    public void downloaderWritesTheFileAndReportsSizeProgressAndSuccessOrFailure() {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/cover.png");
        List<Message> reports = download("/cover/download-1.png", dest);
        // The first report gives the total size in arg2, and the file on disk must have exactly
        // that length.
        assertEquals(Downloader.REPORT_TOTALSIZE, reports.get(0).arg1);
        int size = reports.get(0).arg2;
        assertTrue(size > 0);
        assertEquals(size, dest.length());
        // The report just before success is the last progress report, and its arg2 has reached the
        // full size.
        Message progress = reports.get(reports.size() - 2);
        assertEquals(Downloader.REPORT_PROGRESS, progress.arg1);
        assertEquals(size, progress.arg2);
        assertEquals(Downloader.REPORT_SUCCESS, reports.get(reports.size() - 1).arg1);
        assertEquals(Downloader.MSG_DOWNLOADER, reports.get(0).what);

        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/missing");
        reports = download("/cover/missing.gif", missing);
        // A missing file yields a single failure report, with no size or progress reports before
        // it.
        assertEquals(1, reports.size());
        assertEquals(Downloader.REPORT_FAILURE, reports.get(0).arg1);
    }

    @Test
    public void filesSaveAndLoadAndAMissingFileLoadsAsNull() {
        // FileSLUtils needs a context, and any started activity serves.
        FileSLUtils files = new FileSLUtils(start(LoginActivty.class, null));
        assertNull(files.load("never-saved"));
        files.save(FileSLUtils.Index_JSON_TAG, "{\"list\":[\"美味\"]}");
        assertEquals("{\"list\":[\"美味\"]}", files.load(FileSLUtils.Index_JSON_TAG));
    }

    @Test
    public void appUtilAnswersFromTheAppsOwnManifestAndResources() {
        // The answers come from the app's own manifest and resources; an unknown drawable name
        // resolves to 0.
        assertEquals(1, AppUtil.getVersionCode());
        assertEquals(R.drawable.home, AppUtil.getIdByReflection("drawable", "home"));
        assertEquals(0, AppUtil.getIdByReflection("drawable", "no_such_picture"));
        assertEquals("standin", AppUtil.getAppMetaString("UMENG_CHANNEL"));
        assertTrue(AppUtil.checkPerm(permission.INTERNET));
        assertFalse(AppUtil.checkPerm(permission.CAMERA));

        // installPackage starts a VIEW intent from the application context, turning the path into
        // a file: URI with the package-archive type.
        AppUtil.installPackage("/sdcard/app.apk");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/app.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void publicDataFetchesAndChecksFavouritesAndClearsTheSession() {
        Activity activity = start(LoginActivty.class, null);
        // PublicData.ctw is set to a live activity before the PublicData calls below. The expected
        // value rounds half up: at density 1.5, 10 dp gives (int)(15.5) = 15.
        PublicData.ctw = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (10 * density + 0.5f), PublicData.dip2px(10));

        // Fetches the favourites of user 1001 asynchronously; the checks rely on the server's data
        // giving that user three entries that include id 3 but not id 2.
        PublicData.getCollectItemInfos(1001);
        waitUntil(() -> PublicData.collectItemInfos.size() == 3);
        assertTrue(PublicData.checkCollected(3));
        assertFalse(PublicData.checkCollected(2));
        // A session id is set so the test can see clearUserInfo null the sid, reset id to 0 and
        // empty the favourites.
        PublicData.sid = "session";
        PublicData.clearUserInfo();
        assertNull(PublicData.sid);
        assertEquals(0, PublicData.id);
        assertFalse(PublicData.checkCollected(3));
    }

    @Test
    public void parsersReadTheirKeysAndRejectBadContent() {
        // Null, empty and non-JSON input must each make every parser return null rather than
        // throw.
        for (String bad : new String[] {null, "", "not json"}) {
            assertNull(IndexItemInfo.parserData(bad));
            assertNull(RecipeListInfo.parserData(bad));
            assertNull(RecipeDetailInfo.parserData(bad));
            assertNull(PersonalCollectItemInfo.parserData(bad));
        }
        // Missing keys default to empty strings, as title does here.
        IndexItemInfo index = IndexItemInfo.parserData("{\"objtype\":\"url\",\"objid\":\"http://x\"}");
        assertEquals("url", index.objtype);
        assertEquals("", index.title);

        // message maps to description, and ccover falls back to cover when it is absent but wins
        // when both are given.
        RecipeListInfo item = RecipeListInfo.parserData("{\"id\":\"7\",\"message\":\"m\",\"cover\":\"c.png\"}");
        assertEquals("m", item.description);
        assertEquals("c.png", item.ccover);
        assertEquals("cc.png", RecipeListInfo.parserData("{\"ccover\":\"cc.png\",\"cover\":\"c.png\"}").ccover);

        // The ingredient1 object becomes zhuliaoList with a name and scale per entry. A non-object
        // ingredient3 and an absent ingredient2 both leave their lists null. descr maps to
        // description and stepcount to stepsCount.
        RecipeDetailInfo detail = RecipeDetailInfo.parserData("{\"descr\":\"d\",\"stepcount\":5,"
                + "\"ingredient1\":{\"面粉\":\"100克\"},\"ingredient3\":\"none\","
                + "\"steps\":[{\"idx\":1,\"pic\":\"p.png\",\"note\":\"n\"}]}");
        assertEquals("d", detail.description);
        assertEquals(5, detail.stepsCount);
        assertEquals("面粉", detail.zhuliaoList.get(0).get("name"));
        assertEquals("100克", detail.zhuliaoList.get(0).get("scale"));
        assertNull(detail.peiliaoList);
        assertNull(detail.fuliaoList);
        assertEquals("n", detail.stepsList.get(0).get("note"));
        // A step that is not an object rejects the whole recipe instead of being skipped.
        assertNull(RecipeDetailInfo.parserData("{\"steps\":[\"not an object\"]}"));

        // A favourite keeps id and mainingredient as given, and a missing cover defaults to an
        // empty string.
        PersonalCollectItemInfo fav = PersonalCollectItemInfo.parserData("{\"id\":\"3\",\"mainingredient\":\"黄油\"}");
        assertEquals("3", fav.id);
        assertEquals("黄油", fav.mainingredient);
        assertEquals("", fav.cover);
    }
}
