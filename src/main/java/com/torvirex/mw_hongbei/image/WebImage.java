/*
 * Turns a URL into a bitmap through one WebImageCache that is shared and created on first use. A
 * cache hit is returned directly; a miss is downloaded over HttpURLConnection and then stored.
 * With autoRotate, landscape downloads are turned 90 degrees before caching, so the cache holds
 * the rotated form.
 */
package com.torvirex.mw_hongbei.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片: 先查缓存, 没有再从url下载并放入缓存
 */
public class WebImage implements SpriteImage {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * 所有WebImage共用的缓存, 第一次取图时创建
	 */
	public static WebImageCache webImageCache;

	private String url;
	private boolean autoRotate;

	public WebImage(String url) {
		this(url, false);
	}

	/**
	 * @param autoRotate 横图转成竖图显示
	 */
	public WebImage(String url, boolean autoRotate) {
		this.url = url;
		this.autoRotate = autoRotate;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		// The cache is set up before the URL check; a null or empty URL returns null without
		// touching the cache or the network.
		initCache(context);
		if (url == null || url.equals("")) {
			return null;
		}
		Bitmap bitmap = webImageCache.get(url);
		if (bitmap == null) {
			bitmap = getBitmapFromUrl(url);
			if (bitmap != null) {
				// Failed downloads are not cached, so the next call tries the network again.
				webImageCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public String getCacheFilePath(Context context) {
		initCache(context);
		return webImageCache.getFilePath(url);
	}

	/**
	 * Synchronized so that two loader threads cannot each create a cache.
	 */
	private static synchronized void initCache(Context context) {
		if (webImageCache == null) {
			webImageCache = new WebImageCache(context);
		}
	}

	private Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200, such as 404, leaves bitmap null, and so does any
			// exception, including a connect timeout after 5 s or a read timeout after 10 s.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Rotates only images wider than tall: an 800x600 image comes back 600x800, while a square
		// one is left as it is.
		if (bitmap != null && autoRotate && bitmap.getWidth() > bitmap.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}
}
