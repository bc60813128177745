/*
 * Holds a list of QiiQuoteInteractionSimpleList items. The getter returns the stored list itself,
 * so changes made through it show up here.
 */
package com.wellebex.qii.bean;

import java.util.List;

/**
 * 短微交互最新信息基类
 */
public class QiiQuoteInteractionSimple {

	private List<QiiQuoteInteractionSimpleList> shortweibolist;

	public List<QiiQuoteInteractionSimpleList> getShortweibolist() {
		return shortweibolist;
	}

	public void setShortweibolist(List<QiiQuoteInteractionSimpleList> shortweibolist) {
		this.shortweibolist = shortweibolist;
	}

	
}
