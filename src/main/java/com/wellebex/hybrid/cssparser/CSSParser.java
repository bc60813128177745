package com.wellebex.hybrid.cssparser;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

public class CSSParser 
{
	private Reader reader;
	
	private CSSParserHandler parserHandler;
	
	private int pos = 0;
	
	private boolean whiteignore = false;

	/**
	 * read() returns -1 at end of input, which cast to char equals this constant.
	 */
	public static final char EOF = (char)-1;

	public CSSParser(BufferedReader reader) throws Exception 
	{
		StringBuffer sb = new StringBuffer();
		String line = null;
		// readLine drops line terminators, so lines are joined with no separator: "a\n{b}" becomes
		// "a{b}".
		while ((line = reader.readLine()) != null)
		{
			sb.append(line);
		}

		this.reader = new StringReader(sb.toString());
	}

	public CSSParser(String styleStr) 
	{
		reader = new StringReader(styleStr);
	}

	public void setParserHandler(CSSParserHandler parserHandler) 
	{
		this.parserHandler = parserHandler;
	}

	public void parse() throws Exception 
	{
		char ch;
		while (true) 
		{
			ch = getChar();
			if (EOF == ch) 
			{
				break;
			} 
			else if ('/' == ch) 
			{
				ch = getChar();
				if ('*' == ch) 
				{
					ungetChar(2);
					parseComment(pos);
				} 
				else
				{
					throw new ParserException("illegal charater '" + ch
							+ "' at:" + pos);
				}
			} 
			else if ('{' == ch) 
			{
				// Puts back the '{' so parseDeclaration reads it first, where it acts as a
				// separator.
				ungetChar();
				parseDeclaration(pos);
			} 
			else 
			{
				ungetChar();
				parseSelector(pos);
			}
		}
	}

	public void parseDeclaration(int start) throws Exception 
	{
		char ch;
		
		StringBuffer value = new StringBuffer();
		HashMap<String, String> declarations = new HashMap<String, String>();
		boolean nameOn = false;
		String name = null;

		while (true) 
		{
			ch = getChar();
			if (CSSParser.EOF == ch) 
			{
				return;
			} 
			else if ('/' == ch) 
			{
				ch = getChar();
				if ('*' == ch) 
				{
					ungetChar(2);
					parseComment(pos);
				} 
				else {
					if (nameOn) 
					{
						value.append(ch);
					} 
					else
					{
						throw new ParserException("illegal charater '" + ch
								+ "' at:" + pos);
					}
				}
			} 
			else if ('}' == ch) 
			{
				break;
			} 
			else if ('{' == ch || '\r' == ch || '\n' == ch || ' ' == ch || '\t' == ch) 
			{
				// whitespace and '{' also end the pending value
				String valueStr = value.toString();
				value = new StringBuffer();
				// A blank value keeps the pending name, so in "color: red;" the space after ':'
				// commits nothing and ';' later stores color=red.
				if (name != null && !name.equals("") && valueStr.length() > 0)
				{
					declarations.put(name, valueStr);
					parserHandler.handleProperty(name, valueStr);
					name = null;
					nameOn = false;
				}
			} 
			else if (':' == ch) 
			{
				name = value.toString();
				value = new StringBuffer();
				nameOn = true;
			} 
			else if (';' == ch) 
			{
				String valueStr = value.toString();
				value = new StringBuffer();
				if (name != null && !name.equals(""))
				{
					declarations.put(name, valueStr);
					parserHandler.handleProperty(name, valueStr);
					name = null;
					nameOn = false;
				}
			} 
			else 
			{
				value.append(ch);
			}
		}
		// Reached only through '}'; hitting EOF returns without calling endRule.
		parserHandler.endRule();
	}

	public void parseSelector(int start) throws Exception
	{
		char ch;

		// startRule fires here and endRule in parseDeclaration, so one rule spans a selector call
		// and a declaration call.
		parserHandler.startRule();

		StringBuffer value = new StringBuffer();
		while (true) 
		{
			ch = getChar();
			if (CSSParser.EOF == ch) 
			{
				break;
			} 
			else if ('{' == ch) 
			{
				// reset one char so we get {
				ungetChar();
				break;
			} 
			else 
			{
				// Whitespace is kept, so "h1 {" reports the selector "h1 " with its trailing
				// space.
				value.append(ch);
			}
		}

		parserHandler.handleSelector(value.toString());
	}

	public char[] makeString(int start, int end) throws Exception
	{
		int len = end - start;
		char[] chars = new char[len];

		reader.reset();
		reader.skip(start);
		reader.read(chars);
		String string = new String(chars);
		if (string.trim().equals("") && whiteignore) 
		{
			chars = null;
		}
		if (whiteignore)
		{
			string = string.trim();
			chars = string.toCharArray();
		}

		return chars;
	}

	public void parseComment(int start) throws Exception 
	{
		char ch;

		parserHandler.startComment();

		StringBuffer comment = new StringBuffer();
		boolean startFlag = false;
		while (true) 
		{
			ch = getChar();
			if (EOF == ch)
			{
				break;
			}
			else if ('/' == ch) 
			{
				ch = getChar();
				if ('*' == ch) 
				{
					startFlag = true;
				}
			}
			else if ('*' == ch) 
			{
				ch = getChar();
				if ('/' == ch) 
				{
					break;
				} 
				else 
				{
					ungetChar(2);
					ch = getChar();
				}
				if (startFlag) 
				{
					comment.append(ch);
				}
			} 
			else 
			{
				comment.append(ch);
			}
		}

		parserHandler.endComment(comment.toString());
	}

	public char getChar() throws Exception 
	{
		char ch;

		// Each read rewinds the StringReader to its start and skips pos characters.
		reader.reset();
		if (pos > 0) 
		{
			reader.skip(pos);
		}
		ch = (char) reader.read();
		pos++;

		return ch;
	}

	public void skipChar() 
	{
		pos++;
	}

	public void skipChar(int count) 
	{
		pos = pos + count;
	}

	public void ungetChar() throws Exception
	{
		ungetChar(1);
	}

	public void ungetChar(int count) throws Exception
	{
		reader.reset();
		// Only pos moves, and it is clamped so it never drops below 0.
		if (pos - count <= 0)
		{
			pos = 0;
		} 
		else 
		{
			pos -= count;
		}
	}
}
