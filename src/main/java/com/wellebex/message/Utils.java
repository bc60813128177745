/*
 * String helper used across the message library.
 */
package com.wellebex.message;

/**
 * Small helpers shared by the message library.
 */
public class Utils {
	/**
	 * Null and "" both count as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
