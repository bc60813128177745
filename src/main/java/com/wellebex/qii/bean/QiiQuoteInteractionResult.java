/*
 * Response wrapper that adds a QiiQuoteInteractionSimple payload, under content, to what
 * QiiCommonResult carries.
 */
package com.wellebex.qii.bean;

/**
 * 短往来交易最新信息基类
 */
public class QiiQuoteInteractionResult extends QiiCommonResult{

	private QiiQuoteInteractionSimple content;

	public QiiQuoteInteractionSimple getContent() {
		return content;
	}

	public void setContent(QiiQuoteInteractionSimple content) {
		this.content = content;
	}

	
}
