/*
 * An ImageView that zooms and pans by moving and resizing its own layout frame rather than its
 * image matrix. onTouchEvent is a small state machine. One finger down enters DRAG and records
 * positions, and a second finger more than 10 px away enters ZOOM. Each move then shifts the
 * frame, or grows or shrinks it by 4% of its size per side. firstload, posted 200 ms after
 * construction, records the view size and the image's shown size from the matrix scale;
 * reinstatementScale and doubleClickEvent measure against these. The static CANSLIDING flag tells
 * the hosting pager whether it may page.
 */
package com.zs.player.imageviewzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Android多点触摸下图片的缩放、拖拽、双击事件处理
 */
public class TouchImageView extends ImageView {

	// 是否可以滑动
	public static boolean CANSLIDING = true;

	// 无、拖拽、缩放、扩大、缩小的标记位
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	// 上次按下的时间，用于判断双击
	private long lastEventTime;
	// 缩放前后之间的距离
	private float afterLenght, beforeLenght;
	private TranslateAnimation trans;
	// 记录初次按下点的坐标
	private int start_x, start_y;
	// 记录手指当前在屏幕上的坐标
	private int stop_x, stop_y;
	// 图片初始的横向、纵向缩放比例
	private float scale_x, scale_y;

	// 模式标识
	private int mode = NONE;
	// 缩放的步伐
	private float scale = 0.04f;

	// imageview的宽高
	private int imageViewWidth;
	private int imageViewHeight;
	// 图片实际显示的宽高
	private int imageShowWidth;
	private int imageShowHeight;
	// 图片的宽高
	private int imageRealWidth;
	private int imageRealHeight;

