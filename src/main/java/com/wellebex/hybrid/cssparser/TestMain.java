/*
 * Reads a CSS file from a fixed path, joining its lines without separators, then parses it with
 * SimpleCSSParserHandler and prints the collected rules; exceptions are printed, not rethrown.
 */
package com.wellebex.hybrid.cssparser;

import java.io.BufferedReader;
import java.io.FileReader;

public class TestMain 
{
	public static void main(String args[])
	{
		try 
		{
			BufferedReader br = new BufferedReader(new FileReader("c://css.css"));
			StringBuffer sb = new StringBuffer();
			String line;
			
			while( (line = br.readLine()) != null)
				sb.append(line);
			
			SimpleCSSParserHandler hander = new SimpleCSSParserHandler();
			CSSParser parser = new CSSParser(sb.toString());
			parser.setParserHandler(hander);
			try 
			{
				parser.parse();
				System.out.println("rules:" + hander.getRules());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
}
