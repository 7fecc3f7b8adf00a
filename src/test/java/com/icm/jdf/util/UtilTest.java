package com.icm.jdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class UtilTest {

	@Test
	public void tokenizerKeepsEmptyTokens() {
		StringTokenizer token = new StringTokenizer("q#STRING##NUMBER#1", "#");
		assertEquals(5, token.countTokens());
		assertEquals("q", token.nextToken());
		assertEquals("STRING", token.nextToken());
		assertEquals("", token.nextToken());
		assertEquals(2, token.countTokens());
		assertEquals(3, new StringTokenizer("q#STRING#", "#").countTokens());
		assertEquals(1, new StringTokenizer("q", "#").countTokens());
	}

	@Test
	public void loadConvertUndoesSaveConvert() {
		String text = "\uD55C\uAE00 a\\b\t\n\r\f\u0001~#";
		String saved = UnicodeFormatter.saveConvert(text, true);
		assertEquals("\\uD55C\\uAE00\\ a\\\\b\\t\\n\\r\\f\\u0001~#", saved);
		assertEquals(text, UnicodeFormatter.loadConvert(saved));
		assertEquals("a b", UnicodeFormatter.saveConvert("a b", false));
		assertNull(UnicodeFormatter.loadConvert(null));
	}

	@Test
	public void decryptInflatesBase64() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write("SELECT ?#STRING#\uD55C".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("SELECT ?#STRING#\uD55C", StrUtil.decrypt(Base64.getEncoder().encodeToString(bytes.toByteArray())));
	}

	@Test
	public void convertCharSetRereadsTheBytes() throws Exception {
		String received = new String("\uD55C\uAE00".getBytes("EUC-KR"), "ISO-8859-1");
		assertEquals("\uD55C\uAE00", StrUtil.convertCharSet(received, "ISO-8859-1", "KSC5601"));
		assertEquals(received, StrUtil.convertCharSet(received, "ISO-8859-1", "no-such-charset"));
		assertNull(StrUtil.convertCharSet(null, "ISO-8859-1", "KSC5601"));
	}
}
