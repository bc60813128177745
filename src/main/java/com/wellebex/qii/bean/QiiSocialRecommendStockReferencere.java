/*
 * A read-only stock tip: author name, send time, text and an int direction flag whose values the
 * class comment lists. The short-post type extends it without adding fields.
 */
package com.wellebex.qii.bean;

/**
 * 荐股参考: updownflag 1 看涨, -1 看跌
 */
public class QiiSocialRecommendStockReferencere {

	private String name;
	/** yyyy-MM-dd HH:mm:ss */
	private String sendtime;
	private String content;
	private int updownflag;

	public String getName() {
		return name;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getContent() {
		return content;
	}

	public int getUpdownflag() {
		return updownflag;
	}
}
