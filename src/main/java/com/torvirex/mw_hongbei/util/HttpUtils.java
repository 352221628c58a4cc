/*
 * Builds the query suffix carrying the client marker and version code that request URLs append.
 */
package com.torvirex.mw_hongbei.util;

import android.content.Context;

public class HttpUtils {
	/**
	 * 每个请求都带上的公共参数: 客户端标识和版本号, 以&开头接在查询串后面
	 */
	public static String commonParams(Context context) {
		return "&befrom=" + Constants.BEFROM + "&version=" + AppUtil.getVersionCode();
	}
}
