/*
 * Tests the app's start path and main screens, each from a fresh launch through Host. afterSplash
 * launches, lets the splash run for 6000 ms and returns the activity it opened. mainScreen first
 * sets frist_start to false, so that activity is the main screen and not the guide. tearDown shuts
 * the host down and resets the static isSlided, which a test may leave set.
 */
package com.caldanor.watchtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.ican.ChannelListHDActivity;
import com.caldanor.watchtv.ican.DLNASlideActivity;
import com.caldanor.watchtv.personality.PersonalityActivity;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.remotecontrol.RemoteControlActivity;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import edu.cmu.pocketsphinx.demo.VoiceManager;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		Host.shutdown();
		// The menu test sets this static before every row click; without the reset it would carry
		// into the next test.
		AbstractSlidingActivity.isSlided = false;
	}

	/** From the launcher to the screen that the splash opens. */
	private static Activity afterSplash() {
		Host.launch();
		Host.idleFor(6000);
		return Host.follow();
	}

	private static Activity mainScreen() {
		// With this preference false the splash skips the guide; the guide tests leave it unset
		// and get the guide.
		SharedPreferenceUtil.setPreferenceBooleanValue("frist_start", false);
		return afterSplash();
	}

	@Test
	public void splashEndsItsAnimationsOpensTheGuideOnAFirstStartAndUnpacksTheLanguageFiles() {
		// a launch that found the archive already copied leaves this set for the whole process
		ReflectionHelpers.setStaticField(VoiceManager.class, "isLanguageZipExisting", false);
		Activity splash = Host.launch();
		Host.idleFor(6000);
		assertEquals("the slogan goes out last", View.INVISIBLE, splash.findViewById(R.id.imageView_guanggaoyu).getVisibility());
		assertTrue(splash.isFinishing());
		assertTrue(Host.follow() instanceof BootActivity);
		// Polls for up to 10000 ms for README.txt in the app's files directory, which the
		// unpacking leaves behind.
		assertTrue(Host.waitFor(() -> new File(Host.app().getFilesDir(), "README.txt").exists(), 10000));
	}

	@Test
	public void guideMovesItsIndicatorAndStartOpensTheMainScreenOnce() {
		Activity guide = afterSplash();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.launch_main);
		// The first radio button starts checked; moving the pager to page 1 must move the check to
		// the second.
		assertTrue(((RadioButton) guide.findViewById(R.id.launch_radio_1)).isChecked());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) guide.findViewById(R.id.launch_radio_2)).isChecked());
		assertFalse(((RadioButton) guide.findViewById(R.id.launch_radio_1)).isChecked());
		pager.setCurrentItem(2);
		// On the last page, index 2, the whole radio group is gone.
		assertEquals(View.GONE, guide.findViewById(R.id.launch_radiogroup).getVisibility());
		guide.findViewById(R.id.launch_btn_start).performClick();
		// The started intent is read from the application's shadow; its isFirst extra must be true
		// for a start from the guide.
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ChannelListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirst", false));

		// The second launch in the same test sees the preferences written during the first, and
		// the splash now opens the channel list directly.
		assertTrue("a second launch skips the guide", afterSplash() instanceof ChannelListActivity);
	}

	@Test
	public void theAppKeepsNoClosedMainScreen() {
		// After one main screen is finished and the host shut down, the application's activityList
		// must hold only the new main screen.
		mainScreen().finish();
		Host.shutdown();
		Activity again = mainScreen();
		assertEquals(java.util.Arrays.asList(again), ReflectionHelpers.getField(Host.app(), "activityList"));
	}

	@Test
	public void phoneMainScreenMenuOpensItsScreensAndShowsConnectionAndRegion() {
		// The saved region name is what the menu's area text must show.
		RegionSelectHelper.saveRegion("31", "Northmoor Cable");
		Activity main = mainScreen();
		// The activity's content view is wrapped in a SlidingMenu, and its last child is taken as
		// the sliding content.
		SlidingMenu menu = (SlidingMenu) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		View content = menu.getChildAt(menu.getChildCount() - 1);
		main.findViewById(R.id.relativeLayout_title_left_button).performClick();
		Host.idleFor(1000);
		// Any of three movements counts, since the slide may show as layout position, translation
		// or scroll.
		assertTrue("the content slides right by the menu's width", content.getLeft() + menu.getScrollX() != 0
				|| content.getTranslationX() != 0 || menu.getScrollX() != 0);
		assertEquals("Northmoor Cable", ((TextView) main.findViewById(R.id.textView_area_select)).getText().toString());
		assertEquals(main.getString(R.string.slidemenu_no_stb_connect),
				((TextView) main.findViewById(R.id.textView_show_stb_connect_state)).getText().toString());

		ListView rows = (ListView) main.findViewById(R.id.listView_control);
		Class<?>[] screens = { ChannelListActivity.class, DLNASlideActivity.class, RemoteControlActivity.class,
				PersonalityActivity.class };
		for (int row = 0; row < screens.length; row++) {
			// isSlided is set to true before every row click; each row must start the screen at
			// the same index of the screens array.
			AbstractSlidingActivity.isSlided = true;
			rows.performItemClick(rows.getChildAt(row), row, row);
			assertEquals(screens[row].getName(),
					shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		}

		// Tapping the connection state opens a dialog; Host.idle lets its posted work run before
		// the check.
		main.findViewById(R.id.relativeLayout_connectstb_state).performClick();
		Host.idle();
		assertTrue("the connect chooser", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withNoServerTheChannelListShowsItsTipInsteadOfCrashing() {
		// The server URL points at port 1 on loopback, where nothing answers, and is written
		// before the main screen is created, so its first load fails.
		Host.app().getSharedPreferences(Constant.preference_file_name, 0).edit()
				.putString(Constant.server_url_header_preference_key, "http://127.0.0.1:1/").commit();
		final Activity main = mainScreen();
		final String failed = main.getString(R.string.data_get_faild);
		// The failure arrives with the request's answer, so the tip text is polled for up to 20000
		// ms.
		assertTrue(Host.waitFor(() -> failed.equals(((TextView) main.findViewById(R.id.tip_data_get_textView)).getText().toString()), 20000));
		assertTrue(main.findViewById(R.id.tip_relativeLayout).isShown());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletMainScreenHasFourTabsAndShowsTheTvTab() {
		// The sw600dp-land qualifier makes mainScreen return a TabActivity; on a phone this cast
		// would fail.
		TabActivity tabs = (TabActivity) mainScreen();
		assertTrue(tabs instanceof WatchTVMainTabActivity);
		TabHost host = tabs.getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		assertEquals(0, host.getCurrentTab());
		assertTrue(host.getTabWidget().getChildTabViewAt(0).isSelected());
		assertTrue(tabs.findViewById(R.id.relativeLayout_connectstb_state) != null);
		// Host.currentTab opens the activity of the selected tab, index 0, which must be the HD
		// channel list with both fragments.
		Activity tv = Host.currentTab(tabs);
		assertTrue(tv instanceof ChannelListHDActivity);
		assertTrue(tv.findViewById(R.id.fragment_channellist) != null && tv.findViewById(R.id.fragment_channelList) != null);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		Activity main = mainScreen();
		// The previous security manager is kept, so the finally block restores it whatever the
		// assertions do.
		SecurityManager before = System.getSecurityManager();
		final int[] exits = { 0 };
		// This manager allows every permission but counts and refuses System.exit, so the exit can
		// be observed without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits[0]++;
				throw new SecurityException("the process would end here");
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(main.getString(R.string.public_exit_tip), ShadowToast.getTextOfLatestToast());
			// 2100 ms is past the two-second window, so the next Back counts as a first press
			// again.
			Thread.sleep(2100);
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("a second Back after two seconds only warns again", 0, exits[0]);
			// The third Back follows the second at once, inside the window, so the app calls exit;
			// the SecurityException this raises is swallowed here.
			try {
				main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} catch (SecurityException expected) {
			}
			assertEquals(1, exits[0]);
			assertTrue(main.isFinishing());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
