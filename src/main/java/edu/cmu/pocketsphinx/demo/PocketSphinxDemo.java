/*
 * Starts a speech recognizer once its language files are in place, then restarts it on a fixed
 * period. In onCreate a background thread copies the bundled archive into the app's files
 * directory and extracts it. It then posts a message to the handler, which builds a
 * RecognizerTask, runs it on its own thread and starts it. The first button press starts a loop
 * thread that shuts the current task down every 30 seconds and posts another message, so the
 * handler replaces the task. Recognizer results are posted to the edit text, so the views change
 * on the UI thread.
 */
package edu.cmu.pocketsphinx.demo;

import android.app.Activity;
import com.caldanor.watchtv.R;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.Date;

public class PocketSphinxDemo extends Activity implements View.OnTouchListener, RecognitionListener {
	/**
	 * Holds the current task, which each handler message replaces; the restart loop and onDestroy
	 * read it.
	 */
	RecognizerTask rec;
	Thread rec_thread;
	/**
	 * Set when each task starts; onResults measures the elapsed time from it.
	 */
	Date start_date;
	float speech_dur;
	TextView performance_text;
	EditText edit_text;
	ProgressDialog rec_dialog;
	boolean listening;
	Button b;
	private Handler handle;
	private Thread offT;
	public static String fileZipName = "language.zip";

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Runs only on the first press; the restart loop then goes on by itself.
			if (offT.getState() == Thread.State.NEW)
				offT.start();
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button still handles the press
		// itself.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		VoiceManager voiceManager = new VoiceManager();
		voiceManager.setContext(this);
		VoiceManager.setFileName(fileZipName);
		Runnable r = new Runnable() {

			@Override
			public void run() {
				System.out
						.println("-----------------------------------offFun   is performed");
				rec.shutdown();
			}
		};

		// Every 30 seconds shut the recognizer down and ask the handler to restart it, until the
		// screen is destroyed
		offT = new Thread() {
			public void run() {

				while (true) {
					System.out
							.println("----------------------------rec.shutdown();");
					try {
						sleep(30 * 1000);
					} catch (InterruptedException e) {
						return; // the screen is closed (onDestroy)
					}
					rec.shutdown();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
					// The message value is never checked: message 1 from this loop and message 0
					// after extraction both rebuild the task the same way.
					handle.sendEmptyMessage(1);
				}

			}
		};

		// Passed to RecognizerTask before any task exists, and the archive is extracted into this
		// same directory.
		final String dir = getApplicationContext().getFilesDir().toString();
		RecognizerTask.setDir(dir);
		listening = false;
		rec_dialog = new ProgressDialog(this);
		b = (Button) findViewById(R.id.Button01);
		b.setOnTouchListener(this);
		performance_text = (TextView) findViewById(R.id.PerformanceText);
		edit_text = (EditText) findViewById(R.id.EditText01);

		// Creates and starts a fresh recognizer task
		handle = new Handler() {
			public void handleMessage(android.os.Message msg) {
				System.out.println("handlerMessage--------------");
				// The old task is dropped here, not shut down; on a restart the loop has already
				// shut it down.
				rec_thread = null;
				rec = null;
				rec = new RecognizerTask();
				rec_thread = new Thread(rec);
				rec.setRecognitionListener(PocketSphinxDemo.this);
				rec_thread.start();
				start_date = new Date();
				rec.start();
				super.handleMessage(msg);
			}
		};
		// Copying and extraction run off the main thread. The handler is sent message 0 even when
		// extraction throws, because the IOException is caught first.
		new Thread() {
			@Override
			public void run() {
				voiceManager.saveZip(R.raw.language);

				try {
					System.out
							.println("111111111111111111111111" + dir);
					VoiceManager.unzipTwo(dir + "/" + fileZipName, dir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				handle.sendEmptyMessage(0);
				System.out
						.println("write donw!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the restart loop, drops a restart already asked for and ends the recognizer
		offT.interrupt();
		handle.removeCallbacksAndMessages(null);
		if (rec != null)
			rec.shutdown();
	}

	@Override
	public void onPartialResults(Bundle b) {
		final String hyp = b.getString("hyp");
		edit_text.post(new Runnable() {
			public void run() {
				edit_text.setText(hyp);
			}
		});
	}

	@Override
	public void onResults(Bundle b) {
		final String hyp = b.getString("hyp");
		edit_text.post(new Runnable() {
			public void run() {
				edit_text.setText(hyp);
				Date end_date = new Date();
				// Example: a result 3500 ms after start_date gives rec_dur 3.5, and with
				// speech_dur 2.0 the text reads "2.00 seconds 1.75 xRT".
				long nmsec = end_date.getTime() - start_date.getTime();
				float rec_dur = (float) nmsec / 1000;
				performance_text.setText(String.format(
						"%.2f seconds %.2f xRT", speech_dur, rec_dur
								/ speech_dur));
				Log.d(getClass().getName(), "Hiding Dialog");
				rec_dialog.dismiss();
			}
		});
	}

	@Override
	public void onError(int err) {
		// An error only closes the dialog; the last hypothesis stays in the edit text.
		edit_text.post(new Runnable() {
			public void run() {
				rec_dialog.dismiss();
			}
		});
	}
}
