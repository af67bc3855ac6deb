/*
 * Supplies the system behaviour that tests and the start command need under Robolectric. open and
 * follow resolve intents through the manifest and keep every ActivityController; runServices turns
 * recorded start and stop requests into created, started and destroyed services; fireAlarmsDueBy
 * fires scheduled alarms; and the idle methods run the main looper on a clock that moves. The
 * services map, activities list and watchers are static, shared state that shutdown empties, so it
 * must run at the end of each test. The dialog helpers post user actions from watcher threads onto
 * the main looper, and waitFor lets background threads and main-looper handlers meet.
 */
package com.caldanor.watchtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldanor.tve.IpUtil;
import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.TVEUtil;
import com.caldanor.tve.view.InputDialog;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.server.DataServer;
import standin.stb.SetTopBox;

/**
 * The host's part that Robolectric leaves out: it follows the next started activity, creates and
 * starts the recorded services (implicit actions resolved through the manifest), fires due alarms
 * and opens the current tab's activity. Used by the tests and by the start command (StartApp).
 */
public final class Host {

	/**
	 * Keyed by service class name in start order; a later start of the same class reuses its
	 * controller, so each service is created once.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Every activity the host opened, kept so that shutdown can tear them down and returnTo can
	 * find one.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * A relative path, read from the run's working directory; the data server and the box are both
	 * started from it.
	 */
	public static final File WORLD = new File("stubs/world.txt");
	/**
	 * Also stored as the app's discovery address, so the app's search goes to the box here.
	 */
	public static final String STB_ADDRESS = "127.0.0.2";

	/**
	 * Kept across tests and never stopped here, so every test talks to the first server started.
	 */
	private static DataServer dataServer;

	private Host() {
	}

	/**
	 * Starts the data server stand-in once for the whole run (the app reads some addresses once)
	 * and points the app's settings at this machine: the data server and the discovery address.
	 */
	public static DataServer pointAtThisMachine() throws Exception {
		return pointAtThisMachine(app());
	}

	static DataServer pointAtThisMachine(Context app) throws Exception {
		// Port 0 lets the system pick a port; the server writes its log under target.
		if (dataServer == null)
			dataServer = DataServer.start(0, WORLD, new File("target/data-server.log"));
		// commit writes at once, so the app's next read of these preferences sees both values.
		app.getSharedPreferences(Constant.preference_file_name, Context.MODE_PRIVATE).edit()
				.putString(Constant.server_url_header_preference_key, dataServer.url())
				.putString(Constant.stb_broadcast_address_preference_key, STB_ADDRESS).commit();
		return dataServer;
	}

	/** The threads that wait for a dialog; a test's end stops the ones that still wait. */
	private static final List<Thread> watchers = new ArrayList<Thread>();

	/**
	 * Does what the user does in a modal dialog that blocks the main thread in a loop of its own
	 * (InputDialog.showDialog): another thread waits until a new dialog of the class shows, then
	 * runs the action on the main thread, where the dialog's loop picks it up.
	 */
	public static void whenDialogShows(final Class<? extends Dialog> cls, final Consumer<Dialog> action) {
		// The latest dialog before waiting; only a different one counts, so a dialog that is
		// already up does not trigger the action.
		final Dialog before = ShadowDialog.getLatestDialog();
		final Handler main = new Handler(Looper.getMainLooper());
		Thread watcher = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					final Dialog dialog = ShadowDialog.getLatestDialog();
					// Needs the class, a new instance and isShowing, since a dialog can be
					// recorded before it shows.
					if (cls.isInstance(dialog) && dialog != before && dialog.isShowing()) {
						// The action is posted, not run here, because the dialog's views belong to
						// the main thread, where the dialog's own loop runs the message.
						main.post(new Runnable() {
							public void run() {
								action.accept(dialog);
							}
						});
						// Each watcher acts once and ends after posting.
						return;
					}
					try {
						// Polls every 20 ms; an interrupt from shutdown ends the watcher.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		watcher.setDaemon(true);
		// watchers is shared with shutdown, so both lock it.
		synchronized (watchers) {
			watchers.add(watcher);
		}
		watcher.start();
	}

	/**
	 * Pairs this phone with a box beforehand over its control link, as a first connection with the
	 * code would, and stores the box's address as the app does; the app then connects to it at
	 * start, or when asked to, without a code.
	 */
	public static void pairBeforehand(SetTopBox box, String address) throws Exception {
		// One link to port 8010 carries the bind request and then the verification code.
		Socket link = new Socket(address, 8010);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
			String device = IpUtil.getLocalMacAddress(app());
			// Each request is one GET line ended by an empty line; its reply line is read before
			// the next request goes out, so the two replies do not mix.
			link.getOutputStream().write(("GET /ConnSTB?deviceID=" + device + " HTTP/1.1\r\n\r\n").getBytes());
			in.readLine();
			link.getOutputStream().write(("GET /VeriPhone?VeriCode=" + box.pairingCode() + " HTTP/1.1\r\n\r\n").getBytes());
			in.readLine();
		} finally {
			link.close();
		}
		// The address goes under stbip in the STB preferences; commit makes it readable at once.
		app().getSharedPreferences("STB", Context.MODE_PRIVATE).edit().putString("stbip", address).commit();
	}

