/*
 * Encodes and decodes protocol messages against an HsBiz template. getMessageBuffer writes the
 * fixed prefix and then both records through writeRecord, which builds the presence map while
 * buffering values and writes the map first. parse reads the prefix, looks up the templates and
 * fills a new message through readRecord. writeValue and readValue each handle one field and
 * recurse into records for sequences. Slot fields with the Default operation whose value matches
 * the template default are left out on write and restored with that default on read.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldOperation;
import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A business message: a header record and a body record, both laid out by the protocol template.
 * The buffer is (big-endian): uint8 biz id, uint8 packet type (0 request, 1 reply, 2 push),
 * int32 function id, int32 sequence number, int32 error number (0 = success), then the header
 * record (function 0 of the biz) and the body record (the function's record for the packet type).
 * A record is its presence map (one bit per slot field, high bit first, mSlots bits rounded up to
 * bytes) followed by the values of its fields in template order: mandatory fields always (absent
 * ones as 0 or empty), slot fields only when their bit is set. Integers take 1/2/4/8 bytes, string
 * and raw data an int32 length and the bytes, a sequence an int32 count and its records.
 */
public class HsCommMessage {
	public static final int PACKET_REQUEST = 0;
	public static final int PACKET_REPLY = 1;
	public static final int PACKET_PUSH = 2;
	public static final int HEADER_FUNCTION_ID = 0;

	/**
	 * Public and set by callers; parse fills it from the buffer.
	 */
	public int SequenceNo;
	private final HsBiz mBiz;
	private final int mBizId;
	private final int mFunctionId;
	private final int mPacketType;
	private int mErrorNo;
	private final HsCommRecord mHeaderRecord = new HsCommRecord();
	private final HsCommRecord mBodyRecord = new HsCommRecord();

	public HsCommMessage(HsBiz biz, int bizId, int functionId, int packetType) {
		mBiz = biz;
		mBizId = bizId;
		mFunctionId = functionId;
		mPacketType = packetType;
	}

	public HsCommRecord getHeaderRecord() {
		return mHeaderRecord;
	}

	public HsCommRecord getBodyRecord() {
		return mBodyRecord;
	}

	public int getBizId() {
		return mBizId;
	}

	public int getFunctionId() {
		return mFunctionId;
	}

	public int getPacketType() {
		return mPacketType;
	}

	public int getErrorNo() {
		return mErrorNo;
	}

	public void setErrorNo(int errorNo) {
		mErrorNo = errorNo;
	}

	public byte[] getMessageBuffer() throws IOException {
		// The body template is checked before anything is written, so a message with no template
		// fails without partial output.
		HsRecordTemplate body = mBiz == null ? null : mBiz.getRecord(mFunctionId, mPacketType);
		if (body == null) {
			throw new IOException("no template for function " + mFunctionId + " packet type " + mPacketType);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(mBizId);
		out.writeByte(mPacketType);
		out.writeInt(mFunctionId);
		out.writeInt(SequenceNo);
		out.writeInt(mErrorNo);
		// The header always uses function 0 with packet type 0, whatever this message's type.
		writeRecord(out, mBiz.getRecord(HEADER_FUNCTION_ID, 0), mHeaderRecord);
		writeRecord(out, body, mBodyRecord);
		out.flush();
		return bytes.toByteArray();
	}

	/**
	 * The sequence number of a buffer, readable even when the rest of it cannot be parsed.
	 */
	public static int peekSequenceNo(byte[] buffer) {
		if (buffer == null || buffer.length < 10) {
			return -1;
		}
		// Bytes 6 to 9 follow the biz id, packet type and function id, and are read big-endian.
		// Example: 00 00 01 2C there gives 300.
		return ((buffer[6] & 0xff) << 24) | ((buffer[7] & 0xff) << 16) | ((buffer[8] & 0xff) << 8) | (buffer[9] & 0xff);
	}

	public static HsCommMessage parse(byte[] buffer, Map<String, HsBiz> bizs) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		// Only the first six bytes are read before the message exists, because the template lookup
		// needs the function id.
		int bizId = in.readUnsignedByte();
		int packetType = in.readUnsignedByte();
		int functionId = in.readInt();
		// Biz templates are keyed by the biz id in decimal, e.g. "3" for id 3.
		HsBiz biz = bizs == null ? null : bizs.get(String.valueOf(bizId));
		HsRecordTemplate body = biz == null ? null : biz.getRecord(functionId, packetType);
		if (body == null) {
			throw new IOException("no template for function " + functionId + " packet type " + packetType);
		}
		HsCommMessage msg = new HsCommMessage(biz, bizId, functionId, packetType);
		msg.SequenceNo = in.readInt();
		msg.mErrorNo = in.readInt();
		readRecord(in, biz.getRecord(HEADER_FUNCTION_ID, 0), msg.mHeaderRecord);
		readRecord(in, body, msg.mBodyRecord);
		return msg;
	}

