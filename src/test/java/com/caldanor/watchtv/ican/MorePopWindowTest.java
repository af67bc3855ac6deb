/*
 * Checks the phone "more" popup opened from the home title button: each row starts its own
 * activity, and the QR-code row starts the scanner for a result. tapMoreRow and phoneHome are also
 * used by other tests in this package to reach these screens.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MorePopWindowTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** Opens the phone "more" menu from the title's right button and taps one row. */
	static void tapMoreRow(Activity home, int row) {
		home.findViewById(R.id.relativeLayout_title_right_button).performClick();
		View menu = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		menu.findViewById(row).performClick();
		Host.idle();
	}

	/**
	 * Points Host at this machine before opening the screen, since this class has no setUp of its
	 * own.
	 */
	static Activity phoneHome() throws Exception {
		Host.pointAtThisMachine();
		return Host.open(new Intent(Host.app(), ChannelListActivity.class));
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		Activity home = phoneHome();
		int[] rows = { R.id.more_relative_follow, R.id.more_relative_search, R.id.more_relative_recommend,
				R.id.more_relative_reservation, R.id.more_relative_history };
		Class<?>[] screens = { AttentionActivity.class, SearchActivity.class, HotRecomActivity.class,
				OrderManageActivity.class, HistoryActivity.class };
		// rows and screens are parallel arrays. Each tap reopens the menu and pops exactly one
		// started intent.
		for (int i = 0; i < rows.length; i++) {
			tapMoreRow(home, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		}
		tapMoreRow(home, R.id.more_relative_qrcode);
		// The scanner is started for a result, so it is read from the activity's shadow rather
		// than the application's, with request code 0.
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(0, scan.requestCode);
	}
}
