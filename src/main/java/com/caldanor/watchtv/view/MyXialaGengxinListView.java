/*
 * Pull-to-refresh ListView. Touch events move a small state machine, DONE to PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH to REFRESHING, and changeState updates the header's top padding, tip text,
 * arrow and progress bar to match. The padding hides or reveals the header. Releasing in
 * RELEASE_TO_REFRESH calls onRefresh, and the header stays shown until onRefreshComplete returns
 * the list to DONE.
 */
package com.caldanor.watchtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.watchtv.R;

/**
 * Pull-down-to-refresh ListView. Its one header (custom_xialagengxin_header) is hidden above the
 * list; pulling down from the top reveals it, and releasing once it is fully shown calls onRefresh.
 */
public class MyXialaGengxinListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Constants for the states, applied through changeState.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** The header moves this many times slower than the finger. */
	private static final int RATIO = 2;

	private View headView;
	private TextView tipsTextView;
	private ImageView arrowImageView;
	private View progressBar;
	/**
	 * Natural height of the header. The padding in every state is derived from it.
	 */
	private int headHeight;

	private int state = DONE;
	/** Whether the current touch started (or reached) the top of the list. */
	private boolean isRecording = false;
	/**
	 * Finger y where the pull started; pull distance is measured from here.
	 */
	private float startY;

	private OnRefreshListener refreshListener;

	public MyXialaGengxinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent, so the root's layout params are not applied until the list
		// adds it.
		headView = LayoutInflater.from(context).inflate(R.layout.custom_xialagengxin_header, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		// Measured before any layout with UNSPECIFIED, which gives the header's full natural
		// height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Added as not selectable, so the header cannot be focused or clicked as a row.
		addHeaderView(headView, null, false);
		// Starts hidden, with top padding -headHeight.
		changeState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header again. Callers call it after every load, pulled for or not.
	 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, or while a refresh runs, touches go straight to the list.
		if (refreshListener != null && state != REFRESHING) {
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only start from a down event when the header row is the first visible
				// item.
				isRecording = getFirstVisiblePosition() == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Also starts recording when the list reaches the top during a scroll, measuring
				// from that point.
				if (!isRecording && getFirstVisiblePosition() == 0) {
					isRecording = true;
					startY = y;
				}
				if (isRecording) {
					// The cast comes before the division, so this is integer division. A 120 px
					// drag gives 60. If headHeight is 50, that reaches RELEASE_TO_REFRESH.
					int pulled = (int) (y - startY) / RATIO;
					if (pulled >= headHeight) {
						changeState(RELEASE_TO_REFRESH);
					} else if (pulled > 0) {
						changeState(PULL_TO_REFRESH);
					} else {
						changeState(DONE);
					}
					if (state != DONE) {
						// Reveals pulled pixels of the header. A pull of 30 with a height of 50
						// sets padding to -20.
						headView.setPadding(0, pulled - headHeight, 0, 0);
						// Keeps the header row at the top while its padding changes.
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecording = false;
				// Releasing before the full height was reached falls to DONE and hides the header.
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					refreshListener.onRefresh();
				} else {
					changeState(DONE);
				}
				break;
			}
		}
		// The list's normal scrolling runs on every event, including during a pull.
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			// Negative top padding equal to its height pushes the header out of view.
			headView.setPadding(0, -headHeight, 0, 0);
			tipsTextView.setText(R.string.xiala_refresh);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.public_xialagengxin_arrow_down);
			progressBar.setVisibility(View.GONE);
			break;
		case PULL_TO_REFRESH:
			tipsTextView.setText(R.string.xiala_refresh);
			arrowImageView.setImageResource(R.drawable.public_xialagengxin_arrow_down);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.xiala_refresh_loose_to_refresh);
			arrowImageView.setImageResource(R.drawable.public_xialagengxin_arrow_up);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs, until onRefreshComplete.
			headView.setPadding(0, 0, 0, 0);
			tipsTextView.setText(R.string.xiala_refreshing);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
	}
}
