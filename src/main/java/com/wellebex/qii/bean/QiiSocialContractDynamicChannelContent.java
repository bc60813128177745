/*
 * Response wrapper extending QiiCommonResult with a QiiSocialContractDynamicChannelContentList as
 * its content, stored and returned unchanged, null until set.
 */
package com.wellebex.qii.bean;

/**
 * Description:频道
 * 
 */
public class QiiSocialContractDynamicChannelContent extends QiiCommonResult{

	private QiiSocialContractDynamicChannelContentList content;

	public QiiSocialContractDynamicChannelContentList getContent() {
		return content;
	}

	public void setContent(QiiSocialContractDynamicChannelContentList content) {
		this.content = content;
	}

	
}
