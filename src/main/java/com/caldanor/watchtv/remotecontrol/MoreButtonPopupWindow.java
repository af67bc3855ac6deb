/*
 * Shows a full-screen popup keypad of extra set-top-box keys (function keys, transport keys,
 * digits, star, pound and enter) and passes each press to the owning RemoteControlFragment. The
 * constructor inflates the layout and sizes the window, then calls initView. initView builds one
 * shared click listener that maps each button id to an STBRemoteControlHelper key code, then has
 * loadExtraButtonView find all 21 buttons and attach that listener. Presses reach the fragment
 * through sendToStb. The popup stays open after a key press, and a click on the root view closes
 * it.
 */
package com.caldanor.watchtv.remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.caldanor.tve.STBRemoteControlHelper;
import com.caldanor.watchtv.R;

@SuppressLint("ViewConstructor")
public class MoreButtonPopupWindow extends PopupWindow {

	/**
	 * Root of the inflated layout; every button lookup searches under it.
	 */
	private View contentView;

	private Button extraF1Button;
	private Button extraF2Button;
	private Button extraF3Button;
	private Button extraF4Button;
	private Button extraMuteButton;
	private Button extraPrvButton;
	private Button extraPauseButton;
	private Button extraNextButton;
	private Button extraNum1Button;
	private Button extraNum2Button;
	private Button extraNum3Button;
	private Button extraNum4Button;
	private Button extraNum5Button;
	private Button extraNum6Button;
	private Button extraNum7Button;
	private Button extraNum8Button;
	private Button extraNum9Button;
	private Button extraNum0Button;
	private Button extraStarButton;
	private Button extraPoundButton;
	private Button extraEnterButton;

	/**
	 * The one listener all extra buttons share. It must exist before loadExtraButtonView runs,
	 * because each button keeps whatever reference this field holds at that moment.
	 */
	View.OnClickListener buttonOclickListener;
	/**
	 * Receives the key codes; when it is null, sendToStb drops presses.
	 */
	RemoteControlFragment cfragment;

