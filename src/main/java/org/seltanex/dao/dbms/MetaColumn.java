package org.seltanex.dao.dbms;

import java.sql.ResultSetMetaData;

/**
 * テーブルのカラム情報.
 */
public class MetaColumn {
	/** テーブル名. **/
	private final String table;

	/** カラム情報. **/
	private final ColumnChild[] columns;

	/**
	 * コンストラクタ.
	 *
	 * @param table テーブル名を設定します.
	 * @param meta メタ情報を設定します.
	 */
	public MetaColumn(final String table, final ResultSetMetaData meta) throws Exception {
		if (meta == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		this.table = table;
		this.columns = new ColumnChild[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnChild();
			// カラム名は小文字で保持.
			columns[i].name = meta.getColumnName(i + 1).toLowerCase();
			columns[i].type = meta.getColumnType(i + 1);
		}
	}

	/**
	 * テーブル名を取得.
	 *
	 * @return String テーブル名が返されます.
	 */
	public String getTable() {
		return table;
	}

	/**
	 * カラム数を取得.
	 *
	 * @return int カラム数が返されます.
	 */
	public int size() {
		return columns.length;
	}

	/**
	 * カラム名を取得.
	 *
	 * @param no カラム位置(0から)を設定します.
	 * @return String カラム名が返されます.
	 */
	public String getColumnName(final int no) {
		return columns[no].name;
	}
}
