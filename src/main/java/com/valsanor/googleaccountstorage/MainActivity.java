package com.valsanor.googleaccountstorage;

import static com.valsanor.googleaccountstorage.constant.ConstantValues.ACCOUNTNAME;
import static com.valsanor.googleaccountstorage.constant.ConstantValues.NAME;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanor.googleaccountstorage.googleaccount.GoogleDriveData;
import com.valsanor.googleaccountstorage.ui.ChartManager;
import com.valsanor.googleaccountstorage.util.NetworkTester;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private static final String TAGLOG = "MainActivity";

	// ID notification
	static final int ID_NOTIFICATION = 0;

	LinearLayout linearView;

	// authorization service
	GoogleAccountCredential credential;

	private NotificationManager notificationManager;

	// Global variable to provide access to other classes
	GoogleDriveData googleDriveData;
	// account name
	String accountName;
	private String oldAccountName = null;

	// other costants
	private final double percentOfNotification = 90.0;

	// AsyncTask reloadValues auto update
	private Timer autoUpdate;
	// The delay (in milliseconds) until the run() method will be called for
	// the first time. here 30 minutes
	private final int refresh_starting_delay = 30 * 60 * 1000;
	// The delay (in milliseconds) between consequent calls to the run()
	// method. here 30 minute
	private final int refresh_interval = 30 * 60 * 1000;
	// to enable testing on emulator
	boolean testOnEmulator = false;

	// chart of the storage usage
	ChartManager chartManager;

	// views of main activity
	TextView usedSpaceTxt, totalSpaceTxt, emailTxt;

	// loads the Drive quota in the background and updates the views
	class UpdateView extends AsyncTask<String, Void, Boolean> {
		MainActivity mainActivity;

		UpdateView(MainActivity mainActivity) {
			this.mainActivity = mainActivity;
		}

		protected Boolean doInBackground(String... params) {
			Boolean result = true;
			Log.d(TAGLOG, "set credential");
			mainActivity.credential.setSelectedAccountName(params[0]);
			Log.d(TAGLOG, "credential set done");
			Log.d(TAGLOG, "getDriveService");
			// Rebuilt on every update from the credential just set to the chosen account.
			service = getDriveService(mainActivity.credential);
			Log.d(TAGLOG, "getDriveService done");
			try {
				Log.d(TAGLOG, "service.about");
				About about = service.about().get().execute();
				Log.d(TAGLOG, "service.about done");
				mainActivity.googleDriveData = new GoogleDriveData(about);
				Log.d(TAGLOG, mainActivity.googleDriveData.toString());
				return result;
			} catch (UserRecoverableAuthIOException userRecoverableException) {
				// The user must grant Drive access; the answer returns in onActivityResult as
				// REQUEST_AUTHORIZATION, which retries on RESULT_OK or reopens the account picker.
				mainActivity.startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
				result = false;
			} catch (IOException e) {
				Log.e(TAGLOG, e.getMessage(), e);
				result = false;
			}
			return result;
		}

		@SuppressLint("UseValueOf")
		protected void onPostExecute(Boolean result) {
			Log.d(TAGLOG, "result " + result);
			// In emulator mode the result is ignored and the chart gets a fixed 92.0.
			if (testOnEmulator) {
				mainActivity.chartManager.execute(92.0f);
			} else {
				// On failure the views keep their previous values.
				if (result) {
					// show used and total space
					mainActivity.usedSpaceTxt.setText(new StringBuilder().append(googleDriveData.getQuotaBytesUsedString()).append(" - ")
							.append(googleDriveData.getPercentageOfStorageUsageValue()).append(getResources().getString(R.string.percentageUsed))
							.toString());
					mainActivity.totalSpaceTxt.setText(new StringBuilder().append(googleDriveData.getQuotaBytesTotalString()).append(" ")
							.append(getResources().getString(R.string.available)).toString());
					mainActivity.emailTxt.setText(accountName);

					// Inclusive threshold: 90.0 percent used raises the warning, 89.9 clears it.
					if (googleDriveData.getPercentageOfStorageUsageValue() >= percentOfNotification) {
						createNotification(linearView);
					} else {
						// Only cancels once createNotification has obtained the manager; before
						// that there is nothing to clear.
						clearNotification();
					}

					// longValue truncates, so 89.7 percent is drawn as 89.
					mainActivity.chartManager.repaint(new Double(googleDriveData.getPercentageOfStorageUsageValue()).longValue());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without network no account is loaded and only the toast is shown; the credential and
		// the views are still set up for reload and change account once the network returns.
		Log.d(TAGLOG, "getting GoogleAccountCredential");
		credential = GoogleAccountCredential.usingOAuth2(this, DriveScopes.DRIVE);
		Log.d(TAGLOG, "GoogleAccountCredential acquired");

		if (NetworkTester.isNetworkConnected(getApplicationContext())) {

			Log.d(TAGLOG, "is device a tablet: " + isTablet());
			if (!isTablet()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// load account name from shared preferences
			Log.d(TAGLOG, "get accountName from sharedPreferences");
			SharedPreferences settings = getSharedPreferences(ACCOUNTNAME, MODE_PRIVATE);
			accountName = settings.getString(NAME, "");

			// after closing emulator the accountName is lost, this permits to
			// reattach
			if (testOnEmulator) {
				accountName = "test.user@mail.example";
			}

			// Empty covers both first launch and a disconnected account, because storing null
			// removes the key and the "" default is returned.
			if (accountName == null || accountName.isEmpty()) {
				Log.d(TAGLOG, "accountName is empty");
				startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			} else {
				// onPostExecute is posted to the main thread, so it cannot run before this
				// onCreate returns; the views assigned below exist by then.
				new UpdateView(this).execute(accountName);
			}

		} else {
			showToast(getResources().getString(R.string.noInternetConnection));
		}
		setContentView(R.layout.activity_main);
		linearView = (LinearLayout) findViewById(R.id.linearView);
		chartManager = new ChartManager(this, linearView);

		usedSpaceTxt = (TextView) findViewById(R.id.usedAvailableSpace);
		totalSpaceTxt = (TextView) findViewById(R.id.totalAvailableSpace);
		emailTxt = (TextView) findViewById(R.id.emailTxt);
	}

	@Override
	public void onResume() {
		super.onResume();
		// reload values every refresh_interval milliseconds
		autoUpdate = new Timer();
		// TimerTask runs on a timer thread, so the update is posted with runOnUiThread, since the
		// AsyncTask must be started from the main thread. First run after 1,800,000 ms, then every
		// 1,800,000 ms.
		autoUpdate.schedule(new TimerTask() {
			// this is like a runnable running for every refresh_interval
			// milliseconds
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// it's possible that account name is null if network
						// does not respond during startup
						if (accountName != null && !accountName.isEmpty())
							if (NetworkTester.isNetworkConnected(getApplicationContext())) {
								showToast(getResources().getString(R.string.reloadData));
								new UpdateView(MainActivity.this).execute(accountName);
							} else {
								showToast(getResources().getString(R.string.noInternetConnection));
							}
					}

				});
			}
			// start after refresh_starting_delay milliseconds, then every
			// refresh_interval milliseconds
		}, refresh_starting_delay, refresh_interval);
	}

	@Override
	public void onPause() {
		// onResume creates a fresh Timer each time and a cancelled Timer cannot be rescheduled;
		// without this cancel every pause/resume cycle would add another repeating task.
		autoUpdate.cancel();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// reload values
		if (item.getItemId() == R.id.action_getAccountInformations) {
			// it's possible that account name is null if network does not
			// respond during startup
			if (accountName != null && !accountName.isEmpty())
				if (NetworkTester.isNetworkConnected(getApplicationContext())) {
					showToast(getResources().getString(R.string.reloadData));
					new UpdateView(MainActivity.this).execute(accountName);
				} else {
					showToast(getResources().getString(R.string.noInternetConnection));
				}
			else if (NetworkTester.isNetworkConnected(getApplicationContext())) {
				Log.d(TAGLOG, "accountName is empty");
				startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			} else {
				showToast(getResources().getString(R.string.noInternetConnection));
			}
			return true;
		} else {
			// disconnect account
			if (item.getItemId() == R.id.action_disconnect) {
				if (NetworkTester.isNetworkConnected(getApplicationContext())) {
					disconnectAccount();
					showToast(getResources().getString(R.string.accountChanged));
					return true;
				} else {
					showToast(getResources().getString(R.string.noInternetConnection));
				}
			}
			return false;
		}

	}

	// show and dismiss the storage warning notification
	final void createNotification(View v) {
		Notification notification = new Notification.Builder(this).setContentTitle(getResources().getString(R.string.warning)).setContentText(getResources().getString(R.string.warningDescription))
				.setSmallIcon(R.drawable.ic_launcher).build();

		// Get an instance of the NotificationManager service
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Dismissed when clicked
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// A fixed ID replaces the previous warning instead of stacking new ones.
		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	final void clearNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(ID_NOTIFICATION);
		}
	}

	private void disconnectAccount() {

		// Kept so that cancelling the picker restores the previous account.
		oldAccountName = accountName;
		accountName = null;
		SharedPreferences settings = getSharedPreferences(ACCOUNTNAME, MODE_PRIVATE);
		// Storing null removes the key, so the next launch reads "" and opens the account picker.
		settings.edit().putString(NAME, null).commit();
		usedSpaceTxt.setText("");
		totalSpaceTxt.setText("");
		emailTxt.setText("");
		linearView.setVisibility(View.INVISIBLE);
		if (NetworkTester.isNetworkConnected(getApplicationContext())) {
			startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Log.d(TAGLOG, "store name of account " + accountName);
				// Store name
				SharedPreferences settings = getSharedPreferences(ACCOUNTNAME, MODE_PRIVATE);
				settings.edit().putString(NAME, accountName).commit();
				// The picker may return no name; it is still stored, but no update starts for
				// null.
				if (accountName != null)
					new UpdateView(this).execute(accountName);
			}
			// if click on cancel account picker restore old account name
			if (resultCode == RESULT_CANCELED) {
				// On cancel with no previous account this is null and no update runs.
				accountName = oldAccountName;
				Log.d(TAGLOG, "store name of account " + accountName);
				if (accountName != null)
					new UpdateView(this).execute(accountName);
			}
			break;
		case REQUEST_AUTHORIZATION:
			if (resultCode == RESULT_OK) {
				new UpdateView(this).execute(accountName);
			} else {
				startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			}
			break;
		}
	}

	// helper to show toasts messages
	public void showToast(final String toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// is device a tablet
	public boolean isTablet() {
		boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		// A screen matching either masked size value counts as a tablet; other devices are locked
		// to portrait in onCreate.
		return (xlarge || large);
	}

	/**
	 * Build and returns a Drive service object authorized with the given
	 * account.
	 * 
	 * @param credential
	 *            the credential to use to authorize drive for the selected
	 *            account
	 * @return Driveservice object that is ready to make requests.
	 */
	final Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL)).build();
	}

	/**
	 * These must differ, since onActivityResult tells the two results apart only by the request
	 * code.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;

	/**
	 * Static, so shared by all activity instances and replaced on every update.
	 */
	static Drive service;
}
