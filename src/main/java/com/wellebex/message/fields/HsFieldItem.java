/*
 * Wraps a single field value and converts it on demand between number, text and bytes.
 * HsCommRecord's typed getters all go through longValue, bytesValue and toString.
 */
package com.wellebex.message.fields;

/**
 * The value of one field of a record: a Long for the integer types, a byte[] for string and raw
 * data (or a String where the caller set one). HsCommSequenceItem holds nested records instead.
 */
public class HsFieldItem {
	protected Object mValue;

	public HsFieldItem(Object value) {
		mValue = value;
	}

	public Object getValue() {
		return mValue;
	}

	/** The value as a number; text is parsed, anything else reads as 0. */
	public long longValue() {
		if (mValue instanceof Number) {
			return ((Number) mValue).longValue();
		}
		// Byte values are decoded with the platform default charset before parsing.
		String s = mValue instanceof byte[] ? new String((byte[]) mValue) : mValue instanceof String ? (String) mValue : null;
		if (s != null) {
			try {
				// Surrounding whitespace is ignored, so " 42 " gives 42, while "4x" or an
				// out-of-range number gives 0.
				return Long.parseLong(s.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/** The value as bytes; a number is written out as its decimal text. */
	public byte[] bytesValue() {
		if (mValue instanceof byte[]) {
			// Returns the stored array itself, so changes made to it show in the record.
			return (byte[]) mValue;
		}
		if (mValue == null) {
			return new byte[0];
		}
		// A Long 42 becomes the bytes of "42", encoded in the platform default charset.
		return mValue.toString().getBytes();
	}

	@Override
	public String toString() {
		return mValue instanceof byte[] ? new String((byte[]) mValue) : String.valueOf(mValue);
	}
}
