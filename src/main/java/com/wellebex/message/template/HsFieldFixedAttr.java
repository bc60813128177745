/*
 * One field definition, shared by every record that refers to it, filled field by field through
 * setters; toString gives a short label.
 */
package com.wellebex.message.template;

/**
 * A field type definition from the template's hsfields: the id, the wire type and the name.
 */
public class HsFieldFixedAttr {
	public enum FieldType {
		UINT8, UINT16, UINT32, UINT64, INT8, INT16, INT32, INT64, STRING, RAWDATA, BYTEVECTOR, ARRAY, HSSEQUENCE
	}

	private int mId;
	private FieldType mFieldType;
	private String mName;
	private FieldType mArrayDefaultType;
	private FieldType[] mArrayType;
	private short[] mEnumValue;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public FieldType getFieldType() {
		return mFieldType;
	}

	public void setFieldType(FieldType fieldType) {
		mFieldType = fieldType;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setArrayDefaultType(FieldType type) {
		mArrayDefaultType = type;
	}

	public void setArrayType(FieldType[] types) {
		mArrayType = types;
	}

	public void setEnumValue(short[] values) {
		mEnumValue = values;
	}

	@Override
	public String toString() {
		// For name "price", id 5 and type INT32 this gives "price(5:INT32)"; unset values print as
		// null or 0.
		return mName + "(" + mId + ":" + mFieldType + ")";
	}
}
