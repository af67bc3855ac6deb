/*
 * Drives the phone's DLNA media-centre screen end to end under Robolectric, against a temporary
 * media folder listed as "Media (home NAS)" and renderers shown by name such as "Living Room TV".
 * Every test starts in setUp, which builds the folder tree, points the dlna.media.folders property
 * at it, starts the DMC and turns sharing on. Every test ends in tearDown, which shuts Host down
 * and resets the static Util.isPlayerSelf flag that picking a renderer changes. The public static
 * helpers read or tap the screen by view id, and the tablet test reuses them.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.tve.TVEUtil;
import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.HostApplication;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.dramevik.dlna.NativeStandIn;
import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.dmc.Util;
import com.dramevik.dlna.dmc.adapter.HorizontalDeviceAdapter;
import com.dramevik.dlna.dmc.view.CircularSeekBar;
import com.dramevik.dlna.dmr.service.MediaRenderService;
import com.dramevik.dlna.dms.server.DMSService;
import com.caldanor.watchtv.personality.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.stb.SetTopBox;

@RunWith(RobolectricTestRunner.class)
public class DLNASlideActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A media folder (Music/song.mp3, Video/clip.mp4, Photos/a.jpg + b.jpg) as the stand-in's home NAS. */
	public static File homeNetwork(TemporaryFolder tmp) throws Exception {
		// Created under the rule's folder, so each test gets a fresh tree, which the rule deletes
		// after the test.
		File media = tmp.newFolder("Media");
		// Five files in three folders; with the empty folder added below, the root lists four
		// entries, the count openRoot waits for.
		for (String f : new String[] { "Music/song.mp3", "Music/tune.mp3", "Video/clip.mp4", "Photos/a.jpg", "Photos/b.jpg" }) {
			File file = new File(media, f);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// song.mp3 gets 1,600,000 zero bytes; every other file holds only its own relative
			// path as text.
			out.write(f.equals("Music/song.mp3") ? new byte[1600000] : f.getBytes());
			out.close();
		}
		// A folder with no items, used to reach the no-media state.
		new File(media, "Empty").mkdir();
		// The slow-server test reads this property back to add more files to Music.
		System.setProperty("dlna.media.folders", media.getPath());
		DMCCenter.getDMCCenter().startDMC();
		return media;
	}

	/** The titles of a device row (HorizontalList). */
	public static String row(View root, int id) {
		// Host.texts gathers the texts under the view, and its toString gives the bracketed form
		// the tests compare, e.g. "[This device, Living Room TV]".
		return Host.texts(root.findViewById(id)).toString();
	}


	/** The titles the media list shows. */
	public static List<String> mediaTitles(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView_media_selcet);
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass, so a list that has no adapter yet gives an empty
		// result instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			for (String text : Host.texts(list.getAdapter().getView(i, null, list)))
				if (!text.startsWith("(")) {
					out.add(text);
					break;
				}
		return out;
	}

	/** Taps the media list row with that title. */
	public static void tapMedia(Activity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.listView_media_selcet);
		// The position comes from the same title scan, so it follows the adapter's order.
		int i = mediaTitles(activity).indexOf(title);
		list.performItemClick(null, i, i);
		// Idles so the work the click posts has run before the caller asserts.
		Host.idle();
	}

	/** Taps the i-th device of a row. */
	public static void tapDevice(View root, int rowId, int i) {
		((ViewGroup) root.findViewById(rowId)).getChildAt(i).performClick();
		Host.idle();
	}

	/** Opens a media-centre screen on the home NAS's root folder with the given player row entry. */
	public static Activity openRoot(Class<? extends Activity> screen, int player) {
		final Activity activity = Host.open(new Intent(Host.app(), screen));
		final View root = activity.getWindow().getDecorView();
		// Both device rows fill in asynchronously, and tapping before they appear would reach a
		// missing child.
		assertTrue(Host.waitFor(() -> row(root, R.id.select_player_LL).contains("Living Room TV"), 5000));
		assertTrue(Host.waitFor(() -> row(root, R.id.select_server_LL).contains("Media (home NAS)"), 5000));
		// Server 0 is the home NAS; player 0 is "This device" and player 1 is "Living Room TV",
		// the order the row assertions show.
		tapDevice(root, R.id.select_server_LL, 0);
		tapDevice(root, R.id.select_player_LL, player);
		// Opening the media list needs a chosen server; without one, only a toast shows.
		root.findViewById(R.id.layout_select_media).performClick();
		// Four root entries: Empty, Music, Photos and Video.
		assertTrue(Host.waitFor(() -> mediaTitles(activity).size() == 4, 5000));
		return activity;
	}

	private DLNASlideActivity openRoot(int player) {
		return (DLNASlideActivity) openRoot(DLNASlideActivity.class, player);
	}

	@Before
	public void setUp() throws Exception {
		homeNetwork(tmp);
		// Sharing is on, so screens open without the dlan_open_tip prompt that the sharing test
		// gets by setting it off.
		SharedPreferenceUtil.setPreferenceBooleanValue("dlan", true);
	}

	/**
	 * Only thePhoneRendersForTheConnectedBox assigns this; the other tests leave it null when
	 * tearDown passes it to Host.stopSetTopBox.
	 */
	private SetTopBox box;

	@After
	public void tearDown() {
		Host.shutdown();
		Host.stopSetTopBox(box);
		// Picking a renderer changes this static flag, so it is put back to keep the tests
		// independent.
		Util.isPlayerSelf = true;
	}

	@Test
	public void listsServersAndRenderersAndFollowsChanges() {
		final DLNASlideActivity activity = (DLNASlideActivity) Host.open(new Intent(Host.app(), DLNASlideActivity.class));
		final View root = activity.getWindow().getDecorView();
		assertTrue(Host.waitFor(() -> row(root, R.id.select_server_LL).contains("Media (home NAS)"), 5000));
		// Counts show in brackets: one server here and, below, two players.
		assertEquals("(1)", ((TextView) root.findViewById(R.id.text_server_count)).getText().toString());
		assertTrue(Host.waitFor(() -> row(root, R.id.select_player_LL).equals("[This device, Living Room TV]"), 5000));
		assertEquals("(2)", ((TextView) root.findViewById(R.id.text_player_count)).getText().toString());
		// the selected device's row, reused for another device, drops the selected mark
		HashMap<String, String> current = new HashMap<String, String>();
		current.put("is_current", "true");
		// Item 0 is marked current by is_current "true"; item 1 has no keys.
		HorizontalDeviceAdapter devices = new HorizontalDeviceAdapter(activity, new ArrayList<>(Arrays.asList(current, new HashMap<>())), 2);
		// The view built for the current item is handed back as the convert view for item 1, whose
		// background must return to the plain item drawable.
		View reused = devices.getView(1, devices.getView(0, null, null), null);
		assertEquals(R.drawable.dlna_devicelist_item_bg, shadowOf(reused.findViewById(R.id.image_addon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void selectionNeedsDevicesAndTheCurrentRendererLeadsTheRow() {
		DLNASlideActivity activity = (DLNASlideActivity) Host.open(new Intent(Host.app(), DLNASlideActivity.class));
		final View root = activity.getWindow().getDecorView();
		assertTrue(Host.waitFor(() -> row(root, R.id.select_player_LL).contains("Living Room TV"), 5000));
		root.findViewById(R.id.layout_select_media).performClick();
		// With no server chosen, the tap only shows the select-server toast and adds no MediaList
		// fragment.
		assertEquals(activity.getString(R.string.dlan_select_dms), ShadowToast.getTextOfLatestToast());
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("MediaList"));
		tapDevice(root, R.id.select_server_LL, 0);
		// Player 1 is "Living Room TV"; after shutdown the next screen must still see that choice.
		tapDevice(root, R.id.select_player_LL, 1);
		Host.shutdown();

		// a new screen reads the current devices back: the chosen renderer first, then "my player"
		activity = (DLNASlideActivity) Host.open(new Intent(Host.app(), DLNASlideActivity.class));
		final View again = activity.getWindow().getDecorView();
		// The chosen renderer now leads the row, and the count stays at two.
		assertEquals("[Living Room TV, This device]", row(again, R.id.select_player_LL));
		assertEquals("(2)", ((TextView) again.findViewById(R.id.text_player_count)).getText().toString());
		// Position 1 is now "This device", so this switches back to the phone's own player.
		tapDevice(again, R.id.select_player_LL, 1);
		Host.shutdown();
		// back on "my player", the renderer the network still reports stays choosable
		activity = (DLNASlideActivity) Host.open(new Intent(Host.app(), DLNASlideActivity.class));
		assertEquals("[This device, Living Room TV]", row(activity.getWindow().getDecorView(), R.id.select_player_LL));
	}

	@Test
	public void browsesFoldersWithLoadingAndEmptyStates() {
		DLNASlideActivity activity = openRoot(0);
		assertEquals(Arrays.asList("Empty", "Music", "Photos", "Video"), mediaTitles(activity));
		// the loading line shows at the tap, before the server's answer is let in
		int music = mediaTitles(activity).indexOf("Music");
		((ListView) activity.findViewById(R.id.listView_media_selcet)).performItemClick(null, music, music);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_medialist_loading).getVisibility());
		assertTrue(Host.waitFor(() -> mediaTitles(activity).equals(Arrays.asList("song.mp3", "tune.mp3")), 5000));
		assertEquals(View.GONE, activity.findViewById(R.id.textView_medialist_loading).getVisibility());
		// Back leaves Music for the root.
		activity.findViewById(R.id.imageButton_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Photos"), 5000));
		tapMedia(activity, "Empty");
		// An empty folder shows the no-media text and lists nothing.
		assertTrue(Host.waitFor(() -> activity.findViewById(R.id.textView_no_media).getVisibility() == View.VISIBLE, 5000));
		assertEquals(0, mediaTitles(activity).size());
	}

	/** The text a TextView of the activity shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playsAudioVideoAndImagesOnThePhone() {
		// the platform's decoder: every stream lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		final DLNASlideActivity activity = openRoot(0);
		tapMedia(activity, "Music");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("song.mp3"), 5000));
		tapMedia(activity, "song.mp3");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_medialist_music_controler).getVisibility());
		assertEquals("song.mp3", text(activity, R.id.music_title));
		assertEquals("01:00", text(activity, R.id.text_music_total_time));
		ImageView play = (ImageView) activity.findViewById(R.id.button_play_pause);
		// Each click swaps the button between the play and pause drawables.
		play.performClick();
		assertEquals(R.drawable.dlna_audio_play_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.dlna_audio_play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Next and previous step through the folder's songs: song.mp3 to tune.mp3 and back.
		activity.findViewById(R.id.button_next).performClick();
		assertEquals("tune.mp3", text(activity, R.id.music_title));
		activity.findViewById(R.id.button_prv).performClick();
		assertEquals("song.mp3", text(activity, R.id.music_title));
		SeekBar seek = (SeekBar) activity.findViewById(R.id.music_seekbar);
		// Progress counts milliseconds: 30000 of the 60000 duration shows as 00:30.
		seek.setProgress(30000);
		// setProgress is not a user drag, so the stop-tracking callback is called by hand to make
		// the seek; the 200 ms idle lets the time line update.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Host.idleFor(200);
		assertEquals("00:30", text(activity, R.id.text_music_curr_time));

		activity.findViewById(R.id.imageButton_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Video"), 5000));
		// Leaving the folder hides the music controller.
		assertEquals(View.GONE, activity.findViewById(R.id.relative_medialist_music_controler).getVisibility());
		tapMedia(activity, "Video");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("clip.mp4"), 5000));
		tapMedia(activity, "clip.mp4");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertTrue(view.getDataString().matches("http://127.0.0.1:\\d+/dms\\d+/Video/clip.mp4"));

		activity.findViewById(R.id.imageButton_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Photos"), 5000));
		tapMedia(activity, "Photos");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("b.jpg"), 5000));
		tapMedia(activity, "b.jpg");
		// Opening b.jpg shows it as the second of the folder's two images.
		assertEquals("2/2", text(activity, R.id.image_pages));
		((ViewPager) activity.findViewById(R.id.awesomepager)).setCurrentItem(0);
		Host.idle();
		assertEquals("1/2", text(activity, R.id.image_pages));
		ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.hori_ll);
		assertEquals(2, thumbs.getChildCount());
		// Thumbnail 1 moves the pager to the second image.
		thumbs.getChildAt(1).performClick();
		assertEquals("2/2", text(activity, R.id.image_pages));
		// The slideshow advances every 3000 ms and wraps, 2/2 to 1/2 and back to 2/2; a second
		// click stops it, so the page holds at 2/2.
		activity.findViewById(R.id.image_button_slideshow).performClick();
		Host.idleFor(3000);
		assertEquals("1/2", text(activity, R.id.image_pages));
		Host.idleFor(3000);
		assertEquals("2/2", text(activity, R.id.image_pages));
		activity.findViewById(R.id.image_button_slideshow).performClick();
		Host.idleFor(3000);
		assertEquals("2/2", text(activity, R.id.image_pages));
		// Closing the viewer removes its views and returns to the Photos list.
		activity.findViewById(R.id.image_button_back).performClick();
		Host.idle();
		assertEquals(null, activity.findViewById(R.id.image_pages));
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), mediaTitles(activity));
	}

	@Test
	public void anImageOpensAfterTheScreenWasRecreated() {
		DLNASlideActivity before = openRoot(0);
		// recreate replaces the activity, so the new instance is read by reflection from the
		// shadow's controller field; the list and image viewer must work in it.
		before.recreate();
		Host.idle();
		final DLNASlideActivity activity = (DLNASlideActivity) ((org.robolectric.android.controller.ActivityController<?>)
				org.robolectric.util.ReflectionHelpers.getField(shadowOf(before), "controller")).get();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Photos"), 5000));
		tapMedia(activity, "Photos");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("b.jpg"), 5000));
		tapMedia(activity, "b.jpg");
		assertEquals("2/2", text(activity, R.id.image_pages));
	}

	@Test
	public void aSongFromASlowServerLoadsAsideAndNextPreviousPlayOnlySongs() throws Exception {
		// A 3000 ms preparation delay: the tap must return before the delay ends, and the total
		// time appears only after idling past it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 3000));
		File music = new File(System.getProperty("dlna.media.folders"), "Music");
		// A folder, an image and a video join the songs so the list mixes kinds; in name order, as
		// the root lists, Music holds Live, song.mp3, talk.mp4, tune.mp3 and wall.jpg at positions
		// 0 to 4.
		new File(music, "Live").mkdir();
		new File(music, "wall.jpg").createNewFile();
		new File(music, "talk.mp4").createNewFile();
		final DLNASlideActivity activity = openRoot(0);
		tapMedia(activity, "Music");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("tune.mp3"), 5000));
		// rows reused for another kind of item show neither the picture nor the singer line
		ListView list = (ListView) activity.findViewById(R.id.listView_media_selcet);
		// Row 4 (wall.jpg) reused for row 2 (talk.mp4) must hide the thumbnail; row 1 (song.mp3)
		// reused for row 4 must hide the info line.
		View row = list.getAdapter().getView(2, list.getAdapter().getView(4, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.thumbnail).getVisibility());
		row = list.getAdapter().getView(4, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.info).getVisibility());

		long tap = SystemClock.uptimeMillis();
		tapMedia(activity, "song.mp3");
		// The tap returns within the 3000 ms delay, so preparing does not hold up the UI.
		assertTrue(SystemClock.uptimeMillis() - tap < 3000);
		Host.idleFor(3000);
		assertEquals("01:00", text(activity, R.id.text_music_total_time));
		// Previous at the first song stays on song.mp3; next skips talk.mp4 to reach tune.mp3, and
		// next again stays, passing over wall.jpg, since only songs count.
		activity.findViewById(R.id.button_prv).performClick();
		assertEquals("song.mp3", text(activity, R.id.music_title));
		activity.findViewById(R.id.button_next).performClick();
		assertEquals("tune.mp3", text(activity, R.id.music_title));
		activity.findViewById(R.id.button_next).performClick();
		assertEquals("tune.mp3", text(activity, R.id.music_title));
		// leaving while it loads
		activity.findViewById(R.id.imageButton_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Video"), 5000));
		assertEquals(View.GONE, activity.findViewById(R.id.relative_medialist_music_controler).getVisibility());
	}

	/** Waits until the plain renderer has been told a command (ending with the given text). */
	public static boolean told(String command) {
		// Matched by suffix, since commands carry a URL before the path or a verb before its
		// value; told("play") accepts any earlier command ending in play.
		return Host.waitFor(() -> NativeStandIn.plainRendererCommands().stream().anyMatch(c -> c.endsWith(command)), 5000);
	}

	public static int icon(Activity activity, int id) {
		// Returns the resource id the ImageView's drawable was created from, for checking icon
		// states.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pushesAudioToTheRendererAndControlsIt() {
		// Player 1, "Living Room TV", so taps push media to the renderer instead of playing it
		// here.
		final DLNASlideActivity activity = openRoot(1);
		tapMedia(activity, "Music");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("song.mp3"), 5000));
		tapMedia(activity, "song.mp3");
		assertTrue(told("/Music/song.mp3"));
		assertTrue(told("play"));
		assertTrue(Host.waitFor(() -> icon(activity, R.id.imageButton_pause_play) == R.drawable.dlna_dmc_dmr_control_pause, 5000));
		final CircularSeekBar dial = (CircularSeekBar) activity.findViewById(R.id.circularSeekBar);
		// The dial shows the renderer's volume, 50 at the start.
		assertTrue(Host.waitFor(() -> dial.getProgress() == 50, 5000));
		final SeekBar seek = (SeekBar) activity.findViewById(R.id.seekBar_play);
		// Bar max 100 matches the total of 00:01:40, which is 100 seconds; progress of at least 1
		// shows position reports arriving.
		assertTrue(Host.waitFor(() -> seek.getMax() == 100 && seek.getProgress() >= 1, 5000));
		assertEquals("00:01:40", text(activity, R.id.textView_total_time));
		assertEquals("song.mp3", text(activity, R.id.textView_music_name));

		activity.findViewById(R.id.imageButton_pause_play).performClick();
		assertTrue(told("pause"));
		assertTrue(Host.waitFor(() -> icon(activity, R.id.imageButton_pause_play) == R.drawable.dlna_dmc_dmr_control_play, 5000));
		// Bar value 62 is 62 seconds, sent as seek 0:01:02.
		seek.setProgress(62);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue(told("seek 0:01:02"));
		// The dial's value goes out as is: volume 30.
		dial.setProgress(30);
		assertTrue(told("volume 30"));
		activity.findViewById(R.id.imageButton_mute).performClick();
		assertTrue(told("mute true"));
		// Once mute is sent, the button shows the unmute icon.
		assertTrue(Host.waitFor(() -> icon(activity, R.id.imageButton_mute) == R.drawable.dlna_dmc_dmr_control_unmute, 5000));
		activity.findViewById(R.id.imageButton_next).performClick();
		// Next pushes the following song to the renderer, and playing resumes.
		assertTrue(told("/Music/tune.mp3"));
		assertTrue(Host.waitFor(() -> icon(activity, R.id.imageButton_pause_play) == R.drawable.dlna_dmc_dmr_control_pause, 5000));
		// Robolectric delivers a broadcast to a receiver unregistered after sending (Android drops it):
		// leave paused (no position reports in flight), with the back key (receivers go before the stop)
		activity.findViewById(R.id.imageButton_pause_play).performClick();
		assertTrue(Host.waitFor(() -> icon(activity, R.id.imageButton_pause_play) == R.drawable.dlna_dmc_dmr_control_play, 5000));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertTrue(told("stop"));
		assertTrue(Host.waitFor(() -> mediaTitles(activity).equals(Arrays.asList("song.mp3", "tune.mp3")), 5000));

		activity.findViewById(R.id.imageButton_back).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Photos"), 5000));
		tapMedia(activity, "Photos");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("a.jpg"), 5000));
		tapMedia(activity, "a.jpg");
		assertEquals("1/2", text(activity, R.id.image_pages));
		assertTrue(told("/Photos/a.jpg"));
		((ViewPager) activity.findViewById(R.id.awesomepager)).setCurrentItem(1);
		assertTrue(told("/Photos/b.jpg"));
		assertTrue(Host.waitFor(() -> {
			List<String> commands = NativeStandIn.plainRendererCommands();
			return commands.get(commands.size() - 1).equals("play");
		}, 5000));
	}

	/** Waits until the box printed a line that starts with the text. */
	private boolean boxShowed(String start) {
		// Checks every line the box has printed so far, not just the newest.
		return Host.waitFor(() -> box.lines().stream().anyMatch(l -> l.startsWith(start)), 5000);
	}

	@Test
	public void thePhoneRendersForTheConnectedBox() throws Exception {
		// a box on an address of its own (other test runs on this machine use 127.0.0.2), paired before
		box = SetTopBox.start("127.0.0.12", Host.WORLD);
		Host.pairBeforehand(box, "127.0.0.12");
		final DLNASlideActivity activity = (DLNASlideActivity) Host.open(new Intent(Host.app(), DLNASlideActivity.class));
		final View root = activity.getWindow().getDecorView();
		// After auto-connect and up to 8000 ms for the link, runServices must leave the phone's
		// renderer service running.
		STBConnectHelper.getInstance(activity).autoConnectSTB(true);
		assertTrue(Host.waitFor(STBConnectHelper::isBoxConnected, 8000));
		Host.runServices();
		assertNotNull(Host.service(MediaRenderService.class));
		// The phone joins the player row as its third entry, named Build.MODEL.
		assertTrue(Host.waitFor(() -> row(root, R.id.select_player_LL).equals("[This device, Living Room TV, " + Build.MODEL + "]"), 5000));

		// this app's own controller pushes a song to the phone's renderer
		tapDevice(root, R.id.select_server_LL, 0);
		// Player 2 is the phone's own renderer, served by the connected box.
		tapDevice(root, R.id.select_player_LL, 2);
		root.findViewById(R.id.layout_select_media).performClick();
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("Music"), 5000));
		tapMedia(activity, "Music");
		assertTrue(Host.waitFor(() -> mediaTitles(activity).contains("song.mp3"), 5000));
		tapMedia(activity, "song.mp3");
		assertTrue(boxShowed("showing music http://127.0.0.1:"));
		// The shown song must come from the local media server, with a URL ending in
		// Music/song.mp3.
		assertTrue(box.lines().stream().anyMatch(l -> l.matches("showing music http://127.0.0.1:\\d+/dms\\d+/Music/song.mp3")));

		// another control point pushes a video and a picture, then stops
		assertTrue(NativeStandIn.pushToAppRenderer("http://127.0.0.1:9/clip.mp4", "clip", "object.item.videoItem.movie"));
		assertTrue(boxShowed("showing video http://127.0.0.1:9/clip.mp4"));
		assertTrue(NativeStandIn.pushToAppRenderer("http://127.0.0.1:9/a.jpg", "a", "object.item.imageItem.photo"));
		assertTrue(boxShowed("showing image http://127.0.0.1:9/a.jpg"));
		assertTrue(NativeStandIn.stopAppRenderer());
		assertTrue(boxShowed("key 20"));

		// the box goes: the renderer service stops and leaves the network
		TVEUtil.closeConnect();
		Host.idle();
		Host.runServices();
		// Once the link closes, the renderer service is gone and the phone leaves the player row.
		assertNull(Host.service(MediaRenderService.class));
		assertTrue(Host.waitFor(() -> !row(root, R.id.select_player_LL).contains(Build.MODEL), 5000));
	}

	/** The app as it starts again after sharing was switched on. */
	public static class RelaunchedWithSharingOn extends HostApplication {
		@Override
		public void onCreate() {
			// Written to watchtv_preference before super.onCreate, so the app already sees dlan
			// true when it starts.
			getSharedPreferences("watchtv_preference", 0).edit().putBoolean("dlan", true).commit();
			super.onCreate();
		}
	}

	@Test
	@Config(application = RelaunchedWithSharingOn.class)
	public void sharingSwitchedOnIsRestoredAtLaunch() {
		// No screen is open yet, so the sharing service must come from app start alone; the server
		// row then includes this phone.
		Host.runServices();
		assertNotNull(Host.service(DMSService.class));
		View root = Host.open(new Intent(Host.app(), DLNASlideActivity.class)).getWindow().getDecorView();
		assertTrue(Host.waitFor(() -> row(root, R.id.select_server_LL).contains(Build.MODEL), 5000));
	}

	@Test
	public void sharingIsOfferedSwitchedAndRestartedOnWifi() {
		// Sharing off, so opening the screen must ask with the dlan_open_tip dialog.
		SharedPreferenceUtil.setPreferenceBooleanValue("dlan", false);
		final DLNASlideActivity activity = (DLNASlideActivity) Host.open(new Intent(Host.app(), DLNASlideActivity.class));
		final View root = activity.getWindow().getDecorView();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dlan_open_tip), shadowOf(prompt).getMessage().toString());
		// Accepting stores dlan true and starts sharing; the server count becomes two, the NAS and
		// this phone.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false));
		Host.runServices();
		DMSService sharing = Host.service(DMSService.class);
		assertNotNull(sharing);
		assertTrue(Host.waitFor(() -> row(root, R.id.select_server_LL).contains(Build.MODEL), 5000));
		assertEquals("(2)", ((TextView) root.findViewById(R.id.text_server_count)).getText().toString());

		// Wi-Fi reconnects: the server restarts
		ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports Wi-Fi as connected and sends the Wi-Fi state broadcast; afterwards the sharing
		// service must be a new instance, compared by identity.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Host.app().sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		Host.idle();
		Host.runServices();
		assertNotNull(Host.service(DMSService.class));
		assertTrue(sharing != Host.service(DMSService.class));

		// the Settings switch turns it off, and on again
		Activity settings = Host.open(new Intent(Host.app(), SettingActivity.class));
		View door = settings.findViewById(R.id.setting_dlan_status);
		// Each side of the switch updates the preference and the service, and the server row
		// follows it.
		flip(door, false);
		assertTrue(!SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", true));
		Host.runServices();
		assertNull(Host.service(DMSService.class));
		assertTrue(Host.waitFor(() -> !row(root, R.id.select_server_LL).contains(Build.MODEL), 5000));
		flip(door, true);
		assertTrue(SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false));
		Host.runServices();
		assertNotNull(Host.service(DMSService.class));
		assertTrue(Host.waitFor(() -> row(root, R.id.select_server_LL).contains(Build.MODEL), 5000));
	}

	/** A tap on a switch. */
	/** Slides the switch to one side: it follows the side where the finger lifts. */
	private static void flip(View view, boolean on) {
		// Down and up share one time and one point: x at width - 1 for on, or 1 for off, and y at
		// 1.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, on ? view.getWidth() - 1 : 1, 1, 0);
			view.dispatchTouchEvent(e);
			// Returns the event to the pool once it has been dispatched.
			e.recycle();
		}
		Host.idle();
	}
}
