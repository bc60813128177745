/*
 * Response wrapper extending QiiCommonResult whose content carries a
 * QiiSocialContractDynamicChannelSinceIdContentList. The field is null until the setter runs, and
 * it is returned as stored.
 */
package com.wellebex.qii.bean;

/**
 * Description:频道最新
 * 
 */
public class QiiSocialContractDynamicChannelSinceIdContent  extends QiiCommonResult{

	private QiiSocialContractDynamicChannelSinceIdContentList content;

	public QiiSocialContractDynamicChannelSinceIdContentList getContent() {
		return content;
	}

	public void setContent(QiiSocialContractDynamicChannelSinceIdContentList content) {
		this.content = content;
	}

	
}
