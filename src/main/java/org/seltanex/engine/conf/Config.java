package org.seltanex.engine.conf;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * コンフィグ情報.
 *
 * <p>
 * セクション、キー毎に複数の値を、設定された順番で保持します.
 * セクションが存在しないキーは、セクション名""で保持されます.
 * </p>
 */
public class Config {
	/** セクション管理. **/
	private final LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> sections =
		new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();

	/**
	 * 値を追加.
	 *
	 * @param section セクション名を設定します.
	 * @param key キー名を設定します.
	 * @param value 値を設定します.
	 */
	public void put(String section, final String key, final String value) {
		if (key == null) {
			return;
		}
		if (section == null) {
			section = "";
		}
		LinkedHashMap<String, ArrayList<String>> keys = sections.get(section);
		if (keys == null) {
			keys = new LinkedHashMap<String, ArrayList<String>>();
			sections.put(section, keys);
		}
		ArrayList<String> values = keys.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			keys.put(key, values);
		}
		values.add(value);
	}

	/**
	 * 全ての値を取得.
	 *
	 * @param section セクション名を設定します.
	 * @param key キー名を設定します.
	 * @return String[] 値の一覧が返されます. 存在しない場合はnull.
	 */
	public String[] getAll(final String section, final String key) {
		final LinkedHashMap<String, ArrayList<String>> keys = sections.get(section == null ? "" : section);
		final ArrayList<String> values = keys == null ? null : keys.get(key);
		return values == null ? null : values.toArray(new String[values.size()]);
	}

	/**
	 * 値を取得.
	 *
	 * @param section セクション名を設定します.
	 * @param key キー名を設定します.
	 * @param no 何番目の値かを設定します.
	 * @return String 値が返されます. 存在しない場合はnull.
	 */
	public String get(final String section, final String key, final int no) {
		final String[] values = getAll(section, key);
		if (values == null || no < 0 || no >= values.length) {
			return null;
		}
		return values[no];
	}

	/**
	 * 数値で値を取得.
	 *
	 * @param section セクション名を設定します.
	 * @param key キー名を設定します.
	 * @param no 何番目の値かを設定します.
	 * @return int 値が返されます. 存在しないか数値でない場合は-1.
	 */
	public int getInt(final String section, final String key, final int no) {
		final String value = get(section, key, no);
		try {
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * セクション名一覧を取得.
	 *
	 * @return Object[] セクション名一覧が返されます.
	 */
	public Object[] getSections() {
		return sections.keySet().toArray();
	}

	/**
	 * キー名一覧を取得.
	 *
	 * @param section セクション名を設定します.
	 * @return Object[] キー名一覧が返されます. セクションが存在しない場合はnull.
	 */
	public Object[] getKeys(final String section) {
		final LinkedHashMap<String, ArrayList<String>> keys = sections.get(section == null ? "" : section);
		return keys == null ? null : keys.keySet().toArray();
	}
}
