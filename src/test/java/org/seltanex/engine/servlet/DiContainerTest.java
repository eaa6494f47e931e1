/*
 * Checks that DiContainer fills setter-injected properties on registered Actions. An Action-typed
 * property of the first registered Action stays unset, while an Action registered later still gets
 * its DAO.
 */
package org.seltanex.engine.servlet;

import static org.junit.Assert.*;

import org.junit.Test;
import org.seltanex.engine.Action;

/** DiContainerのテスト. */
public class DiContainerTest {

	/** 最初の設定項目がActionのAction. */
	public static class TopAction extends Action<Object> {
		/**
		 * Left null by registration: the test expects the container not to fill Action-typed
		 * setters.
		 */
		DiItemAction item;

		public void setDiItemAction(DiItemAction item) {
			this.item = item;
		}

		@Override
		public String execution(ResultMessage result, Object form, Parameter page) {
			return null;
		}
	}

	@Test
	public void actionIsSetUpOnlyAsTop() throws Exception {
		DiContainer di = new DiContainer();
		TopAction top = new TopAction();
		di.setAction(top);
		// 他のActionには設定しない.
		assertNull(top.item);
		// 後から登録されたActionにもDaoを設定する.
		DiItemAction item = new DiItemAction();
		di.setAction(item);
		assertNotNull(item.dao);
	}
}
