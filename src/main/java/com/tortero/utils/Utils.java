/*
 * Builds the path of a named folder inside the app's cache directory. External cache is preferred
 * when storage is mounted, otherwise internal cache is used. The folder itself is not created
 * here.
 */
package com.tortero.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * 缓存目录：有SD卡时用外部缓存，否则用内部缓存
	 */
	public static String getDiskCacheDir(Context context, String uniqueName) {
		File cache = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cache = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage reports mounted, so the internal
		// cache covers that case as well.
		if (cache == null) {
			cache = context.getCacheDir();
		}
		return cache.getPath() + File.separator + uniqueName;
	}
}
