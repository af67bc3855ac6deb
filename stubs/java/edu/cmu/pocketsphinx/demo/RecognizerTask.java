package edu.cmu.pocketsphinx.demo;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the recogniser task of the CMU pocketsphinx Android demo (no decoder, no
 * microphone). Instead of listening it reads what it "hears" from a text file:
 * <ul>
 * <li>The system property {@code watchtv.voice.file} names the file (UTF-8). Each line is one
 * spoken phrase, words separated by spaces.</li>
 * <li>Each start() hears the next line not yet heard. Lines are consumed in order, counted for the
 * whole process (a new task goes on where the last one stopped) and restarted from the top only
 * when the property names another file. The file is read again at every look, so lines appended
 * later are heard too; while there is no unheard line (or no file, or no property) the task
 * listens in silence, looking again every 500 ms, until stop().</li>
 * <li>A phrase is reported as partial results whose "hyp" grows word by word ("a", "a b",
 * "a b c"), then as the result with the whole phrase (an empty line gives only an empty result).
 * The task then waits for the next start().</li>
 * <li>stop() and shutdown() end the run loop, so the thread ends; nothing more is reported.</li>
 * </ul>
 * setDir and setCountryLag (the model directory and language of the real recogniser) are kept
 * but not used. onError is never called.
 */
public class RecognizerTask implements Runnable {

	public static final String VOICE_FILE = "watchtv.voice.file";

	private static final long POLL_MS = 500;

	private static String dir;

	private static String countryLag;

	/** The file the lines were counted in, and how many of its lines were heard. */
	private static String heardFile;

	private static int heardLines;

	private RecognitionListener listener;

	private boolean listening = false;

	private volatile boolean done = false;

	public static void setDir(String dir) {
		RecognizerTask.dir = dir;
	}

	public static void setCountryLag(String countryLag) {
		RecognizerTask.countryLag = countryLag;
	}

	public void setRecognitionListener(RecognitionListener listener) {
		this.listener = listener;
	}

	/** Listens for the next phrase. */
	public synchronized void start() {
		listening = true;
		notifyAll();
	}

	/** Stops listening and ends the run loop. */
	public synchronized void stop() {
		done = true;
		notifyAll();
	}

	public void shutdown() {
		stop();
	}

	@Override
	public void run() {
		try {
			String phrase;
			while ((phrase = listen()) != null) {
				hear(phrase);
			}
		} catch (InterruptedException e) {
		}
	}

	/** Waits for start() and an unheard line; null once stopped. */
	private synchronized String listen() throws InterruptedException {
		while (!done) {
			if (listening) {
				String phrase = nextPhrase();
				if (phrase != null) {
					return phrase;
				}
				wait(POLL_MS);
			} else {
				wait();
			}
		}
		return null;
	}

	private void hear(String phrase) {
		String hyp = "";
		for (String word : phrase.trim().split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			hyp = hyp.length() == 0 ? word : hyp + " " + word;
			if (done) {
				return;
			}
			listener.onPartialResults(bundle(hyp));
		}
		synchronized (this) {
			if (done) {
				return;
			}
			// Cleared before the result, so a start() made from onResults is kept.
			listening = false;
		}
		listener.onResults(bundle(hyp));
	}

	private static Bundle bundle(String hyp) {
		Bundle b = new Bundle();
		b.putString("hyp", hyp);
		return b;
	}

	private static synchronized String nextPhrase() {
		String file = System.getProperty(VOICE_FILE);
		if (file == null) {
			return null;
		}
		if (!file.equals(heardFile)) {
			heardFile = file;
			heardLines = 0;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					"UTF-8"));
			try {
				String line = null;
				for (int i = 0; i <= heardLines; i++) {
					line = reader.readLine();
					if (line == null) {
						return null;
					}
				}
				heardLines++;
				return line;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
