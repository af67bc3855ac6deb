/*
 * Hosts the remote-control screen: it supplies the content layout to the base activity, finds the
 * RemoteControlFragment in it, and drives three mode tabs (tradition, simple, voice). setType
 * applies the chosen mode to both the tab styling and the fragment. onCreate keeps the screen on,
 * gets the STBConnectHelper instance, wires the views in initView and selects simple mode;
 * onResume selects simple mode again. After each accepted tap, the voice tab is locked for
 * voiceOffTim until a Handler-posted Runnable resets isAllowVoiceClick.
 */
package com.caldanor.watchtv.remotecontrol;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainAbstractActivity;

public class RemoteControlActivity extends WatchTVMainAbstractActivity {
	STBConnectHelper stbConnectHelper;
	RemoteControlFragment remoteControlFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stbConnectHelper = STBConnectHelper.getInstance(this);
		// initView must run before setType, which styles the tab views that initView looks up.
		initView();
		setType(RemoteControlFragment.TYPE_SIMPLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reports the menu as shown without adding any items.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected ViewGroup createRightView() {
		// The layout is inflated without a parent, so full-size layout params are set here before
		// it is returned.
		ViewGroup rightViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_remote_control, null);
		rightViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rightViewGroup;
	}

	private RelativeLayout topMenuButtonView;
	private View touchTipButton;

	private TextView typeSelectSimpleView;
	private TextView typeSelectVoiceView;
	private TextView typeSelectTraditionView;
	View.OnClickListener buttonOclickListener;

	private void initView() {
		FragmentManager fm = getSupportFragmentManager();
		// Created on the thread running onCreate, so voiceRunnable runs on that same thread as the
		// click listener that reads and clears the flag.
		voiceHandler = new Handler();
		voiceRunnable = new Runnable() {// 定义Runable
			@Override
			public void run() {
				isAllowVoiceClick = true;
			}
		};
		remoteControlFragment = (RemoteControlFragment) fm.findFragmentById(R.id.fragment_remote_control);

		buttonOclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.relativeLayout_title_button_tip:// 触屏操作的帮助
					if (remoteControlFragment != null) {
						remoteControlFragment.showHideTouchTip(true);
					}
					break;
				case R.id.remote_control_type_select_left:
					// The tradition and simple tabs both stop speech and mark recording over
					// before switching mode.
					remoteControlFragment.stopSpeak();
					remoteControlFragment.setYuYingOver();//设置录音结束
					setType(RemoteControlFragment.TYPE_TRADITION);
					break;
				case R.id.remote_control_type_select_middle:
					remoteControlFragment.stopSpeak();
					remoteControlFragment.setYuYingOver();//设置录音结束
					setType(RemoteControlFragment.TYPE_SIMPLE);
					break;
				case R.id.remote_control_type_select_right:
					// Trace: a tap at 0 ms switches to voice, starts voice control and locks the
					// tab. Another tap at 400 ms is ignored. At 1000 ms the runnable unlocks it.
					// Removing pending callbacks first keeps only one timer queued.
					if (stbConnectHelper.isConnected()) {
						if (remoteControlFragment != null && isAllowVoiceClick) {
							try {
								voiceHandler.removeCallbacks(voiceRunnable);
							} catch (Exception | Error e) {
							}
							setType(RemoteControlFragment.TYPE_VOICE);
							remoteControlFragment.yuyinKongzhi();
							isAllowVoiceClick = false;
							voiceHandler.postDelayed(voiceRunnable, voiceOffTim);
						}
					} else {
						remoteControlFragment.tipConnect();
					}
					break;
				}
			}
		};

		topMenuButtonView = (RelativeLayout) findViewById(R.id.relativeLayout_title_left_button);
		// The title's left button uses a listener from the base activity, not
		// buttonOclickListener.
		topMenuButtonView.setOnClickListener(showLeftViewOnClickLisener);

		touchTipButton = findViewById(R.id.relativeLayout_title_button_tip);
		touchTipButton.setOnClickListener(buttonOclickListener);

		typeSelectTraditionView = (TextView) findViewById(R.id.remote_control_type_select_left);
		typeSelectSimpleView = (TextView) findViewById(R.id.remote_control_type_select_middle);
		typeSelectVoiceView = (TextView) findViewById(R.id.remote_control_type_select_right);
		typeSelectVoiceView.setOnClickListener(buttonOclickListener);
		typeSelectTraditionView.setOnClickListener(buttonOclickListener);
		typeSelectSimpleView.setOnClickListener(buttonOclickListener);
	}

	/**
	 * Resets all three tabs to unselected, then highlights the tab for the given type. Values
	 * other than 0, 1 and 2 leave every tab unselected but are still passed to the fragment.
	 */
	private void setType(int type) {
		// Both sizes are pixel dimensions applied with COMPLEX_UNIT_PX, so they are not scaled
		// again; the selected tab gets the second size.
		int textSize = getResources().getDimensionPixelSize(R.dimen.remote_control_type_textsize);
		int textSizeFocus = getResources().getDimensionPixelSize(R.dimen.remote_control_type_select_textsize);
		typeSelectTraditionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		typeSelectTraditionView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_left);
		typeSelectSimpleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// When unselected, the simple and voice tabs share the right-side background, and only the
		// tradition tab uses the left one.
		typeSelectSimpleView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right);
		typeSelectVoiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		typeSelectVoiceView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right);

		if (type == RemoteControlFragment.TYPE_SIMPLE) {// 触屏
			typeSelectSimpleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFocus);
			typeSelectSimpleView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right_select);
			// The touch-tip button is visible in simple mode; the tradition and voice branches
			// hide it.
			touchTipButton.setVisibility(View.VISIBLE);
		} else if (type == RemoteControlFragment.TYPE_TRADITION) {// 方向
			typeSelectTraditionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFocus);
			typeSelectTraditionView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_left_select);
			touchTipButton.setVisibility(View.GONE);
		} else if (type == RemoteControlFragment.TYPE_VOICE) {// 语音
			typeSelectVoiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFocus);
			typeSelectVoiceView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right_select);
			touchTipButton.setVisibility(View.GONE);
		}

		if (remoteControlFragment != null) {
			remoteControlFragment.setTypeButtonView(type);
		}
	}

	/**
	 * Lockout in milliseconds, passed to postDelayed after an accepted voice-tab tap.
	 */
	private int voiceOffTim = 1000;// 1s
	private boolean isAllowVoiceClick = true;
	private Handler voiceHandler;
	private Runnable voiceRunnable;

	@Override
	protected void onResume() {
		// Each return to the screen resets it to simple mode, so on first launch simple mode is
		// applied twice, once in onCreate and once here.
		setType(RemoteControlFragment.TYPE_SIMPLE);
		super.onResume();
	}

}
