package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's configuration: it logs the channel it is given.
 */
public class AnalyticsConfig {

	public static void setChannel(String channel) {
		Log.i("MobclickAgent", "setChannel " + channel);
	}
}
