/*
 * Keeps field definitions by string id and function records under a key built from function id and
 * packet type.
 */
package com.wellebex.message.template;

import java.util.HashMap;

/**
 * One hssystem or hsinterface of the template: its field definitions and its function records,
 * one per function id and packet type (0 request, 1 reply, 2 push).
 */
public class HsBiz {
	private final HashMap<String, HsFieldFixedAttr> mFields = new HashMap<String, HsFieldFixedAttr>();
	private final HashMap<String, HsRecordTemplate> mRecords = new HashMap<String, HsRecordTemplate>();

	public void addRecord(String id, HsRecordTemplate record, int packetType) {
		// For id "1001" and type 1 the key is "1001_1"; a second record with the same pair
		// replaces the first.
		mRecords.put(id + "_" + packetType, record);
	}

	public HsRecordTemplate getRecord(int id, int packetType) {
		// The key is rebuilt from the int, so a record is found only if it was added under the
		// plain decimal form of that id; otherwise this returns null.
		return mRecords.get(id + "_" + packetType);
	}

	public HsFieldFixedAttr getFixedField(String id) {
		return mFields.get(id);
	}

	public void addField(String id, HsFieldFixedAttr field) {
		mFields.put(id, field);
	}
}