	/**
	 * w、h 未使用
	 * 
	 * @param context
	 * @param w
	 * @param h
	 */
	public TouchImageView(Context context, int w, int h) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
		// 需要延时初始化获取宽高才正确
		postDelayed(new Runnable() {

			@Override
			public void run() {
				firstload();
			}
		}, 200);
		// Setting a listener, even an empty one, marks the view clickable.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * 计算两触摸点之间的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Measures the distance between pointers 0 and 1, so it is only called when two pointers
		// are down.
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
		// finger caused them.
		switch (event.getAction() & event.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			start_x = (int) event.getX();
			// start_x and start_y are the touch offset inside the view. Raw position minus this
			// offset gives where the view's top-left should sit.
			start_y = stop_y - getTop();

			if (event.getPointerCount() == 1) {
				// A single-finger down within 300 ms of the previous down counts as a double tap;
				// lastEventTime is then updated on every down.
				if (event.getEventTime() - lastEventTime < 300) {
					// 双击事件
					doubleClickEvent();
				}
			} else if (event.getPointerCount() == 2) {
				beforeLenght = spacing(event);
			}
			lastEventTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				/** 设置偏移，防止误判，这个值取了下偏移的最大值 */
				Log.d("lk",
						"move-x:" + Math.abs(stop_x - start_x - getLeft()) + ",move-y:"
						+ Math.abs(stop_y - start_y - getTop()));
				// Moves only while the finger has gone less than 88 px across and 85 px down since
				// the last placement, and only if the view is wider than at first load. Otherwise
				// paging is allowed again. The frame is placed with the old raw position, then the
				// new one is stored for the next move.
				if (Math.abs(stop_x - start_x - getLeft()) < 88
						&& Math.abs(stop_y - start_y - getTop()) < 85
						&& getWidth() > imageViewWidth) {
					CANSLIDING = false;
					setPosition(stop_x - start_x, stop_y - start_y, stop_x
							+ getWidth() - start_x, stop_y - start_y
							+ getHeight());
					stop_x = (int) event.getRawX();
					stop_y = (int) event.getRawY();
				} else {
					CANSLIDING = true;
				}
			} else if (mode == ZOOM) {
				// Steps are taken only once the pinch distance has changed by more than 5 px. The
				// baseline is reset just after a step, so slow pinches add up until they cross it.
				// Example: a 1000 px wide view grows 40 px on each side to 1080.
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						return true;
					} else if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							setScale(scale, BIGGER);
						} else {
							setScale(scale, SMALLER);
						}
						beforeLenght = afterLenght;
					}
				}
				CANSLIDING = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// On lift, a frame no wider than the image's shown width snaps back to the centred
			// start size.
			if (getWidth() <= imageShowWidth) {
				reinstatementScale();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * 设置缩放大小，mode为BIGGER时放大，mode为SMALLER时缩小
	 */
	private void setScale(float temp, int mode) {
		if (mode == BIGGER) {
			// With temp 1 from a double tap, each side grows by the full width, so a 500 px view
			// becomes 1500 px.
			setFrame(getLeft() - (int) (getWidth() * temp), getTop()
					- (int) (getHeight() * temp),
					getRight() + (int) (getWidth() * temp), getBottom()
							+ (int) (getHeight() * temp));
		} else if (mode == SMALLER) {
			setFrame(getLeft() + (int) (getWidth() * temp), getTop()
					+ (int) (getHeight() * temp),
					getRight() - (int) (getWidth() * temp), getBottom()
							- (int) (getHeight() * temp));
		}
	}

	/**
	 * 还原缩放大小
	 */
	private void reinstatementScale() {
		CANSLIDING = true;
		// Full shown width from the left edge, centred vertically: a view 800 px tall holding a
		// 600 px image gets top 100 and bottom 700.
		this.setFrame(0, (imageViewHeight - imageShowHeight) / 2,
				imageShowWidth, imageViewHeight - (imageViewHeight - imageShowHeight) / 2);
	}

	/**
	 * 用于获取真实的宽度和高度，用做初次加载时是图片居中显示
	 */
	private void firstload() {
		imageViewWidth = this.getWidth();
		imageViewHeight = this.getHeight();
		Log.d("lk", "iv_W = " + imageViewWidth + ", iv_H = " + imageViewHeight);

		if (getDrawable() != null) {
			imageRealWidth = this.getDrawable().getBounds().width();
			imageRealHeight = this.getDrawable().getBounds().height();
			Log.d("lk", "drawable_X = " + imageRealWidth + ", drawable_Y = "
					+ imageRealHeight);

			Matrix m = getImageMatrix();
			float[] values = new float[10];
			m.getValues(values);
			// 保存图片初始缩放大小
			scale_x = values[0];
			scale_y = values[4];
			Log.d("lk", "scale_X = " + scale_x + ", scale_Y = " + scale_y);
			// 计算图片实际显示的宽高
			imageShowWidth = (int) (imageRealWidth * scale_x);
			imageShowHeight = (int) (imageRealHeight * scale_y);
			Log.d("lk", "caculate_W = " + imageShowWidth + ", caculate_H = "
					+ imageShowHeight);
		}
	}

	/**
	 * 双击事件的处理
	 */
	private void doubleClickEvent() {
		// Retries firstload if the delayed call ran before a drawable was set, and gives up if
		// there is still none.
		if (imageRealWidth == 0 || imageRealHeight == 0) {
			firstload();
		}
		if (imageRealWidth == 0 || imageRealHeight == 0) {
			return;
		}
		// 获取缩放的倍数
		Matrix m_double = getImageMatrix();
		float[] values_double = new float[10];
		m_double.getValues(values_double);
		float douscale_x = values_double[0];
		float douscale_y = values_double[4];
		Log.d("lk", "douscale_x = " + douscale_x + ", douscale_y = "
				+ douscale_y);
		// 放大过则还原，否则放大
		if (douscale_x > scale_x || douscale_y > scale_y) {
			reinstatementScale();
		}else{
			setScale(1f, BIGGER);
		}
	}

	/**
	 * 按压时坐标移动
	 */
	private void setPosition(int l, int t, int r, int b) {
		layout(l, t, r, b);
	}
}
