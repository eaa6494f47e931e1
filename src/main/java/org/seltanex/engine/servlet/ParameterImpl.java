package org.seltanex.engine.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * リクエスト情報.
 *
 * <p>
 * このクラスでのデータは、リクエスト上のデータを扱います.
 * このクラスからの各データアクセス名は、attribute名.
 * なのでrequest.setAttribute()と同じ領域となります.
 * </p>
 *
 *
 */
class ParameterImpl extends AbstractParameter implements Parameter {

	/** HttpServletRequest. **/
	private HttpServletRequest request = null;

	/**
	 * コンストラクタ.
	 */
	private ParameterImpl() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param request
	 */
	public ParameterImpl(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 実際の取得.
	 *
	 * @param key
	 * @return Object
	 */
	@Override
	protected Object getAbstract(final String key) {
		// Keys are request attributes, so values last for this request only and share names with
		// request.setAttribute.
		return request.getAttribute(key);
	}

	/**
	 * 実際の設定.
	 *
	 * @param key
	 * @param value
	 */
	@Override
	protected void setAbstract(final String key, final Object value) {
		request.setAttribute(key, value);
	}

}
