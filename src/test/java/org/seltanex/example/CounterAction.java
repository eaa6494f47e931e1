/*
 * Serves counter.do. The op parameter selects a redirect, a thrown redirect exception, or a
 * failure shown on /error.vm. Otherwise it turns caching off, increments a count kept in the page
 * session and renders it on /counter.vm.
 */
package org.seltanex.example;

import org.seltanex.engine.Action;
import org.seltanex.engine.servlet.Parameter;
import org.seltanex.engine.servlet.ResultMessage;
import org.seltanex.service.http.HttpRedirectUrlException;

/** ページセッションのカウンター、リダイレクトとエラーページ(counter.do). */
public class CounterAction extends Action<Object> {

	public CounterAction() {
		setErrorPageName("/error.vm");
	}

	@Override
	public String execution(ResultMessage result, Object form, Parameter page) throws Exception {
		String op = page.getString("op");
		if ("redirect".equals(op)) {
			redirect("/memo.do");
			return null;
		} else if ("throw".equals(op)) {
			throw new HttpRedirectUrlException("memo.do");
		} else if ("fail".equals(op)) {
			throw new IllegalStateException("カウンターの処理に失敗しました");
		}
		cacheOff();
		Integer count = (Integer) pageSession().get("count");
		// The first request of a page session starts at 1.
		count = count == null ? 1 : count + 1;
		pageSession().put("count", count);
		page.setInteger("count", count);
		return "/counter.vm";
	}
}
