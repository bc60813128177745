/*
 * Response wrapper extending QiiCommonResult with a QiiSocialContractAttentionContentList as its
 * content, stored and returned unchanged.
 */
package com.wellebex.qii.bean;

/**
 * Description:关注内容
 * 
 */
public class QiiSocialContractAttentionContent extends QiiCommonResult{

	private QiiSocialContractAttentionContentList content;

	public QiiSocialContractAttentionContentList getContent() {
		return content;
	}

	public void setContent(QiiSocialContractAttentionContentList content) {
		this.content = content;
	}

	
}
