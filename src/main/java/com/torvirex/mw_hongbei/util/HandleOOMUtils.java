/*
 * Decodes a drawable resource at a reduced size and colour depth.
 */
package com.torvirex.mw_hongbei.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HandleOOMUtils {
	/**
	 * 按inSampleSize缩小解码图片资源, 减少内存占用
	 */
	public static Bitmap compressBitmap(Resources res, int resId, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		// RGB_565 takes 2 bytes per pixel instead of 4, and an inSampleSize of 2 halves each side,
		// so a 1000x1000 image drops from about 4 MB to about 0.5 MB.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
