/*
 * Base for validation elements. It gives subclasses a Perl5 regular-expression check that turns
 * any non-null value into text first. It also reads parameter strings in "key=value" form into
 * KeyValue pairs. getUseParams trims each entry and passes every non-blank one to getKeyValue. It
 * keeps only pairs whose key and value are both non-empty.
 */
package org.seltanex.engine.validate;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.oro.text.perl.Perl5Util;
import org.seltanex.engine.util.KeyValue;
import org.seltanex.engine.util.StringUtil;

/**
 * バリデート設定をとります.
 */
public abstract class AbstractValidateElement {

	/**
	 * Perl形式チェック.
	 * 
	 * @param check
	 * @param match
	 * @return
	 * @throws Exception
	 */
	protected boolean isMatch(Object check, String match) throws Exception {
		// An empty pattern is a caller error and throws, while a null value simply fails the
		// check.
		if (match == null || match.length() <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		} else if (check == null) {
			return false;
		}
		String chk = null;
		if (!(check instanceof String)) {
			chk = check.toString();
		} else {
			chk = (String) check;
		}
		// The pattern is in Perl form, delimiters included, such as "/^\\d{3}\\-\\d{4}$/" as
		// passed by subclasses.
		return new Perl5Util().match(match, chk);
	}

	/**
	 * キーとバリューの取得.
	 * 
	 * @param param
	 * @return
	 */
	protected KeyValue getKeyValue(String param) {
		ArrayList<String> lst = StringUtil.cutString(true, true, param, "=: \t");
		if (lst == null || lst.size() <= 0) {
			return null;
		} else if (lst.size() != 2) {
			return null;
		}
		KeyValue ret = new KeyValue();
		ret.setKey(StringUtil.catCote(lst.get(0)));
		ret.setValue(StringUtil.catCote(lst.get(1)));
		return ret;
	}

	/**
	 * matchのキーバリューを取得します.
	 * 
	 * @param params
	 * @return
	 */
	public HashMap<String, KeyValue> getUseParams(String[] params) {
		if (params == null || params.length <= 0) {
			return new HashMap<String, KeyValue>();
		}
		HashMap<String, KeyValue> ret = new HashMap<String, KeyValue>();
		KeyValue keyValue;
		int len = params.length;
		for (int i = 0; i < len; i++) {
			String string = params[i];
			if (string != null && (string = string.trim()).length() > 0) {
				keyValue = getKeyValue(string);
				if (keyValue != null && keyValue.getKey() != null && keyValue.getKey().length() > 0
						&& keyValue.getValue() != null && keyValue.getValue().length() > 0) {
					// The key is trimmed before use, so a later entry with the same key replaces
					// an earlier one.
					ret.put(keyValue.getKey().trim(), keyValue);
				}
			}
		}
		return ret;
	}

}
