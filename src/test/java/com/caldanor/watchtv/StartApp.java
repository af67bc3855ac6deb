/*
 * Drives the app through its start sequence in one test: launch, splash, the guide's three pages
 * if the guide opens, then the main screen, and last its current tab or its opened menu. Each call
 * to show increments the shared counter, saves a screenshot named by form factor, counter,
 * activity class and suffix, and prints the visible text. tearDown always runs Host.shutdown and
 * stops the box only if start got far enough to create it.
 */
package com.caldanor.watchtv;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.stb.SetTopBox;

/**
 * The start command (stubs/run): starts the data server and set-top box stand-ins, then runs the
 * app from its launcher activity as the host would, prints each screen's class and visible text
 * and saves its PNG under target/screens/. Not named *Test, so the normal test run skips it.
 * -Dtablet=true runs it as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Boolean.getBoolean reads the system property, so this is false unless -Dtablet=true is
	 * given.
	 */
	private final boolean tablet = Boolean.getBoolean("tablet");
	/**
	 * Counts screens shown across the run; it numbers the PNG files and is reported at the end.
	 */
	private int shown;
	private SetTopBox box;

	@After
	public void tearDown() {
		Host.shutdown();
		if (box != null)
			box.stop();
	}

	@Test
	public void start() throws Exception {
		// The qualifiers are set before the first activity is launched, so resources resolve as a
		// landscape tablet.
		if (tablet)
			RuntimeEnvironment.setQualifiers("sw600dp-land");
		System.out.println("Data server stand-in: " + Host.pointAtThisMachine().url());
		box = Host.startSetTopBox();
		System.out.println("Set-top box stand-in: " + Host.STB_ADDRESS);

		Activity screen = Host.launch();
		Host.idleFor(1500);
		show(screen, "");
		// 6000 ms lets the splash finish before the test asks for the activity it opened.
		Host.idleFor(6000);
		screen = Host.follow();
		if (screen instanceof BootActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.launch_main);
			// Pages 0 to 2 are saved with suffixes -page1 to -page3.
			for (int page = 0; page < 3; page++) {
				pager.setCurrentItem(page);
				Host.idleFor(1000);
				show(screen, "-page" + (page + 1));
			}
			screen.findViewById(R.id.launch_btn_start).performClick();
			screen = Host.follow();
		}
		// When nothing was opened the run prints a note and ends without failing.
		if (screen == null) {
			System.out.println("No main screen was opened.");
			return;
		}
		Host.runServices();
		Host.idleFor(2000);
		show(screen, "");
		// A tablet main screen is a TabActivity, so its current tab's activity is shown; on a
		// phone the title's left button opens the menu instead.
		if (screen instanceof TabActivity) {
			show(Host.currentTab((TabActivity) screen), "-tab");
		} else {
			screen.findViewById(R.id.relativeLayout_title_left_button).performClick();
			Host.idleFor(1000);
			show(screen, "-menu");
		}
		System.out.println("The start reached the main screen after " + shown + " screen(s).");
	}

	private void show(Activity screen, String suffix) throws Exception {
		shown++;
		// Idles another 500 ms before capturing, so work posted by the last step has run.
		Host.idleFor(500);
		File png = new File("target/screens/" + (tablet ? "tablet-" : "phone-") + shown + "-"
				+ screen.getClass().getSimpleName() + suffix + ".png");
		Host.screenshot(screen, png);
		System.out.println("Screen " + shown + ": " + screen.getClass().getName() + suffix);
		System.out.println("  text: " + Host.texts(screen.getWindow().getDecorView()));
		System.out.println("  picture: " + png.getPath());
	}
}
