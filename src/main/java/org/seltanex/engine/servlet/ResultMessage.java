package org.seltanex.engine.servlet;

/**
 * 実行結果に対するメッセージ格納.
 *
 */
public interface ResultMessage {
	/** 実行時のステータス情報. **/
	public static final String STATE = "actionState";

	/** 成功時のメッセージ. **/
	public static final String SUCCESS_MESSAGE = "successActionMessage";

	/** エラーメッセージ. **/
	public static final String ERROR_MESSAGE = "errorActionMessage";

	// 実行ステータス:成功.
	public static final int SUCCESS = 0;

	// 実行ステータス:失敗.
	public static final int ERROR = 1;

	/**
	 * プロパティ情報.
	 *
	 * @return int
	 */
	public int getState();

	/**
	 * 実行時メッセージを設定.
	 *
	 * @param message
	 */
	public void setSuccessMessage(String message);

	/**
	 * 失敗時のメッセージを設定.
	 *
	 * @param message
	 */
	public void setErrorMessage(String message);

	/**
	 * 失敗時のメッセージを取得.
	 *
	 * @return String
	 */
	public String getErrorMessage();

	/**
	 * 実行時のメッセージを取得.
	 *
	 * @return String
	 */
	public String getSuccessMessage();
}
