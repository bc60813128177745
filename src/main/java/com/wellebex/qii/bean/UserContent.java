/*
 * Wraps the single user object that a user-info reply carries.
 */
package com.wellebex.qii.bean;

/**
 * 用户信息内容
 */
public class UserContent {

	private User user;

	public User getUser() {
		return user;
	}
}
