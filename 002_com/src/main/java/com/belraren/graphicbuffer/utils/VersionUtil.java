/*
 * Reports the library version as a fixed string constant.
 */
package com.belraren.graphicbuffer.utils;

public class VersionUtil {
	public static String getLibraryVersion() {
		return "1.0.7";
	}
}
