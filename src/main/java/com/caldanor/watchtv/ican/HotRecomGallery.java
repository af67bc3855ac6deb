/*
 * Makes a poster Gallery advance one item every five seconds on its own. setAdapter starts a
 * self-reposting Runnable on a Handler, and each run feeds the gallery a synthetic right-key
 * press. The chain keeps going until destroy() removes it, so the owner must call destroy() when
 * the banner goes away.
 */
package com.caldanor.watchtv.ican;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The poster banner at the top of Hot Recommendations (watchtv_hot_recom_fragment, banner_gallery).
 * Once it has an adapter it moves on to the next poster every few seconds until destroy().
 */
public class HotRecomGallery extends Gallery {

	/** How long each poster stays, in ms. */
	private static final int SWITCH_DELAY = 5000;

	/**
	 * Created with the view, so it posts to the looper of the thread that built the view, normally
	 * the UI thread where onKeyDown may run.
	 */
	private Handler handler = new Handler();

	private Runnable switchRunnable = new Runnable() {

		@Override
		public void run() {
			// The same move as a right key press, so the gallery scrolls and reports the new
			// selection to its OnItemSelectedListener (which lights the matching dot).
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			// Each run schedules the next, so a single chain of posts drives the banner.
			handler.postDelayed(this, SWITCH_DELAY);
		}
	};

	public HotRecomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts (or restarts) the timer. With no adapter nothing is ever scheduled.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Clearing first keeps a second setAdapter from starting a parallel chain, which would
		// make posters switch twice as often.
		handler.removeCallbacks(switchRunnable);
		handler.postDelayed(switchRunnable, SWITCH_DELAY);
	}

	/**
	 * Stops the timer. Safe to call when no adapter was ever set.
	 */
	public void destroy() {
		handler.removeCallbacks(switchRunnable);
	}
}
