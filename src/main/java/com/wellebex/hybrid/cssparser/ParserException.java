/*
 * Checked exception that CSSParser throws for an illegal character after '/'.
 */
package com.wellebex.hybrid.cssparser;

public class ParserException extends Exception 
{
	public ParserException() 
	{

	}

	public ParserException(String msg) 
	{
		super(msg);
	}
}
