/*
 * Draws a light-grey ring, a progress arc over it and the number in the middle, all sized from the
 * shorter side of the view. setProgress may run on any thread; it stores a clamped value that
 * onDraw reads on the next redraw.
 */
package com.autonavi.smartcd.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：按 0..100 的进度画圆弧，中间显示进度值
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private static final int COLOR_RING = Color.LTGRAY;
	private static final int COLOR_PROGRESS = Color.rgb(0x0B, 0xD6, 0x37);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Volatile, so a value written off the UI thread is seen by onDraw.
	 */
	private volatile int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置进度（0..100），可在非 UI 线程调用
	 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		// The stroke is centred on the radius, so subtracting it keeps the ring inside the view.
		// For a 200x100 view: size 100, stroke 10, radius 45, and the outer edge lands 50 from the
		// centre.
		float radius = (size - stroke) / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(COLOR_RING);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(COLOR_PROGRESS);
		// The arc starts at the top and sweeps clockwise; progress 25 gives a 90-degree sweep.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(radius / 2);
		canvas.drawText(String.valueOf(mProgress), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
