/*
 * Inflates the instructions layout as a fragment and hides its back button, which has no activity
 * to close in this role.
 */
package com.caldanor.watchtv.personality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.watchtv.R;

/**
 * The instructions page as a pane of PersonalityHDActivity: the layout of UseInstructionAct
 * (personality_use_instruction) without its back button.
 */
public class UseInstructionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personality_use_instruction, container, false);
		// The layout must contain this id, or findViewById returns null and the call throws.
		view.findViewById(R.id.relativeLayout_title_left_button).setVisibility(View.GONE);
		return view;
	}
}
