/*
 * Static helpers that read device facts from a Context: display metrics, a device identifier, the
 * manifest's channel, the installed version name and network state. The two package lookups turn a
 * missing package into null. The identifier lookup falls back from the telephony device id to
 * ANDROID_ID.
 */
package com.tortero.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机信息：屏幕、设备号、渠道、版本和网络
 */
public class PhoneUtils {

	/**
	 * 获取屏幕的宽高
	 */
	public static DisplayMetrics getAppWidthAndHeight(Context context) {
		// Returns the resources' own metrics object; widthPixels and heightPixels give the screen
		// size.
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 获取设备号；读不到IMEI时用ANDROID_ID
	 */
	public static String getIMEICode(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A denied permission throws SecurityException, which is logged. That case and a null
			// answer both lead to the ANDROID_ID fallback below.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			L.e("读取IMEI失败：" + e);
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * 获取清单文件里的渠道号
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Gives null when the manifest has no meta-data block or no UMENG_CHANNEL entry in it.
			return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取当前安装的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags of 0 request only the basic package info, which already includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 是否有连通的网络
	 */
	public static boolean haveNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager returns null, which is reported as false.
		return info != null && info.isConnected();
	}

	/**
	 * Gives the same answer as haveNetWork under another name.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return haveNetWork(context);
	}
}
