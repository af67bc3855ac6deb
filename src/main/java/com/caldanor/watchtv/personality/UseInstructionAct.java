/*
 * Shows the usage-instruction layout with a title-bar button that closes the screen.
 */
package com.caldanor.watchtv.personality;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldanor.watchtv.R;

/**
 * 使用说明界面
 */
public class UseInstructionAct extends Activity{
	private View backButtonView;
	private ImageView pic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personality_use_instruction);
		init();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the content view just set.
	 */
	private void init()
	{
		backButtonView= findViewById(R.id.relativeLayout_title_left_button);		
		backButtonView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				UseInstructionAct.this.finish();
			}
		});
	}
}
