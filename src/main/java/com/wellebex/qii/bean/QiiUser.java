/*
 * Response wrapper extending QiiCommonResult with a UserContent payload under content.
 */
package com.wellebex.qii.bean;

/**
 * 用户基础数据结构
 * 
 * 
 */
public class QiiUser extends QiiCommonResult{

	private UserContent content;

	public UserContent getContent() {
		return content;
	}

	public void setContent(UserContent content) {
		this.content = content;
	}

	
}