	private static boolean isSlot(HsFieldExtAttr field) {
		// The high bit of mShift marks a slot field; all other fields are mandatory.
		return (field.mShift & 0x80) != 0;
	}

	private static void writeRecord(DataOutputStream out, HsRecordTemplate template, HsCommRecord record)
			throws IOException {
		if (template == null) {
			return;
		}
		// One bit per slot, rounded up to whole bytes: 10 slots need 2 bytes.
		byte[] pmap = new byte[(template.mSlots + 7) / 8];
		// Values go to a separate buffer because the map, which is written first, is complete only
		// after every field has been seen.
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		DataOutputStream vout = new DataOutputStream(values);
		int slot = 0;
		for (HsFieldExtAttr field : template.getFields()) {
			HsFieldItem item = record.getItemByFieldId(field.getFixedAttr().getId());
			if (isSlot(field)) {
				// The slot counter advances even when the field is skipped, so bit positions
				// always follow template order.
				int bit = slot++;
				if (item == HsNoneItem.NoneItem) {
					continue;
				}
				if (field.getOperation() == HsFieldOperation.Default && isDefault(field, item)) {
					continue;
				}
				// Example: slot 10 sets byte 1 with mask 0x80 >>> 2 = 0x20.
				pmap[bit >> 3] |= 0x80 >>> (bit & 7);
			}
			writeValue(vout, field, item);
		}
		vout.flush();
		out.write(pmap);
		out.write(values.toByteArray());
	}

	private static boolean isDefault(HsFieldExtAttr field, HsFieldItem item) {
		HsFieldItem def = defaultItem(field);
		// Parsed as (def != null && integer) ? numeric comparison : (def != null && text
		// comparison), so a missing default never matches. Integers compare as longs, and other
		// types by string form.
		return def != null && isInteger(field.getFixedAttr().getFieldType()) ? def.longValue() == item.longValue()
				: def != null && def.toString().equals(item.toString());
	}

	private static HsFieldItem defaultItem(HsFieldExtAttr field) {
		String value = field.getDefaultValue();
		if (value == null) {
			return null;
		}
		if (isInteger(field.getFixedAttr().getFieldType())) {
			// Integer defaults are parsed through an HsFieldItem; others keep the string's bytes
			// in the platform default charset.
			return new HsFieldItem(new HsFieldItem(value).longValue());
		}
		return new HsFieldItem(value.getBytes());
	}

	private static boolean isInteger(HsFieldFixedAttr.FieldType type) {
		switch (type) {
		case UINT8: case UINT16: case UINT32: case UINT64:
		case INT8: case INT16: case INT32: case INT64:
			return true;
		default:
			return false;
		}
	}

