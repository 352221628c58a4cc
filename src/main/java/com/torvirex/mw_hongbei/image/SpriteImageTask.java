/*
 * Loads one SpriteImage's bitmap on whichever thread runs the task, then posts the result to the
 * main looper for the completion handler. A cancel before run skips the load; a cancel during the
 * load still drops the callback.
 */
package com.torvirex.mw_hongbei.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * 在线程池里取图, 取完回到主线程通知, 取消后不再通知
 */
public class SpriteImageTask implements Runnable {
	private Context context;
	private SpriteImage image;
	private OnCompleteHandler onCompleteHandler;
	/**
	 * Marked volatile because cancel and the two checks may run on different threads.
	 */
	private volatile boolean cancelled = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface OnCompleteHandler {
		void onComplete(Bitmap bitmap);
	}

	public SpriteImageTask(Context context, SpriteImage image) {
		this.context = context;
		this.image = image;
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		this.onCompleteHandler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		final Bitmap bitmap = image != null ? image.getBitmap(context) : null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the main thread, so a cancel that arrives while the bitmap
				// loads still drops the result; a null bitmap is still delivered.
				if (!cancelled && onCompleteHandler != null) {
					onCompleteHandler.onComplete(bitmap);
				}
			}
		});
	}
}
