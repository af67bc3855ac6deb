/*
 * Hosts a phone-type RegionSelectView in relativeLayout_region and closes the activity when that
 * view sends a cancel or success message to the handler given to it.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.caldanor.watchtv.R;

/**
 * Phone region picker: a RegionSelectView (phone type) filling relativeLayout_region. The screen
 * closes when the user backs out at province level or a region has been saved.
 */
@SuppressLint("HandlerLeak")
public class RegionActivity extends Activity {

	/**
	 * Built as a field on the UI thread, so its messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message code is ignored and the screen stays open.
			if (msg.what == RegionSelectView.STATECANCEL || msg.what == RegionSelectView.STATESUCCESS) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region);
		// The instance is not stored. The activity learns the outcome only through messages to
		// handler.
		new RegionSelectView(this, (RelativeLayout) findViewById(R.id.relativeLayout_region), handler);
	}
}
