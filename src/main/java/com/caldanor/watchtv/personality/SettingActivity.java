/*
 * Shows the settings layout and makes the title bar's left button close the activity.
 */
package com.caldanor.watchtv.personality;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldanor.watchtv.R;

/**
 * Phone settings screen: activity_setting declares SettingsFragment (fragment_set) under a title
 * bar whose back button closes the screen.
 */
public class SettingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Relies on activity_setting including the shared title bar with this id.
		findViewById(R.id.relativeLayout_title_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
