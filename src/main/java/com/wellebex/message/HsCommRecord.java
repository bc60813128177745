/*
 * Holds one record's field values in insertion order, keyed by field id. Setters wrap each value
 * in an HsFieldItem, and a later set for the same id replaces the earlier one. Getters go through
 * getItemByFieldId, so an unknown id yields the shared HsNoneItem and never null.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;

import java.util.LinkedHashMap;

/**
 * The field values of one record, keyed by field id. Values are converted on read, so a field
 * can be read as int, int64, text or raw bytes whatever its type; an absent field reads as 0,
 * "" or an empty byte array, and getItemByFieldId gives HsNoneItem.NoneItem.
 */
public class HsCommRecord {
	private final LinkedHashMap<Integer, HsFieldItem> mItems = new LinkedHashMap<Integer, HsFieldItem>();

	public void setFieldValue(int fieldId, byte[] value) {
		mItems.put(fieldId, new HsFieldItem(value));
	}

	public void setFieldValue(int fieldId, String value) {
		mItems.put(fieldId, new HsFieldItem(value));
	}

	public void setFieldValue(int fieldId, long value) {
		mItems.put(fieldId, new HsFieldItem(value));
	}

	/**
	 * Keeps only the low 32 bits, so -1 is stored as 4294967295 and the value is never negative.
	 */
	public void setUint32Value(int fieldId, long value) {
		mItems.put(fieldId, new HsFieldItem(value & 0xffffffffL));
	}

	/**
	 * Replaces any value held under fieldId; the caller fills the returned item through its
	 * newRecord.
	 */
	public HsCommSequenceItem newSequenceField(int fieldId) {
		HsCommSequenceItem item = new HsCommSequenceItem();
		mItems.put(fieldId, item);
		return item;
	}

	public HsFieldItem getItemByFieldId(int fieldId) {
		HsFieldItem item = mItems.get(fieldId);
		return item == null ? HsNoneItem.NoneItem : item;
	}

	public int getIntValue(int fieldId) {
		// Narrows the long, so a stored 4294967295 reads back as -1.
		return (int) getItemByFieldId(fieldId).longValue();
	}

	public long getInt64Value(int fieldId) {
		return getItemByFieldId(fieldId).longValue();
	}

	public String getStringValue(int fieldId) {
		HsFieldItem item = getItemByFieldId(fieldId);
		// Absent fields must be tested by identity here, because toString of a null value would
		// give the text "null".
		return item == HsNoneItem.NoneItem ? "" : item.toString();
	}

	public byte[] getRawdataValue(int fieldId) {
		// An absent field has a null value, which bytesValue turns into an empty array.
		return getItemByFieldId(fieldId).bytesValue();
	}

	void putItem(int fieldId, HsFieldItem item) {
		mItems.put(fieldId, item);
	}

	@Override
	public String toString() {
		return mItems.toString();
	}
}
