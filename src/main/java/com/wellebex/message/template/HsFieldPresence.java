/*
 * Every HsFieldExtAttr starts as mandatory until the template sets otherwise.
 */
package com.wellebex.message.template;

/**
 * Whether a field must be on the wire (mandatory) or is marked in the record's presence map
 * (optional).
 */
public enum HsFieldPresence {
	mandatory,
	optional
}
