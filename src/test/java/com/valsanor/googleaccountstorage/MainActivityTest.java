/*
 * Checks MainActivity end to end against the local DriveServer. Before each test a new temporary
 * data folder and Device are made. An account's Drive usage is the length of one sparse file in
 * its folder. Tests then start the activity and play the user's answers. Assertions read the
 * labels, chart slices and colours, toasts, the warning notification and the Timer's internals.
 * The quota is DriveServer.DEFAULT_QUOTA, 15 GiB.
 */
package com.valsanor.googleaccountstorage;

import static com.valsanor.googleaccountstorage.MainActivity.REQUEST_ACCOUNT_PICKER;
import static com.valsanor.googleaccountstorage.MainActivity.REQUEST_AUTHORIZATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.valsanor.googleaccountstorage.constant.ConstantValues;
import com.valsanor.googleaccountstorage.ui.ChartManager;

import drive.DriveServer;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final long GIB = 1024L * 1024 * 1024;
	private static final String ALICE = "alice@example.com";
	private static final String BOB = "bob@example.com";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private Device device;

	@Before
	public void setUp() throws Exception {
		// The server starts here, so tearDown stops it even in tests that never start the
		// activity.
		device = new Device(data.getRoot(), DriveServer.DEFAULT_QUOTA);
	}

	@After
	public void tearDown() {
		// onResume starts a non-daemon Timer
		if (device.activity != null) {
			// Only tests that started an activity have one to close.
			device.close();
		}
		device.server.stop();
	}

	/** An account on the device whose Drive folder holds the given bytes. */
	private void account(String name, long bytesUsed, boolean granted) throws Exception {
		File folder = new File(data.getRoot(), name);
		folder.mkdirs();
		// setLength sizes the file without writing data, and the server sums file lengths, so used
		// equals bytesUsed. A second call for the same account replaces the size, as 14 GiB then
		// 13 GiB.
		try (RandomAccessFile file = new RandomAccessFile(new File(folder, "files.bin"), "rw")) {
			file.setLength(bytesUsed);
		}
		device.addAccount(name);
		if (granted) {
			// getToken looks up a token stored under this scope. With granted false none is
			// stored, and getToken throws UserRecoverableAuthException with a consent intent.
			device.grant(name, "oauth2:https://www.googleapis.com/auth/drive");
		}
	}

	private void remember(String name) {
		// commit is synchronous, so the name is stored before start() reads it.
		device.context.getSharedPreferences(ConstantValues.ACCOUNTNAME, 0).edit().putString(ConstantValues.NAME, name).commit();
	}

	private String string(int id) {
		return device.context.getString(id);
	}

	private void click(int id) {
		shadowOf(device.activity).clickMenuItem(id);
		device.idle();
	}

	private static String shows(String used, int percent, String account) {
		return used + " - " + percent + ".0% used | 15.00 GB available | " + account;
	}

	@Test
	public void startWithoutNetworkShowsTheToastThenReloadPicksAnAccount() throws Exception {
		account(ALICE, GIB, true);
		device.network(false);
		device.start();
		// While offline the activity asks for no screen at all.
		assertEquals(string(R.string.noInternetConnection), device.toast());
		assertNull(device.pending());
		device.network(true);
		click(R.id.action_getAccountInformations);
		device.pick(ALICE);
		assertEquals(shows("1.00 GB", 6, ALICE), device.screen());
	}

	@Test
	public void phoneIsLockedToPortrait() {
		device.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, device.activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletIsNotLockedToPortrait() {
		device.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, device.activity.getRequestedOrientation());
	}

	@Test
	public void firstStartPicksAnAccountAndShowsItsQuota() throws Exception {
		account(ALICE, 5 * GIB / 2, true);
		device.start();
		device.pick(ALICE);
		assertEquals(ALICE, device.context.getSharedPreferences(ConstantValues.ACCOUNTNAME, 0).getString(ConstantValues.NAME, null));
		// 2.5 GiB of 15 GiB is 16.67 percent, shown as 16.
		assertEquals(shows("2.50 GB", 16, ALICE), device.screen());
		assertEquals(View.VISIBLE, device.activity.linearView.getVisibility());
		// Slices hold negated percentages, -16 and -84, which add to -100. GraphicalView divides
		// by the total, so the signs cancel: -16 / -100 × 360 gives 57.6 degrees.
		assertEquals(-16, device.chart().getSeries().getValue(0), 0);
		assertEquals(-84, device.chart().getSeries().getValue(1), 0);
		assertEquals(ConstantValues.colorsNormal[0], device.chart().getRenderer().getSeriesRendererAt(0).getColor());
	}

	@Test
	public void rememberedAccountIsShownAtOnce() throws Exception {
		account(ALICE, GIB, true);
		remember(ALICE);
		device.start();
		assertNull(device.pending());
		assertEquals(shows("1.00 GB", 6, ALICE), device.screen());
	}

	@Test
	public void driveAccessIsAskedForThenShown() throws Exception {
		account(BOB, GIB, false);
		device.start();
		device.pick(BOB);
		// pick() asserts the next request is the account picker, so a denied consent must send the
		// app back to it.
		device.answer(REQUEST_AUTHORIZATION, Activity.RESULT_CANCELED, null);
		device.pick(BOB);
		device.allow();
		assertEquals(shows("1.00 GB", 6, BOB), device.screen());
	}

	@Test
	public void nearlyFullStorageRaisesTheWarningUntilFreed() throws Exception {
		// 14 of 15 GiB is 93 percent, above 90, so the warning is posted and the first slice is
		// red.
		account(ALICE, 14 * GIB, true);
		remember(ALICE);
		device.start();
		Notification notification = device.warning();
		assertEquals(string(R.string.warning), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(string(R.string.warningDescription), notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Color.RED, device.chart().getRenderer().getSeriesRendererAt(0).getColor());
		// Shrinking to 13 GiB gives 86 percent, and the refetch must take the warning away.
		account(ALICE, 13 * GIB, true);
		// UpdateView is run directly; the inline executor fetches at once and idle delivers the
		// result.
		device.activity.new UpdateView(device.activity).execute(ALICE);
		device.idle();
		assertNull(device.warning());
		assertEquals(shows("13.00 GB", 86, ALICE), device.screen());
	}

	@Test
	public void reloadFetchesAgainOrPicksAnAccount() throws Exception {
		account(ALICE, GIB, true);
		device.start();
		// With no account chosen, reload must ask for the picker again.
		device.answer(REQUEST_ACCOUNT_PICKER, Activity.RESULT_CANCELED, null);
		click(R.id.action_getAccountInformations);
		device.pick(ALICE);
		account(ALICE, 2 * GIB, true);
		click(R.id.action_getAccountInformations);
		assertEquals(string(R.string.reloadData), device.toast());
		assertEquals(shows("2.00 GB", 13, ALICE), device.screen());
		// Offline, reload keeps the 2 GB screen even though the file has grown to 3 GB.
		device.network(false);
		account(ALICE, 3 * GIB, true);
		click(R.id.action_getAccountInformations);
		assertEquals(string(R.string.noInternetConnection), device.toast());
		assertEquals(shows("2.00 GB", 13, ALICE), device.screen());
	}

	@Test
	public void changeAccountForgetsItAndCancelBringsItBack() throws Exception {
		account(ALICE, GIB, true);
		account(BOB, 2 * GIB, true);
		remember(ALICE);
		device.start();
		// Disconnect must clear the stored name, blank the labels, hide the chart, show a toast
		// and ask for the picker.
		click(R.id.action_disconnect);
		assertFalse(device.context.getSharedPreferences(ConstantValues.ACCOUNTNAME, 0).contains(ConstantValues.NAME));
		assertEquals(" |  | ", device.screen());
		assertEquals(View.INVISIBLE, device.activity.linearView.getVisibility());
		assertEquals(string(R.string.accountChanged), device.toast());
		// Cancelling the picker after a disconnect restores the previous account.
		device.answer(REQUEST_ACCOUNT_PICKER, Activity.RESULT_CANCELED, null);
		assertEquals(shows("1.00 GB", 6, ALICE), device.screen());
		click(R.id.action_disconnect);
		device.pick(BOB);
		assertEquals(shows("2.00 GB", 13, BOB), device.screen());
		assertEquals(View.VISIBLE, device.activity.linearView.getVisibility());
		device.network(false);
		// Offline, disconnect changes nothing and asks for no screen.
		click(R.id.action_disconnect);
		assertEquals(string(R.string.noInternetConnection), device.toast());
		assertEquals(shows("2.00 GB", 13, BOB), device.screen());
		assertNull(device.pending());
	}

	@Test
	public void autoRefreshRunsEveryHalfHourWhileResumed() throws Exception {
		account(ALICE, GIB, true);
		remember(ALICE);
		device.start();
		Object timer = field(device.activity, MainActivity.class, "autoUpdate");
		Object queue = field(timer, timer.getClass(), "queue");
		// The JDK's Timer keeps its tasks in a heap that starts at index 1, so index 1 holds the
		// earliest task.
		TimerTask task = ((TimerTask[]) field(queue, queue.getClass(), "queue"))[1];
		// fixed-delay tasks keep their period negated
		assertEquals(-30 * 60 * 1000L, field(task, TimerTask.class, "period"));
		long firstRun = (Long) field(task, TimerTask.class, "nextExecutionTime") - System.currentTimeMillis();
		// The first run comes one full period after resume, not at once.
		assertTrue(firstRun > 29 * 60 * 1000L && firstRun <= 30 * 60 * 1000L);

		account(ALICE, 2 * GIB, true);
		// Running the task directly on the test thread skips the half-hour wait.
		task.run();
		device.idle();
		assertEquals(string(R.string.reloadData), device.toast());
		assertEquals(shows("2.00 GB", 13, ALICE), device.screen());
		device.network(false);
		task.run();
		device.idle();
		assertEquals(string(R.string.noInternetConnection), device.toast());

		// Pausing must cancel the Timer, which empties its queue; resuming again gives tearDown's
		// close() a resumed activity to pause.
		device.controller.pause();
		assertEquals(0, field(queue, queue.getClass(), "size"));
		device.controller.resume();
	}

	private static Object field(Object object, Class<?> type, String name) throws Exception {
		// getDeclaredField sees only fields declared on type itself, hence the class argument.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void failedFetchLeavesTheScreenAsItWas() throws Exception {
		account(ALICE, GIB, true);
		remember(ALICE);
		device.start();
		new File(data.getRoot(), ALICE + "/files.bin").delete();
		// The folder can be deleted only once empty; without it the server answers 404.
		new File(data.getRoot(), ALICE).delete();
		device.activity.new UpdateView(device.activity).execute(ALICE);
		// This name was never added to the device, so getToken fails before any request. Neither
		// fetch may change the screen.
		device.activity.new UpdateView(device.activity).execute("nobody@example.com");
		device.idle();
		assertEquals(shows("1.00 GB", 6, ALICE), device.screen());
		assertEquals(-6, device.chart().getSeries().getValue(0), 0);
	}

	@Test
	public void chartTakesTheAlertPaletteAboveNinetyAndShowsAtLeastHalfAPercent() {
		LinearLayout parent = new LinearLayout(device.context);
		ChartManager chartManager = new ChartManager(device.context, parent);
		// At exactly 90 the palette stays normal, so the alert palette starts above 90.
		chartManager.repaint(90);
		GraphicalView chart = (GraphicalView) parent.getChildAt(0);
		assertEquals(ConstantValues.colorsNormal[0], chart.getRenderer().getSeriesRendererAt(0).getColor());
		chartManager.repaint(0);
		// repaint replaces the chart instead of adding a second one.
		assertEquals(1, parent.getChildCount());
		chart = (GraphicalView) parent.getChildAt(0);
		// Zero percent is drawn as 0.5 so the used slice stays visible, leaving 99.5 for the free
		// slice.
		assertEquals(-0.5, chart.getSeries().getValue(0), 0);
		assertEquals(-99.5, chart.getSeries().getValue(1), 0);
	}
}
