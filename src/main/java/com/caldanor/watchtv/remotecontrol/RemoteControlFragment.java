/*
 * Drives a set-top-box remote-control screen that shows one of three layouts in a shared
 * container: a button pad, a touch pad, or a voice mode. Key presses from every mode go through
 * sendToStb, which sends a key code through STBRemoteControlHelper when STBConnectHelper reports a
 * connection, and otherwise asks STBConnectHelper to check the connection. The touch pad turns
 * named strokes from a gesture library, and flings, taps and long presses from a GestureDetector,
 * into key codes, and briefly fades in a tip image for each one. Voice mode runs a RecognizerTask
 * on its own thread and matches its partial hypotheses against a phrase-to-key-code table loaded
 * from resources. A Handler created in voiceImageInit applies the UI updates, while two background
 * threads drive the listening animation and a 60-second stop/restart cycle. onCreateView must run
 * before setTypeButtonView or yuyinKongzhi, because it builds the click listener, container,
 * handlers and table those methods use.
 */
package com.caldanor.watchtv.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.tve.STBRemoteControlHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.view.GestureView;

import edu.cmu.pocketsphinx.demo.RecognitionListener;
import edu.cmu.pocketsphinx.demo.RecognizerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements RecognitionListener, so the RecognizerTask started in beginSpeak reports back through
 * onPartialResults, onResults and onError.
 */
