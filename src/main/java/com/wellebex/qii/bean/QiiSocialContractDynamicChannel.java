/*
 * A read-only channel entry with an id, a title and an icon address, exposed through getters only.
 */
package com.wellebex.qii.bean;

/**
 * 动态频道
 */
public class QiiSocialContractDynamicChannel {

	private String id;
	private String title;
	private String iconurl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIconurl() {
		return iconurl;
	}
}
