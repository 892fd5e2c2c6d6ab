/*
 * Copies an input stream into a file named temp in the share folder of the app's cache directory.
 * Opening the file truncates any earlier copy. Success comes back as a boolean, and both streams
 * are closed once the file has been opened.
 */
package com.tortero.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtil {

	/**
	 * 把输入流写到缓存目录share下的temp文件，成功返回true
	 */
	public static boolean write2SDFromInput(Context context, InputStream input) {
		File dir = new File(Utils.getDiskCacheDir(context, "share"));
		// If the directory neither exists nor can be created, the call returns false before
		// reading anything.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "temp"));
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = input.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The output is closed before the input; an IOException thrown here still reaches
				// the catch below and yields false.
				out.close();
				input.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
