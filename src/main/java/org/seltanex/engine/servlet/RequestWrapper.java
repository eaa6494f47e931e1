/*
 * Tags a request with a sequence number, kept both in a field and in the _SEQUENCE_ID request
 * attribute. Every dispatcher path is passed through ActionServlet.getServerName before the
 * wrapped request resolves it.
 */
package org.seltanex.engine.servlet;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * リクエストのラッパー.
 *
 *
 */
class RequestWrapper extends HttpServletRequestWrapper {
	// シーケンスId.
	private int id = -1;

	/** コンストラクタ. **/
	public RequestWrapper(int id, HttpServletRequest req) {
		super(req);
		this.id = id;
		// リクエストシーケンスを格納.
		req.setAttribute("_SEQUENCE_ID", new Integer(id));
	}

	/** {@inheritDoc} **/
	@Override
	public RequestDispatcher getRequestDispatcher(String name) {
		return super.getRequestDispatcher(ActionServlet.getServerName(this, name));
	}

	/**
	 * シーケンスIdを取得.
	 *
	 * @return int
	 */
	public int getSequenceId() {
		return id;
	}

}
