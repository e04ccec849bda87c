/*
 * Shared constants: two-color chart palettes, the preference file and key that MainActivity uses
 * to store the chosen account name, and widget strings.
 */
package com.valsanor.googleaccountstorage.constant;

import android.graphics.Color;

public class ConstantValues {

	// costants for graphic
	public static final int[] colorsNormal = { Color.rgb(255, 204, 0), Color.rgb(220, 220, 220) };
	/**
	 * Only the first color differs from colorsNormal; the second matches.
	 */
	public static final int[] colorsAlert = { Color.RED, Color.rgb(220, 220, 220) };

	// values for saving preferences
	public static final String ACCOUNTNAME = "accountName";
	/**
	 * Key inside the ACCOUNTNAME preference file; disconnecting the account writes null here.
	 */
	public static final String NAME = "name";
	
	// values for widget
	public final static String MESSAGE = "com.example.googleaccountstorage.widget";
	public final static String USEDSPACE = "com.example.googleaccountstorage.widget.USEDSPACE";

}
