/*
 * Classifies a single config word by trimming it, lowercasing it and comparing it against the
 * Table constants, then returns the spelling supplied by the given Table. This lets the same
 * parsing serve every adapter. getColumnName recognises data types, and getColumnType recognises
 * not null, unique and default. isIndex, isKey and isType flag words that callers handle
 * themselves. Every method returns null or false for null or blank input.
 */
package org.seltanex.dao.dbms.ctbl;

/**
 * コンフィグからカラムを取得するユーティリティ.
 */
class TableUtil {
	/**
	 * Returns the adapter's type for the first matching constant, or null for unknown words, which
	 * callers then try as modifiers.
	 */
	public static final String getColumnName(Table table, String type) {
		// 前後のスペースを消す.
		if(type == null || (type = type.trim()).length() <= 0) {
			return null;
		}
		type = type.toLowerCase();
		if(Table.BOOLEAN.equals(type)) {
			return table.typeByBoolean();
		} if(Table.INTEGER.equals(type)) {
			return table.typeByInt();
		} if(Table.LONG.equals(type)) {
			return table.typeByLong();
		} if(Table.FLOAT.equals(type)) {
			return table.typeByFloat();
		} if(Table.DOUBLE.equals(type)) {
			return table.typeByDouble();
		} if(Table.BINARY.equals(type)) {
			return table.typeByBytes();
		} if(Table.CHAR.equals(type)) {
			return table.typeByChar();
		} if(Table.TEXT.equals(type)) {
			return table.typeByText();
		} if(Table.DATE.equals(type)) {
			return table.typeByDate();
		} if(Table.TIME.equals(type)) {
			return table.typeByTime();
		} if(Table.TIMESTAMP.equals(type)) {
			return table.typeByTimestamp();
		}
		return null;
	}

	/**
	 * カラムタイプ.
	 * 
	 * @param mode 属性の種別を格納します.
	 *             1 not_null
	 *             2 unique
	 *             3 default
	 * @param table 対象のテーブル定義.
	 * @param type 属性文字列.
	 * @return 属性に対応する文字列. 該当しない場合はnull.
	 */
	public static final String getColumnType(int[] mode, Table table, String type) {
		// 前後のスペースを消す.
		if(type == null || (type = type.trim()).length() <= 0) {
			return null;
		}
		String t = type.toLowerCase();
		if(Table.COLUMN_NOT_NULL.equals(t)) {
			// mode is written only on a match, so callers should read it only after a non-null
			// return.
			mode[0] = 1;
			return table.notNullName();
		} if(Table.COLUMN_NOT_NULL2.equals(t)) {
			mode[0] = 1;
			return table.notNullName();
		} if(Table.COLUMN_UNIQUE.equals(t)) {
			mode[0] = 2;
			return table.uniqueName();
		} if(t.startsWith(Table.COLUMN_DEFAULT)) {
			mode[0] = 3;
			String val = type.substring(Table.COLUMN_DEFAULT.length(), type.length()).trim();
			// One matching pair of outer quotes is removed and inner single quotes are doubled.
			// With either adapter here, the value "O'Neil" becomes DEFAULT 'O''Neil'.
			if(val.startsWith("\"") && val.endsWith("\"")) {
				val = val.substring(1, val.length() - 1);
			} else if(val.startsWith("'") && val.endsWith("'")) {
				val = val.substring(1, val.length() - 1);
			}
			return table.defaultName() + " '" + val.replace("'", "''") + "'";
		}
		return null;
	}
	
	/**
	 * インデックス項目かチェック.
	 * 
	 * @param type 属性文字列.
	 * @return indexの場合true.
	 */
	public static final boolean isIndex(String type) {
		// 前後のスペースを消す.
		if(type == null || (type = type.trim()).length() <= 0) {
			return false;
		}
		type = type.toLowerCase();
		if(Table.COLUMN_INDEX.equals(type)) {
			return true;
		}
		return false;
	}
	
	/**
	 * キー項目かチェック.
	 * 
	 * @param type 属性文字列.
	 * @return keyの場合true.
	 */
	public static final boolean isKey(String type) {
		// 前後のスペースを消す.
		if(type == null || (type = type.trim()).length() <= 0) {
			return false;
		}
		type = type.toLowerCase();
		if(Table.COLUMN_KEY.equals(type)) {
			return true;
		}
		return false;
	}
	
	/**
	 * テーブルタイプかチェック.
	 * 
	 * @param key キー名.
	 * @return typeの場合true.
	 */
	public static final boolean isType(String key) {
		// 前後のスペースを消す.
		if(key == null || (key = key.trim()).length() <= 0) {
			return false;
		}
		key = key.toLowerCase();
		if(Table.TABLE_TYPE.equals(key)) {
			return true;
		}
		return false;
	}
	
}
