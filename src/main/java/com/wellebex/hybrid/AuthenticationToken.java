package com.wellebex.hybrid;

/**
 * This class represents authentication tokens for HTTP Basic Auth.
 */
public class AuthenticationToken extends org.apache.cordova.AuthenticationToken {

	/**
	 * A null source leaves this token's user name and password unset rather than throwing.
	 */
	public AuthenticationToken (org.apache.cordova.AuthenticationToken from){
		if (from != null){
			setUserName(from.getUserName());
			setPassword(from.getPassword());
		}
	}
	
	public AuthenticationToken (){
		super();
	}
}
