/*
 * Marks a field as absent. It is a singleton with a null value, so it reads as 0 or as empty
 * bytes.
 */
package com.wellebex.message.fields;

/**
 * What a record hands back for a field it does not hold. There is one instance, compared by
 * identity.
 */
public class HsNoneItem extends HsFieldItem {
	public static final HsNoneItem NoneItem = new HsNoneItem();

	/**
	 * The private constructor keeps NoneItem the only instance, so identity checks such as the one
	 * in getStringValue stay valid.
	 */
	private HsNoneItem() {
		super(null);
	}
}
