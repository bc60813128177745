/*
 * Pairs a channel id with a post id. Both are read-only strings.
 */
package com.wellebex.qii.bean;

/**
 * 频道最新微博id
 */
public class QiiSocialContractDynamicChannelSinceId {

	private String cid;
	private String wid;

	public String getCid() {
		return cid;
	}

	public String getWid() {
		return wid;
	}
}
