/*
 * Every HsFieldExtAttr starts with none until the template sets otherwise.
 */
package com.wellebex.message.template;

/**
 * How a field's value is derived when it is not on the wire: none, or the template's default
 * value.
 */
public enum HsFieldOperation {
	none,
	Default
}
