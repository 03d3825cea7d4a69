/*
 * Draws a spinning record: a dark grooved disc with the cover bitmap clipped to a circle in the
 * middle. play posts the rotate runnable, which advances the angle, redraws and reposts itself
 * until pause removes it; stop also resets the angle. Without a cover, onDraw paints a grey circle
 * instead.
 */
package com.zs.player.musicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 播放页的唱片：黑胶圆盘中间是专辑封面，播放时转动，暂停停在原角度，停止回到 0 度。
 */
public class PlayView extends View {

	private static final long FRAME = 50; // 每帧间隔（毫秒）
	/**
	 * At one degree every 50 ms the disc turns 20 degrees a second, a full turn in 18 seconds.
	 */
	private static final float STEP = 1f; // 每帧转过的角度

	private Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();
	private Bitmap bitmap; // 封面（调用方的图，不回收）
	private BitmapShader shader;
	private float degree = 0;
	private boolean playing = false;

	private Runnable rotate = new Runnable() {
		@Override
		public void run() {
			degree = (degree + STEP) % 360;
			invalidate();
			postDelayed(this, FRAME);
		}
	};

	public PlayView(Context context) {
		super(context);
	}

	public void play() {
		// The flag keeps a second call from starting a second posting chain, which would double
		// the speed.
		if (playing) return;
		playing = true;
		postDelayed(rotate, FRAME);
	}

	public void pause() {
		playing = false;
		removeCallbacks(rotate);
	}

	public void stop() {
		pause();
		degree = 0;
		invalidate();
	}

	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;
		shader = bmp == null ? null : new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		invalidate();
	}

	/** 放开封面，不再绘制它 */
	public void releaseBmp() {
		bitmap = null;
		shader = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// For a 400 by 300 view, r = min(200, 150) * 0.9 = 135.
		float r = Math.min(cx, cy) * 0.9f;
		if (r <= 0) return;
		canvas.save();
		canvas.rotate(degree, cx, cy);
		// 黑胶盘和纹路
		discPaint.setStyle(Paint.Style.FILL);
		discPaint.setColor(0xff161616);
		canvas.drawCircle(cx, cy, r, discPaint);
		discPaint.setStyle(Paint.Style.STROKE);
		discPaint.setStrokeWidth(1);
		discPaint.setColor(0xff2e2e2e);
		for (float g = r * 0.7f; g < r; g += r * 0.06f) {
			canvas.drawCircle(cx, cy, g, discPaint);
		}
		// 封面裁成圆形，占盘面的 65%
		float cr = r * 0.65f;
		if (shader != null && !bitmap.isRecycled()) {
			// Scaling the shorter side to the cover's diameter fills the circle; the longer side
			// overflows and is cut off by the circle, centred by the translate below.
			float scale = 2 * cr / Math.min(bitmap.getWidth(), bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			shader.setLocalMatrix(matrix);
			coverPaint.setShader(shader);
			canvas.drawCircle(cx, cy, cr, coverPaint);
		} else {
			discPaint.setStyle(Paint.Style.FILL);
			discPaint.setColor(0xff444444);
			canvas.drawCircle(cx, cy, cr, discPaint);
		}
		canvas.restore();
	}
}
