/*
 * Callbacks that CSSParser invokes as it meets selectors, declarations and comments.
 */
package com.wellebex.hybrid.cssparser;

public interface CSSParserHandler
{
	public void handleSelector(String selectorGroup);

	public void startRule();

	public void endRule();

	public void handleProperty(String name, String value);

	public void startComment();

	public void endComment(String comment);
}
