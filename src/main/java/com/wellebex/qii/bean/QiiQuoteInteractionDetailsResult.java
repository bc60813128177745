/*
 * Response wrapper that adds a QiiQuoteInteractionDetails payload, under content, to what
 * QiiCommonResult carries.
 */
package com.wellebex.qii.bean;

/**
 * 往来交易信息列表基类
 */
public class QiiQuoteInteractionDetailsResult extends QiiCommonResult{

	private QiiQuoteInteractionDetails content;

	public QiiQuoteInteractionDetails getContent() {
		return content;
	}

	public void setContent(QiiQuoteInteractionDetails content) {
		this.content = content;
	}

	
}
