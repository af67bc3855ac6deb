/*
 * Shows the details of one program through a fragment in its layout. onCreate sets the
 * orientation, landscape on tablets and portrait otherwise, and stores the programID, programName
 * and epgID extras. onResume passes them to the fragment, so the fragment gets the same data again
 * after each return to this screen. The two middle arguments are always null here.
 */
package com.caldanor.watchtv.ican;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;

public class ProgramDetailActivity extends FragmentActivity {

	String programId;
	String programName;
	String epgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_detail);

		if (MyApplication.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		programId = getIntent().getStringExtra("programID");
		programName = getIntent().getStringExtra("programName");
		epgId = getIntent().getStringExtra("epgID");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The layout must contain this fragment id, or the cast result is null and the call below
		// throws.
		ProgramDetailFragment programDetailFragment = (ProgramDetailFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_program_detail);
		programDetailFragment.setProgramInfo(programId, programName, null, null, epgId);
	}
}
