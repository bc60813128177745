/*
 * Response wrapper extending QiiCommonResult whose content carries a QiiSocialRecommendReferencere
 * payload, null until set.
 */
package com.wellebex.qii.bean;

/**
 * 推荐的报告列表
 * 
 * 
 */
public class QiiSocialRecommendReferencerePortContent extends QiiCommonResult{

	private QiiSocialRecommendReferencere content;

	public QiiSocialRecommendReferencere getContent() {
		return content;
	}

	public void setContent(QiiSocialRecommendReferencere content) {
		this.content = content;
	}
	
}
