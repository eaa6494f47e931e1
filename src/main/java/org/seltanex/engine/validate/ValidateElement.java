package org.seltanex.engine.validate;

/**
 * バリデート基本要素.
 */
public interface ValidateElement {

	/**
	 * チェック処理.
	 * 
	 * @param check
	 *            対象のチェックの値を設定します.
	 * @param args
	 *            引数情報を設定します.
	 * @return boolean [true]の場合、正しくチェックOKです.
	 * @throws Exception
	 */
	public boolean match(Object check, String[] args) throws Exception;

	/**
	 * バリデート名の取得.
	 * 
	 * @return String バリデート名が取得されます.
	 */
	public String getName();
}
