/*
 * Exercises the util containers and the random string generator. It covers LinkList insertion,
 * removal at both ends and out-of-range access, and the growth and shrinking of LongArray and
 * ObjectArray storage. It also checks their indexOf lookups and the character classes that
 * RandomUtil.randomString returns.
 */
package org.seltanex.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** utilパッケージのテスト. */
public class UtilTest {

	private static LinkList<String> list(String... values) {
		LinkList<String> l = new LinkList<String>();
		for (String v : values) {
			l.add(v);
		}
		return l;
	}

	@Test
	public void linkListInsert() {
		LinkList<String> l = list("a", "b", "c");
		// Inserts after the given index. -1 gives the head (h a b c), 1 puts m between a and b,
		// and 9, past the end, appends t.
		l.bitween(-1, "h");
		l.bitween(1, "m");
		l.bitween(9, "t");
		assertArrayEquals(new Object[] { "h", "a", "m", "b", "c", "t" }, l.getAll());
		assertEquals(6, l.size());
		assertEquals("t", l.getLast());
		assertEquals("t", l.removeLast());
		assertEquals("c", l.removeLast());
		assertEquals("b", l.removeLast());
		assertEquals("m", l.removeLast());
	}

	@Test
	public void linkListRemoveAtEnds() {
		LinkList<String> l = list("a", "b", "c", "d", "e", "f");
		assertEquals("a", l.remove(0));
		assertEquals("f", l.remove(l.size() - 1));
		// An index equal to the size returns null rather than throwing.
		assertNull(l.remove(l.size()));
		assertEquals("b", l.removeFirst());
		assertEquals("e", l.removeLast());
		assertArrayEquals(new Object[] { "c", "d" }, l.getAll());
		assertEquals(2, l.size());
		assertEquals("c", l.getFirst());
		assertEquals("d", l.getLast());
		l.add("g");
		assertArrayEquals(new Object[] { "c", "d", "g" }, l.getAll());
		assertEquals("c", l.removeFirst());
		assertEquals("d", l.remove(0));
		assertEquals("g", l.removeLast());
		assertEquals(0, l.size());
		// An emptied list returns null from getAll, not an empty array.
		assertNull(l.getAll());
	}

	@Test
	public void linkListSetAndGetPastEnd() {
		LinkList<String> l = list("a", "b", "c");
		l.set(1, "B");
		// Index 5 is past the end of a three-element list, so Z is appended at index 2 with no
		// null padding, and get(3) then returns null.
		l.set(5, "Z");
		assertArrayEquals(new Object[] { "a", "B", "Z" }, l.getAll());
		assertEquals("Z", l.get(2));
		assertNull(l.get(3));
	}

	@Test
	public void arraysGrowAndShrink() throws Exception {
		LongArray la = new LongArray(2);
		ObjectArray oa = new ObjectArray(2);
		for (int i = 1; i <= 5; i++) {
			la.add(i * 10L);
			oa.add("v" + i);
		}
		assertEquals(5, la.size());
		assertEquals(5, oa.size());
		// Five values added from a starting capacity of 2 end up in 8 slots.
		assertEquals(8, la.getObjects().length);
		assertEquals(8, oa.getObjects().length);
		for (int i = 0; i < 5; i++) {
			assertEquals((i + 1) * 10L, la.get(i));
			assertEquals("v" + (i + 1), oa.get(i));
		}
		assertEquals(10L, la.remove(0));
		assertEquals("v1", oa.remove(0));
		// Four values in 8 slots keep the storage size.
		assertEquals(8, la.getObjects().length);
		assertEquals(8, oa.getObjects().length);
		assertEquals(30L, la.remove(1));
		assertEquals("v3", oa.remove(1));
		// At three values the storage shrinks from 8 to 4 slots.
		assertEquals(4, la.getObjects().length);
		assertEquals(4, oa.getObjects().length);
		assertEquals(50L, la.remove(2));
		assertEquals("v5", oa.remove(2));
		assertEquals(20L, la.get(0));
		assertEquals(40L, la.get(1));
		// A LongArray slot past the stored count reads Long.MAX_VALUE, where ObjectArray gives
		// null.
		assertEquals(Long.MAX_VALUE, la.get(2));
		assertEquals("v2", oa.get(0));
		assertEquals("v4", oa.get(1));
		assertNull(oa.get(2));
	}

	@Test
	public void arraysIndexOf() {
		LongArray la = new LongArray(2);
		for (long v : new long[] { 10, 20, 30, 40, 50 }) {
			la.add(v);
		}
		assertEquals(0L, la.indexOf(10));
		assertEquals(2L, la.indexOf(30));
		assertEquals(4L, la.indexOf(50));
		assertEquals(-1L, la.indexOf(25));
		// Long.MAX_VALUE fills unused slots but is not found, so the search covers only stored
		// values.
		assertEquals(-1L, la.indexOf(Long.MAX_VALUE));
		ObjectArray oa = new ObjectArray();
		for (String v : new String[] { "d", "b", "a", "c" }) {
			oa.add(v);
		}
		// After adding d b a c, get(0) is a and get(3) is d, so contents are kept sorted. indexOf
		// reports the sorted position: c is at 2, and a searched from start 1 gives -1 because a
		// sits at 0.
		assertEquals(2, oa.indexOf("c"));
		assertEquals(2, oa.indexOf("c", 1));
		assertEquals(-1, oa.indexOf("a", 1));
		assertEquals("a", oa.get(0));
		assertEquals("d", oa.get(3));
		assertEquals(-1, oa.indexOf("x"));
	}

	@Test
	public void randomStringKinds() {
		// The flags select digits, lowercase and uppercase letters, in that order.
		assertTrue(RandomUtil.randomString(50, true, false, false).matches("[0-9]{50}"));
		assertTrue(RandomUtil.randomString(50, false, true, false).matches("[a-z]{50}"));
		String s = RandomUtil.randomString(200, true, false, true);
		assertTrue(s, s.matches("[0-9A-Z]{200}"));
		assertTrue(s, s.matches(".*[0-9].*") && s.matches(".*[A-Z].*"));
		// With no flag set the generator falls back to digits.
		assertTrue(RandomUtil.randomString(30, false, false, false).matches("[0-9]{30}"));
	}
}