public class RemoteControlFragment extends Fragment implements
		RecognitionListener {
	/**
	 * Layout selectors for setTypeButtonView. That method handles only TYPE_TRADITION and
	 * TYPE_SIMPLE; any other value leaves the container empty. Voice mode is entered through
	 * yuyinKongzhi instead.
	 */
	public static final int TYPE_TRADITION = 0;
	public static final int TYPE_SIMPLE = 1;
	public static final int TYPE_VOICE = 2;

	private 	Activity activity;
 private GestureLibrary	 mLibrary;
	private View rootView;
	private GestureOverlayView touchListenerView;
	private GestureView touchGestureView;

	private RelativeLayout typeContainerView;
	/**
	 * Set by setTypeButtonView and read by showHideExtraButtons, which opens a popup rather than a
	 * panel when on a tablet in TYPE_SIMPLE.
	 */
	private int currentType;
	private View traditionView;
	private View simpleView;
	private View extraButtonView;
	private View extraHDButtonView;
	private View buttonExtraView;



	private ImageView touchTipImageview;


	private Button touchextraButton;
	private Button backButton;
	private Button upButton;
	private Button downButton;
	private Button leftButton;
	private Button rightButton;
	private Button homeButton;
	private Button exitButton;
	private Button enterButton;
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

	private Handler tipHandler;

	private Animation animFadeIn;
	private Animation animFadeOut;
	/**
	 * Milliseconds the listening animation waits before each image frame.
	 */
	private static final int voiceImgMillis = 30;
	/**
	 * Ensures the touch overlay gets its listeners once. simpleView is inflated once and reused,
	 * so adding a performed-listener on every switch would stack listeners and send each stroke's
	 * key once per listener.
	 */
	private boolean isOnTouchFirst = true;


	private static   String countryLag = "Chinese";
	/**
	 * One map per voice command: REMOTECONTROL_VOICE_VALUE holds the phrase and
	 * REMOTECONTROL_VOICE_KEYCODE holds its key code as a decimal string, which is parsed when the
	 * command is sent.
	 */
	ArrayList<HashMap<String, String>> yuyinKongzhiArrayList;

	public static final String REMOTECONTROL_VOICE_VALUE = "REMOTECONTROL_VOICE_VALUE";
	public static final String REMOTECONTROL_VOICE_KEYCODE = "REMOTECONTROL_VOICE_KEYCODE";

	STBRemoteControlHelper stbRemoteControlHelper;
	STBConnectHelper stbConnectHelper;
	/**
	 * Counts partial results whose word count equals lastWordsLength. Once it exceeds
	 * speakNotRecogizeMaxCounts (100), getWords returns "?" plus the full phrase list as a prompt,
	 * and the count restarts at 0.
	 */
	private int speakNotRecogizeCounts = 0;
	private int speakNotRecogizeMaxCounts = 100;
	/**
	 * True once voice mode is left. voiceHandler then ignores every message, onResults and onError
	 * stop restarting the recognizer, and the auto stop/restart loop ends.
	 */
	private boolean isYuYingOver = false;
	private ListView voiceListView = null;
	private List<String> listWords = null;
	private RemoteControlVoiceAdapter voiceAdatper = null;
	/**
	 * Left and right listening images. They are filled in parallel in voiceImageInit and have the
	 * same size, voiceCounts.
	 */
	private List<ImageView> listVoiceLeft;

	private List<ImageView> listVoiceRight;
	private int voiceCounts = 0;
	private int voiceIndex = 0;
	/**
	 * Volatile because the animation thread checks it in its loop condition while the main thread
	 * replaces or clears it. A loop whose thread is no longer voiceThread exits.
	 */
	private volatile Thread voiceThread = null;

	private Thread thread = null;
	private Runnable runnable = null;

	/**
	 * Loop flag for the animation thread. It is set true by that thread and cleared by stopSpeak
	 * and beginSpeak.
	 */
	private boolean isListenSpeaking = false;
	private Handler voiceHandler; // 下面录音图片
	private RecognizerTask rec = null;
	private Thread rec_thread = null;
	private View yuyinView = null;
	/**
	 * Only results carrying this request code and RESULT_OK are handled in onActivityResult.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 4321;


	/**
	 * Tracks whether the phone-layout extra button panel is open, so a click on the "more" view
	 * toggles it.
	 */
	private boolean isExtraButtonViewShow = false;

	/**
	 * Message codes voiceHandler maps to beginSpeak and stopSpeak. They sit above 11, so they
	 * never collide with animation frames (below 10) or the recognised-words message (11).
	 */
	private static final int YU_YING_AUTO_RESTART = 21;
	private static final int YU_YING_AUTO_STOP = 22;

	FlingListeber listener;
	/**
	 * Minimum pixel travel a fling needs along an axis; it is applied to horizontal and vertical
	 * travel alike. With minVelocity at 0, any nonzero velocity passes the speed test.
	 */
	private int verticalMinDistance = 80;
	private int minVelocity = 0;
	/**
	 * isAnimEnd is true while the tip image is faded in. animCount is the number of pending
	 * fade-out checks from controlTipImgFadeIn.
	 */
	boolean isAnimEnd = false;
	int animCount = 0;

	/**
	 * The auto stop/restart thread from yuYingAutoStartAndStopThread. It is null when none is
	 * running.
	 */
	private Thread handlerThread = null;
	/**
	 * lastWordsLength is the word count of the last hypothesis a word was taken from, starting at
	 * -1 so the first hypothesis always counts as a change. wordChanges counts changed hypotheses
	 * until it reaches wordMaxChanges (3).
	 */
	private int lastWordsLength = -1;
	private int wordChanges = 0;
	private int wordMaxChanges = 3;
	OnClickListener buttonOclickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity act) {
		activity = act;
		super.onAttach(act);
	}


	/**
	 * The order matters: tipHandler, the fling listener and detector must exist before any touch
	 * input, and initView creates the click listener and container that setTypeButtonView needs
	 * later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.remote_control_fragment, container,
				false);
		tipHandler = new Handler();
		listener = new FlingListeber();
		detector = new GestureDetector(activity,listener);
		stbConnectHelper = STBConnectHelper.getInstance(getActivity());
		stbRemoteControlHelper = new STBRemoteControlHelper();
		// Loads the named stroke gestures that the touch overlay's performed-listener compares
		// against.
		mLibrary = GestureLibraries.fromRawResource(activity, R.raw.gestures);
		mLibrary.load();
		initView(rootView);
		// Builds the voice command table from resources. Both onActivityResult and
		// findYuYingWordSend read this table.
		generateYuyinkongzhi();

		// Gives RecognizerTask the app's files directory before any recognizer is built in
		// beginSpeak.
		RecognizerTask.setDir(activity.getApplicationContext().getFilesDir().toString());





		return rootView;

	}

	/**
	 * Creates the one click listener that every button shares and finds the type container.
	 * Buttons are looked up later in setTypeButtonView, since the layouts holding them are added
	 * there.
	 */
	private void initView(View rootView) {

		buttonOclickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps a view ID to a key code. The touch and button layouts use separate IDs for
				// the same keys: back sends KEYCODE_RETURN, exit sends KEYCODE_MENU and home sends
				// KEYCODE_ESC. The three panel IDs only show or hide views, and unknown IDs fall
				// to default and do nothing.
				switch (v.getId()) {
				case R.id.remote_control_touch_extra_buttons_rl:
					showHideExtraButtons(false);
					break;
				case R.id.control_button_button_more_rl:
					showHideButtonExtra(!isExtraButtonViewShow);
					break;
				case R.id.remote_control_touch_button_more:
					showHideExtraButtons(true);
					break;
				case R.id.remote_control_touch_button_back:
					sendToStb(STBRemoteControlHelper.KEYCODE_RETURN);
					break;
				case R.id.remote_control_touch_button_exit:
					sendToStb(STBRemoteControlHelper.KEYCODE_MENU);
					break;
				case R.id.remote_control_touch_center_home:
					sendToStb(STBRemoteControlHelper.KEYCODE_ESC);
					break;
				case R.id.remote_control_button_back:
					sendToStb(STBRemoteControlHelper.KEYCODE_RETURN);
					break;
				case R.id.remote_control_button_exit:
					sendToStb(STBRemoteControlHelper.KEYCODE_MENU);
					break;
				case R.id.remote_control_button_home:
					sendToStb(STBRemoteControlHelper.KEYCODE_ESC);
					break;
				case R.id.remote_control_button_right:
					sendToStb(STBRemoteControlHelper.KEYCODE_RIGHT);
					break;
				case R.id.remote_control_center_ok:
					sendToStb(STBRemoteControlHelper.KEYCODE_ENTER);
					break;
				case R.id.remote_control_button_left:
					sendToStb(STBRemoteControlHelper.KEYCODE_LEFT);
					break;
				case R.id.remote_control_button_down:
					sendToStb(STBRemoteControlHelper.KEYCODE_DOWN);
					break;
				case R.id.remote_control_button_up:
					sendToStb(STBRemoteControlHelper.KEYCODE_UP);
					break;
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
				case R.id.remote_control_button_num0:
					sendToStb(STBRemoteControlHelper.KEYCODE_NUM0);
					break;
				case R.id.remote_control_button_star:
					sendToStb(STBRemoteControlHelper.KEYCODE_ASTERISK);
					break;
				case R.id.remote_control_button_pound:
					sendToStb(STBRemoteControlHelper.KEYCODE_JING);
					break;
				case R.id.remote_control_button_more_enter:
					sendToStb(STBRemoteControlHelper.KEYCODE_ENTER);
					break;
				default:
					break;
				}
			}// end of onClick
		};
		typeContainerView = (RelativeLayout) rootView
				.findViewById(R.id.remote_control_type_view_container);
	}

	/**
	 * Binds the F, media, digit, star and pound keys found under the given parent to the shared
	 * listener. When type is 1, it also binds the panel's enter key.
	 */
	private void loadExtraButtonView(int type,View extraButtonView) {//type 为 1 时额外绑定确认键


		extraF1Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_f1);
		extraF2Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_f2);
		extraF3Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_f3);
		extraF4Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_f4);
		extraMuteButton = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_mute);
		extraPrvButton = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_prv);
		extraPauseButton = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_pause);
		extraNextButton = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_next);
		extraNum1Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num1);
		extraNum2Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num2);
		extraNum3Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num3);
		extraNum4Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num4);
		extraNum5Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num5);
		extraNum6Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num6);
		extraNum7Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num7);
		extraNum8Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num8);
		extraNum9Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num9);
		extraNum0Button = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_num0);
		extraStarButton = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_star);
		extraPoundButton = (Button) extraButtonView
				.findViewById(R.id.remote_control_button_pound);
		if (type==1){
			extraEnterButton = (Button) extraButtonView
					.findViewById(R.id.remote_control_button_more_enter);
		}

		// Every ID above must exist under the parent, otherwise these calls throw
		// NullPointerException.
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
		if (type==1){
			extraEnterButton.setOnClickListener(buttonOclickListener);
		}


	}

	/**
	 * Clears the container and adds the requested layout. Each layout is inflated once and reused
	 * on later switches. The buttons are looked up from rootView after the layout is added, so IDs
	 * inside the newly added layout can be found.
	 */
	public void setTypeButtonView(int type) {
		currentType = type;
		typeContainerView.removeAllViews();
		// On phones, the extra button panel and its toggle are part of rootView and are bound on
		// every switch, including the enter key.
		if(!MyApplication.isTablet()){
			buttonExtraView=rootView.findViewById(R.id.control_more_ll);
			extraButtonView= rootView.findViewById(R.id.control_button_button_more_rl);
			extraButtonView.setOnClickListener(buttonOclickListener);
			loadExtraButtonView(1,rootView);
		}
		if (type == TYPE_TRADITION) {
			if (traditionView == null) {
				traditionView = View.inflate(activity,
						R.layout.remote_control_tradition_rl, null);
			}
			typeContainerView.addView(traditionView);

			// Type 0 binds the extra keys without the panel enter key; the direction pad's own OK
			// key is bound below.
			loadExtraButtonView(0,rootView);
			upButton = (Button) rootView.findViewById(R.id.remote_control_button_up);
			downButton = (Button) rootView.findViewById(R.id.remote_control_button_down);
			leftButton = (Button) rootView.findViewById(R.id.remote_control_button_left);
			rightButton = (Button) rootView.findViewById(R.id.remote_control_button_right);
			enterButton = (Button) rootView.findViewById(R.id.remote_control_center_ok);
			homeButton= (Button) rootView.findViewById(R.id.remote_control_button_home);
			backButton = (Button) rootView.findViewById(R.id.remote_control_button_back);
			exitButton = (Button) rootView.findViewById(R.id.remote_control_button_exit);


			upButton.setOnClickListener(buttonOclickListener);
			downButton.setOnClickListener(buttonOclickListener);
			leftButton.setOnClickListener(buttonOclickListener);
			rightButton.setOnClickListener(buttonOclickListener);
			enterButton.setOnClickListener(buttonOclickListener);
			homeButton.setOnClickListener(buttonOclickListener);
			backButton.setOnClickListener(buttonOclickListener);
			exitButton.setOnClickListener(buttonOclickListener);

		} else if (type == TYPE_SIMPLE) {
			if (simpleView == null) {
				simpleView = View.inflate(activity,
						R.layout.remote_control_touch_rl, null);
			}
			typeContainerView.addView(simpleView);

			touchextraButton = (Button) rootView
					.findViewById(R.id.remote_control_touch_button_more);
			touchextraButton.setOnClickListener(buttonOclickListener);
			// The touch layout's extra panel also receives the shared listener, so a click on its
			// background closes it through showHideExtraButtons(false).
			extraHDButtonView = rootView.findViewById(R.id.remote_control_touch_extra_buttons_rl);
			extraHDButtonView.setOnClickListener(buttonOclickListener);
			loadExtraButtonView(1, extraHDButtonView);
			touchTipImageview = (ImageView) rootView
					.findViewById(R.id.remote_control_touch_image);
			// Resource 0 clears any tip image left over from an earlier gesture.
			touchTipImageview.setImageResource(0);
			if (isOnTouchFirst) {
				isOnTouchFirst = false;
				touchListenerView = (GestureOverlayView) rootView
						.findViewById(R.id.remote_control_view_touch_center_view);
				touchListenerView.setGestureVisible(false);
				touchListenerView
						.addOnGesturePerformedListener(new OnGesturePerformedListener() {

							@Override
							public void onGesturePerformed(
									GestureOverlayView overlay, Gesture gesture) {
								// Takes only the best prediction and acts when its score is above
								// 4. Names are tested in the order "left", "right", "updown", so a
								// name containing both "left" and "right" sends LEFT.
								ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
								if(predictions.size()>0){
									Prediction prediction = predictions.get(0);
									if(prediction.score>4){
										if(prediction.name.contains("left")){
											sendToStb(STBRemoteControlHelper.KEYCODE_LEFT);
											controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_left);
										}else if(prediction.name.contains("right")){
											sendToStb(STBRemoteControlHelper.KEYCODE_RIGHT);
											controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_right);
										}else if(prediction.name.contains("updown")){
											sendToStb(STBRemoteControlHelper.KEYCODE_MENU);
											controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_menu);
										}
									}
								}

							}
						});
				touchListenerView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The same touches also reach the GestureDetector, whose FlingListeber
						// handles flings, taps and long presses.
						return detector.onTouchEvent(event);
					}
				});
				touchGestureView = (GestureView) rootView
						.findViewById(R.id.remote_control_view_touch_center_gesture);
				// The gesture view is optional in the layout; when present, it is given the
				// overlay to follow.
				if(touchGestureView!=null){
					touchGestureView.setViewer(touchListenerView);
				}
			}
			

		} 
	}

	/**
	 * Opening on a tablet in touch mode shows a new MoreButtonPopupWindow anchored at the bottom
	 * of the title bar. Every other open, and every close, toggles extraHDButtonView. That view is
	 * assigned only in the TYPE_SIMPLE branch of setTypeButtonView.
	 */
	public void showHideExtraButtons(boolean show) {
		if (show) {
			if (MyApplication.isTablet() && currentType == TYPE_SIMPLE) {
				MoreButtonPopupWindow popupwindow = new MoreButtonPopupWindow(
						activity,this);
				popupwindow
						.showAtLocation(
								(View) getActivity().findViewById(
										R.id.relativeLayout_title_bar),
								Gravity.BOTTOM, 0, 0);
			} else {
				extraHDButtonView.setVisibility(View.VISIBLE);
			}
		} else {
			extraHDButtonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call with true builds and shows a new help popup at the title bar; false does nothing.
	 */
	public void showHideTouchTip(boolean show) {
		if (show) {
			HelperPopupWindow helperPopupWindow = new HelperPopupWindow(
					activity);
			helperPopupWindow.showAtLocation(
					(View) getActivity().findViewById(R.id.relativeLayout_title_bar),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 显示隐藏额外按钮
	 * @param show 是否显示
	 */
	private void showHideButtonExtra(boolean show) {
		// These two indicator views are looked up from the activity on each call, and exactly one
		// of them is visible afterwards.
		View normalButtonExtraView=activity.findViewById(R.id.control_button_more_normal);
		View showButtonExtraView= activity.findViewById(R.id.control_button_more_show);
		if(show){
			buttonExtraView.setVisibility(View.VISIBLE);
			normalButtonExtraView.setVisibility(View.GONE);
			showButtonExtraView.setVisibility(View.VISIBLE);
		}else{
			buttonExtraView.setVisibility(View.GONE);
			normalButtonExtraView.setVisibility(View.VISIBLE);
			showButtonExtraView.setVisibility(View.GONE);
		}
		isExtraButtonViewShow=show;
	}

	private GestureDetector detector;

	/**
	 * Pairs phrase i with key code i from two string arrays, so the key code array must be at
	 * least as long as the phrase array. Every key code entry must be a decimal integer, because
	 * it is parsed when the command is sent.
	 */
	private 	void generateYuyinkongzhi(){
		yuyinKongzhiArrayList = new ArrayList<HashMap<String, String>>();

		String[] yuyinArray =   getResources().getStringArray(R.array.yuyinkongzhi_yuyin);
		String[] yuyinJianzhiArray =   getResources().getStringArray(R.array.yuyinkongzhi_jianzhi);
		for(int i=0;i<yuyinArray.length;i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(REMOTECONTROL_VOICE_VALUE, yuyinArray[i]);
			map.put(REMOTECONTROL_VOICE_KEYCODE, yuyinJianzhiArray[i]);
			yuyinKongzhiArrayList.add(map);
		}

	}

	/**
	 * Shows the tip image and keeps it visible while gestures keep coming. Each call adds to
	 * animCount and posts a check for one second later, and only the last pending check fades the
	 * image out. Example: swipes at 0 ms and 500 ms give a count of 2. The check at 1000 ms sees
	 * 2, skips the fade and lowers the count to 1; the check at 1500 ms sees 1 and fades out.
	 */
	private void controlTipImgFadeIn(final int id) {
		if (animFadeIn == null) {
			animFadeIn = AnimationUtils.loadAnimation(activity,
					R.anim.remote_control_view_fade_in);
			animFadeOut = AnimationUtils.loadAnimation(activity,
					R.anim.remote_control_view_fade_out);
		}
		touchTipImageview.setImageResource(id);
		animCount++;
		// The fade-in runs only when the image is not already shown, so rapid gestures only swap
		// the picture.
		if (!isAnimEnd) {
			touchTipImageview.startAnimation(animFadeIn);
			isAnimEnd = true;
		}
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (animCount <= 1) {
					touchTipImageview.startAnimation(animFadeOut);
					isAnimEnd = false;
				}
				animCount--;
			}
		};
		tipHandler.removeCallbacks(r);
		tipHandler.postDelayed(r, 1000);

	}

	/**
	 * Wires up the voice layout once: the word list and adapter, the two rows of listening images,
	 * and voiceHandler. voiceHandler reads messages as follows: below 10 is an animation frame, 11
	 * is a recognised-word pair, and 21 and 22 restart or stop recognition.
	 */
	private void voiceImageInit(View parent) {
		if (listWords == null) {
			listWords = new ArrayList<String>();
		}
		if (voiceAdatper == null) {
			voiceAdatper = new RemoteControlVoiceAdapter(listWords, activity);
		}

		listVoiceLeft = new ArrayList<ImageView>();
		listVoiceRight = new ArrayList<ImageView>();
		listVoiceLeft.add((ImageView) parent
				.findViewById(R.id.remote_control_left_one_img));
		listVoiceLeft.add((ImageView) parent
				.findViewById(R.id.remote_control_left_two_img));
		listVoiceRight.add((ImageView) parent
				.findViewById(R.id.remote_control_right_one_img));
		listVoiceRight.add((ImageView) parent
				.findViewById(R.id.remote_control_right_two_img));
		
		// With two images per side, the animation thread sends frames 0 and 1, then voiceCounts +
		// 1 (3) to show all of them.
		voiceCounts = listVoiceRight.size();
		voiceHandler = new Handler() {

			public void handleMessage(Message msg) {
				// After voice mode ends, every message is dropped, including pending word updates
				// and auto restart/stop requests.
				if (isYuYingOver) {

				} else if (msg.what < 10) {
					// Frame 0 or 1 hides all images and shows only the left image at that index.
					// Larger values below 10 show every image.
					if (msg.what < voiceCounts + 1) {
						for (int j = 0; j < voiceCounts; j++) {
							listVoiceLeft.get(j).setVisibility(View.INVISIBLE);
							listVoiceRight.get(j).setVisibility(View.INVISIBLE);
						}
						listVoiceLeft.get(msg.what).setVisibility(View.VISIBLE);
						listVoiceRight.get(msg.what).setVisibility(View.INVISIBLE);
					} else {
						for (int j = 0; j < voiceCounts; j++) {
							listVoiceLeft.get(j).setVisibility(View.VISIBLE);
							listVoiceRight.get(j).setVisibility(View.VISIBLE);
						}
					}
				}else if(msg.what ==11){
					// Adds both entries of the pair from getWords. For a normal word, this is the
					// same word twice; for the prompt, it is "?" followed by the joined phrase
					// list. The list then scrolls to the newest entry.
					String[] wd = (String[])msg.obj;
					listWords.add(wd[0]);
					listWords.add(wd[1]);

					voiceAdatper.setWords(listWords);
					voiceAdatper.notifyDataSetChanged();
					voiceListView.setSelection(listWords.size() - 1);
				}else if(msg.what == YU_YING_AUTO_RESTART){
					beginSpeak();
				}else if(msg.what == YU_YING_AUTO_STOP){
					stopSpeak();
				}
				super.handleMessage(msg);
			}
		};
		voiceListView = (ListView) parent.findViewById(R.id.voice_list);
		voiceListView.setAdapter(voiceAdatper);
	}

	
	/**
	 * Ends the current listening session. Clearing isListenSpeaking and voiceThread stops the
	 * animation loop, and nulling rec and rec_thread makes the next beginSpeak build a new
	 * recognizer and thread.
	 */
	public void stopSpeak(){

		isListenSpeaking = false;
		if (rec != null) {
			rec.stop();
		}
		rec = null;
		rec_thread = null;
		voiceThread = null;
	}
	/**
	 * Starts a listening session: builds a recognizer with the configured language if none exists,
	 * starts the image loop, runs rec on rec_thread, and calls rec.start(). The language is read
	 * from resources on every new recognizer.
	 */
	private void beginSpeak() {
		isListenSpeaking = false;
		isYuYingOver = false;
		
		if (rec== null) {
			RecognizerTask.setCountryLag(getResources().getString(R.string.country_languange));
			rec = new RecognizerTask();
			rec.setRecognitionListener(this);
		}

		if (rec_thread == null) {
			rec_thread = new Thread(rec);
		}

		// Image loop. Each image waits voiceImgMillis, then all images are shown, then it pauses
		// 1 s. With two images that is about 60 ms plus 1000 ms per round. It runs until stopSpeak
		// clears isListenSpeaking, or until it is no longer voiceThread (stopSpeak, or a later
		// beginSpeak that starts the next loop).
		voiceThread = new Thread() {

			public void run() {
				isListenSpeaking = true;
				while (isListenSpeaking && voiceThread == this) {
					for (int i = 0; i < voiceCounts; i++) {
						try {
							Thread.sleep(voiceImgMillis);
							voiceHandler.sendEmptyMessage(i);
						} catch (Exception e) {
						}
					}
					voiceHandler.sendEmptyMessage(voiceCounts + 1);
					try {
						sleep(1000);
					} catch (Exception e) {

					}
				}
			}

		};
		voiceThread.start();
		// A Thread can be started only once, so an already-running rec_thread is left as it is.
		if (!rec_thread.isAlive()) {
			rec_thread.start();
		}
		if(rec!=null){
		rec.start();
		}
		
					

	}

	/**
	 * Marks voice mode as over and interrupts the auto stop/restart thread, which then returns. It
	 * also cancels a voice key send that is still pending on tipHandler.
	 */
	public void setYuYingOver() { 
		isYuYingOver = true;
		if(handlerThread!=null){
			handlerThread.interrupt();
		}
		handlerThread = null;
		tipHandler.removeCallbacks(voiceKeySend);
		}
	/**
	 * While voice mode is on, stops the recognizer every 60 s and restarts it 200 ms later. The
	 * null check keeps this to one thread. setYuYingOver interrupts it and it ends, even when voice
	 * mode is entered again (isYuYingOver false again) before it wakes.
	 */
	private void yuYingAutoStartAndStopThread(){
		isYuYingOver = false;
		if(handlerThread == null){
			handlerThread = new Thread(){
			public void run(){
				while(!isYuYingOver){
				try {
					sleep(60000);
					// The stop and restart go through voiceHandler, so stopSpeak and beginSpeak
					// run on the handler's thread, and they are dropped once voice mode is over.
					voiceHandler.sendEmptyMessage(YU_YING_AUTO_STOP);
					sleep(200);
					voiceHandler.sendEmptyMessage(YU_YING_AUTO_RESTART);
				} catch (InterruptedException e) {
					return;
				}
				}
				
			}
			};
			handlerThread.start();
		}
	}
	/**
	 * Enters, or re-enters, voice mode. The order matters: stopSpeak discards the old recognizer,
	 * and setYuYingOver nulls handlerThread so that yuYingAutoStartAndStopThread can start a fresh
	 * timer. beginSpeak then starts listening again.
	 */
	public void yuyinKongzhi(){//进入语音控制模式
		if(yuyinView == null){
			yuyinView = View.inflate(activity,
					R.layout.remote_control_voice, null);
			voiceImageInit(yuyinView);
		}
		typeContainerView.removeAllViews();
		typeContainerView.addView(yuyinView);
		stopSpeak();
		setYuYingOver();
		beginSpeak();
		yuYingAutoStartAndStopThread();
		
	}

	/**
	 * Handles speech-recognition results. When the first candidate parses as a positive integer,
	 * its digits are sent as number keys. Otherwise, all candidates are joined and searched for a
	 * known phrase. For example, "12" sends 1 then 2, while "0" or a non-number such as "abc"
	 * falls through to controlWithYuyin after the parse exception is printed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode!= VOICE_RECOGNITION_REQUEST_CODE ||resultCode!= Activity.RESULT_OK)return;
			// Join all recognised candidates into one string
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); 
			String resultsString = "";
			for(int i=0; i<results.size(); i++) {
				resultsString += results.get(i);
			}
			if(results.size()>0 ){
				try{
					int num = Integer.parseInt(results.get(0));
					if(num>0){
						controlVoiceNum(num);
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}
				} catch(Exception e){
				e.printStackTrace();
				}
				controlWithYuyin(resultsString);

			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends at most the first three digits of num, spaced 300 ms apart: 125 sends 1 at 0 ms, 2 at
	 * 300 ms and 5 at 600 ms, and 12345 sends only 1, 2 and 3.
	 */
	private void controlVoiceNum(int num) {
		// digit 0..9 -> key code
		final int[] codeArray = {STBRemoteControlHelper.KEYCODE_NUM0, STBRemoteControlHelper.KEYCODE_NUM1,
				STBRemoteControlHelper.KEYCODE_NUM2, STBRemoteControlHelper.KEYCODE_NUM3, STBRemoteControlHelper.KEYCODE_NUM4,
				STBRemoteControlHelper.KEYCODE_NUM5, STBRemoteControlHelper.KEYCODE_NUM6, STBRemoteControlHelper.KEYCODE_NUM7,
				STBRemoteControlHelper.KEYCODE_NUM8, STBRemoteControlHelper.KEYCODE_NUM9};
		final String numString = String.valueOf(num);
 
		for(int i=0;i<numString.length()&&i<3;i++){
			char digitChar = numString.charAt(i);

				final int digit = digitChar - '0';
				Runnable r = new Runnable() {

					@Override
					public void run() {
						sendToStb(codeArray[digit]);
					}
				};
				// The digit runnables are posted directly to tipHandler, so the setYuYingOver call
				// inside yuyinKongzhi below does not cancel them.
				tipHandler.postDelayed(r, i*300);
			
		}
		
		// Voice mode is re-entered only while the box is connected.
		if (stbConnectHelper.isConnected()) {
			yuyinKongzhi();
		}
	}

	/**
	 * Sends the key of the first table entry whose phrase occurs anywhere in the joined
	 * candidates, so table order decides between overlapping phrases. If the send succeeds, or if
	 * nothing matches (after a toast), voice mode is re-entered.
	 */
	private void controlWithYuyin(String yuyinStr){
		
		Boolean alreadyGet = false;
		for(int i=0;i<yuyinKongzhiArrayList.size();i++){
			HashMap<String, String> map = yuyinKongzhiArrayList.get(i);
			if(yuyinStr.contains(map.get(REMOTECONTROL_VOICE_VALUE))){
				alreadyGet=true;
				boolean ret = sendToStb(Integer.parseInt(map.get(REMOTECONTROL_VOICE_KEYCODE)));
				if(ret){
					yuyinKongzhi();
				}
				break;
			}

		}
		
		if(!alreadyGet){
			Toast.makeText(activity,getString(R.string.remote_control_voice_no_matches), Toast.LENGTH_LONG).show();
			yuyinKongzhi();
		}
	}
	
	/**
	 * Leaving the screen stops recognition, ends voice mode, and puts the touch layout back in the
	 * container.
	 */
	@Override
	public void onPause() {
		stopSpeak();
		setYuYingOver();
		setTypeButtonView(TYPE_SIMPLE);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Turns detector callbacks into key codes: flings are directions, a single tap is ENTER, a
	 * double tap is RETURN, and a long press is ESC. Each action also shows a matching tip image.
	 */
	class FlingListeber implements OnGestureListener, OnDoubleTapListener{
		/**
		 * isOnShowPress is set when the detector reports a held press and cleared after every
		 * fling. Volume keys replace up/down only when both of these flags are true.
		 */
		private boolean isOnShowPress = false;
		private boolean volAjustOpen = false;
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true consumes ACTION_DOWN through the overlay's touch listener, so the
			// overlay keeps receiving the rest of the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A horizontal travel above 80 px is tested first. When the vertical travel is also
			// above 80 px, the swipe is diagonal and the direction must dominate by a ratio of at
			// least 1.5. Example: dx 200 and dy 100 give 2.0, so RIGHT is sent. With dx 100 and dy
			// 90, neither ratio (1.11 or 0.9) reaches 1.5, so nothing is sent.
			if (e2.getX() - e1.getX() > verticalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				if (e2.getY() - e1.getY() > verticalMinDistance
						&& Math.abs(velocityY) > minVelocity) {
					if ((e2.getX() - e1.getX()) / (e2.getY() - e1.getY()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_RIGHT);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_right);
					} else if ((e2.getY() - e1.getY()) / (e2.getX() - e1.getX()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_DOWN);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_down);
					}
				} else if (e1.getY() - e2.getY() > verticalMinDistance
						&& Math.abs(velocityY) > minVelocity) {
					if ((e2.getX() - e1.getX()) / (e1.getY() - e2.getY()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_RIGHT);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_right);
					} else if ((e1.getY() - e2.getY()) / (e2.getX() - e1.getX()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_UP);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_up);
					}
				} else {
					sendToStb(STBRemoteControlHelper.KEYCODE_RIGHT);
					controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_right);
				}

			} else if (e1.getX() - e2.getX() > verticalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				if (e2.getY() - e1.getY() > verticalMinDistance
						&& Math.abs(velocityY) > minVelocity) {
					if ((e1.getX() - e2.getX()) / (e2.getY() - e1.getY()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_LEFT);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_left);
					} else if ((e2.getY() - e1.getY()) / (e1.getX() - e2.getX()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_DOWN);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_down);
					}
				} else if (e1.getY() - e2.getY() > verticalMinDistance
						&& Math.abs(velocityY) > minVelocity) {
					if ((e1.getX() - e2.getX()) / (e1.getY() - e2.getY()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_LEFT);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_left);
					} else if ((e1.getY() - e2.getY()) / (e1.getX() - e2.getX()) >= 1.5) {
						sendToStb(STBRemoteControlHelper.KEYCODE_UP);
						controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_up);
					}
				} else {
					sendToStb(STBRemoteControlHelper.KEYCODE_LEFT);
					controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_left);
				}

			} else if (e2.getY() - e1.getY() > verticalMinDistance
					&& Math.abs(velocityY) > minVelocity) {
				if(isOnShowPress&&volAjustOpen){
					sendToStb(STBRemoteControlHelper.KEYCODE_VOLDOWN);
					controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_voldown);
				}else{
					sendToStb(STBRemoteControlHelper.KEYCODE_DOWN);
					controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_down);
				}
			} else if (e1.getY() - e2.getY() > verticalMinDistance
					&& Math.abs(velocityY) > minVelocity) {
				if(isOnShowPress&&volAjustOpen){
					sendToStb(STBRemoteControlHelper.KEYCODE_VOLUP);
					controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_volup);
				}else{
					sendToStb(STBRemoteControlHelper.KEYCODE_UP);
					controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_up);
				}
			}
			
			// Cleared after every fling, so the next fling uses volume keys only if a new held
			// press is reported first.
			isOnShowPress = false;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			sendToStb(STBRemoteControlHelper.KEYCODE_ESC);
			controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_home);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			isOnShowPress = true;

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			sendToStb(STBRemoteControlHelper.KEYCODE_RETURN);
			controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_back);
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		/**
		 * Because FlingListeber also implements OnDoubleTapListener, the detector fires this only
		 * when no second tap follows. A double tap therefore sends RETURN without also sending
		 * ENTER.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			sendToStb(STBRemoteControlHelper.KEYCODE_ENTER);
			controlTipImgFadeIn(R.drawable.remote_control_touch_tip_img_enter);
			return false;
		}
		
	}

	/**
	 * Returns true only when connected and STBRemoteControlHelper reports the key as sent.
	 * Otherwise, whether disconnected or the send failed, it calls tipConnect and returns false.
	 */
	protected boolean sendToStb(int keyCode) {
		boolean sent=false;
		if (stbConnectHelper.isConnected()) {
		if(!stbRemoteControlHelper.sendKeyCodeToStb(activity, keyCode)){
			this.tipConnect();
		}else{
			sent=true;
		}
		}else{
			this.tipConnect();
		}
		return sent;
	}

	/**
	 * Asks STBConnectHelper to check the connection to the box, passing true.
	 */
	public void tipConnect(){
		stbConnectHelper.checkShouldConnectSTB(true);
	}
	

	
	/**
	 * Joins the phrase list with "、" and drops the trailing separator: ["a","b"] gives "a、b、" and
	 * then "a、b".
	 */
	private String getWholeWords() {
		final String[] words = activity.getResources().getStringArray(
				R.array.yuyinkongzhi_yuyin);

		String result = "";
		for (String s : words) {
			result += s + "、";
		}

		return result.substring(0, result.length() - 1);
	}

	/**
	 * Picks a word from a space-separated hypothesis. A word is taken only on the third hypothesis
	 * whose word count differs from lastWordsLength; hypotheses of equal length in between don't
	 * reset that count. Example starting from -1: "a", then "a b", then "a b c" returns "c" and
	 * sets lastWordsLength to 3. Any other call returns two empty strings, except the prompt case.
	 */
	private String[] getWords(String hyp) {
		String[] result = new String[2];
		String[] listWords = hyp.split(" ");
		result[0] = "";
		result[1] = "";
		// Each repeat of the same word count adds to the unrecognised counter. On the 101st
		// repeat, the method returns "?" with the full phrase list.
		if (lastWordsLength == listWords.length) {
			speakNotRecogizeCounts++;
			if (speakNotRecogizeCounts > speakNotRecogizeMaxCounts) {
				speakNotRecogizeCounts = 0;
				result[0] = "?";
				result[1] = getWholeWords();
			}
		}else if (listWords.length > 0) {

			wordChanges++;
			if (wordChanges == wordMaxChanges) {//连续变化达到次数后才取最后一个词
				wordChanges = 0;
				speakNotRecogizeCounts = 0;
				lastWordsLength = listWords.length;
				result[0] = listWords[listWords.length - 1];
				result[1] = listWords[listWords.length - 1];
			}
		}
		return result;
	}


	/**
	 * The recognizer's current hypothesis is read from the "hyp" key of the bundle.
	 */
	@Override
	public void onPartialResults(Bundle bundle) {
		String hyp = bundle.getString("hyp");
		findYuYingWordSend(getWords(hyp));

	}

	/**
	 * Shows the chosen word in the list through message 11. When the word equals a table phrase,
	 * ignoring case, it sends that entry's key code 100 ms later. Unlike controlWithYuyin, this
	 * needs an exact match, not a substring.
	 */
	private void findYuYingWordSend(String[] hyp) {
		// An empty first entry means getWords took no word this time, so neither the list nor the
		// box is updated.
		if(hyp[0].equals("")) return;
		Message msg = new Message();

		msg.obj = hyp;
		msg.what = 11;
		voiceHandler.sendMessage(msg);
		

		for(int i=0;i< yuyinKongzhiArrayList.size();i++){
			HashMap<String, String> map = yuyinKongzhiArrayList.get(i);
			String re = map.get(REMOTECONTROL_VOICE_VALUE);
			
			if(re.compareToIgnoreCase(hyp[0])==0 || re.equalsIgnoreCase(hyp[0])){
				final String key = map.get(REMOTECONTROL_VOICE_KEYCODE);
				voiceKeySend = new Runnable() {

					@Override
					public void run() {
						sendToStb(Integer.valueOf(key));
						tipHandler.removeCallbacks(voiceKeySend);
					}
				};
				// The runnable is kept in voiceKeySend so setYuYingOver can cancel it if voice
				// mode ends within the 100 ms delay. Only the first matching entry is sent.
				tipHandler.postDelayed(voiceKeySend, 100);
				return;
			}
		}
		
	
	}
	/**
	 * The most recent delayed voice key send. A newer match replaces the reference, so only the
	 * latest one can still be cancelled by setYuYingOver.
	 */
	private Runnable voiceKeySend=null;



	@Override
	public void onResults(Bundle bundle) {//语音模式未退出时重新开始识别
		if(!isYuYingOver) this.beginSpeak();
		
	}

	/**
	 * stopSpeak runs first, so the restart builds a new recognizer and thread rather than reusing
	 * the failed ones.
	 */
	@Override
	public void onError(int err) {
		stopSpeak();
		if(!isYuYingOver) this.beginSpeak();
	}
}
