/*
 * A View that draws a ring track and a progress arc starting at twelve o'clock. Colours, widths,
 * max and style are read from XML attributes once at construction. setProgress stores the value
 * and requests a redraw, and onDraw recomputes all geometry from the view width on each pass.
 */
package com.zs.player.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zs.player.R;

/**
 * 圆环进度条（上传进度）：底圈 roundColor，进度弧 roundProgressColor，中间显示百分比。
 * style 为 FILL 时进度画成实心扇形、不显示文字。
 */
public class RoundProgressBar extends View {

	/**
	 * These are the codes compared against the style attribute; any value other than FILL draws
	 * like STROKE.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	/**
	 * postInvalidate also works from non-UI threads, so this can be called from a worker thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used, so the ring assumes a square view centred at (centre, centre).
		float centre = getWidth() / 2f;
		// Pulling the radius in by half the stroke keeps the ring inside the view: width 100 with
		// roundWidth 5 gives radius 47.5, so the stroke spans 45 to 50 from the centre.
		float radius = centre - roundWidth / 2;

		// 底圈
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// 进度
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// Example: progress 25 of max 100 sweeps 90 degrees clockwise from -90, which is the top.
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true draws a pie slice. The stroke width is still roundWidth, so the slice
			// reaches the ring's outer edge.
			if (progress != 0) canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
			// 百分比
			if (textIsDisplayable) {
				// The text branch changes the stroke width and style, which is why onDraw sets
				// them again for the track on every pass.
				paint.setStrokeWidth(0);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				paint.setTextAlign(Paint.Align.CENTER);
				// The int cast truncates: progress 1 of max 3 shows 33%.
				int percent = (int) (progress * 100f / max);
				// ascent is negative, so subtracting half of descent plus ascent puts the text's
				// vertical middle on the centre line.
				canvas.drawText(percent + "%", centre, centre - (paint.descent() + paint.ascent()) / 2, paint);
			}
		}
	}
}
