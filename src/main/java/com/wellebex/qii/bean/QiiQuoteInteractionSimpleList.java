package com.wellebex.qii.bean;

/**
 * 短微博条目
 */
public class QiiQuoteInteractionSimpleList {

}
