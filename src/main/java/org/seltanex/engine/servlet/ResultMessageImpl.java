/*
 * Keeps a result state and the success and error messages as attributes of a single request rather
 * than as fields, so anything holding that request reads the same values. The constructor starts
 * the state at SUCCESS. Setting an error message also switches the state to ERROR, while setting a
 * success message leaves the state unchanged.
 */
package org.seltanex.engine.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * 実行結果メッセージの実装.
 *
 * <p>
 * 状態とメッセージはリクエスト属性に格納され、画面から参照できます.
 * </p>
 */
class ResultMessageImpl implements ResultMessage {
	/** リクエスト. **/
	private final HttpServletRequest request;

	/**
	 * コンストラクタ.
	 *
	 * @param request リクエストを設定します.
	 */
	public ResultMessageImpl(final HttpServletRequest request) {
		this.request = request;
		request.setAttribute(STATE, SUCCESS);
	}

	/** {@inheritDoc} **/
	@Override
	public int getState() {
		return (Integer) request.getAttribute(STATE);
	}

	/** {@inheritDoc} **/
	@Override
	public void setSuccessMessage(final String message) {
		request.setAttribute(SUCCESS_MESSAGE, message);
	}

	/** {@inheritDoc} **/
	@Override
	public void setErrorMessage(final String message) {
		request.setAttribute(ERROR_MESSAGE, message);
		request.setAttribute(STATE, ERROR);
	}

	/** {@inheritDoc} **/
	@Override
	public String getErrorMessage() {
		return (String) request.getAttribute(ERROR_MESSAGE);
	}

	/** {@inheritDoc} **/
	@Override
	public String getSuccessMessage() {
		return (String) request.getAttribute(SUCCESS_MESSAGE);
	}
}
