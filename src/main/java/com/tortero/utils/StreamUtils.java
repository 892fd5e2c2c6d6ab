/*
 * Reads an input stream fully into memory and decodes the bytes as UTF-8.
 */
package com.tortero.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtils {

	/**
	 * 把输入流读成UTF-8字符串，读完关闭流
	 */
	public static String convertStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closes the stream even when a read throws; the IOException still reaches the caller.
			in.close();
		}
		return out.toString("UTF-8");
	}
}
