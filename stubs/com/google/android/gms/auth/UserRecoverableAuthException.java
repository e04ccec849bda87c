// Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which no device here has.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * The user has to act first; the intent opens the screen where they do.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
