/*
 * Holds the chLastIds array of QiiSocialContractDynamicChannelSinceId entries. The array is kept
 * by reference and is null until set.
 */
package com.wellebex.qii.bean;

/**
 * Description:频道最新
 * 
 */
public class QiiSocialContractDynamicChannelSinceIdContentList {

	private QiiSocialContractDynamicChannelSinceId[] chLastIds;

	public QiiSocialContractDynamicChannelSinceId[] getChLastIds() {
		return chLastIds;
	}

	public void setChLastIds(
			QiiSocialContractDynamicChannelSinceId[] chLastIds) {
		this.chLastIds = chLastIds;
	}

	
}
