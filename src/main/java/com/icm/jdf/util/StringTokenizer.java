package com.icm.jdf.util;

import java.util.regex.Pattern;

/**
 * Splits a string at each delimiter.
 * Unlike java.util.StringTokenizer it keeps empty tokens: "q#STRING#" is three tokens, the last empty.
 */
public class StringTokenizer {

	private final String[] tokens;
	private int next = 0;

	public StringTokenizer(String s, String delim) {
		tokens = s.split(Pattern.quote(delim), -1);
	}

	/**
	 * @return the number of tokens not read yet
	 */
	public int countTokens() {
		return tokens.length - next;
	}

	public String nextToken() {
		return tokens[next++];
	}
}
