/*
 * Runs the standalone DLNA screen end to end under Robolectric. It opens DLNAMainActivity over a
 * home network set up in a temporary folder, browses into Photos and Music, and opens an image and
 * a song. It then checks both what the screen shows and that each item's path was told.
 */
package com.dramevik.dlna;

import static com.caldanor.watchtv.ican.DLNASlideActivityTest.mediaTitles;
import static com.caldanor.watchtv.ican.DLNASlideActivityTest.tapMedia;
import static com.caldanor.watchtv.ican.DLNASlideActivityTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.ican.DLNASlideActivityTest;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.dramevik.dlna.dmc.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DLNAMainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		DLNASlideActivityTest.homeNetwork(tmp);
		// Set before each test opens the screen, so DLNAMainActivity starts with the "dlan"
		// preference already true.
		SharedPreferenceUtil.setPreferenceBooleanValue("dlan", true);
	}

	@After
	public void tearDown() {
		Host.shutdown();
		// Util.isPlayerSelf is static and lives on between tests in one JVM, so it is put back to
		// true whatever the screen left in it.
		Util.isPlayerSelf = true;
	}

	@Test
	public void standaloneScreenBrowsesAndPushes() {
		final Activity activity = DLNASlideActivityTest.openRoot(DLNAMainActivity.class, 1);
		tapMedia(activity, "Photos");
		// Listings arrive after the tap rather than with it, so each check polls for up to 5000 ms
		// instead of asserting at once.
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("a.jpg"), 5000));
		tapMedia(activity, "a.jpg");
		// "1/2" means a.jpg is the first of two pages, and b.jpg is the one expected in the list
		// after going back.
		assertEquals("1/2", DLNASlideActivityTest.text(activity, R.id.image_pages));
		assertTrue(told("/Photos/a.jpg"));
		activity.findViewById(R.id.image_button_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("b.jpg"), 5000));
		activity.findViewById(R.id.imageButton_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Music"), 5000));
		tapMedia(activity, "Music");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("song.mp3"), 5000));
		tapMedia(activity, "song.mp3");
		assertTrue(told("/Music/song.mp3"));
		assertTrue(Host.waitFor(() -> DLNASlideActivityTest.text(activity, R.id.textView_music_name).equals("song.mp3"), 5000));
	}
}
