package com.caldanor.watchtv;

import android.app.Activity;
import android.app.TabActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (stubs/run): runs the app from its launcher activity as the host would,
 * prints each screen's class and visible text and saves its PNG under target/screens/.
 * Not named *Test, so the normal test run skips it. -Dtablet=true runs it as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shown;

	@After
	public void tearDown() {
		Host.shutdown();
	}

	@Test
	public void start() throws Exception {
		boolean tablet = Boolean.getBoolean("tablet");
		if (tablet)
			RuntimeEnvironment.setQualifiers("sw600dp-land");
		Activity screen = Host.launch();
		while (screen != null && shown < 12) {
			Host.idleFor(6000);
			Host.runServices();
			show(screen, tablet);
			Activity next = Host.follow();
			if (next == null && screen instanceof TabActivity)
				next = Host.currentTab((TabActivity) screen);
			screen = next;
		}
		System.out.println("The start ended after " + shown + " screen(s).");
	}

	private void show(Activity screen, boolean tablet) throws Exception {
		shown++;
		File png = new File("target/screens/" + (tablet ? "tablet-" : "phone-") + shown + "-"
				+ screen.getClass().getSimpleName() + ".png");
		Host.screenshot(screen, png);
		System.out.println("Screen " + shown + ": " + screen.getClass().getName());
		System.out.println("  text: " + Host.texts(screen.getWindow().getDecorView()));
		System.out.println("  picture: " + png.getPath());
	}
}
