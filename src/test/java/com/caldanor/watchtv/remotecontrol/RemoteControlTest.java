/*
 * Exercises the phone and tablet remote control screens against a SetTopBox that Host starts on
 * this machine and that logs every line it receives; each test ends by comparing the key codes
 * parsed from that log. A test opens a screen and calls connect to pair and auto-connect. It then
 * drives the key pad, touch pad gestures, the more-keys panel or voice mode. Voice input comes
 * from phrases that hear appends to a file, which the recogniser finds through a system property.
 * setUp starts a box for every test, and tearDown closes the screens, stops the box and clears
 * that property.
 */
package com.caldanor.watchtv.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;

import edu.cmu.pocketsphinx.demo.RecognizerTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.stb.SetTopBox;

/** The remote control screens (phone and tablet) against the set-top box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

	/**
	 * Started in setUp for each test; connect, keys and waitForKeys read the lines it has
	 * received.
	 */
	private SetTopBox box;

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		// Another test run on this machine may hold the box's port for a while.
		for (int i = 0; box == null; i++) {
			try {
				box = Host.startSetTopBox();
			} catch (java.net.BindException e) {
				if (i > 300)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	@After
	public void tearDown() {
		Host.shutdown();
		Host.stopSetTopBox(box);
		System.clearProperty(RecognizerTask.VOICE_FILE);
	}

	private Activity open(Class<? extends Activity> screen) {
		return Host.open(new Intent(Host.app(), screen));
	}

	/**
	 * Pairs this phone with the box beforehand (as a first connection would), then lets the app
	 * connect to the remembered box through its own path.
	 */
	private void connect(Activity screen) throws Exception {
		// Pairing in advance lets autoConnectSTB(true) find a remembered box at Host.STB_ADDRESS.
		Host.pairBeforehand(box, Host.STB_ADDRESS);
		STBConnectHelper.getInstance(screen).autoConnectSTB(true);
		assertTrue(Host.waitFor(STBConnectHelper::isBoxConnected, 8000));
		// The phone screens ask for the channel list on connecting; keys sent meanwhile get lost.
		Host.waitFor(() -> box.lines().stream().anyMatch(l -> l.contains("GetChannelList")), 2000);
	}

	/** The key codes the box printed, in order. */
	private List<Integer> keys() {
		List<Integer> keys = new ArrayList<Integer>();
		for (String line : box.lines())
			if (line.startsWith("key "))
				keys.add(Integer.valueOf(line.split(" ")[1]));
		return keys;
	}

	private List<Integer> waitForKeys(int count) {
		Host.waitFor(() -> {
			// Each poll first lets the app's looper run 100 ms, so taps and gestures queued on the
			// screen reach the box during the wait.
			Host.idleFor(100);
			return keys().size() >= count;
		}, 5000);
		// Returns whatever has arrived even after a timeout, leaving the caller's list comparison
		// to report missing or extra keys.
		return keys();
	}

	private static void click(Activity screen, int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
			Host.idle();
		}
	}

	@Test
	public void keyPadSendsEachKey() throws Exception {
		Activity screen = open(RemoteControlActivity.class);
		connect(screen);
		click(screen, R.id.remote_control_type_select_left, R.id.remote_control_button_up, R.id.remote_control_button_down,
				R.id.remote_control_button_left, R.id.remote_control_button_right, R.id.remote_control_center_ok,
				R.id.remote_control_button_home, R.id.remote_control_button_back, R.id.remote_control_button_exit);
		// The extra row of keys must be visible before its buttons are clicked.
		click(screen, R.id.control_button_button_more_rl);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.control_more_ll).getVisibility());
		click(screen, R.id.remote_control_button_f1, R.id.remote_control_button_f2, R.id.remote_control_button_f3,
				R.id.remote_control_button_f4, R.id.remote_control_button_mute, R.id.remote_control_button_prv,
				R.id.remote_control_button_pause, R.id.remote_control_button_next, R.id.remote_control_button_num1,
				R.id.remote_control_button_num0, R.id.remote_control_button_star, R.id.remote_control_button_pound,
				R.id.remote_control_button_more_enter);
		// The mode switch and the more toggle send no key, so the 21 codes pair one-to-one, in
		// click order, with the key buttons clicked above.
		assertEquals(Arrays.asList(103, 108, 105, 106, 28, 20, 14, 102, 59, 60, 61, 62, 50, 87, 119, 88, 2, 11, 55, 64, 28),
				waitForKeys(21));
	}

	// ---- touch pad -------------------------------------------------------------------------

	private static View pad(Activity screen) {
		return screen.findViewById(R.id.remote_control_view_touch_center_view);
	}

	private static void touch(View pad, int action, float x, float y, long down) {
		// Every event of a gesture carries the same down time and the current event time, so the
		// pad can tell how long the gesture has lasted.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		pad.dispatchTouchEvent(e);
		// recycle hands the event back to MotionEvent's pool once dispatch is done with it.
		e.recycle();
	}

	/** A quick stroke through the points, 10 ms per step, then time for the pad to react. */
	private static void stroke(View pad, float... xy) {
		long down = SystemClock.uptimeMillis();
		touch(pad, MotionEvent.ACTION_DOWN, xy[0], xy[1], down);
		// xy holds x,y pairs, and each segment between neighbouring points is split into 8 moves
		// 10 ms apart; for example, 200,100 to 200,400 moves 37.5 px per step and takes 80 ms.
		for (int p = 2; p < xy.length; p += 2) {
			for (int i = 1; i <= 8; i++) {
				Host.idleFor(10);
				touch(pad, MotionEvent.ACTION_MOVE, xy[p - 2] + (xy[p] - xy[p - 2]) * i / 8,
						xy[p - 1] + (xy[p + 1] - xy[p - 1]) * i / 8, down);
			}
		}
		touch(pad, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], down);
		// A second of idling after the up event gives the pad's reaction, such as a new hint
		// image, time to run.
		Host.idleFor(1000);
	}

	private static void press(View pad, long holdMs) {
		long down = SystemClock.uptimeMillis();
		touch(pad, MotionEvent.ACTION_DOWN, 200, 200, down);
		// The hold decides the gesture: the tests use 50 ms for a tap and 1000 ms for a long
		// press.
		Host.idleFor(holdMs);
		touch(pad, MotionEvent.ACTION_UP, 200, 200, down);
	}

	private static int hint(Activity screen) {
		ImageView image = (ImageView) screen.findViewById(R.id.remote_control_touch_image);
		// Reads the resource id that the hint image's current drawable was created from, through
		// Robolectric's drawable shadow.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void touchPadSendsFlingsTapsAndGestures() throws Exception {
		Activity screen = open(RemoteControlActivity.class);
		connect(screen);
		View pad = pad(screen);
		// Four strokes of 300 px along one axis each: down, up, left, right.
		stroke(pad, 200, 100, 200, 400);
		assertEquals(R.drawable.remote_control_touch_tip_img_down, hint(screen));
		stroke(pad, 200, 400, 200, 100);
		stroke(pad, 400, 200, 100, 200);
		assertEquals(R.drawable.remote_control_touch_tip_img_left, hint(screen));
		stroke(pad, 100, 200, 400, 200);
		press(pad, 50);
		Host.idleFor(500);
		assertEquals(R.drawable.remote_control_touch_tip_img_enter, hint(screen));
		// Two 50 ms taps 100 ms apart are expected to make a single gesture with a single code.
		press(pad, 50);
		Host.idleFor(100);
		press(pad, 50);
		Host.idleFor(500);
		press(pad, 1000);
		Host.idleFor(1000);
		assertEquals(R.drawable.remote_control_touch_tip_img_home, hint(screen));
		// Goes 200 px up and back down in one stroke, which shows the menu hint.
		stroke(pad, 100, 300, 160, 100, 220, 300);
		assertEquals(R.drawable.remote_control_touch_tip_img_menu, hint(screen));
		// One code per gesture in the order performed: four flings, the tap, the two-tap gesture,
		// the long press and the zigzag.
		assertEquals(Arrays.asList(108, 103, 105, 106, 28, 14, 20, 102), waitForKeys(8));
	}

	@Test
	public void moreKeysShowTheExtraKeys() throws Exception {
		Activity phone = open(RemoteControlActivity.class);
		connect(phone);
		click(phone, R.id.remote_control_touch_button_more);
		View panel = phone.findViewById(R.id.remote_control_touch_extra_buttons_rl);
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.findViewById(R.id.remote_control_button_f2).performClick();
		panel.findViewById(R.id.remote_control_button_num5).performClick();
		// Clicking the panel outside its buttons hides it again.
		panel.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		Host.shutdown();

		// The phone screen is shut first, and the tablet activity is then created with the
		// sw600dp-land resources.
		RuntimeEnvironment.setQualifiers("sw600dp-land");
		Activity tablet = open(RemoteControlHDActivity.class);
		click(tablet, R.id.remote_control_touch_button_more);
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup instanceof MoreButtonPopupWindow && popup.isShowing());
		popup.getContentView().findViewById(R.id.remote_control_button_mute).performClick();
		popup.getContentView().findViewById(R.id.remote_control_button_more_enter).performClick();
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());
		// There is no second connect call: the popup's mute and enter codes are expected to reach
		// the box after the phone's f2 and 5.
		assertEquals(Arrays.asList(60, 6, 50, 28), waitForKeys(4));
	}

	@Test
	public void helpShowsTheGesturesAndCloses() {
		Activity phone = open(RemoteControlActivity.class);
		click(phone, R.id.relativeLayout_title_button_tip);
		PopupWindow help = shadowOf(Host.app()).getLatestPopupWindow();
		View content = help.getContentView();
		ViewPager pages = (ViewPager) content.findViewById(R.id.helper_viewpager);
		ViewGroup dots = (ViewGroup) content.findViewById(R.id.helper_point_ll);
		// The phone help has two pages with one indicator dot each; after moving to page 1, only
		// the second dot uses the focused drawable.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		pages.setCurrentItem(1);
		Host.idle();
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertTrue(Host.texts(content).containsAll(Arrays.asList("Swipe left: left", "Draw up and down: menu")));
		content.findViewById(R.id.helper_close_image).performClick();
		assertFalse(help.isShowing());
		Host.shutdown();

		RuntimeEnvironment.setQualifiers("sw600dp-land");
		Activity tablet = open(RemoteControlHDActivity.class);
		click(tablet, R.id.relativeLayout_title_button_tip);
		content = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		pages = (ViewPager) content.findViewById(R.id.helper_viewpager);
		// The tablet help fits on one page, so it has no dots, and it shows 9 texts.
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(0, ((ViewGroup) content.findViewById(R.id.helper_point_ll)).getChildCount());
		assertEquals(9, Host.texts(content).size());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void notConnectedOffersTheConnectChooser() throws Exception {
		Activity tablet = open(RemoteControlHDActivity.class);
		// A tap before connecting sends nothing and opens a chooser dialog with two entries
		// instead.
		press(pad(tablet), 50);
		Host.idleFor(500);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		assertEquals(2, chooser.getListView().getCount());
		assertEquals(Arrays.asList(), keys());
		chooser.dismiss();
		// After the chooser is dismissed and the screen connects, the same tap sends one code.
		connect(tablet);
		press(pad(tablet), 50);
		Host.idleFor(500);
		assertEquals(Arrays.asList(28), waitForKeys(1));
	}

	// ---- voice -----------------------------------------------------------------------------

	private File voice;

	/**
	 * Makes the recogniser stand-in hear these phrases next. A key is sent 100 ms after its phrase,
	 * so a test lets that run before the next phrase with a key.
	 */
	private void hear(String... phrases) throws Exception {
		// The file and property are set only once per test, because JUnit builds a new instance
		// for each test and voice starts null; later calls just append.
		if (voice == null) {
			voice = File.createTempFile("voice", ".txt");
			System.setProperty(RecognizerTask.VOICE_FILE, voice.getPath());
		}
		// APPEND keeps the phrases not yet heard, and each phrase goes on its own line.
		Files.write(voice.toPath(), Arrays.asList(phrases), StandardOpenOption.APPEND);
	}

	/**
	 * Opens the screen connected to the box and switches it to voice, which hears "please go up"
	 * and sends its key.
	 */
	private Activity openInVoiceMode(Class<? extends Activity> screen) throws Exception {
		// Written before the screen opens, so the phrase is already waiting when voice mode
		// starts; waitForKeys(1) then holds until its code arrives.
		hear("please go up");
		Activity activity = open(screen);
		connect(activity);
		click(activity, R.id.remote_control_type_select_right);
		waitForKeys(1);
		return activity;
	}

	/** The chat list holds each understood word twice (two bubbles) and shows the newest at the bottom. */
	private static void assertList(Activity screen, int rows, String last) {
		ListView list = (ListView) screen.findViewById(R.id.voice_list);
		assertEquals(rows, list.getAdapter().getCount());
		List<String> shown = Host.texts(list);
		assertEquals(last, shown.get(shown.size() - 1));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void voiceSendsWhatItHearsAndStopsWithTheMode() throws Exception {
		Activity tablet = openInVoiceMode(RemoteControlHDActivity.class);
		hear("please go now down");
		assertEquals(Arrays.asList(103, 108), waitForKeys(2));
		Host.idleFor(100);
		// Four rows: up and down, each shown as two bubbles, with down last.
		assertList(tablet, 4, "down");
		Fragment fragment = ((FragmentActivity) tablet).getSupportFragmentManager().findFragmentById(R.id.fragment_remote_control);
		// The reference is taken before the mode changes, so the thread can still be watched after
		// the fragment lets it go.
		Thread recogniser = ReflectionHelpers.getField(fragment, "rec_thread");
		click(tablet, R.id.remote_control_type_select_middle);
		// Switching to the middle mode must end the recogniser thread within 2 s.
		assertTrue(Host.waitFor(() -> !recogniser.isAlive(), 2000));
	}

	@Test
	public void voiceActsOnTheThirdChangeOfWordCount() throws Exception {
		Activity phone = openInVoiceMode(RemoteControlActivity.class);
		hear("please say now MUTE");
		// Each wait lets the previous phrase's key go out before new phrases are written, as hear
		// requires.
		waitForKeys(2);
		hear("please go home", "please say now five");
		// Two phrases are written together, and the wait is for a third code only.
		waitForKeys(3);
		hear("go left", "previous");
		// Four codes from six phrases; ten rows mean five understood words, the last of them
		// previous.
		assertEquals(Arrays.asList(103, 50, 6, 12), waitForKeys(4));
		Host.idleFor(100);
		assertList(phone, 10, "previous");
	}

	/** A screen's own voice threads: the listening picture loop and the 60 s restart loop. */
	private static long voiceThreads(Activity screen) {
		Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_remote_control);
		// Counts live threads of RemoteControlFragment's inner classes whose this$0 is this
		// screen's fragment, which leaves out threads still running from earlier tests in the same
		// JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName()
				.startsWith(RemoteControlFragment.class.getName() + "$") && ReflectionHelpers.getField(t, "this$0") == fragment).count();
	}

	@Test
	public void voiceEnteredAgainKeepsOneThreadOfEachKind() throws Exception {
		Activity phone = openInVoiceMode(RemoteControlActivity.class);
		// Voice mode runs for a second before it is chosen again, so its loops have already
		// started when they are replaced.
		Host.idleFor(1000);
		click(phone, R.id.remote_control_type_select_right);
		hear("please go now down");
		assertEquals(Arrays.asList(103, 108), waitForKeys(2));
		// a picture loop that was replaced ends within its round of about a second
		Thread.sleep(1500);
		// Exactly two remain, one picture loop and one restart loop, with none left over from the
		// first entry.
		assertEquals(2, voiceThreads(phone));
	}

	@Test
	public void flingNeedsEightyPixelsAndAClearDirection() throws Exception {
		Activity phone = open(RemoteControlActivity.class);
		connect(phone);
		View pad = pad(phone);
		// 60 px down is under 80 px, so no code.
		stroke(pad, 200, 100, 200, 160);
		// dx 100, dy 200: the vertical axis clearly wins, giving down, 108.
		stroke(pad, 100, 100, 200, 300);
		// dx -100, dy -200 gives up, 103.
		stroke(pad, 300, 300, 200, 100);
		// dx 120, dy 140: neither axis clearly wins, so no code.
		stroke(pad, 100, 100, 220, 240);
		// A square path that ends 20 px below its start sends nothing, despite its long travel.
		stroke(pad, 100, 100, 300, 100, 300, 300, 100, 300, 100, 120);
		Host.idleFor(500);
		assertEquals(Arrays.asList(108, 103), keys());
	}
}
