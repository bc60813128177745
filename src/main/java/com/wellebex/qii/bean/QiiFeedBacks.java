/*
 * One feedback entry: sender, send time, title and text, plus its array of replies. It has getters
 * only, so nothing here changes a read entry.
 */
package com.wellebex.qii.bean;

/**
 * 意见反馈条目
 */
public class QiiFeedBacks {

	private QiiFeedBacksReplys[] replys;
	private int id;
	private String wname;
	private String sendtime;
	private String content;
	private String title;

	public QiiFeedBacksReplys[] getReplys() {
		return replys;
	}

	public int getId() {
		return id;
	}

	public String getWname() {
		return wname;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}
}
