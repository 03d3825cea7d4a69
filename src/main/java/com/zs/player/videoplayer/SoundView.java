/*
 * Vertical volume bar. init reads the media stream's maximum from AudioManager, which sets the
 * number of cells; setIndex clamps and shows a level, and touches map the finger's height to a
 * level, show it and report the clamped value to the listener.
 */
package com.zs.player.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直的音量条：从下往上一格一格，格数为媒体音量的最大值。手指点或拖到哪一格，音量就调到哪一格。
 */
public class SoundView extends View {

	/** 用户调了音量 */
	public interface OnVolumeChangedListener {
		public void setYourVolume(int index);
	}

	private static final int ON_COLOR = 0xffffffff;
	private static final int OFF_COLOR = 0x66ffffff;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnVolumeChangedListener listener;
	private int maxVolume;
	private int index;

	public SoundView(Context context) {
		super(context);
		init(context);
	}

	public SoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		listener = l;
	}

	/** 显示当前音量（格数） */
	public void setIndex(int index) {
		if (index < 0) index = 0;
		if (index > maxVolume) index = maxVolume;
		this.index = index;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int h = getHeight();
			if (h > 0 && maxVolume > 0) {
				// 顶部是最大音量
				int i = Math.round(maxVolume * (h - event.getY()) / h);
				setIndex(i);
				if (listener != null) {
					listener.setYourVolume(index);
				}
			}
			break;
		}
		// Returning true keeps move events coming after the down event.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maxVolume <= 0) return;
		float cell = (float) getHeight() / maxVolume;
		float gap = cell / 4;
		float w = getWidth();
		paint.setStyle(Paint.Style.FILL);
		// 第 i 格（从下数）亮表示音量至少 i+1
		for (int i = 0; i < maxVolume; i++) {
			paint.setColor(i < index ? ON_COLOR : OFF_COLOR);
			float bottom = getHeight() - i * cell;
			// With height 300 and max 15 each cell is 20 high, drawn over the middle half of the
			// width with its top 5 pixels left as a gap.
			canvas.drawRect(w / 4, bottom - cell + gap, w * 3 / 4, bottom, paint);
		}
	}
}
