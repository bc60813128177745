/*
 * A mutable layout: id, packet type and an ordered field list built by addField.
 */
package com.wellebex.message.template;

import java.util.ArrayList;
import java.util.List;

/**
 * The field layout of one function's request or reply, or of one sequence's records. mSlots
 * counts the fields that have a bit in the presence map.
 */
public class HsRecordTemplate {
	public int mSlots;
	private int mId;
	private int mPacketType;
	/**
	 * Fields keep the order in which addField was called.
	 */
	private final ArrayList<HsFieldExtAttr> mFields = new ArrayList<HsFieldExtAttr>();

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setPacketType(int packetType) {
		mPacketType = packetType;
	}

	public void addField(HsFieldExtAttr field) {
		mFields.add(field);
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter the template.
	 */
	public List<HsFieldExtAttr> getFields() {
		return mFields;
	}
}
