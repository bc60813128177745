/*
 * Collects parsed rules into a map from selector text to that rule's property map, printing each
 * event to standard output. handleSelector opens a new property map and registers it at once,
 * handleProperty fills it, and endRule closes it. Properties that arrive with no open rule are
 * dropped. A repeated selector replaces the earlier map.
 */
package com.wellebex.hybrid.cssparser;

import java.util.HashMap;

public class SimpleCSSParserHandler implements CSSParserHandler
{
	private HashMap<String, HashMap<String, String>> rules = new HashMap<String, HashMap<String, String>>();
	private HashMap<String, String> curRule = null;
	
	public HashMap<String, HashMap<String, String>> getRules() 
	{
		return rules;
	}
	
	@Override
	public void handleSelector(String selector) 
	{
		System.out.println("    selector:" + selector);
		curRule = new HashMap<String, String>();
		rules.put(selector, curRule);
	}

	@Override
	public void startRule() 
	{
		System.out.println("================startRule");
	}

	@Override
	public void handleProperty(String propertyName, String propertyValue) 
	{
		System.out.println("        " + propertyName + ":" + propertyValue);
		if(curRule != null)
		{
			curRule.put(propertyName, propertyValue);
		}
	}

	@Override
	public void endRule() 
	{
		System.out.println("================endRule");
		curRule = null;
		System.out.println(rules);
	}

	@Override
	public void startComment() 
	{
		System.out.println("================startComment");
	}

	@Override
	public void endComment(String comment) 
	{
		System.out.println("comment:" + comment);
		System.out.println("================endComment");
	}
}
