/*
 * Describes and codes the 6-byte frame header, read and written through ByteBuffer, which is
 * big-endian by default. HsSdkMessage.read decodes the header bytes with read before it sizes the
 * body, and serialize encodes one with write.
 */
package com.wellebex.message;

import java.nio.ByteBuffer;

/**
 * The fixed header in front of every frame on the wire (big-endian):
 * uint8 type, uint8 message id, int32 body length.
 */
public class HsProtoHeader {
	/**
	 * 1 byte type, 1 byte message id and 4 bytes body length.
	 */
	public static final int HEADER_LENGTH = 6;

	private final int mType;
	private final int mMessageId;
	private final int mBodyLength;

	public HsProtoHeader(int type, int messageId, int bodyLength) {
		mType = type;
		mMessageId = messageId;
		mBodyLength = bodyLength;
	}

	/** The frame kind: HsSdkMessage.SDK_SYN, SDK_BIZ or SDK_HEARTBEAT. */
	public int getType() {
		return mType;
	}

	/** What the frame is about within its kind; 0x01 is the template sync. */
	public int getMessageId() {
		return mMessageId;
	}

	public int getBodyLength() {
		return mBodyLength;
	}

	void write(ByteBuffer buf) {
		// Values above 255 lose their high bits when cast to a byte.
		buf.put((byte) mType);
		buf.put((byte) mMessageId);
		buf.putInt(mBodyLength);
	}

	static HsProtoHeader read(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		// Masking keeps a byte 0xFF as 255 rather than -1.
		return new HsProtoHeader(buf.get() & 0xff, buf.get() & 0xff, buf.getInt());
	}
}
