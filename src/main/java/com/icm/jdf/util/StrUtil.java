package com.icm.jdf.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.InflaterInputStream;

/**
 * Conversions of the request parameters.
 */
public class StrUtil {

	/**
	 * Re-reads the bytes of s in the charset from as the charset to.
	 * s stays as it is when both are the same charset or one can't be used.
	 */
	public static String convertCharSet(String s, String from, String to) {
		if (s == null) return null;
		try {
			Charset fromCs = Charset.forName(from);
			Charset toCs = Charset.forName(to);
			return fromCs.equals(toCs) ? s : new String(s.getBytes(fromCs), toCs);
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Undoes the parameter encoding used when isDeflater=true:
	 * Base64 of the deflate-compressed UTF-8 text.
	 */
	public static String decrypt(String s) throws Exception {
		if (s.length() == 0) return s;
		InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)));
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
