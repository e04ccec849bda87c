/*
 * Plays the phone and its user for MainActivity under Robolectric. The constructor starts a local
 * DriveServer over the data folder on a free port and publishes its address as the drive.rootUrl
 * property. The other methods add accounts and tokens to the shadow AccountManager, switch
 * connectivity, answer the screens the activity starts for a result, and read back its labels,
 * chart, toast and warning. start() must run before any method that touches activity.
 */
package com.valsanor.googleaccountstorage;

import static com.valsanor.googleaccountstorage.MainActivity.REQUEST_ACCOUNT_PICKER;
import static com.valsanor.googleaccountstorage.MainActivity.REQUEST_AUTHORIZATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;

import drive.DriveServer;

import org.achartengine.GraphicalView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The device's and the user's part for MainActivity, with the Drive stand-in over a data folder.
 */
class Device {
	/**
	 * The account, connectivity and notification services are fetched from this application
	 * context.
	 */
	final Context context = RuntimeEnvironment.getApplication();
	final DriveServer server;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * The connected NetworkInfo captured on the first network() call, kept so going online can put
	 * it back after offline replaced it with null.
	 */
	private NetworkInfo network;

	Device(File dataFolder, long quotaBytesTotal) throws IOException {
		// Port 0 lets the OS choose a free port, which getRootUrl then reports.
		server = new DriveServer(dataFolder.toPath(), quotaBytesTotal, 0);
		System.setProperty("drive.rootUrl", server.getRootUrl());
		// the fetch runs at once, so the app has settled when the main looper is idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * setup() takes the activity through create, start and resume; idle() then lets its posted
	 * work finish. After close() it can run again and builds a new activity.
	 */
	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	void close() {
		controller.pause().stop().destroy();
	}

	/**
	 * Runs every task queued on the paused main looper, including AsyncTask results, whose
	 * background part already ran inline.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void addAccount(String name) {
		shadowOf(AccountManager.get(context)).addAccount(new Account(name, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
	}

	/** What the consent screen stores when the user allows: the account's name is its token. */
	void grant(String name, String scope) {
		AccountManager.get(context).setAuthToken(new Account(name, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE), scope, name);
	}

	void network(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the first call captures; calling network(true) first just sets the current info
		// again.
		if (network == null) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(connected ? network : null);
	}

	/**
	 * Peeks without removing, so answer() can still take the same request; null when nothing is
	 * waiting.
	 */
	IntentForResult pending() {
		return shadowOf(activity).peekNextStartedActivityForResult();
	}

	/** Answers the screen that the app asked for last, which must be the one for this request. */
	void answer(int requestCode, int resultCode, Intent result) {
		// Removes the request, so a later pending() sees the next one.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("the app asks for no screen", started);
		// A mismatch throws AssertionError, which Launcher catches and prints.
		assertEquals(requestCode, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, resultCode, result);
		idle();
	}

	void pick(String name) {
		answer(REQUEST_ACCOUNT_PICKER, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
	}

	void allow() {
		assertEquals(REQUEST_AUTHORIZATION, pending().requestCode);
		Intent consent = pending().intent;
		// Account and scope come from the consent intent's extras, so the next getToken finds the
		// stored token.
		grant(consent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), consent.getStringExtra(GoogleAuthUtil.KEY_SCOPE));
		answer(REQUEST_AUTHORIZATION, Activity.RESULT_OK, null);
	}

	/**
	 * Empty labels give " |  | ".
	 */
	String screen() {
		return activity.usedSpaceTxt.getText() + " | " + activity.totalSpaceTxt.getText() + " | "
				+ activity.emailTxt.getText();
	}

	GraphicalView chart() {
		return (GraphicalView) activity.linearView.getChildAt(0);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	Notification warning() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MainActivity.ID_NOTIFICATION);
	}
}
