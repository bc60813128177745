/*
 * Response wrapper extending QiiCommonResult whose content field carries a
 * QiiSocialContractAllContentList payload, null until set.
 */
package com.wellebex.qii.bean;

/**
 * 获取微博互动详情信息列表基类
 * 
 * 
 */
public class QiiSocialContractAllContent extends QiiCommonResult{

	private QiiSocialContractAllContentList content;

	public QiiSocialContractAllContentList getContent() {
		return content;
	}

	public void setContent(QiiSocialContractAllContentList content) {
		this.content = content;
	}
	
}
