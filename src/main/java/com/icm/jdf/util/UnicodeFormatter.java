/*
 * Converts text to and from the escape form of .properties values: saveConvert writes the escapes
 * and loadConvert reads them back into the same characters.
 */
package com.icm.jdf.util;

/**
 * The escape format of .properties files.
 */
public class UnicodeFormatter {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Escapes s: backslash doubled, space as "\ " when escapeSpace, \t \n \r \f,
	 * other characters below 0x20 or above 0x7E as \\uXXXX.
	 */
	public static String saveConvert(String s, boolean escapeSpace) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case ' ': sb.append(escapeSpace ? "\\ " : " "); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\f': sb.append("\\f"); break;
			default:
				// A char is one UTF-16 unit, so four hex digits, high nibble first, cover it: 0xE9
				// is written as a backslash, u and 00E9.
				if (c < 0x20 || c > 0x7e) {
					sb.append("\\u").append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF])
						.append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Undoes saveConvert.
	 */
	public static String loadConvert(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash that ends the string has nothing to escape and is kept as it is.
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'u':
				// Needs four hex digits after the u; with fewer characters left, substring throws.
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			case 't': sb.append('\t'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 'f': sb.append('\f'); break;
			// Any other escaped char stands for itself, which undoes the doubled backslash and the
			// escaped space.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
