package edu.cmu.pocketsphinx.demo;

import android.os.Bundle;

/**
 * Stand-in for the listener of the CMU pocketsphinx Android demo. The text heard is in the Bundle
 * under "hyp", words separated by spaces. Called on the recogniser's thread.
 */
public interface RecognitionListener {

	public void onPartialResults(Bundle b);

	public void onResults(Bundle b);

	public void onError(int err);
}
