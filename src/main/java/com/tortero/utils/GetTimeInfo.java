/*
 * Holds one static method, getCurrentTime, which returns null.
 */
package com.tortero.utils;

public class GetTimeInfo {
	
	public static String getCurrentTime(){return null;};
}
