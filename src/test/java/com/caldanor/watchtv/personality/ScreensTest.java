/*
 * Opens the about, settings and order screens one after another and checks that each one finishes
 * when its title's left button is pressed. The about screen must also show the app name followed
 * by " V1.0".
 */
package com.caldanor.watchtv.personality;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.ican.OrderManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	@Test
	public void hostScreensOpenWithTheirContentAndTheirBackButtonCloses() {
		Activity about = Host.open(new Intent(Host.app(), AboutActivity.class));
		// Host.texts gathers the texts under the decor view, and the check runs on their joined
		// string form, so the version may sit inside a longer text.
		assertTrue(Host.texts(about.getWindow().getDecorView()).toString().contains(about.getString(R.string.app_name) + " V1.0"));
		for (Class<?> screen : new Class<?>[] { AboutActivity.class, SettingActivity.class, OrderManageActivity.class }) {
			Activity activity = Host.open(new Intent(Host.app(), screen));
			activity.findViewById(R.id.relativeLayout_title_left_button).performClick();
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}
}
