/*
 * Checked exception used by HsSessionManager when a session name is missing.
 */
package com.wellebex.message;

/**
 * Thrown when a session cannot be created.
 */
public class HsSessionException extends Exception {
	public HsSessionException(String message) {
		super(message);
	}
}