	private static void writeValue(DataOutputStream out, HsFieldExtAttr field, HsFieldItem item) throws IOException {
		HsFieldFixedAttr attr = field.getFixedAttr();
		if (attr.getFieldType() == null) {
			throw new IOException("field " + attr.getId() + " has no type");
		}
		switch (attr.getFieldType()) {
		case UINT8: case INT8:
			// Narrowing casts keep the low bits, so an unsigned 32-bit 4294967295 is written as
			// -1, which is the same four bytes.
			out.writeByte((int) item.longValue());
			break;
		case UINT16: case INT16:
			out.writeShort((int) item.longValue());
			break;
		case UINT32: case INT32:
			out.writeInt((int) item.longValue());
			break;
		case UINT64: case INT64:
			out.writeLong(item.longValue());
			break;
		case STRING: case RAWDATA: case BYTEVECTOR:
			byte[] bytes = item.bytesValue();
			out.writeInt(bytes.length);
			out.write(bytes);
			break;
		case HSSEQUENCE:
			if (item instanceof HsCommSequenceItem) {
				HsCommSequenceItem seq = (HsCommSequenceItem) item;
				out.writeInt(seq.getRecordCount());
				for (int i = 0; i < seq.getRecordCount(); i++) {
					writeRecord(out, field.getSequenceTemplate(), seq.getRecord(i));
				}
			} else {
				// Anything other than a sequence item is written as an empty sequence.
				out.writeInt(0);
			}
			break;
		default:
			throw new IOException("field " + attr.getId() + " of type " + attr.getFieldType() + " is not supported");
		}
	}

	private static void readRecord(DataInputStream in, HsRecordTemplate template, HsCommRecord record)
			throws IOException {
		if (template == null) {
			return;
		}
		byte[] pmap = new byte[(template.mSlots + 7) / 8];
		in.readFully(pmap);
		int slot = 0;
		for (HsFieldExtAttr field : template.getFields()) {
			int id = field.getFixedAttr().getId();
			if (isSlot(field)) {
				int bit = slot++;
				if ((pmap[bit >> 3] & (0x80 >>> (bit & 7))) == 0) {
					// An absent slot field gets the template default only under the Default
					// operation; otherwise it is left out of the record entirely.
					HsFieldItem def = field.getOperation() == HsFieldOperation.Default ? defaultItem(field) : null;
					if (def != null) {
						record.putItem(id, def);
					}
					continue;
				}
			}
			// Present slot fields and every mandatory field are read in template order, mirroring
			// writeRecord.
			record.putItem(id, readValue(in, field));
		}
	}

	private static HsFieldItem readValue(DataInputStream in, HsFieldExtAttr field) throws IOException {
		HsFieldFixedAttr attr = field.getFixedAttr();
		if (attr.getFieldType() == null) {
			throw new IOException("field " + attr.getId() + " has no type");
		}
		switch (attr.getFieldType()) {
		case UINT8:
			return new HsFieldItem((long) in.readUnsignedByte());
		case INT8:
			return new HsFieldItem((long) in.readByte());
		case UINT16:
			return new HsFieldItem((long) in.readUnsignedShort());
		case INT16:
			return new HsFieldItem((long) in.readShort());
		case UINT32:
			// The mask restores the unsigned value: bytes FF FF FF FF read as 4294967295, not -1.
			return new HsFieldItem(in.readInt() & 0xffffffffL);
		case INT32:
			return new HsFieldItem((long) in.readInt());
		case UINT64: case INT64:
			return new HsFieldItem(in.readLong());
		case STRING: case RAWDATA: case BYTEVECTOR:
			int len = in.readInt();
			// Lengths are checked against the bytes left, so a corrupt length fails with a message
			// before the array is allocated.
			if (len < 0 || len > in.available()) {
				throw new IOException("bad length " + len + " of field " + attr.getId());
			}
			byte[] bytes = new byte[len];
			in.readFully(bytes);
			return new HsFieldItem(bytes);
		case HSSEQUENCE:
			int count = in.readInt();
			// Counts are bounded by the bytes remaining in the same way, which rejects negative or
			// oversized values before any record is read.
			if (count < 0 || count > in.available()) {
				throw new IOException("bad count " + count + " of field " + attr.getId());
			}
			HsCommSequenceItem seq = new HsCommSequenceItem();
			for (int i = 0; i < count; i++) {
				readRecord(in, field.getSequenceTemplate(), seq.newRecord());
			}
			return seq;
		default:
			throw new IOException("field " + attr.getId() + " of type " + attr.getFieldType() + " is not supported");
		}
	}

	@Override
	public String toString() {
		return "HsCommMessage[function=" + mFunctionId + ", packet=" + mPacketType + ", seq=" + SequenceNo
				+ ", error=" + mErrorNo + ", header=" + mHeaderRecord + ", body=" + mBodyRecord + "]";
	}
}
