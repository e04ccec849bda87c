/*
 * Runs MainActivity interactively. main stores the data folder and options in system properties,
 * then runs this class's only test through JUnit. That test builds a Device from those settings
 * and reads standard input one line at a time until end of input or "quit". Each command becomes a
 * Device call or a menu click, followed by an idle main looper. print then reports new error logs,
 * the labels and chart slices, a new toast, the warning notification and any screen the app waits
 * on. An exception or failed assertion inside a command is printed and the loop goes on.
 */
package com.valsanor.googleaccountstorage;

import static com.valsanor.googleaccountstorage.MainActivity.REQUEST_ACCOUNT_PICKER;
import static com.valsanor.googleaccountstorage.MainActivity.REQUEST_AUTHORIZATION;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import drive.DriveServer;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The start: MainActivity under Robolectric, with commands from standard input (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/**
	 * Toasts already reported; print shows the latest one only when this count has grown.
	 */
	private int toasts;
	/**
	 * Index of the first log entry print has not scanned yet.
	 */
	private int logs;

	public static void main(String[] args) {
		System.setProperty("launcher.data", args[0]);
		for (int i = 1; i < args.length; i++) {
			// Any argument other than --tablet is taken as the quota in bytes, and a later one
			// replaces an earlier. For example "data 1073741824 --tablet" gives a 1 GiB quota on a
			// tablet.
			System.setProperty(args[i].equals("--tablet") ? "launcher.tablet" : "launcher.quota", args[i]);
		}
		for (Failure failure : JUnitCore.runClasses(Launcher.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 whatever the failures; exiting also ends threads still running.
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		// The "xlarge" qualifier gives the tablet configuration; an empty string keeps the
		// default.
		RuntimeEnvironment.setQualifiers(System.getProperty("launcher.tablet") != null ? "xlarge" : "");
		Device device = new Device(new File(System.getProperty("launcher.data")),
				Long.parseLong(System.getProperty("launcher.quota", "" + DriveServer.DEFAULT_QUOTA)));
		device.start();
		System.out.println("locked to portrait: " + (device.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		print(device);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			// A limit of 2 keeps the rest of the line whole in words[1], spaces included. A
			// command that needs words[1] but has none throws ArrayIndexOutOfBoundsException,
			// which is caught below.
			String[] words = line.trim().split("\\s+", 2);
			System.out.println("> " + line);
			try {
				switch (words[0]) {
				case "pick" -> {
					// The account is added first, so any name can be picked.
					device.addAccount(words[1]);
					device.pick(words[1]);
				}
				case "allow" -> device.allow();
				case "deny" -> device.answer(REQUEST_AUTHORIZATION, Activity.RESULT_CANCELED, null);
				case "cancel" -> device.answer(REQUEST_ACCOUNT_PICKER, Activity.RESULT_CANCELED, null);
				case "reload" -> shadowOf(device.activity).clickMenuItem(R.id.action_getAccountInformations);
				case "disconnect" -> shadowOf(device.activity).clickMenuItem(R.id.action_disconnect);
				case "offline", "online" -> device.network(words[0].equals("online"));
				case "wait" -> {
					// Sleeps in 100 ms steps and idles after each, so work posted to the main
					// looper from other threads runs during the wait.
					for (long end = System.currentTimeMillis() + Long.parseLong(words[1]) * 1000;
							System.currentTimeMillis() < end;) {
						Thread.sleep(100);
						device.idle();
					}
				}
				case "restart" -> {
					// Same Device, server and stored preferences; only the activity is new.
					device.close();
					device.start();
				}
				case "shot" -> {
					View view = device.activity.getWindow().getDecorView();
					// A view not yet laid out has zero width or height, and createBitmap then
					// throws, which is caught below.
					Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(bitmap));
					try (FileOutputStream out = new FileOutputStream(words[1])) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
				default -> System.out.println("unknown command: " + line);
				}
				// Runs after every command, unknown ones included.
				device.idle();
			} catch (Exception | AssertionError e) {
				System.out.println("failed: " + e);
			}
			print(device);
		}
		device.close();
		device.server.stop();
	}

	private void print(Device device) {
		for (; logs < ShadowLog.getLogs().size(); logs++) {
			// Only ERROR and above are printed, and each entry is printed once because logs
			// persists.
			if (ShadowLog.getLogs().get(logs).type >= Log.ERROR) {
				System.out.println("log: " + ShadowLog.getLogs().get(logs).msg);
			}
		}
		if (device.activity.linearView != null) {
			System.out.println("screen: " + device.screen());
			GraphicalView chart = device.chart();
			// "hidden" when there is no chart or it is not shown; the slices are listed even when
			// hidden.
			System.out.print("chart: " + (chart != null && device.activity.linearView.isShown() ? "" : "hidden"));
			for (int i = 0; chart != null && i < chart.getSeries().getItemCount(); i++) {
				// Each slice prints its category, its value to one decimal and its colour as eight
				// hex ARGB digits.
				System.out.printf(" %s %.1f #%08X", chart.getSeries().getCategory(i), chart.getSeries().getValue(i),
						chart.getRenderer().getSeriesRendererAt(i).getColor());
			}
			System.out.println();
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + device.toast());
		}
		Notification warning = device.warning();
		// Printed after every command for as long as the notification stays posted.
		if (warning != null) {
			System.out.println("notification: " + warning.extras.getString(Notification.EXTRA_TITLE) + " - "
					+ warning.extras.getString(Notification.EXTRA_TEXT));
		}
		IntentForResult asked = device.pending();
		if (asked != null) {
			// Any request code other than the picker is reported as a Drive access request.
			System.out.println("asks: " + (asked.requestCode == REQUEST_ACCOUNT_PICKER ? "account picker"
					: "Drive access for " + asked.intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)));
		}
	}
}
