/*
 * A read-only author record, used by posts and by the user-info wrapper: screen name, name and
 * avatar address.
 */
package com.wellebex.qii.bean;

/**
 * 微博用户
 */
public class User {

	private String screen_name;
	private String name;
	private String profile_image_url;

	public String getScreen_name() {
		return screen_name;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}
}
