/*
 * Wraps the array of feedback entries that a reply carries under content.
 */
package com.wellebex.qii.bean;

/**
 * 意见反馈列表
 */
public class QiiFeedBacksContentList {

	private QiiFeedBacks[] feedbacks;

	public QiiFeedBacks[] getFeedbacks() {
		return feedbacks;
	}
}
