/*
 * Shows a short toast from any thread by posting it to the activity's UI thread; when called on
 * the UI thread, it runs at once.
 */
package com.tortero.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UIUtils {

	/**
	 * 在UI线程弹出吐司，子线程里也可以调用
	 */
	public static void showToast(final Activity act, final String msg) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
