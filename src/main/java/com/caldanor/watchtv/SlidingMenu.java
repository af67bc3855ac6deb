/*
 * A two-child ViewGroup that animates its content child sideways. The left view is measured with
 * its own layout params and always sits at the origin. The right view is measured to fill the
 * group and laid out at mOffset. showLeftView and showContentView start a Scroller toward the
 * target offset, and mStep moves the content each frame until the Scroller ends. addLeftView and
 * addRightView must both be called before the first measure, because onMeasure and onLayout use
 * both views.
 */
package com.caldanor.watchtv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Drawer layout: a left menu lying behind full-screen content. showLeftView slides the content
 * right by the menu's width to reveal the menu; showContentView slides it back.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Slide length in milliseconds, passed to Scroller.startScroll.
	 */
	private static final int DURATION = 250;

	View mLeftView;

	private View mRightView;

	private Scroller mScroller;

	/** How far the content is moved right, in pixels. */
	private int mOffset = 0;

	private boolean mLeftShown = false;

	/**
	 * Animation loop. Each tick applies the Scroller's current X and reposts itself after 16 ms.
	 * The last true result from computeScrollOffset already carries the final X, so the content
	 * ends exactly on target.
	 */
	private Runnable mStep = new Runnable() {

		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postDelayed(this, 16);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public void addLeftView(View view) {
		mLeftView = view;
		addView(view);
	}

	/** The content; it always fills the whole menu. Added after the left view, so drawn over it. */
	public void addRightView(View view) {
		mRightView = view;
		addView(view);
	}

	public void showLeftView() {
		mLeftShown = true;
		// Before the first measure this width is 0; onLayout then puts the content at the real
		// width once the slide has ended.
		slideTo(mLeftView.getMeasuredWidth());
	}

	public void showContentView() {
		mLeftShown = false;
		slideTo(0);
	}

	private void slideTo(int offset) {
		// Drops a loop that may still be running, so two loops never move the content at once.
		removeCallbacks(mStep);
		// Starts from where the content is now, so a reversal mid-slide is smooth: at offset 120
		// heading to 300, the Scroller runs 120 to 300 with dx 180.
		mScroller.startScroll(mOffset, 0, offset - mOffset, 0, DURATION);
		post(mStep);
	}

	private void setOffset(int offset) {
		// offsetLeftAndRight moves by a delta, so the delta is taken from the current left: left
		// 100 and target 150 moves it by 50.
		mRightView.offsetLeftAndRight(offset - mRightView.getLeft());
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The menu keeps its own size within the parent's specs, while the content is forced to
		// the group's full size.
		measureChild(mLeftView, widthMeasureSpec, heightMeasureSpec);
		mRightView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Outside a slide the content rests where the last call put it, even if the menu's width
		// was not known yet when that call came.
		if (mScroller.isFinished()) {
			// Mid-slide the offset is left to mStep; outside a slide it snaps to the state the
			// last show call chose.
			mOffset = mLeftShown ? mLeftView.getMeasuredWidth() : 0;
		}
		mLeftView.layout(0, 0, mLeftView.getMeasuredWidth(), mLeftView.getMeasuredHeight());
		mRightView.layout(mOffset, 0, mOffset + mRightView.getMeasuredWidth(),
				mRightView.getMeasuredHeight());
	}
}
