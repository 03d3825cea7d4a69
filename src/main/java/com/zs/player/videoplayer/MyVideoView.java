/*
 * VideoView that records the video's size when prepared and can be forced to a fixed pixel size.
 * init installs an internal prepared listener that stores the size, then calls the size listener
 * and the caller's prepared listener in that order; the overridden setOnPreparedListener only
 * stores the caller's listener, so the internal one is never replaced.
 */
package com.zs.player.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * 可设定显示大小（全屏/按比例）的 VideoView，并告诉调用方视频本身的尺寸。
 */
public class MyVideoView extends VideoView {

	/** 得到（或变了）视频尺寸 */
	public interface MySizeChangeLinstener {
		public void doMyThings();
	}

	private int videoWidth;
	private int videoHeight;
	private int scaleWidth;
	private int scaleHeight;
	private MySizeChangeLinstener sizeListener;
	private MediaPlayer.OnPreparedListener userPreparedListener;

	public MyVideoView(Context context) {
		super(context);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 准备好时先记下视频尺寸，再交给调用方的监听
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Width and height stay 0 until this runs.
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				if (sizeListener != null) {
					sizeListener.doMyThings();
				}
				if (userPreparedListener != null) {
					userPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		userPreparedListener = l;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		sizeListener = l;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/** 把显示区域设为 width x height 像素（不再按视频比例收缩） */
	public void setVideoScale(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
		// getLayoutParams is null before the view has a parent, so this needs the view to be in a
		// layout already.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be positive to apply; otherwise VideoView's own measurement, which
		// keeps the video's aspect ratio, is used.
		if (scaleWidth > 0 && scaleHeight > 0) {
			setMeasuredDimension(scaleWidth, scaleHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
