/*
 * Holds the referencelist array of QiiSocialRecommendStockReferencere entries. The array is kept
 * and returned by reference, without copying, and is null until set.
 */
package com.wellebex.qii.bean;

/**
 * 推荐的股票列表
 * 
 * 
 */
public class QiiSocialRecommendStockPreferenceContentList {

	private QiiSocialRecommendStockReferencere[] referencelist;

	public QiiSocialRecommendStockReferencere[] getReferencelist() {
		return referencelist;
	}

	public void setReferencelist(
			QiiSocialRecommendStockReferencere[] referencelist) {
		this.referencelist = referencelist;
	}
	
	
}
