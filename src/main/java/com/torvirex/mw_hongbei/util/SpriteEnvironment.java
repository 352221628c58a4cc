/*
 * Reports free space in KB, as usable by this app, on external storage and on the data partition;
 * integer division rounds down, so 1023 bytes gives 0.
 */
package com.torvirex.mw_hongbei.util;

import android.os.Environment;

public class SpriteEnvironment {
	/**
	 * SD卡可用空间, 单位KB
	 */
	public static long getSDCardAvailCount() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}

	/**
	 * 手机内部存储可用空间, 单位KB
	 */
	public static long getSystemAvailCount() {
		return Environment.getDataDirectory().getUsableSpace() / 1024;
	}
}
