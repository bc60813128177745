/*
 * Inflates and deflates zlib streams with java.util.zip, buffering the whole result in memory.
 */
package com.wellebex.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

/**
 * zlib packing of the protocol template file.
 */
public class ZlibUtils {

	/**
	 * Reads the stream to its end and returns the inflated bytes. The stream is closed.
	 */
	public static byte[] decompress(InputStream is) throws IOException {
		InflaterInputStream in = new InflaterInputStream(is);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Deflates the whole array in one pass at the default level, and returns a complete zlib
	 * stream even for empty input.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// Starting capacity is a guess at half the input size; the buffer grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[4096];
		// finish was called before the loop, so it drains all output until the stream trailer is
		// written.
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		// Frees the deflater's native memory at once, rather than leaving it to garbage
		// collection.
		deflater.end();
		return out.toByteArray();
	}
}
