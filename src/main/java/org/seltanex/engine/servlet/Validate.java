package org.seltanex.engine.servlet;

import java.io.IOException;

import org.seltanex.engine.validate.ValidateElement;

/**
 * Validate.
 *
 *
 */
public class Validate {
	/** ValidateResultMessage. **/
	private ResultMessage result = null;

	/** Parameter. **/
	private Parameter params = null;

	/** エラー時のフォワード先. **/
	private String errorForward = null;

	/**
	 * コンストラクタ.
	 *
	 */
	private Validate() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param result
	 * @param params
	 */
	protected Validate(ResultMessage result, Parameter params) throws Exception {
		if (result == null || params == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		this.result = result;
		this.params = params;
	}

	/**
	 * エラー時のフォワード先を設定.
	 *
	 * @param url
	 * @throws Exception
	 */
	public void setErrorForward(String url) throws Exception {
		if (url == null || (url = url.trim()).length() <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		}
		this.errorForward = url;
	}

	/**
	 * Validate情報を追加.
	 *
	 * @param vname  バリデーション名.
	 * @param target ターゲット名.
	 * @param errorMessage エラーメッセージ.
	 * @return Validate
	 * @throws Exception
	 */
	public Validate append(final String vname, final String target, final String errorMessage)
			throws Exception {
		return append(vname, target, errorMessage, null);
	}

	/**
	 * Validate情報を追加.
	 *
	 * @param vname  バリデーション名.
	 * @param target ターゲット名.
	 * @param errorMessage エラーメッセージ.
	 * @param args パラメータ情報.
	 * @return Validate
	 * @throws Exception
	 */
	public Validate append(final String vname, String target, String errorMessage, final String... args)
			throws Exception {
		// vname is only checked for blank here; trimming and case folding happen in
		// ValidateManager.get.
		if (vname == null || vname.trim().length() <= 0) {
			throw new IllegalArgumentException("Validate名が指定されていません");
		} else if (target == null || (target = target.trim()).length() <= 0) {
			throw new IllegalArgumentException("ターゲット要素名が指定されていません");
		} else if (errorMessage == null || (errorMessage = errorMessage.trim()).length() <= 0) {
			throw new IllegalArgumentException("エラーメッセージが設定されていません");
		}
		// A target missing from the parameters is an argument error, not a failed check.
		Object param = params.getObject(target);
		if (param == null) {
			throw new IllegalArgumentException("指定ターゲット要素名[" + target + "]はパラメータに存在しません");
		} else if (errorForward == null) {
			throw new IOException("エラーフォワード先が設定されていません.(Validate#setErrorForward()を設定してください)");
		}
		// An unknown validation name throws from ValidateManager.get.
		ValidateElement emt = GlobalInfo.getValidateManager().get(vname);
		// With the three-argument form, args is null.
		if (!emt.match(param, args)) {
			// Messages accumulate across appends, joined by "<BR>": failing "a" then "b" gives
			// "a<BR>b".
			if (result.getErrorMessage() != null) {
				result.setErrorMessage(result.getErrorMessage() + "<BR>" + errorMessage);
			} else {
				result.setErrorMessage(errorMessage);
			}
		}
		// Returns this so several checks can be chained.
		return this;
	}

	/**
	 * バリデート結果を取得.
	 *
	 * @return boolean [true]の場合、状態はエラーです.
	 */
	public boolean isValidate() {
		// True means the result is in the ERROR state, that is, validation failed.
		return result.getState() == ResultMessage.ERROR;
	}

	/**
	 * エラーフォワードを取得.
	 *
	 * @return
	 */
	public String getErrorFroward() {
		return errorForward;
	}

	/**
	 * ResultMessageを取得.
	 *
	 * @return ResultMessage
	 */
	public ResultMessage getResultMessage() {
		return result;
	}

	/**
	 * Parameterを取得.
	 *
	 * @return Parameter
	 */
	public Parameter getParameter() {
		return params;
	}

}
