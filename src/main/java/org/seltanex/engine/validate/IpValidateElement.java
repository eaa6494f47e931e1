package org.seltanex.engine.validate;

public class IpValidateElement extends AbstractValidateElement implements ValidateElement {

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
	public boolean match(Object check, String[] args) throws Exception {
		// 数値・文字以外の場合はエラー.
		if (check != null && !(check instanceof String) && !(check instanceof Integer)
				&& !(check instanceof Long) && !(check instanceof Float) && !(check instanceof Double)) {
			return false;
		} else if (check == null) {
			// チェック内容が存在しない場合.
			return false;
		}
		// Four dot-separated groups of one to three digits. Only this shape is tested, not the
		// numeric value of each group.
		return isMatch(check, "/^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$/");
	}

	/**
	 * バリデート名の取得.
	 * 
	 * @return String バリデート名が取得されます.
	 */
	public String getName() {
		return "ip";
	}

}
