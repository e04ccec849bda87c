// Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which no device here has.
// It works on the device's own AccountManager: an account of type "com.google" has granted a scope
// once a token is stored for it (AccountManager.setAuthToken, done by whoever plays the consent
// screen).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	/** The consent screen's action; its extras name the account and the scope. */
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
	public static final String KEY_SCOPE = "scope";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws GoogleAuthException {
		AccountManager accountManager = AccountManager.get(context);
		Account account = new Account(String.valueOf(accountName), GOOGLE_ACCOUNT_TYPE);
		if (!Arrays.asList(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
			throw new GoogleAuthException("Unknown account: " + accountName);
		}
		String token = accountManager.peekAuthToken(account, scope);
		if (token == null) {
			Intent consent = new Intent(ACTION_CONSENT)
					.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
					.putExtra(KEY_SCOPE, scope);
			throw new UserRecoverableAuthException("NeedPermission", consent);
		}
		return token;
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
