/*
 * Holds one QiiSocialRecommendReferencerePort object under referencereport. It is stored and
 * returned as given, and stays null until the setter runs.
 */
package com.wellebex.qii.bean;

/**
 * 推荐的报告列表
 * 
 * 
 */
public class QiiSocialRecommendReferencere {

	private QiiSocialRecommendReferencerePort referencereport;

	public QiiSocialRecommendReferencerePort getReferencereport() {
		return referencereport;
	}

	public void setReferencereport(
			QiiSocialRecommendReferencerePort referencereport) {
		this.referencereport = referencereport;
	}
	
	
}
