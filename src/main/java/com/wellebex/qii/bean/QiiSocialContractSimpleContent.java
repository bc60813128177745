/*
 * Response wrapper extending QiiCommonResult whose content carries a
 * QiiSocialContractSimpleContentList, null until set.
 */
package com.wellebex.qii.bean;

/**
 * 短微列表基类
 */
public class QiiSocialContractSimpleContent extends QiiCommonResult{

	private QiiSocialContractSimpleContentList content;

	public QiiSocialContractSimpleContentList getContent() {
		return content;
	}

	public void setContent(QiiSocialContractSimpleContentList content) {
		this.content = content;
	}
	
}
