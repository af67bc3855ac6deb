/*
 * Runs the tablet screen, DLNATabActivity, with the sw600dp-land qualifier choosing the large
 * landscape resources, over the same media folder and helpers as DLNASlideActivityTest. Its one
 * test takes the sharing prompt, then browses and pushes a video to a renderer.
 */
package com.caldanor.watchtv.ican;

import static com.caldanor.watchtv.ican.DLNASlideActivityTest.mediaTitles;
import static com.caldanor.watchtv.ican.DLNASlideActivityTest.row;
import static com.caldanor.watchtv.ican.DLNASlideActivityTest.tapMedia;
import static com.caldanor.watchtv.ican.DLNASlideActivityTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.dramevik.dlna.dmc.Util;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class DLNATabActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		DLNASlideActivityTest.homeNetwork(tmp);
	}

	@After
	public void tearDown() {
		Host.shutdown();
		// Picking renderer 1 changes this static flag, so it is reset for the next test.
		Util.isPlayerSelf = true;
	}

	@Test
	public void tabletOffersSharingBrowsesAndPushes() {
		// Sharing off, so the tablet shows the same dlan_open_tip prompt; accepting it puts this
		// device in the server row.
		SharedPreferenceUtil.setPreferenceBooleanValue("dlan", false);
		Activity tab = Host.open(new Intent(Host.app(), DLNATabActivity.class));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tab.getString(R.string.dlan_open_tip), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Host.runServices();
		final View root = tab.getWindow().getDecorView();
		assertTrue(Host.waitFor(() -> row(root, R.id.select_server_LL).contains(Build.MODEL), 5000));
		// The first screen is shut down so openRoot starts from a fresh one, where it finds both
		// rows and picks renderer 1.
		Host.shutdown();

		final Activity activity = DLNASlideActivityTest.openRoot(DLNATabActivity.class, 1);
		assertEquals(Arrays.asList("Empty", "Music", "Photos", "Video"), mediaTitles(activity));
		tapMedia(activity, "Video");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("clip.mp4"), 5000));
		tapMedia(activity, "clip.mp4");
		// The video goes to the renderer instead of an external player, and the tablet shows its
		// name in textView_video_name.
		assertTrue(told("/Video/clip.mp4"));
		assertTrue(told("play"));
		assertTrue(Host.waitFor(() -> DLNASlideActivityTest.text(activity, R.id.textView_video_name).equals("clip.mp4"), 5000));
	}
}
