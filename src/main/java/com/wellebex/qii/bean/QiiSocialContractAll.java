/*
 * A full post. It inherits the fields of a forwarded post and adds source, time and the two
 * counts. The post it forwards is held in retweeted_status, a second object of the parent type.
 */
package com.wellebex.qii.bean;

/**
 * 微博: 原微博的字段加上来源、时间、转发评论数及被转发的原微博
 */
public class QiiSocialContractAll extends RetweetedStatud {

	private String source;
	private String created_at;
	private int reposts_count;
	private int comments_count;
	private RetweetedStatud retweeted_status;

	public String getSource() {
		return source;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public RetweetedStatud getRetweeted_status() {
		return retweeted_status;
	}
}
