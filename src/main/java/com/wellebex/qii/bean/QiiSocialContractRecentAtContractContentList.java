/*
 * Holds the contacts list of QiiSocialContractRecentAtContract entries. The getter returns the
 * stored list itself, or null if it was never set.
 */
package com.wellebex.qii.bean;

import java.util.List;

/**
 * 最近@的联系人列表基类
 */
public class QiiSocialContractRecentAtContractContentList {

	
	private List<QiiSocialContractRecentAtContract> contacts;

	public List<QiiSocialContractRecentAtContract> getContacts() {
		return contacts;
	}

	public void setContacts(List<QiiSocialContractRecentAtContract> contacts) {
		this.contacts = contacts;
	}
	
}
