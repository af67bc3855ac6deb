/*
 * Lays out one child per adapter item in a row and reports taps as item clicks, with no recycling
 * and no AdapterView.
 */
package com.dramevik.dlna.dmp.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row (meant to sit in a HorizontalScrollView) with one child per adapter item. A tap
 * on a child is reported with that child's row view.
 */
public class HorizontalList extends LinearLayout {
	private AdapterView.OnItemClickListener onItemClickListener;

	public HorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Replaces the children with fresh row views from the adapter.
	 */
	public void setAdapter(ListAdapter adapter) {
		// Every call rebuilds from scratch, so the old rows and their click handlers are dropped.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final variable so each click handler keeps its own position.
			final int position = i;
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The parent is passed as null and the id equals the position, so
						// listeners must not use the AdapterView argument.
						onItemClickListener.onItemClick(null, child, position, position);
					}
				}
			});
			addView(child);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
