package com.wellebex.qii.bean;

/**
 * 意见反馈的回复
 */
public class QiiFeedBacksReplys {

}
