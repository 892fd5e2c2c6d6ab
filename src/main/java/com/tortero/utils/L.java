/*
 * Sends info, error and debug messages to Android's Log, all under one shared tag.
 */
package com.tortero.utils;

import android.util.Log;

public class L {

	private static final String TAG = "TAG";

	public static void i(String messageForI) {
		Log.i(TAG, messageForI);
	}

	public static void e(String messageForE) {
		Log.e(TAG, messageForE);
	}

	public static void d(String messageForD) {
		Log.d(TAG, messageForD);
	}

}
