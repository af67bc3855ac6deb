/*
 * Robolectric tests of the "me" screens on phone and tablet: the menu rows, version checks,
 * feedback, the server address dialog, settings, skins and push notices. serve() writes records to
 * a temporary file, starts a DataServer of its own on a free port, stops the previous one and
 * stores the server's address in the preferences; the own and log fields carry that server and its
 * log to the assertions and to tearDown. setUp and tearDown reset the version flags, and tearDown
 * resets the reservation lead time, so one test's values do not reach the next. Shared helpers
 * press buttons, tap list rows and slide switches, then run the looper and services so what those
 * actions post has already happened when the checks run.
 */
package com.caldanor.watchtv.personality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainTabActivity;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.pushnotification.PullAndPushNotificationService;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.ParamOfSet;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.SkinManager;
import com.caldanor.watchtv.util.SkinService;
import com.dramevik.dlna.dms.server.DMSService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalityTest {

	private DataServer own;
	private File log;

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		// statistics keep the prefix they read first: let them keep the shared stand-in
		Class.forName("com.caldanor.watchtv.ican.UserActionCollection");
		MyApplication.setNewVersionCheckedFlag(false);
		MyApplication.setHasNewVersion(false);
	}

	@After
	public void tearDown() throws Exception {
		Host.shutdown();
		if (own != null)
			own.stop();
		MyApplication.setNewVersionCheckedFlag(false);
		MyApplication.setHasNewVersion(false);
		// Puts back the lead time of 2 that the settings test changes.
		ParamOfSet.yuyue_alarm_tixing_shijian = 2;
	}

	/** Starts a data server of its own on a world of the given records and points the app at it. */
	private DataServer serve(String... records) throws Exception {
		File world = File.createTempFile("world", ".txt");
		world.deleteOnExit();
		Files.write(world.toPath(), String.join("\n", records).getBytes(StandardCharsets.UTF_8));
		log = File.createTempFile("server", ".log");
		log.deleteOnExit();
		// Port 0 lets the server take any free port; url() reports the address it got.
		DataServer server = DataServer.start(0, world, log);
		if (own != null)
			own.stop();
		own = server;
		// commit writes at once, so the next request reads the new address.
		Host.app().getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.server_url_header_preference_key, server.url()).commit();
		return server;
	}

	/**
	 * A tab-separated version record with version 2, name 2.0, the note "Faster lists." and a
	 * download path relative to the server address, as the download checks show.
	 */
	static final String NEWER = "version\t2\t2.0\tFaster lists.\tdownload/WatchTV.apk";

	/** Taps the row of a list that shows a text. */
	static void tapRow(ListView list, String text) {
		// Builds each row from the adapter and clicks the first that shows the text;
		// AssertionError if none does.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Host.texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + list);
	}

	static ListView menu(Activity me) {
		return (ListView) me.findViewById(R.id.lv_personality);
	}

	static String str(int id) {
		return Host.app().getString(id);
	}

	/** Waits for the shown dialog that offers the newer version of NEWER. */
	static AlertDialog waitForNewerVersion() {
		// A one-element array, so the lambda can store the match.
		AlertDialog[] found = new AlertDialog[1];
		assertTrue(Host.waitFor(() -> {
			// Scans every dialog shown so far, not only the latest, so a dialog opened after it
			// does not hide it; the last match wins.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof AlertDialog && dialog.isShowing()
						&& "Faster lists.".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
					found[0] = (AlertDialog) dialog;
			return found[0] != null;
		}, 10000));
		return found[0];
	}

	@Test
	public void phoneMenuOpensItsScreensAndTheUpdateRowOffersTheNewerVersion() throws Exception {
		DataServer server = serve(NEWER);
		Activity me = Host.open(new Intent(Host.app(), PersonalityActivity.class));
		ListView list = menu(me);
		assertEquals(5, list.getAdapter().getCount());
		// Waits for the version check that the screen starts on its own before tapping the update
		// row.
		assertTrue(Host.waitFor(MyApplication::getNewVersionCheckedFlag, 10000));

		tapRow(list, str(R.string.settings_set));
		assertTrue(Host.follow() instanceof SettingActivity);
		tapRow(list, str(R.string.settings_suggest));
		assertTrue(Host.follow() instanceof FeedbackActivity);
		tapRow(list, str(R.string.settings_about));
		Activity about = Host.follow();
		assertTrue(Host.texts(about.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				str(R.string.app_name) + " V1.0", str(R.string.about_company), str(R.string.caldanor_phone_number))));
		tapRow(list, str(R.string.settings_instruction));
		Activity help = Host.follow();
		assertTrue(help instanceof UseInstructionAct);
		assertTrue(Host.texts(help.getWindow().getDecorView()).contains(str(R.string.anzhuangxinxi)));

		tapRow(list, str(R.string.settings_update));
		AlertDialog dialog = waitForNewerVersion();
		// the badge shows on the update row once the list is drawn again
		Host.idleFor(100);
		// Row 2 is the update row and the only one that gets the badge; row 0 is checked to have
		// none.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.personality_update_new).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.personality_update_new).getVisibility());

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		DownloadManager downloads = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// The download address is the server address followed by the record's relative path.
		assertEquals(server.url() + "download/WatchTV.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}

	@Test
	public void upToDateVersionsGetNoBadgeAndSayLatest() throws Exception {
		// the shared stand-in knows version 1, the app's own
		Activity me = Host.open(new Intent(Host.app(), PersonalityActivity.class));
		assertTrue(Host.waitFor(MyApplication::getNewVersionCheckedFlag, 10000));
		// With no newer version known, the update row gives only the update_latest toast, with no
		// badge and no dialog.
		assertFalse(MyApplication.getHasNewVersion());
		tapRow(menu(me), str(R.string.settings_update));
		assertTrue(Host.waitFor(() -> str(R.string.update_latest).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, menu(me).getChildAt(2).findViewById(R.id.personality_update_new).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Launches the app as a returning user; its first main screen checks for a newer version itself. */
	private void launchOffersTheNewerVersion(Class<?> mainScreen) throws Exception {
		serve(NEWER);
		// Setting "frist_start" to false makes the launch that of a returning user.
		SharedPreferenceUtil.setPreferenceBooleanValue("frist_start", false);
		Host.launch();
		// Lets the splash run its 6 s so it can move on to the main screen that Host.follow
		// returns.
		Host.idleFor(6000);
		assertTrue(mainScreen.isInstance(Host.follow()));
		AlertDialog dialog = waitForNewerVersion();
		assertEquals(str(R.string.update_update_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void phoneLaunchOffersTheNewerVersion() throws Exception {
		launchOffersTheNewerVersion(ChannelListActivity.class);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletLaunchOffersTheNewerVersion() throws Exception {
		launchOffersTheNewerVersion(WatchTVMainTabActivity.class);
	}

	@Test
	public void feedbackIsRefusedEmptyAndPostedWithTheEmail() throws Exception {
		serve();
		Activity feedback = Host.open(new Intent(Host.app(), FeedbackActivity.class));
		View send = feedback.findViewById(R.id.imageButton_right);
		send.performClick();
		assertEquals(str(R.string.setting_feed_tip_input), ShadowToast.getTextOfLatestToast());
		// An empty message gives only the toast and sends nothing, so the server log is still
		// empty.
		assertEquals(0, log.length());

		((EditText) feedback.findViewById(R.id.feedback_info)).setText("More sport please");
		((EditText) feedback.findViewById(R.id.feedback_email)).setText("me@example.org");
		// The request carries the text and the email as JSON fields; after the success toast the
		// message box is cleared.
		send.performClick();
		assertTrue(Host.waitFor(() -> str(R.string.setting_feed_send_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(logged, logged.contains("insertSuggest") && logged.contains("\"suggestion\":\"More sport please\"")
				&& logged.contains("\"mail\":\"me@example.org\""));
		assertEquals("", ((TextView) feedback.findViewById(R.id.feedback_info)).getText().toString());
	}

	@Test
	public void serverAddressTypedInTheTitleDialogIsUsedByTheNextRequest() throws Exception {
		DataServer server = serve(NEWER);
		// the app starts on another address; the user types the new one
		Host.app().getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.server_url_header_preference_key, "http://127.0.0.1:9/").commit();
		// Marks the version check as done before the screen opens, so the screen makes no check of
		// its own at the old address.
		MyApplication.setNewVersionCheckedFlag(true);
		Activity me = Host.open(new Intent(Host.app(), PersonalityActivity.class));
		me.findViewById(R.id.textView_title_name).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the address field, filled in with the current address.
		EditText field = (EditText) shadowOf(dialog).getView();
		assertEquals("http://127.0.0.1:9/", field.getText().toString());
		// Typed without the final slash; the saved address must get the slash back to match
		// server.url().
		field.setText(server.url().substring(0, server.url().length() - 1));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(server.url(), Constant.getServer_url_header());

		tapRow(menu(me), str(R.string.settings_update));
		waitForNewerVersion();

		me.findViewById(R.id.textView_title_name).performLongClick();
		// The neutral button sets the built-in address back.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://media.portal.example/itvapp/", Constant.getServer_url_header());
	}

	/** Runs what the main looper has due, including what Host.idle leaves behind a burst of reposts. */
	static void settle() {
		Host.idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a dialog's button and runs what it posts. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	/**
	 * Polls the latest AlertDialog until it is showing a list of exactly that many items, for up
	 * to 10 s.
	 */
	static AlertDialog waitForList(int items) {
		assertTrue(Host.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getListView() != null && d.getListView().getCount() == items;
		}, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String status(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneSettingsKeepLeadTimeRegionPushSharingAndSkin() throws Exception {
		Activity me = Host.open(new Intent(Host.app(), PersonalityActivity.class));
		tapRow(menu(me), str(R.string.settings_set));
		Activity settings = Host.follow();

		settings.findViewById(R.id.setting_item_alarm).performClick();
		// Picks item 2 of the lead-time array; the status reads it plus " min", and ParamOfSet
		// gets its int value, so entries must be numbers.
		shadowOf(waitForList(Host.app().getResources().getStringArray(R.array.setting_item_alarm_list).length)).clickOnItem(2);
		settle();
		String lead = Host.app().getResources().getStringArray(R.array.setting_item_alarm_list)[2];
		assertEquals(lead + " min", status(settings, R.id.setting_item_alarm_status));
		assertEquals(Integer.parseInt(lead), ParamOfSet.yuyue_alarm_tixing_shijian);

		View push = settings.findViewById(R.id.setting_item_push_status);
		// Off stops the push service, and a boot broadcast must not start it again.
		slide(push, false);
		assertNull(Host.service(PullAndPushNotificationService.class));
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		Host.runServices();
		assertNull("push stays off after a reboot", Host.service(PullAndPushNotificationService.class));
		slide(push, true);
		assertNotNull(Host.service(PullAndPushNotificationService.class));

		View share = settings.findViewById(R.id.setting_dlan_status);
		slide(share, true);
		assertNotNull(Host.service(DMSService.class));
		// Sliding to the on side of a switch that is already on leaves it on rather than toggling
		// it, and the preference stays true.
		slide(share, true);
		assertNotNull(Host.service(DMSService.class));
		assertTrue(SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false));
		slide(share, false);
		assertNull(Host.service(DMSService.class));
		assertFalse(SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", true));

		settings.findViewById(R.id.setting_item_skin).performClick();
		// Two skins are offered; item 1 is the World Cup skin named by the status.
		shadowOf(waitForList(2)).clickOnItem(1);
		settle();
		assertEquals(str(R.string.setting_skin_worldcup), status(settings, R.id.setting_item_skin_status));

		settings.findViewById(R.id.setting_item_city).performClick();
		Activity region = Host.follow();
		assertTrue(region instanceof RegionActivity);
		ListView places = (ListView) region.findViewById(R.id.region_select_listview);
		// Three levels of region, each loaded in turn, so each list is polled before its row is
		// tapped; the last tap closes the screen.
		for (String place : new String[] { "Northmoor", "Harbourton", "Harbourton Cable" }) {
			assertTrue(Host.waitFor(() -> Host.texts(places).contains(place), 10000));
			tapRow(places, place);
		}
		assertTrue(region.isFinishing());
		// A new settings screen reads the stored region and lead time back.
		Activity again = Host.open(new Intent(Host.app(), SettingActivity.class));
		assertEquals("Harbourton Cable", status(again, R.id.setting_item_city_status));
		assertEquals(lead + " min", status(again, R.id.setting_item_alarm_status));

		// the slide menu of the next "me" screen wears the skin's background (320x480, not the 48x80 default)
		Activity skinned = Host.open(new Intent(Host.app(), PersonalityActivity.class));
		ImageView background = (ImageView) skinned.findViewById(R.id.slide_bg_imageView);
		// height*2 == width*3 holds for 320x480 (960 == 960) but not for the 48x80 default (160
		// against 144).
		assertTrue(Host.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight() * 2
						== ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() * 3, 10000));

		// so does the next splash: the skin's green picture, not the default blue one
		ImageView splash = (ImageView) Host.launch().findViewById(R.id.imageView_bg);
		assertTrue(Host.waitFor(() -> splash.getDrawable() instanceof BitmapDrawable, 10000));
		// A pixel near the corner must be more green than blue.
		int pixel = ((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(10, 10);
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > Color.blue(pixel));
	}

	@Test
	public void aSkinArchiveWithoutFolderEntriesIsUnpackedAndApplied() throws Exception {
		File zip = File.createTempFile("worldcup", ".zip");
		zip.deleteOnExit();
		// An archive with one file entry of one byte and no folder entries, so unpacking has to
		// create the parent folders itself.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("worldcup/phone/loading.jpg"));
			out.write(1);
		}
		File skins = new File(Files.createTempDirectory("data").toFile(), "skin");
		String path = SkinManager.getSkinPath();
		// Points skin storage at a temporary folder, ending in a slash like the original, and
		// restores the old path in finally for later tests.
		ReflectionHelpers.setStaticField(SkinManager.class, "mPath", skins.getPath() + "/");
		try {
			Host.app().startService(new Intent(Host.app(), SkinService.class)
					.putExtra(SkinService.THEME, "worldcup").putExtra(SkinService.FILE_PATH, zip.getPath()));
			Host.runServices();
			assertTrue(Host.waitFor(() -> "worldcup".equals(SkinManager.getSelectedTheme(Host.app())), 10000));
		} finally {
			ReflectionHelpers.setStaticField(SkinManager.class, "mPath", path);
		}
		// The entry was unpacked under the new path, folders included.
		assertTrue(new File(skins, "worldcup/phone/loading.jpg").isFile());
	}

	@Test
	public void skinListFailingAfterTheSettingsAreLeftOnlySaysSo() throws Exception {
		// The skin list is requested from an address that gives no list; Host.shutdown then leaves
		// the settings while the request is still running.
		Host.app().getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.server_url_header_preference_key, "http://127.0.0.1:9/").commit();
		Activity settings = Host.open(new Intent(Host.app(), SettingActivity.class));
		settings.findViewById(R.id.setting_item_skin).performClick();
		Host.shutdown();
		assertTrue(Host.waitFor(() -> {
			// Each poll runs what the main looper has due, so the error toast can be posted after
			// the screen is gone.
			settle();
			return str(R.string.settings_skin_getting_error).equals(ShadowToast.getTextOfLatestToast());
		}, 10000));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletMenuSwapsItsPanes() throws Exception {
		DataServer server = serve(NEWER);
		Activity me = Host.open(new Intent(Host.app(), PersonalityHDActivity.class));
		// The settings pane shows as soon as the tablet screen opens.
		assertNotNull(me.findViewById(R.id.setting_item_alarm));

		tapRow(menu(me), str(R.string.settings_suggest));
		((EditText) me.findViewById(R.id.feedback_info)).setText("Tablet words");
		me.findViewById(R.id.imageButton_right).performClick();
		assertTrue(Host.waitFor(() -> str(R.string.setting_feed_send_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Tablet words"));

		tapRow(menu(me), str(R.string.settings_update));
		// The update pane's button shows once the version check has answered.
		assertTrue(Host.waitFor(() -> me.findViewById(R.id.personality_update_button).getVisibility() == View.VISIBLE, 10000));
		assertEquals("2.0" + str(R.string.update_new), status(me, R.id.update_check));
		assertEquals("Faster lists.", status(me, R.id.update_tip));
		me.findViewById(R.id.personality_update_button).performClick();
		DownloadManager downloads = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(server.url() + "download/WatchTV.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// the installer may read the finished download for long: its file goes with the pane
		Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		Host.idleFor(6000);
		assertEquals(1, shadowOf(downloads).getRequestCount());

		tapRow(menu(me), str(R.string.settings_about));
		// Switching to About removes the download request.
		assertEquals(0, shadowOf(downloads).getRequestCount());
		assertTrue(Host.texts(me.findViewById(R.id.personality_fragment)).contains(str(R.string.app_name) + " V1.0"));
		tapRow(menu(me), str(R.string.settings_instruction));
		assertTrue(Host.texts(me.findViewById(R.id.personality_fragment)).contains(str(R.string.anzhuangxinxi)));
	}

	@Test
	public void pushNoticesFromSplashAndBootArePostedOnceAndOpenTheirPage() throws Exception {
		// A notice record with id 7, a title, a text and a page path; its content intent views the
		// server address followed by that path.
		DataServer server = serve("notice\t7\t00:00\t\tDerby night\tFootball tonight.\tnotice/7.html");
		SharedPreferenceUtil.setPreferenceBooleanValue("frist_start", false);
		Host.launch();
		Host.runServices();
		assertNotNull(Host.service(PullAndPushNotificationService.class));
		NotificationManager notices = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(() -> shadowOf(notices).size() == 1, 10000));
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("Derby night", shadowOf(notice).getContentTitle().toString());
		assertEquals("Football tonight.", shadowOf(notice).getContentText().toString());
		notice.contentIntent.send();
		Intent opened = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url() + "notice/7.html", opened.getDataString());

		// on boot the poller starts again and meets the same notice: not posted twice
		Host.app().stopService(new Intent(Host.app(), PullAndPushNotificationService.class));
		Host.runServices();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		Host.runServices();
		assertNotNull(Host.service(PullAndPushNotificationService.class));
		// The condition is never true, so this only lets 1500 ms pass for the restarted poller to
		// run.
		Host.waitFor(() -> false, 1500);
		assertEquals(1, shadowOf(notices).size());

		// a new notice id is posted
		Host.app().stopService(new Intent(Host.app(), PullAndPushNotificationService.class));
		Host.runServices();
		// A second server with notice id 8 and an empty page path replaces the first.
		serve("notice\t8\t00:00\t\tCoast Watch\tLifeboats at eight.\t");
		Host.app().startService(new Intent(Host.app(), PullAndPushNotificationService.class));
		Host.runServices();
		assertTrue(Host.waitFor(() -> shadowOf(notices).size() == 2, 10000));

		// started again while it runs (Settings after Splash), then stopped: no poller is left
		Timer first = ReflectionHelpers.getStaticField(PullAndPushNotificationService.class, "timer");
		Host.app().startService(new Intent(Host.app(), PullAndPushNotificationService.class));
		Host.runServices();
		Host.app().stopService(new Intent(Host.app(), PullAndPushNotificationService.class));
		Host.runServices();
		try {
			// A cancelled java.util.Timer throws IllegalStateException from schedule, so the catch
			// proves the first poller was stopped.
			first.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the first poller still polls");
		} catch (IllegalStateException cancelled) {
		}
	}

	/** Slides a switch to one side and lets go. */
	static void slide(View wiper, boolean on) {
		// On touches the right edge (width minus 1, at least 0), off touches x = -1, left of the
		// view; down and up at the same point, then services run so any start or stop has already
		// happened.
		float x = on ? Math.max(wiper.getWidth() - 1, 0) : -1;
		wiper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		wiper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		Host.runServices();
	}
}
