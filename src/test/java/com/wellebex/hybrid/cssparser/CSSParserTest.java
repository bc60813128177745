/*
 * Parses small style sheets through CSSParser with a SimpleCSSParserHandler attached, then reads
 * getRules(), a map from each selector to its own property-to-value map. The tests check that a
 * leading comment adds no rule and that a '/' which does not open a comment makes parse() throw
 * ParserException.
 */
package com.wellebex.hybrid.cssparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

public class CSSParserTest {

	private static HashMap<String, HashMap<String, String>> parse(String css) throws Exception {
		SimpleCSSParserHandler handler = new SimpleCSSParserHandler();
		CSSParser parser = new CSSParser(css);
		parser.setParserHandler(handler);
		parser.parse();
		return handler.getRules();
	}

	@Test
	public void rulesAreGroupedBySelectorAndCommentsSkipped() throws Exception {
		HashMap<String, HashMap<String, String>> rules = parse(
				"/* page */.title{color:#ff0000;font-size:14px;}.row{height:40px;}");
		assertEquals(2, rules.size());
		assertEquals("#ff0000", rules.get(".title").get("color"));
		assertEquals("14px", rules.get(".title").get("font-size"));
		assertEquals("40px", rules.get(".row").get("height"));
	}

	@Test
	public void loneSlashIsRejected() throws Exception {
		try {
			// The '/' comes after a closed rule and is followed by '.', not '*', so it cannot
			// start a comment.
			parse(".a{x:y}/.b{}");
			fail("a lone '/' must be rejected");
		} catch (ParserException expected) {
		}
	}
}
