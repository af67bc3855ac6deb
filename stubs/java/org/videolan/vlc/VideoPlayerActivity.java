package org.videolan.vlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for VLC for Android's video player Activity (LibVLC is not present). It plays nothing:
 * it shows the title and stream location it was started with.
 */
public class VideoPlayerActivity extends Activity {

	public static final String EXTRA_LOCATION = "itemLocation";
	public static final String EXTRA_TITLE = "itemTitle";

	public static void start(Context context, String location, String title) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(EXTRA_LOCATION, location);
		intent.putExtra(EXTRA_TITLE, title);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// VLC's activity builds its player view and plays the location through LibVLC; here the
		// whole screen is one TextView, and a missing extra shows as the word null.
		TextView textView = new TextView(this);
		textView.setText(getIntent().getStringExtra(EXTRA_TITLE) + "\n"
				+ getIntent().getStringExtra(EXTRA_LOCATION));
		setContentView(textView);
	}
}
