/*
 * Represents a repeated group as a list of nested HsCommRecords held as one field value. Records
 * are appended with newRecord and read back by index in the order they were added.
 */
package com.wellebex.message.fields;

import com.wellebex.message.HsCommRecord;

import java.util.ArrayList;

/**
 * A repeated group: a list of records that share one sequence template.
 */
public class HsCommSequenceItem extends HsFieldItem {
	private final ArrayList<HsCommRecord> mRecords = new ArrayList<HsCommRecord>();

	public HsCommSequenceItem() {
		// The scalar value is null, so reading this field as a number gives 0 and reading it as
		// bytes gives an empty array.
		super(null);
	}

	public int getRecordCount() {
		return mRecords.size();
	}

	public HsCommRecord getRecord(int index) {
		// An index outside 0 to getRecordCount()-1 throws IndexOutOfBoundsException.
		return mRecords.get(index);
	}

	public HsCommRecord newRecord() {
		HsCommRecord record = new HsCommRecord();
		mRecords.add(record);
		return record;
	}

	@Override
	public String toString() {
		return mRecords.toString();
	}
}
