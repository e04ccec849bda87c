// Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which no device here has.
// Nothing here throws it; google-api-client-android catches it.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode) {
		super("Google Play services unavailable", null);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
