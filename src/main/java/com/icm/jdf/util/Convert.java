package com.icm.jdf.util;

/**
 * String conversions.
 */
public class Convert {

	/**
	 * Replaces every occurrence of from in s with to.
	 */
	public static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}
}
