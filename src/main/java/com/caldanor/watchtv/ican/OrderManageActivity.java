/*
 * Shows the reservation-list layout and makes the title bar's left button close the activity.
 */
package com.caldanor.watchtv.ican;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldanor.watchtv.R;

/**
 * Phone screen for the reservation list: activity_order_manage declares OrderManageFragment
 * (fragment_order_manage) under a title bar whose back button closes the screen.
 */
public class OrderManageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		// The button id must be present in activity_order_manage, or findViewById returns null and
		// this call throws.
		findViewById(R.id.relativeLayout_title_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderManageActivity.this.finish();
			}
		});
	}
}
