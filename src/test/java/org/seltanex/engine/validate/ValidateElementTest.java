/*
 * Checks the date, ip, zip and match validate elements against sample values and their string
 * parameters. It also checks the shared rule that null, Boolean and plain Object values fail, and
 * how getUseParams parses key/value parameter strings.
 */
package org.seltanex.engine.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.seltanex.engine.util.KeyValue;

/** ValidateElementのテスト. */
public class ValidateElementTest {

	@Test
	public void date() throws Exception {
		DateValidateElement v = new DateValidateElement();
		assertEquals("date", v.getName());
		assertTrue(v.match("2024/01/31", null));
		// With no format, or an empty one, the default needs slash-separated year/month/day, so
		// 2024-01-31 fails.
		assertTrue(v.match("2024/01/31", new String[] { "" }));
		assertFalse(v.match("2024-01-31", null));
		assertFalse(v.match("abc", null));
		assertTrue(v.match("2024-01-31", new String[] { "yyyy-MM-dd" }));
		assertFalse(v.match("2024/01/31", new String[] { "yyyy-MM-dd" }));
		// Numbers are checked as well as strings, while Boolean and plain Object values are
		// rejected.
		assertTrue(v.match(20240131, new String[] { "yyyyMMdd" }));
	}

	@Test
	public void ipAndZip() throws Exception {
		IpValidateElement ip = new IpValidateElement();
		assertEquals("ip", ip.getName());
		assertTrue(ip.match("192.168.0.1", null));
		assertFalse(ip.match("192.168.0", null));
		assertFalse(ip.match("1.2.3.4.5", null));
		// Four dot-separated parts of at most three digits each; 1234 in one part fails.
		assertFalse(ip.match("1234.1.1.1", null));
		assertFalse(ip.match("a.b.c.d", null));
		ZipValidateElement zip = new ZipValidateElement();
		assertEquals("zip", zip.getName());
		assertTrue(zip.match("123-4567", null));
		// Only the three-digit, hyphen, four-digit form passes, whether the value is written with
		// or without digits alone.
		assertFalse(zip.match("1234567", null));
		assertFalse(zip.match(1234567, null));
		assertFalse(zip.match("123-45678", null));
		assertFalse(zip.match("12-34567", null));
	}

	@Test
	public void matchPattern() throws Exception {
		MatchValidateElement v = new MatchValidateElement();
		assertEquals("match", v.getName());
		// The pattern is written slash-delimited as /regex/. An absent or empty pattern accepts
		// any string.
		assertTrue(v.match("abc", new String[] { "/^[a-z]+$/" }));
		assertFalse(v.match("abc1", new String[] { "/^[a-z]+$/" }));
		assertTrue(v.match(123, new String[] { "/^\\d+$/" }));
		assertTrue(v.match("any thing 1", null));
		assertTrue(v.match("any thing 1", new String[] { "" }));
	}

	@Test
	public void nonStringAndNullFail() throws Exception {
		ValidateElement[] all = { new DateValidateElement(), new IpValidateElement(),
				new ZipValidateElement(), new MatchValidateElement() };
		for (ValidateElement v : all) {
			assertFalse(v.getName(), v.match(new Object(), null));
			// Even a match-everything pattern rejects a Boolean.
			assertFalse(v.getName(), v.match(Boolean.TRUE, new String[] { "/.*/" }));
			assertFalse(v.getName(), v.match(null, null));
		}
	}

	@Test
	public void useParams() {
		HashMap<String, KeyValue> p = new MatchValidateElement()
				.getUseParams(new String[] { "max = '10'", "min:2", "bad", " " });
		assertEquals(2, p.size());
		assertEquals("10", p.get("max").getValue());
		assertEquals("2", p.get("min").getValue());
	}
}
