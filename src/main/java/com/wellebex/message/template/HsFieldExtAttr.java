/*
 * A plain holder filled through setters after construction; presence and operation stay mandatory
 * and none unless set.
 */
package com.wellebex.message.template;

/**
 * One use of a field inside a function record or a sequence: its fixed attributes plus presence,
 * operation and default value. The high bit of mShift marks a field that has a bit in the
 * container's presence map.
 */
public class HsFieldExtAttr {
	/**
	 * Public and written directly rather than through a setter.
	 */
	public int mShift;
	private HsFieldFixedAttr mFixedAttr;
	private HsFieldPresence mPresence = HsFieldPresence.mandatory;
	private HsFieldOperation mOperation = HsFieldOperation.none;
	private String mDefaultValue;
	/**
	 * Null unless set; the layout of the nested records when this use is a sequence.
	 */
	private HsRecordTemplate mSequenceTemplate;

	public HsFieldFixedAttr getFixedAttr() {
		return mFixedAttr;
	}

	public void setFixedAttr(HsFieldFixedAttr fixedAttr) {
		mFixedAttr = fixedAttr;
	}

	public HsFieldPresence getPresence() {
		return mPresence;
	}

	public void setPresence(HsFieldPresence presence) {
		mPresence = presence;
	}

	public HsFieldOperation getOperation() {
		return mOperation;
	}

	public void setOperation(HsFieldOperation operation) {
		mOperation = operation;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		mDefaultValue = defaultValue;
	}

	public HsRecordTemplate getSequenceTemplate() {
		return mSequenceTemplate;
	}

	public void setSequenceTemplate(HsRecordTemplate sequenceTemplate) {
		mSequenceTemplate = sequenceTemplate;
	}
}
