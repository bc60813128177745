/*
 * Holds the status fields every server reply shares; the reply beans that extend it add their own
 * content field.
 */
package com.wellebex.qii.bean;

/**
 * 服务端返回结果基类: retcode 20000 成功, 10000 失败
 */
public class QiiCommonResult {

	private String retcode;
	private String errorcode;
	private String description;

	public String getRetcode() {
		return retcode;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public String getDescription() {
		return description;
	}
}
