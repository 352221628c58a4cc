/*
 * Keeps the application context in a static field at startup; getAppContext returns null until
 * onCreate has run.
 */
package com.torvirex.mw_hongbei;

import android.app.Application;
import android.content.Context;

public class SpriteApplication extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
