/*
 * A Gallery that moves to the next item a fixed time after each Delayed() call by posting a
 * runnable on a Handler. The runnable does not repost itself, so advancing goes on only while the
 * caller keeps calling Delayed().
 */
package com.zs.player.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * 自动翻页的广告 Gallery：每次选中后由调用方调 Delayed()，过一段时间翻到下一张。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	private static final long DELAY = 4000; // 翻页间隔（毫秒）

	/**
	 * The Handler is created with the constructing thread's Looper, so the runnable runs on that
	 * thread, normally the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// 与按右键相同：带动画滚到下一张
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	};

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 重新开始计时，到时翻到下一张 */
	public void Delayed() {
		// Removing first leaves at most one pending advance, so repeated calls restart the 4 s
		// wait rather than stacking.
		handler.removeCallbacks(next);
		handler.postDelayed(next, DELAY);
	}

	/** 停止自动翻页 */
	public void destroy() {
		handler.removeCallbacks(next);
	}
}
