/*
 * A two-level bitmap cache keyed by StringUtil.getMD5String of the URL. In memory, a byte-bounded
 * LruCache spills removed entries into a map of soft references. On disk, JPEG files sit under
 * external storage when it is mounted, or under the app cache directory otherwise, and a single
 * background thread writes them. get checks memory, then disk, and copies disk hits back into the
 * LRU; put stores a bitmap at both levels.
 */
package com.torvirex.mw_hongbei.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.torvirex.mw_hongbei.util.SpriteEnvironment;
import com.torvirex.mw_hongbei.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @category 图片缓存类
 */
public class WebImageCache {

	/**
	 * Holds bitmaps that left mLruCache; the garbage collector may clear them, so a present entry
	 * can still yield null.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache;

	private boolean diskCacheEnabled = false;
	private String diskCachePath;
	private ExecutorService writeThread;

	public final static String DATA_CACHE_PATH = "/2meiwei/mw/image/";
	public final static String DISK_CACHE_PATH = "/2meiwei/mw/image/";

	/**
	 * Chooses the disk directory and decides once whether disk caching is enabled. It stays off
	 * when the reported free space is below 10240 or when the directory does not exist after
	 * mkdirs.
	 */
	public WebImageCache(Context context) {
		memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		boolean available = true;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			diskCachePath = Environment.getExternalStorageDirectory().getPath()
					+ DISK_CACHE_PATH;
			if (SpriteEnvironment.getSDCardAvailCount() < 10240L) {
				available = false;
			}
		} else {
			Context appContext = context.getApplicationContext();
			diskCachePath = appContext.getCacheDir().getAbsolutePath()
					+ DISK_CACHE_PATH;
			if (SpriteEnvironment.getSystemAvailCount() < 10240L) {
				available = false;
			}
		}

		File diskCacheDir = null;
		if (diskCachePath != null && !diskCachePath.equals("")) {
			diskCacheDir = new File(diskCachePath);
			if (!diskCacheDir.exists()){
				diskCacheDir.mkdirs();
			}
		}
		// The mkdirs result is ignored; only the exists() check here decides.
		diskCacheEnabled = diskCacheDir != null && diskCacheDir.exists()
				&& available;
		// One thread, so disk writes run one at a time in submission order.
		writeThread = Executors.newSingleThreadExecutor();
	}

	public Bitmap get(String url) {
		Bitmap ret = getBitmapFromMemory(url);

		// 在disk上取
		if (ret == null) {
			ret = getBitmapFromDisk(url);
			if (ret != null) {
				cacheBitmapToMemory(url, ret);
			}
		}

		return ret;
	}

	/**
	 * The memory copy is immediate and the disk copy follows later, so a get right after put hits
	 * memory.
	 */
	public void put(String url, Bitmap bitmap) {
		cacheBitmapToMemory(url, bitmap);
		cacheBitmapToDisk(url, bitmap);
	}

	public void remove(String url) {
		if(url == null){
			return;
		}
		
		// mLruCache.remove fires entryRemoved, which puts a soft reference into memoryCache; the
		// memoryCache removal must come after it so that the entry is really gone.
		if(mLruCache.get(getCacheKey(url)) != null){
			mLruCache.remove(getCacheKey(url));
		}
		
		if(memoryCache.get(getCacheKey(url)) != null){
			memoryCache.remove(getCacheKey(url));
		}
		
		File f = new File(diskCachePath, getCacheKey(url));
		if(f.exists() && f.isFile()){
			f.delete();
			Log.i("cachelog", " remove url = "+url);
		}
		
	}

	public void clear() {
		// evictAll puts soft references into memoryCache, so it runs first.
		mLruCache.evictAll();

		memoryCache.clear();

		File cachedFileDir = new File(diskCachePath);
		if (cachedFileDir.exists() && cachedFileDir.isDirectory()) {
			File[] cachedFiles = cachedFileDir.listFiles();
			for (File f : cachedFiles) {
				if (f.exists() && f.isFile()) {
					f.delete();
				}
			}
		}
	}

	private void cacheBitmapToMemory(String url, Bitmap bitmap) {
	    mLruCache.put(getCacheKey(url), bitmap);
	}

	/**
	 * diskCacheEnabled is checked inside the task, so a queued write does nothing when disk
	 * caching is off. A close failure deletes the partial file.
	 */
	private void cacheBitmapToDisk(final String url, final Bitmap bitmap) {
		writeThread.execute(new Runnable() {
			public void run() {
				if (!diskCacheEnabled)
					return;
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				BufferedOutputStream ostream = null;
				try {
					ostream = new BufferedOutputStream(new FileOutputStream(
							new File(diskCachePath, getCacheKey(url))), 2 * 1024);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (ostream != null) {
						try {
							ostream.flush();
							ostream.close();
						} catch (IOException e) {
							new File(diskCachePath, getCacheKey(url)).delete();
						}
					}
				}
			}
		});
	}

	// Evicted entries fall back to soft references in memoryCache
	private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(1024*1024*2) {

		// Size is counted in bytes, against a capacity of 2,097,152. For example, a 100×100 bitmap
		// with 400 row bytes counts as 40,000.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}

		// Runs on eviction, on explicit remove and when put replaces a key, so the old bitmap
		// keeps a soft reference in all of these cases.
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			memoryCache.put(key, new SoftReference<Bitmap>(oldValue));
		}
	};
	
	/**
	 * A soft-reference hit is returned without being copied back into mLruCache.
	 */
	private Bitmap getBitmapFromMemory(String url) {
		Bitmap ret = mLruCache.get(getCacheKey(url));
		if(ret == null){
			SoftReference<Bitmap> ref = memoryCache.get(getCacheKey(url));
			if(ref != null){
				ret = ref.get();
			}
		}
		
		return ret;
	}

	/**
	 * Returns null when disk caching is off, the file is missing or decoding fails; each hit
	 * decodes the whole file again.
	 */
	private Bitmap getBitmapFromDisk(String url) {
		Bitmap ret = null;
		if (diskCacheEnabled) {
			String path = getFilePath(url);
			File f = new File(path);
			if (f.exists() && f.isFile()) {
				ret = BitmapFactory.decodeFile(path);
			}
		}
		return ret;
	}

	/**
	 * Plain concatenation works because DISK_CACHE_PATH ends with "/", which gives the same file
	 * as new File(diskCachePath, key). It does not check diskCacheEnabled.
	 */
	public String getFilePath(String url) {
		return diskCachePath + getCacheKey(url);
	}

	/**
	 * 给url生成cachekey
	 */
	private String getCacheKey(String url) {
		if (url == null) {
			throw (new RuntimeException("Null url passed in"));
		} else {
			String key = StringUtil.getMD5String(url);
			if (key == null) {
				key = "";
			}
			return key;
		}
	}
}
