/*
 * Converts between an int and four big-endian bytes.
 */
package com.wellebex.message.utils;

/**
 * Big-endian int packing, the byte order of the whole protocol.
 */
public class ByteUtils {
	public static byte[] intToBytes(int v) {
		// For example 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static int bytesToInt(byte[] b, int offset) {
		// The & 0xff masks stop a negative byte from sign-extending; b must hold four bytes from
		// offset.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}
}