	/** Starts the set-top box stand-in on its loopback address; stop it at the end of the test. */
	public static SetTopBox startSetTopBox() throws Exception {
		return SetTopBox.start(STB_ADDRESS, WORLD);
	}

	/** Ends the app's control link and stops a box that was started, if any. */
	public static void stopSetTopBox(SetTopBox box) {
		if (box != null) {
			// The app's link is closed before the box stops.
			TVEUtil.closeConnect();
			box.stop();
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the launcher activity that the manifest names. */
	public static Activity launch() {
		// Depends on the manifest's launcher entry; open throws if nothing resolves.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(intent);
	}

	/** Creates, starts and resumes the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		Class<? extends Activity> cls;
		try {
			// The class is loaded by the resolved component's name, so an implicit intent works
			// like an explicit one.
			cls = (Class<? extends Activity>) Class.forName(resolve(intent, false).getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// setup takes the activity through create, start, postCreate, resume and visible; the idle
		// afterwards runs work those steps posted before the caller gets the activity.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		idle();
		return controller.get();
	}

	/** Follows the next activity that the app started, or returns null when it started none. */
	public static Activity follow() {
		// Each call takes one recorded start from the shadow application, oldest first.
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : open(next);
	}

	/** Opens the current tab's content activity of a tab activity. */
	public static Activity currentTab(TabActivity tabs) {
		TabHost host = tabs.getTabHost();
		// The tab's content is an intent that the TabHost shadow records but never launches.
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		Activity tab = open(intent);
		// Setting mParent makes the tab see the tab activity as its parent, as it would under a
		// real TabHost.
		ReflectionHelpers.setField(tab, "mParent", tabs);
		return tab;
	}

	/** Creates and starts every service that the app asked for, and destroys the ones it stopped. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent intent;
		// Stops are handled before starts, so a service that was stopped and then started again
		// since the last call is created anew.
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			// A stop for a class the host never created finds nothing and is ignored.
			ServiceController<? extends Service> controller = services.remove(resolve(intent, true).getClassName());
			if (controller != null)
				controller.destroy();
		}
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = resolve(intent, true).getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				try {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, controller);
			}
			// The start id is the map size: the first class gets 1, a second class 2, and a repeat
			// start of the first class also gets 2.
			controller.withIntent(intent).startCommand(0, services.size());
		}
		// Work posted in onCreate or onStartCommand runs before this returns.
		idle();
	}

	/** The running service of a class, or null. */
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : cls.cast(controller.get());
	}

	/** Fires every alarm due by the given time, as AlarmManager would. */
	public static int fireAlarmsDueBy(long time) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// fired counts the alarms whose trigger time was at or before time.
		int fired = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= time) {
				alarms.fireAlarm(alarm);
				fired++;
			}
		}
		idle();
		return fired;
	}

	/**
	 * Destroys the services and activities that the host made (services bind ports). The region
	 * that a box's channel list makes the app ask the data server for is let in first, so it
	 * reaches this test's app and not the next one's.
	 */
	public static void shutdown() {
		// When a box channel list is loaded, waits up to 5 s for the region id to leave "0"; the
		// result is not checked, so a region that never comes only delays teardown.
		if (STBChannelListHelper.getChannelList() != null)
			waitFor(() -> !"0".equals(RegionSelectHelper.getReginId()), 5000);
		synchronized (watchers) {
			// The interrupt ends a waiting watcher's sleep, so it cannot act on the next test's
			// dialog.
			for (Thread watcher : watchers)
				watcher.interrupt();
			watchers.clear();
		}
		// Services are destroyed before activities.
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
		for (ActivityController<? extends Activity> controller : activities) {
			// Each activity's teardown is tried on its own, so one that fails does not leave the
			// rest running.
			try {
				if (!controller.get().isDestroyed())
					controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// an activity that the app already finished or that fails in teardown
			}
		}
		activities.clear();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		// With end at the current uptime, only tasks already due run, and the clock moves only if
		// a stuck instant forces a frame.
		runUntil(SystemClock.uptimeMillis());
	}

	/** Lets the main looper's clock run on (animations, delayed messages). */
	public static void idleFor(long millis) {
		runUntil(SystemClock.uptimeMillis() + millis);
	}

	/**
	 * Runs the main looper's tasks up to a clock time. A view that reposts itself at once while
	 * it waits for the clock (a Gallery's fling) would never end under a stopped clock, so after
	 * 200 tasks at one instant the clock moves on by a frame, as it would on a device. A frame that
	 * runs ahead of the end (to lift a view's sync barrier) moves the clock too; what is due by
	 * then still runs.
	 */
	private static void runUntil(long end) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int atOnce = 0;
		while (true) {
			Duration next = looper.getNextScheduledTaskTime();
			long now = SystemClock.uptimeMillis();
			// Stops when the queue is empty (a zero time) or the next task is later than both end
			// and now; the max lets overdue tasks run even when end is already past.
			if (next.isZero() || next.toMillis() > Math.max(end, now))
				break;
			// A later task that is due by end moves the clock exactly to its time: with now at
			// 1000, end at 2000 and a task at 1500, the clock goes to 1500 and the task runs.
			if (next.toMillis() > now)
				ShadowSystemClock.advanceBy(Duration.ofMillis(next.toMillis() - now));
			else if (++atOnce > 200) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
				atOnce = 0;
				// Once a forced frame carries the clock past end, the call stops without running
				// more tasks.
				if (SystemClock.uptimeMillis() > end)
					break;
			}
			looper.runOneTask();
		}
		long now = SystemClock.uptimeMillis();
		// The clock always reaches end, so idleFor moves time by millis even when nothing is
		// queued.
		if (now < end)
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
	}

	/** Waits for background threads, running the main looper, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		// Uses wall-clock nanoTime, since idle moves the looper's clock and cannot measure the
		// timeout.
		long end = System.nanoTime() + timeoutMillis * 1000000L;
		while (true) {
			// The looper runs before each check, so main-thread handlers fed by background threads
			// get their messages.
			idle();
			if (condition.getAsBoolean())
				return true;
			if (System.nanoTime() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The texts of the visible TextViews under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are dropped and the rest are trimmed.
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}

	/** Draws the activity's window into a PNG file (needs the native graphics mode). */
	public static File screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A window not yet laid out has zero size, so 480 by 800 is used instead.
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	private static ComponentName resolve(Intent intent, boolean service) {
		// An explicit component is used as it is; otherwise the package manager resolves the
		// intent against the manifest.
		if (intent.getComponent() != null)
			return intent.getComponent();
		ResolveInfo info = service ? app().getPackageManager().resolveService(intent, 0)
				: app().getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new IllegalStateException("nothing in the manifest handles " + intent);
		return service ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
				: new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/**
	 * The user comes back to an activity when the one opened over it has finished: it was covered
	 * (paused, stopped), so it restarts and resumes.
	 */
	public static void returnTo(Activity activity) {
		for (ActivityController<? extends Activity> controller : activities)
			if (controller.get() == activity)
				controller.pause().stop().restart().start().resume();
		idle();
	}

	/** What each row of a list or grid shows: the texts of its visible TextViews, joined by spaces. */
	public static List<String> rows(android.widget.AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// Each row is built fresh by getView with no recycled view; a null adapter gives an empty
		// list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		return out;
	}

	/**
	 * Answers the next InputDialog: whenDialogShows, then revives the main looper. The dialog's loop ends
	 * by an exception thrown from a message; Robolectric's main looper takes that for a crash and
	 * waits for control tasks, so a second thread sets it going again and Looper.loop returns.
	 */
	public static void whenInputDialogShows(final Consumer<Dialog> action) {
		whenDialogShows(InputDialog.class, dialog -> {
			// The looper's control object is fetched on the main thread, inside the posted action,
			// before the dialog ends.
			final Object control = ReflectionHelpers.getField(Shadow.extract(Looper.getMainLooper()), "looperControlService");
			new Thread() {
				public void run() {
					try {
						// Waits up to 1000 times 10 ms for the exception that ends the dialog's
						// loop to mark the looper CRASHED.
						for (int i = 0; i < 1000 && !"CRASHED".equals(String.valueOf((Object) ReflectionHelpers.getField(control, "state"))); i++)
							Thread.sleep(10);
						ClassLoader loader = control.getClass().getClassLoader();
						Object queue = Shadow.extract(Looper.getMainLooper().getQueue());
						((AtomicReference<?>) ReflectionHelpers.getField(queue, "uncaughtExceptionRef")).set(null);
						@SuppressWarnings({ "unchecked", "rawtypes" })
						Object paused = Enum.valueOf((Class) Class.forName(control.getClass().getName() + "$State", true, loader), "PAUSED");
						synchronized (ReflectionHelpers.getField(control, "lock")) {
							ReflectionHelpers.setField(control, "state", paused);
						}
						Class<?> wake = Class.forName(control.getClass().getName() + "$EmptyCancelableFuture", true, loader);
						((Collection<Object>) ReflectionHelpers.getField(control, "controlQueue")).add(ReflectionHelpers.callConstructor(wake));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}.start();
			try {
				// The helper thread is already started, so it is watching when the action ends the
				// dialog's loop.
				action.accept(dialog);
			} finally {
				// a failed action still ends the dialog's loop, so the test fails instead of hanging
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
	}
}