	public MoreButtonPopupWindow(Context context,
			RemoteControlFragment mfragment) {
		super(context);
		this.cfragment = mfragment;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.remote_control_more_button_popupwindow, null);
		// Clicks that land on the root itself, outside any button, close the popup. Buttons handle
		// their own clicks, so pressing a key does not dismiss it.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Transparent, full-screen and focusable, so while shown the popup covers the screen
		// beneath and takes input.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		// The window has not been shown yet, so this only leaves it hidden until a caller shows
		// it.
		dismiss();
		// Runs after setContentView with the same root, so the buttons are found in the view the
		// window displays.
		initView(contentView);
	}

	/**
	 * The listener is assigned first and loadExtraButtonView runs second because
	 * setOnClickListener receives the field's current value. In the reverse order, every button
	 * would get null and ignore presses.
	 */
	private void initView(View popupView) {
		this.buttonOclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches on the clicked view's id. For example, num5 sends KEYCODE_NUM5, the
				// pause button sends KEYCODE_PLAY, and prv/next send
				// KEYCODE_REWIND/KEYCODE_FORWARD. An id with no case sends nothing.
				switch (v.getId()) {
				case R.id.remote_control_button_f1:
					sendToStb(STBRemoteControlHelper.KEYCODE_F1);
					break;
				case R.id.remote_control_button_f2:
					sendToStb(STBRemoteControlHelper.KEYCODE_F2);
					break;
				case R.id.remote_control_button_f3:
					sendToStb(STBRemoteControlHelper.KEYCODE_F3);
					break;
				case R.id.remote_control_button_f4:
					sendToStb(STBRemoteControlHelper.KEYCODE_F4);
					break;

				case R.id.remote_control_button_mute:
					sendToStb(STBRemoteControlHelper.KEYCODE_JINGYIN);
					break;
				case R.id.remote_control_button_prv:
					sendToStb(STBRemoteControlHelper.KEYCODE_REWIND);
					break;
				case R.id.remote_control_button_pause:
					sendToStb(STBRemoteControlHelper.KEYCODE_PLAY);
					break;
				case R.id.remote_control_button_next:
					sendToStb(STBRemoteControlHelper.KEYCODE_FORWARD);
					break;

				case R.id.remote_control_button_num1:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM1);
					break;
				case R.id.remote_control_button_num2:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM2);
					break;
				case R.id.remote_control_button_num3:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM3);
					break;
				case R.id.remote_control_button_num4:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM4);
					break;
				case R.id.remote_control_button_num5:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM5);
					break;
				case R.id.remote_control_button_num6:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM6);
					break;
				case R.id.remote_control_button_num7:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM7);
					break;
				case R.id.remote_control_button_num8:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM8);
					break;
				case R.id.remote_control_button_num9:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM9);
					break;
				case R.id.remote_control_button_star:
					sendToStb(STBRemoteControlHelper.KEYCODE_ASTERISK);
					break;
				case R.id.remote_control_button_num0:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM0);
					break;
				case R.id.remote_control_button_pound:
					sendToStb(STBRemoteControlHelper.KEYCODE_JING);
					break;
				case R.id.remote_control_button_more_enter:
					sendToStb(STBRemoteControlHelper.KEYCODE_ENTER);
					break;
				}
			}
		};
		loadExtraButtonView(popupView);
	}

	/**
	 * Each lookup is cast to Button, so every id must exist in this layout as a Button; an id that
	 * is absent gives null, and the setOnClickListener call below would then throw.
	 */
	private void loadExtraButtonView(View popupView) {
		extraF1Button = (Button) popupView
				.findViewById(R.id.remote_control_button_f1);
		extraF2Button = (Button) popupView
				.findViewById(R.id.remote_control_button_f2);
		extraF3Button = (Button) popupView
				.findViewById(R.id.remote_control_button_f3);
		extraF4Button = (Button) popupView
				.findViewById(R.id.remote_control_button_f4);
		extraMuteButton = (Button) popupView
				.findViewById(R.id.remote_control_button_mute);
		extraPrvButton = (Button) popupView
				.findViewById(R.id.remote_control_button_prv);
		extraPauseButton = (Button) popupView
				.findViewById(R.id.remote_control_button_pause);
		extraNextButton = (Button) popupView
				.findViewById(R.id.remote_control_button_next);

		extraNum1Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num1);
		extraNum2Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num2);
		extraNum3Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num3);
		extraNum4Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num4);
		extraNum5Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num5);
		extraNum6Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num6);
		extraNum7Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num7);
		extraNum8Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num8);
		extraNum9Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num9);
		extraNum0Button = (Button) popupView
				.findViewById(R.id.remote_control_button_num0);
		extraStarButton = (Button) popupView
				.findViewById(R.id.remote_control_button_star);

		extraPoundButton = (Button) popupView
				.findViewById(R.id.remote_control_button_pound);
		extraEnterButton = (Button) popupView
				.findViewById(R.id.remote_control_button_more_enter);

		// All 21 buttons get the same listener. Adding a key takes a field, a lookup above, a line
		// here and a case in the switch.
		extraF1Button.setOnClickListener(buttonOclickListener);
		extraF2Button.setOnClickListener(buttonOclickListener);
		extraF3Button.setOnClickListener(buttonOclickListener);
		extraF4Button.setOnClickListener(buttonOclickListener);

		extraMuteButton.setOnClickListener(buttonOclickListener);
		extraPrvButton.setOnClickListener(buttonOclickListener);
		extraPauseButton.setOnClickListener(buttonOclickListener);
		extraNextButton.setOnClickListener(buttonOclickListener);

		extraNum1Button.setOnClickListener(buttonOclickListener);
		extraNum2Button.setOnClickListener(buttonOclickListener);
		extraNum3Button.setOnClickListener(buttonOclickListener);
		extraNum4Button.setOnClickListener(buttonOclickListener);
		extraNum5Button.setOnClickListener(buttonOclickListener);
		extraNum6Button.setOnClickListener(buttonOclickListener);
		extraNum7Button.setOnClickListener(buttonOclickListener);
		extraNum8Button.setOnClickListener(buttonOclickListener);
		extraNum9Button.setOnClickListener(buttonOclickListener);
		extraNum0Button.setOnClickListener(buttonOclickListener);
		extraStarButton.setOnClickListener(buttonOclickListener);

		extraPoundButton.setOnClickListener(buttonOclickListener);
		extraEnterButton.setOnClickListener(buttonOclickListener);
	}

	/**
	 * Forwards the code unchanged to the fragment. With no fragment the code is discarded and
	 * nothing is reported.
	 */
	public void sendToStb(int code) {
		if (cfragment != null) {
			cfragment.sendToStb(code);
		}
	}

}
