package org.seltanex.engine.validate;

public class MatchValidateElement extends AbstractValidateElement implements ValidateElement {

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
		} else if (args != null && args.length > 0 && args[0] != null && args[0].length() > 0) {
			// Only the first argument is used, and it must be in Perl delimiter form, for example
			// "/^[a-z]+$/".
			return isMatch(check, args[0]);
		}
		// With no pattern given, any String or numeric value passes.
		return true;
	}

	/**
	 * バリデート名の取得.
	 * 
	 * @return String バリデート名が取得されます.
	 */
	public String getName() {
		return "match";
	}

}
