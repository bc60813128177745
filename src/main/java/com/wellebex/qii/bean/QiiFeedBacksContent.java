/*
 * A feedback-list reply: the shared status fields plus the list wrapper found in content.
 */
package com.wellebex.qii.bean;

/**
 * 意见反馈列表返回结果
 */
public class QiiFeedBacksContent extends QiiCommonResult {

	private QiiFeedBacksContentList content;

	public QiiFeedBacksContentList getContent() {
		return content;
	}
}
