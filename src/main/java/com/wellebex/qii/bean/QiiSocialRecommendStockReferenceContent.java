/*
 * Response wrapper extending QiiCommonResult whose content carries a
 * QiiSocialRecommendStockPreferenceContentList, stored and returned unchanged, null until set.
 */
package com.wellebex.qii.bean;

/**
 * 推荐的股票列表
 * 
 * 
 */
public class QiiSocialRecommendStockReferenceContent extends QiiCommonResult{

	private QiiSocialRecommendStockPreferenceContentList content;

	public QiiSocialRecommendStockPreferenceContentList getContent() {
		return content;
	}

	public void setContent(
			QiiSocialRecommendStockPreferenceContentList content) {
		this.content = content;
	}

	
}
