/*
 * Base for the app's screens: reports each resume and pause to MobclickAgent, and on back, reopens
 * WelcomeActivity first if the screen came from a push.
 */
package com.torvirex.mw_hongbei;

import android.app.Activity;
import android.content.Intent;

import com.torvirex.mw_hongbei.app.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面基类: 统计页面的显示和离开
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 从推送打开的页面下面没有别的页面, 返回时打开应用的启动页
	 */
	@Override
	public void onBackPressed() {
		// The extra defaults to 0, so only an intent that sets ispushed to exactly 1 reopens the
		// launcher screen; super still runs afterwards, so this screen finishes either way.
		if (getIntent().getIntExtra("ispushed", 0) == 1) {
			startActivity(new Intent(this, WelcomeActivity.class));
		}
		super.onBackPressed();
	}
}
