/*
 * Tests the voice demo screen with the recogniser fed from a text file. The first test waits for
 * the heard text, touches the button twice and checks that shutting the host ends the restart and
 * listening threads. The second drives VoiceManager through a failing resource read and a blocked
 * extraction and checks that no language archive is left behind.
 */
package edu.cmu.pocketsphinx.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The voice demo screen: it unpacks the language files, listens and shows what it hears. */
@RunWith(RobolectricTestRunner.class)
public class PocketSphinxDemoTest {

	/**
	 * Held in a field so tearDown can reach the screen's threads even when an assertion fails
	 * midway.
	 */
	private Activity demo;

	@After
	@SuppressWarnings("deprecation")
	public void tearDown() {
		// The screen's restart loop and recogniser never end by themselves.
		if (demo != null) {
			((Thread) ReflectionHelpers.getField(demo, "offT")).stop();
			((RecognizerTask) ReflectionHelpers.getField(demo, "rec")).shutdown();
		}
		Host.shutdown();
		// The property is global to the JVM, so it is cleared for the tests that follow.
		System.clearProperty(RecognizerTask.VOICE_FILE);
	}

	@Test
	public void showsWhatItHearsAndSurvivesASecondTouch() throws Exception {
		File voice = File.createTempFile("voice", ".txt");
		Files.write(voice.toPath(), Arrays.asList("hello there world"));
		// The words written above are what the screen must show as heard.
		System.setProperty(RecognizerTask.VOICE_FILE, voice.getPath());
		// Cleared so the screen starts as on a first run; the README.txt check below expects the
		// language files to be unpacked into the files dir.
		ReflectionHelpers.setStaticField(VoiceManager.class, "isLanguageZipExisting", false);
		demo = Host.open(new Intent(Host.app(), PocketSphinxDemo.class));
		TextView heard = (TextView) demo.findViewById(R.id.EditText01);
		TextView performance = (TextView) demo.findViewById(R.id.PerformanceText);
		// The performance text filling in marks the end of recognition, so the heard text is
		// compared only after it.
		assertTrue(Host.waitFor(() -> performance.getText().length() > 0, 5000));
		assertEquals("hello there world", heard.getText().toString());
		assertTrue(new File(demo.getFilesDir(), "README.txt").exists());

		View button = demo.findViewById(R.id.Button01);
		for (int i = 0; i < 2; i++) {
			long now = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		Thread restarts = ReflectionHelpers.getField(demo, "offT");
		assertTrue(Host.waitFor(() -> restarts.getState() == Thread.State.TIMED_WAITING, 2000));
		// closing the screen ends the restart loop and the recogniser
		Thread listening = ReflectionHelpers.getField(demo, "rec_thread");
		Host.shutdown();
		assertTrue(Host.waitFor(() -> !restarts.isAlive() && !listening.isAlive(), 2000));
	}

	@Test
	public void aFailedCopyOrExtractionKeepsNoLanguageArchive() {
		File zip = new File(Host.app().getFilesDir(), "broken.zip");
		VoiceManager manager = new VoiceManager();
		// getResources is overridden so saveZip reads R.raw.language from a stream that fails part
		// way through.
		manager.setContext(new ContextWrapper(Host.app()) {
			@Override
			public Resources getResources() {
				return new Resources(getAssets(), null, null) {
					@Override
					public InputStream openRawResource(int id) {
						return new InputStream() { // the read fails after 3000 bytes
							int n;
							public int read() throws IOException {
								if (n++ < 3000)
									return 0;
								throw new IOException("read failed");
							}
						};
					}
				};
			}
		});
		VoiceManager.setFileName("broken.zip");
		manager.saveZip(R.raw.language);
		assertFalse(zip.exists());

		// the copy is whole but its file cannot be written out: the archive goes too
		ReflectionHelpers.setStaticField(VoiceManager.class, "isLanguageZipExisting", false);
		manager.setContext(Host.app());
		manager.saveZip(R.raw.language);
		File dir = new File(Host.app().getFilesDir(), "blocked");
		// mkdirs makes README.txt a directory, so writing the README.txt file that unpacking
		// yields (as the first test shows) fails with IOException.
		new File(dir, "README.txt").mkdirs();
		assertThrows(IOException.class, () -> VoiceManager.unzipTwo(zip.getPath(), dir.getPath()));
		// Restored before the assertion so a failure there does not leave the demo's archive name
		// changed for later tests.
		VoiceManager.setFileName(PocketSphinxDemo.fileZipName);
		assertFalse(zip.exists());
	}
}
