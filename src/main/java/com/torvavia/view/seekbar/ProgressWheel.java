/*
 * Draws two stroked arcs in one inset rectangle: a full ring, then a sweep in proportion to the
 * clamped progress, starting at the top. setProgress stores the value and requests a redraw.
 */
package com.torvavia.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度圈：灰色底圈上按进度（0~100）画出蓝色圆弧。
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width is 6 dp converted to pixels, for example 18 at density 3.
		float width = 6 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(Color.parseColor("#DDDDDD"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.parseColor("#2196F3"));
	}

	/** 设置进度，0~100 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets by half the stroke so that the stroke, centred on the path, stays inside the
		// view.
		float inset = rimPaint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Starts at -90 degrees (12 o'clock); progress 25 sweeps 90 degrees, and 33 sweeps 118.8.
		canvas.drawArc(bounds, -90, progress * 360 / 100f, false, barPaint);
	}
}
