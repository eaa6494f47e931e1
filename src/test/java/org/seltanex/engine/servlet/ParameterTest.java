/*
 * Checks how ParameterImpl turns request attributes into typed values and form beans. It uses a
 * proxy HttpServletRequest whose methods all return the attribute named by their first argument.
 * The cases are an untouched field default, numeric text with spaces, and null for absent or
 * unparsable numbers.
 */
package org.seltanex.engine.servlet;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** ParameterImplのテスト(ActionServletと同じくリクエストの属性から読む). */
public class ParameterTest {

	/** 数値を持つフォーム. */
	public static class EntryForm {
		private String name;
		private Integer qty = 5;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getQty() { return qty; }
		public void setQty(Integer qty) { this.qty = qty; }
	}

	/**
	 * Reads the varargs as key, value, key, value, so it expects an even count.
	 */
	private static Parameter page(String... keyValues) {
		final HashMap<String, Object> attrs = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			attrs.put(keyValues[i], keyValues[i + 1]);
		}
		// The handler looks up args[0] whatever method is called, so only single-argument lookups
		// such as getAttribute are modelled.
		return new ParameterImpl((HttpServletRequest) Proxy.newProxyInstance(ParameterTest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, (proxy, method, args) -> attrs.get(args[0])));
	}

	@Test
	public void getBeanWithAndWithoutNumber() throws Exception {
		EntryForm form = (EntryForm) page("name", "pen").getBean(EntryForm.class);
		assertEquals("pen", form.getName());
		// qty is absent from the attributes, so the field keeps its initializer value 5.
		assertEquals(Integer.valueOf(5), form.getQty());
		// " 3 " yields 3, so surrounding spaces are trimmed before the number is parsed.
		form = (EntryForm) page("name", "pen", "qty", " 3 ").getBean(EntryForm.class);
		assertEquals(Integer.valueOf(3), form.getQty());
		assertNull(page().getLong("qty"));
		assertNull(page("qty", "x").getDouble("qty"));
	}
}
