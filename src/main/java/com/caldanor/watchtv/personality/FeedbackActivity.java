/*
 * Hosts the feedback screen: it inflates activity_feedback, and the title bar's left button closes
 * the activity with finish().
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldanor.watchtv.R;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends FragmentActivity{
	private View backButtonView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);
		
		// This view must exist in activity_feedback, or setting the listener throws.
		backButtonView = findViewById(R.id.relativeLayout_title_left_button);
		backButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	
}
