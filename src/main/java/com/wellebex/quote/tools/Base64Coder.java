/*
 * Wraps java.util.Base64 with its standard alphabet. encode returns chars, so callers build a
 * String from them.
 */
package com.wellebex.quote.tools;

import java.util.Base64;

/**
 * Base64编码, 用于把序列化的对象存为字符串
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
