/*
 * Robolectric tests for reservations, seeded through the CustomFileUtility store and then read
 * back through the list screens, the reminder alarm and the storage calls. reserveThree stores one
 * past and two upcoming reservations, and checkList reads the shown list on phone and tablet
 * alike, then cancels one. reminderTap schedules and fires an alarm and returns the notification's
 * intent, which dialogAfterTheTap opens once a SetTopBox has been started and paired, so the
 * reminder dialog can reach the box. The box field is the only state passed to tearDown, and tests
 * that never call dialogAfterTheTap leave it null.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainTabActivity;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.CustomTimeUtility;
import com.caldanor.watchtv.util.ParamOfSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.stb.SetTopBox;

/** Reservations: the list (phone and tablet), the reminder and its dialog, and the storage rules. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	/**
	 * One day in milliseconds, 86,400,000, used as the offset for day(); the L on the last factor
	 * makes the whole product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final CustomFileUtility store = CustomFileUtility.getCustomFileUtility();

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		store.getMyYuyueArray();
	}

	/**
	 * Set only by dialogAfterTheTap; tearDown passes it to Host.stopSetTopBox even when it is
	 * still null.
	 */
	private SetTopBox box;

	@After
	public void tearDown() {
		Host.shutdown();
		Host.stopSetTopBox(box);
	}

	/**
	 * Formats now plus the offset as a date in the default zone, for example day(DAY) is
	 * tomorrow's date and day(-DAY) yesterday's.
	 */
	static String day(long offsetMillis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	/** Yesterday's (past), then two upcoming reservations on the next two days. */
	private void reserveThree() {
		// Stored out of date order, with tomorrow's added last, so checkList's order checks pass
		// only if the list sorts by date.
		store.addYuyueEPG("WTV News", day(-DAY), "501", "08:00", "Morning News", "3600", "1");
		store.addYuyueEPG("WTV One", day(2 * DAY), "502", "09:00", "Harbour Lights", "3600", "2");
		store.addYuyueEPG("WTV News", day(DAY), "503", "08:00", "Morning News", "3600", "1");
	}

	/**
	 * Each heading must come before its own programme, so the expected order is tomorrow heading,
	 * Morning News, the next day's heading, then Harbour Lights.
	 */
	private static void checkList(Activity screen, android.view.View list) {
		List<String> texts = Host.texts(list);
		CustomTimeUtility days = CustomTimeUtility.getCustomTimeUtility();
		// Index 1 of the day window is tomorrow, because storageRules shows index 0 is today; a
		// heading is the day array entry, three spaces, then the MM-dd label.
		String tomorrow = days.getDateArray().get(1) + "   " + days.getDateStrNoYearWithIndex(1);
		String after = days.getDateArray().get(2) + "   " + days.getDateStrNoYearWithIndex(2);
		assertTrue(texts.toString(), texts.indexOf(tomorrow) < texts.indexOf("Morning News"));
		assertTrue(texts.toString(), texts.indexOf("Morning News") < texts.indexOf(after));
		assertTrue(texts.toString(), texts.indexOf(after) < texts.indexOf("Harbour Lights"));
		// First and last index being equal means Morning News shows exactly once, so yesterday's
		// copy must not be listed.
		assertEquals(texts.toString(), 1, texts.lastIndexOf("Morning News") - texts.indexOf("Morning News") + 1);
		// findViewById returns the first cancel control in the tree, which belongs to the first
		// row, tomorrow's Morning News.
		list.findViewById(R.id.order_cancel_rl).performClick();
		assertFalse(Host.texts(list).contains("Morning News"));
		// Three were stored and one was cancelled, so a count of 1 also needs the past reservation
		// to be gone from storage by this point.
		assertEquals(1, CustomFileUtility.getCustomFileUtility().getMyYuyueArray().size());
	}

	@Test
	public void phoneMoreMenuListsUpcomingReservationsByDayAndCancels() {
		reserveThree();
		Activity home = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		// On the phone the title's right button opens the More popup; its reservation row then
		// starts OrderManageActivity.
		home.findViewById(R.id.relativeLayout_title_right_button).performClick();
		PopupWindow more = shadowOf(Host.app()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.more_relative_reservation).performClick();
		Activity orders = Host.follow();
		assertEquals(OrderManageActivity.class, orders.getClass());
		checkList(orders, orders.findViewById(R.id.order_list_ll));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletTopBarShowsTheReservationsPopup() {
		reserveThree();
		// The sw600dp-land qualifier gives the HD channel list, where the reservation button opens
		// a popup in place instead of a new screen.
		FragmentActivity tv = (FragmentActivity) Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		tv.findViewById(R.id.top_bar_reservation).performClick();
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		checkList(tv, popup.getContentView().findViewById(R.id.order_list_ll));
	}

	/**
	 * Reserves a box guide row (no EPG id, ican.md 3.2) starting in eight minutes, fires its alarm at
	 * the lead time and returns the notification's tap.
	 */
	private Intent reminderTap() {
		// Lead time set to 5 minutes, the number the notification text and the lead check below
		// expect.
		ParamOfSet.yuyue_alarm_tixing_shijian = 5;
		// Rounds down to a whole minute and adds eight, so the start lies 7 to 8 minutes ahead;
		// for example 10:00:30 gives 10:08:00. The HH:mm text stores no seconds, so the start has
		// to fall on a whole minute.
		long start = (System.currentTimeMillis() / 60000 + 8) * 60000;
		String time = new SimpleDateFormat("HH:mm").format(new Date(start));
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start));
		store.addYuyueEPG("WTV News", date, "", time, "Night News", "3600", "1");
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		long due = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
		// The trigger time is read against elapsedRealtime; time to start minus time to alarm
		// should be the lead, for example 450 s minus 150 s is 300 s, within a 2 s tolerance.
		long lead = (start - System.currentTimeMillis()) - (due - SystemClock.elapsedRealtime());
		assertTrue("lead " + lead, Math.abs(lead - 5 * 60000) < 2000);

		// Exactly one alarm must be due by the trigger time; firing it posts the reminder
		// notification checked below.
		assertEquals(1, Host.fireAlarmsDueBy(due));
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		String text = shadowOf(posted.get(0)).getContentText().toString();
		assertTrue(text, text.contains("WTV News") && text.contains("Night News") && text.contains("5"));
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("FromNotification", false));
		return tap;
	}

	/** The tap opens the main screen; once it has connected to the paired box it shows the dialog. */
	private AlertDialog dialogAfterTheTap(Class<? extends Activity> screen) throws Exception {
		Intent tap = reminderTap();
		// The box is started and paired before the tap is opened, because the dialog appears only
		// after the main screen has connected.
		box = Host.startSetTopBox();
		Host.pairBeforehand(box, Host.STB_ADDRESS);
		Host.runServices();
		Activity main = Host.open(tap);
		assertEquals(screen, main.getClass());
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OrderNotificationDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is order_about_to_play filled with the programme title first and the channel
		// name second.
		assertEquals(main.getString(R.string.order_about_to_play, "Night News", "WTV News"),
				shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void reminderOpensThePhoneScreenWhoseDialogPlaysOnTv() throws Exception {
		AlertDialog dialog = dialogAfterTheTap(ChannelListActivity.class);
		assertEquals("Watch on phone", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The positive button plays on the TV; each poll advances the clock 1000 ms until the box
		// logs the ENTER line for channel 1, the channel number stored by reminderTap.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> {
			Host.idleFor(1000);
			return box.lines().contains("key 28 (ENTER): channel 1 WTV News");
		}, 5000));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void reminderOpensTheTabletTabsWithTheDialog() throws Exception {
		AlertDialog dialog = dialogAfterTheTap(WatchTVMainTabActivity.class);
		assertEquals("Watch on tablet", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void aReservationWithoutAStartTimeStillGetsItsDialog() {
		// A reservation with an empty start time; the dialog must still find it by id 601 and must
		// not call it expired.
		store.addYuyueEPG("WTV One", day(0), "601", "", "Harbour Lights", "3600", "2");
		OrderNotificationDialog dialog = new OrderNotificationDialog(Host.app());
		assertTrue(dialog.setProgramId(601));
		assertFalse(Host.app().getString(R.string.order_expired).equals(shadowOf(dialog).getMessage().toString()));
	}

	@Test
	public void storageRules() {
		// the day window: today first, seven days, labels
		CustomTimeUtility days = CustomTimeUtility.getCustomTimeUtility();
		// The day window covers today as index 0 through index 6; seven days ahead and yesterday
		// both give -1.
		assertEquals(0, days.getDayIndexWithDate(day(0)));
		assertEquals(6, days.getDayIndexWithDate(day(6 * DAY)));
		assertEquals(-1, days.getDayIndexWithDate(day(7 * DAY)));
		assertEquals(-1, days.getDayIndexWithDate(day(-DAY)));
		assertEquals(7, days.getDateArray().size());
		assertEquals(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() + DAY)),
				days.getDateStrNoYearWithIndex(1));

		// reserving toggles; the same channel and time on another day is another reservation
		store.addYuyueEPG("WTV News", day(DAY), "", "08:00", "Morning News", "3600", "1");
		store.addYuyueEPG("WTV News", day(2 * DAY), "", "08:00", "Morning News", "3600", "1");
		// Each date is a separate reservation, even with the same channel and start time.
		assertTrue(store.isEPGAlreadyYuyued("WTV News", day(DAY), "08:00"));
		assertTrue(store.isEPGAlreadyYuyued("WTV News", day(2 * DAY), "08:00"));
		// Adding the same channel, date and time a second time removes it, which the next check
		// shows while the other day stays reserved.
		store.addYuyueEPG("WTV News", day(DAY), "", "08:00", "Morning News", "3600", "1");
		assertFalse(store.isEPGAlreadyYuyued("WTV News", day(DAY), "08:00"));
		assertTrue(store.isEPGAlreadyYuyued("WTV News", day(2 * DAY), "08:00"));
		// ids without an EPG id are ints, so the alarm's int finds them
		String id = store.getMyYuyueArray().get(0).get("epg_id");
		// Parsing and printing back the generated id must find the same record, so an id made
		// without an EPG id has the form of a plain int.
		assertNotNull(store.getYuyueWithEPGId(Integer.toString(Integer.parseInt(id))));

		// pruning drops past reservations only
		store.addYuyueEPG("WTV One", day(-DAY), "77", "08:00", "Harbour Lights", "3600", "2");
		// The toggled reservation is gone, so this count is the remaining upcoming one plus the
		// new past one.
		assertEquals(2, store.getMyYuyueArray().size());
		store.removeAllYuyueOutOfDate();
		assertEquals(1, store.getMyYuyueArray().size());
		assertEquals(day(2 * DAY), store.getMyYuyueArray().get(0).get("date"));
	}

	@Test
	public void rereadingTheReservationsLeavesNoFileOpen() {
		// Counts this process's open file descriptors, which needs a Linux /proc. 100 reads that
		// each kept a file open would add 100; the margin of 50 leaves room for descriptors the
		// JVM opens for itself.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++)
			store.getMyYuyueArray();
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}
}
