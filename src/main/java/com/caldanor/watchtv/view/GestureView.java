/*
 * Draws the finger's path, received from a GestureOverlayView, in white on this view. setViewer
 * registers a listener that resets the Path on gesture start and end, adds points as the finger
 * moves and invalidates so onDraw repaints. Screen offsets taken at gesture start convert the
 * overlay's event coordinates into this view's coordinates.
 */
package com.caldanor.watchtv.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the trail of the finger on the touch pad's GestureOverlayView (whose own stroke is
 * hidden). The trail is cleared when the stroke ends.
 */
public class GestureView extends View {

	/**
	 * Rebuilt for each stroke and emptied when the stroke ends or is cancelled, so only the
	 * current stroke is visible.
	 */
	private Path mPath = new Path();

	private Paint mPaint = new Paint();

	/**
	 * Screen position of the overlay, refreshed at each gesture start.
	 */
	private int[] mViewerLocation = new int[2];

	/**
	 * This view's own screen position, refreshed at the same moment.
	 */
	private int[] mLocation = new int[2];

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Width in pixels, not density-scaled.
		mPaint.setStrokeWidth(8);
	}

	/**
	 * Nothing is drawn until this is called. Each call adds another listener.
	 */
	public void setViewer(GestureOverlayView viewer) {
		viewer.addOnGestureListener(new GestureOverlayView.OnGestureListener() {

			@Override
			public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
				// The overlay's coordinates are moved into this view's, which may sit elsewhere.
				overlay.getLocationOnScreen(mViewerLocation);
				getLocationOnScreen(mLocation);
				mPath.reset();
				mPath.moveTo(x(event), y(event));
				invalidate();
			}

			@Override
			public void onGesture(GestureOverlayView overlay, MotionEvent event) {
				// Only called after onGestureStarted, which set the offsets this conversion uses.
				mPath.lineTo(x(event), y(event));
				invalidate();
			}

			@Override
			public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
				mPath.reset();
				invalidate();
			}

			@Override
			public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
				mPath.reset();
				invalidate();
			}
		});
	}

	private float x(MotionEvent event) {
		// With the overlay at screen x 0, this view at x 100 and a touch at overlay x 150, the
		// point is drawn at 50.
		return event.getX() + mViewerLocation[0] - mLocation[0];
	}

	private float y(MotionEvent event) {
		return event.getY() + mViewerLocation[1] - mLocation[1];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
	}
}
