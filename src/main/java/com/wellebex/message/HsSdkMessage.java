/*
 * Frames one protocol message for the connection. read pulls a 6-byte header and then exactly the
 * body length it announces. serialize writes the header and body back out as one array.
 */
package com.wellebex.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One frame on the wire: an HsProtoHeader followed by its body. Template sync frames carry the
 * sync bytes, business frames an HsCommMessage buffer, heartbeat frames nothing.
 */
public class HsSdkMessage {
	public static final int SDK_SYN = 1;
	public static final int SDK_BIZ = 2;
	public static final int SDK_HEARTBEAT = 3;
	/** Frames longer than this are refused (MSG_TOO_LONG). */
	public static final int MAX_BODY_LENGTH = 16 * 1024 * 1024;

	private final HsProtoHeader mHeader;
	private final byte[] mMessage;

	public HsSdkMessage(HsProtoHeader header, byte[] message) {
		mHeader = header;
		// A null body becomes an empty array, so serialize and getMessage never see null.
		mMessage = message == null ? new byte[0] : message;
	}

	public HsProtoHeader getHeader() {
		return mHeader;
	}

	public byte[] getMessage() {
		return mMessage;
	}

	public byte[] serialize() {
		ByteBuffer buf = ByteBuffer.allocate(HsProtoHeader.HEADER_LENGTH + mMessage.length);
		// The length is taken from the body actually held, not from the stored header; for
		// example, a 10-byte body yields a 16-byte frame with length 10.
		new HsProtoHeader(mHeader.getType(), mHeader.getMessageId(), mMessage.length).write(buf);
		buf.put(mMessage);
		return buf.array();
	}

	/**
	 * Reads one whole frame; throws EOFException when the peer has closed.
	 */
	public static HsSdkMessage read(DataInputStream in) throws IOException {
		byte[] head = new byte[HsProtoHeader.HEADER_LENGTH];
		in.readFully(head);
		HsProtoHeader header = HsProtoHeader.read(head);
		// Checked before allocating, so a corrupt or hostile length cannot force a huge or
		// negative array.
		if (header.getBodyLength() < 0 || header.getBodyLength() > MAX_BODY_LENGTH) {
			throw new IOException("bad frame length " + header.getBodyLength());
		}
		byte[] body = new byte[header.getBodyLength()];
		// readFully blocks until the whole body is in, and throws EOFException if the stream ends
		// part-way.
		in.readFully(body);
		return new HsSdkMessage(header, body);
	}
}
