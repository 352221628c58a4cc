package com.torvirex.mw_hongbei.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import com.torvirex.mw_hongbei.AppTest;
import com.torvirex.mw_hongbei.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class ImageTest extends AppTest {
    private static final int LOADING = R.drawable.placeholder_43_small;
    private static final int ERROR = R.drawable.personal;

    private static String url(String path) {
        return server.apiUrl().replace("/v1", "") + path;
    }

    private static int shownResource(SpriteImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Bitmap shownBitmap(SpriteImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void viewShowsThePlaceholderThenTheImageWhichASecondViewTakesFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        final SpriteImageView first = new SpriteImageView(context);
        first.setImageUrl(url("/cover/test-1.png"), ERROR, LOADING);
        assertEquals(LOADING, shownResource(first));
        waitUntil(() -> shownResource(first) != LOADING);
        assertEquals(1, server.hits("/cover/test-1.png"));

        SpriteImageView second = new SpriteImageView(context);
        second.setImageUrl(url("/cover/test-1.png"), ERROR, LOADING);
        assertSame(shownBitmap(first), shownBitmap(second));
        assertEquals(1, server.hits("/cover/test-1.png"));
    }

    @Test
    public void finishListenerSetBeforeTheUrlHearsTheLoad() {
        final SpriteImageView view = new SpriteImageView(RuntimeEnvironment.getApplication());
        final String[] heard = {""};
        view.setOnfinishListener(new SpriteImageView.OnBitmapFinishListener() {
            @Override
            public void onfinish() {
                heard[0] += "finish";
            }

            @Override
            public void onStart() {
                heard[0] += "start ";
            }
        });
        view.setImageUrl(url("/cover/test-4.png"));
        waitUntil(() -> heard[0].equals("start finish"));
    }

    @Test
    public void failedLoadShowsTheErrorImage() {
        final SpriteImageView view = new SpriteImageView(RuntimeEnvironment.getApplication());
        view.setImageUrl(url("/cover/missing.gif"), ERROR, LOADING);
        waitUntil(() -> shownResource(view) == ERROR);
    }

    @Test
    public void newUrlCancelsThePreviousLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap cached = new WebImage(url("/cover/test-2.png")).getBitmap(context);
        SpriteImageView view = new SpriteImageView(context);
        view.setImageUrl(url("/cover/missing-2.gif"), ERROR, LOADING);
        view.setImageUrl(url("/cover/test-2.png"), ERROR, LOADING);
        // Had the first load not been cancelled, its failure would now put up the error image.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertSame(cached, shownBitmap(view));
    }

    @Test
    public void diskTierKeepsImagesForANewCacheUntilRemoved() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        final WebImageCache cache = new WebImageCache(context);
        final String url = url("/cover/test-3.png");
        cache.put(url, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        waitUntil(() -> new File(cache.getFilePath(url)).length() > 0);

        WebImageCache fresh = new WebImageCache(context);
        assertNotNull(fresh.get(url));
        fresh.remove(url);
        assertFalse(new File(cache.getFilePath(url)).exists());
        assertNull(fresh.get(url));
    }

    @Test
    public void degreesRiseTowardsBothEdgesAndTheMiddle() {
        Record record = new Record();
        int[][] cases = {{5, 10}, {15, 9}, {25, 8}, {35, 7}, {45, 6}, {55, 5}, {65, 4}, {75, 3}, {95, 2},
            {200, 10}, {395, 10}, {385, 9}, {375, 8}, {365, 7}, {355, 6}, {345, 5}, {335, 4}, {325, 3}, {315, 2}};
        for (int[] c : cases) {
            assertEquals("x=" + c[0], c[1], record.getDegrees(c[0], 400));
        }
    }
}
