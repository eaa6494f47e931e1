/*
 * Gives DiContainerTest an Action with one setter-injected DAO field, to see whether registration
 * fills it.
 */
package org.seltanex.engine.servlet;

import org.seltanex.engine.Action;

/** DiContainerTest用のAction. */
public class DiItemAction extends Action<Object> {
	DiItemDao dao;

	public void setDiItemDao(DiItemDao dao) {
		this.dao = dao;
	}

	@Override
	public String execution(ResultMessage result, Object form, Parameter page) {
		return null;
	}
}

/** DiItemActionに設定されるDao. */
class DiItemDao {
}
