/*
 * Response wrapper extending QiiCommonResult whose content carries a
 * QiiSocialContractRecentAtContractContentList, stored and returned unchanged, null until set.
 */
package com.wellebex.qii.bean;

/**
 * 最近@的联系人列表基类
 */
public class QiiSocialContractRecentAtContractContent extends QiiCommonResult{

	private QiiSocialContractRecentAtContractContentList content;

	public QiiSocialContractRecentAtContractContentList getContent() {
		return content;
	}

	public void setContent(
			QiiSocialContractRecentAtContractContentList content) {
		this.content = content;
	}

	
}
