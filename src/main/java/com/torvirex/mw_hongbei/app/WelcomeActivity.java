/*
 * Splash screen that stores this activity, the screen width and height, and a padding length in
 * PublicData. After 1.5 seconds it opens MainTabActivity with a fade and finishes itself.
 */
package com.torvirex.mw_hongbei.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.torvirex.mw_hongbei.BaseActivity;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The isFinishing
	 * check skips the jump if the activity is already closing.
	 */
	private Handler goToHomeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!WelcomeActivity.this.isFinishing()) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, MainTabActivity.class);
				startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(R.anim.alpha_in,
						R.anim.alpha_out);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		PublicData.ctw = this;
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		PublicData.setScreenWidth(width);
		PublicData.setScreenHeight(height);
		setPaddingLength();
		// The thread only posts the delayed message. The 1500 ms wait happens in the handler's
		// queue.
		new Thread(new Runnable() {
			public void run() {
				if (null != goToHomeHandler)
					goToHomeHandler.sendEmptyMessageDelayed(0, 1500);
			}
		}).start();

	}

	public void setPaddingLength(){
		// Screens wider than 700 take PublicData.dip2px(4), and narrower ones take a fixed 7.
		if(PublicData.getScreenWidth() > 700){
			PublicData.paddingLenght = PublicData.dip2px(4);
		}else{
			PublicData.paddingLenght = 7;
		}
	}
}
