/*
 * Checked exception that carries only a message string.
 */
package com.wellebex.exception;

/**
 * 微博请求异常
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
