/*
 * Holds the fields a post shares with the post it forwards: id, text, author and three picture
 * addresses. It is also the base class of the full post type.
 */
package com.wellebex.qii.bean;

/**
 * 被转发的原微博
 */
public class RetweetedStatud {

	private String id;
	private String text;
	private User user;
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}
}
