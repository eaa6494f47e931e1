/*
 * Sets out ReadIni's parsing rules through small texts: section and key order, values added on
 * keyless lines, quoting, comments, '|' continuation and failure on unclosed quotes or sections.
 */
package org.seltanex.engine.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/** ReadIniのテスト. */
public class ReadIniTest {

	private static Config read(String text) throws Exception {
		Config config = new Config();
		ReadIni.analisys(config, new BufferedReader(new StringReader(text)));
		return config;
	}

	@Test
	public void sectionsAndKeysInFileOrder() throws Exception {
		Config c = read("top = 1\n[s1]\nb = 2\na = x\n[ s2 ]\nz = 3\n");
		// Keys before any section go into the "" section, and section names are trimmed, so "[ s2
		// ]" becomes "s2".
		assertArrayEquals(new Object[] { "", "s1", "s2" }, c.getSections());
		assertArrayEquals(new Object[] { "top" }, c.getKeys(""));
		assertArrayEquals(new Object[] { "b", "a" }, c.getKeys("s1"));
		assertEquals(1, c.getInt("", "top", 0));
		assertEquals(3, c.getInt("s2", "z", 0));
		// A non-numeric value such as "x" and a missing key both read as -1 through getInt.
		assertEquals(-1, c.getInt("s1", "a", 0));
		assertEquals(-1, c.getInt("s1", "none", 0));
		assertNull(c.getAll("s1", "top"));
		assertNull(c.get("s1", "b", 1));
	}

	@Test
	public void valueLinesAddToLastKey() throws Exception {
		// A line starting with '=' adds another value to the previous key, even after a blank
		// line. In a section with no key yet, the value goes under "default".
		Config c = read("k = v1\n= v2\n\n  = v3\nn = 5\n[s]\n= d");
		assertArrayEquals(new String[] { "v1", "v2", "v3" }, c.getAll("", "k"));
		assertArrayEquals(new String[] { "5" }, c.getAll("", "n"));
		assertArrayEquals(new String[] { "d" }, c.getAll("s", "default"));
	}

	@Test
	public void quotedValuesAndLeadingBlanks() throws Exception {
		// Quotes keep inner spaces, '=' and the other quote character. Unquoted values are
		// trimmed, inner spaces stay, a tab after '=' is skipped, and an empty value reads as "".
		Config c = read("a = 'x = y '\nb = \"it's = \"\nc = '  q'\nd =\tv\ne =\nf = two  words ; c\ng = 1\n");
		assertEquals("x = y ", c.get("", "a", 0));
		assertEquals("it's = ", c.get("", "b", 0));
		assertEquals("  q", c.get("", "c", 0));
		assertEquals("v", c.get("", "d", 0));
		assertEquals("", c.get("", "e", 0));
		assertEquals("two  words", c.get("", "f", 0));
		assertEquals("1", c.get("", "g", 0));
	}

	@Test
	public void comments() throws Exception {
		// ';' and '#' start a comment at the start of a line or after a value, but not inside
		// quotes.
		Config c = read("; c = 1\n# d = 2\na = v ; c\nb = w#c\nc = 'x;y' # c\n");
		assertArrayEquals(new Object[] { "a", "b", "c" }, c.getKeys(""));
		assertEquals("v", c.get("", "a", 0));
		assertEquals("w", c.get("", "b", 0));
		assertEquals("x;y", c.get("", "c", 0));
	}

	@Test
	public void continuationLines() throws Exception {
		// A trailing '|' joins the next line with its leading whitespace and the spaces before '|'
		// removed, so "abc |" plus "   def" gives "abcdef". On an '=' line the joined quoted part
		// gives "pq r".
		Config c = read("a = abc |\n   def\nb = x|\n\ty\n= p |\n 'q r'\nn = 1");
		assertEquals("abcdef", c.get("", "a", 0));
		assertArrayEquals(new String[] { "xy", "pq r" }, c.getAll("", "b"));
		assertArrayEquals(new Object[] { "a", "b", "n" }, c.getKeys(""));
	}

	@Test
	public void unclosedQuoteOrSectionFails() throws Exception {
		// The texts are an unclosed single quote, an unclosed double quote followed by more lines,
		// and an unclosed section header.
		for (String text : new String[] { "a = 'abc", "a = \"abc\nb = 1", "[sec\na = 1" }) {
			assertThrows(text, IOException.class, () -> read(text));
		}
	}
}
