package com.valsanor.googleaccountstorage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkTester {
	private static final String TAGLOG = "NetworkTester";
	
	/**
	 * Check if there is a connection to some network.
	 * 
	 * @param context
	 * @return true if is connected, false otherwise
	 */
	public static boolean isNetworkConnected(Context context) {

		Log.d(TAGLOG, "test network connection");
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getActiveNetworkInfo() != null;
	}

}
