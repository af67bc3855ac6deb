/*
 * Draws a progress ring and turns touches into progress. onDraw maps progress to a clockwise sweep
 * from the top, and onTouchEvent maps the touch angle back to progress through setProgress, which
 * is the only path that tells the listener. updateProgress moves the dial silently, for values
 * that come from outside.
 */
package com.dramevik.dlna.dmc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar (the renderer's volume dial): a ring whose arc, drawn clockwise from the top,
 * shows the progress. Dragging around the ring changes the progress and tells the listener.
 */
public class CircularSeekBar extends View {

	public interface OnSeekChangeListener {
		public void onProgressChange(CircularSeekBar view, int newProgress);
	}

	private OnSeekChangeListener mListener;
	/**
	 * Progress runs from 0 to this value; a touch just left of the top yields the full value.
	 */
	private int maxProgress = 100;
	private int progress;
	private int barWidth = 5;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setColor(Color.GRAY);
		ringPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.parseColor("#ff33b5e5"));
		progressPaint.setStyle(Paint.Style.STROKE);
		thumbPaint.setColor(Color.WHITE);
		// Gives both paints their stroke width, which the constructor does not otherwise set.
		setBarWidth(barWidth);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Moves the dial and tells the listener when the value changes.
	 */
	public void setProgress(int progress) {
		// Setting the same value twice sends nothing, so repeated moves within one step give a
		// single callback.
		if (this.progress != progress) {
			this.progress = progress;
			invalidate();
			if (mListener != null) {
				mListener.onProgressChange(this, progress);
			}
		}
	}

	/**
	 * Moves the dial to a value reported from outside, without telling the listener.
	 */
	public void updateProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		ringPaint.setStrokeWidth(barWidth);
		progressPaint.setStrokeWidth(barWidth);
		invalidate();
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by the bar width so the stroke and the thumb stay inside the view: a 200 by 160
		// view gives centre (100, 80) and radius 80 - 5 = 75.
		float radius = Math.min(cx, cy) - barWidth;
		rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A max of zero or less draws no arc instead of dividing by zero; a progress of 25 out of
		// 100 gives a 90 degree sweep.
		float sweep = maxProgress > 0 ? 360f * progress / maxProgress : 0;
		canvas.drawCircle(cx, cy, radius, ringPaint);
		canvas.drawArc(rect, -90, sweep, false, progressPaint);
		// Places the thumb at the end of the arc: a 90 degree sweep gives 0 radians, which is the
		// ring's rightmost point.
		double angle = Math.toRadians(sweep - 90);
		canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), barWidth, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The angle of the touch point, clockwise from the top, gives the progress.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			if (angle < 0)
				angle += 360;
			// An angle of 270 degrees with max 100 gives 75, and 359 gives round(99.7) = 100.
			setProgress((int) Math.round(angle / 360 * maxProgress));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
