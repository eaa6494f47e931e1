/*
 * Checks that a string or boxed number parses as a date. It uses the pattern in args[0], or
 * "yyyy/MM/dd" when none is given, with the Japanese locale.
 */
package org.seltanex.engine.validate;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateValidateElement extends AbstractValidateElement implements ValidateElement {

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
		// Numbers are turned into text so that one parse path handles every accepted type.
		check = check.toString();
		String format = null;
		if (args != null && args.length > 0 && args[0] != null && args[0].length() > 0) {
			format = args[0];
		} else {
			format = "yyyy/MM/dd";
		}
		boolean ret = true;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat(format, Locale.JAPAN);
			// A bad pattern throws from the constructor and a failed parse throws here; both are
			// caught and give false.
			sdf.parse((String) check);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * バリデート名の取得.
	 * 
	 * @return String バリデート名が取得されます.
	 */
	public String getName() {
		// Name under which this check is identified.
		return "date";
	}

}
