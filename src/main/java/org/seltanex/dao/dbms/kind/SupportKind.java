/*
 * Lists the supported DBMS kinds. Each kind has a lowercase adapter name, a flag for boolean
 * support and an optional SQL template that fetches the next sequence value. get maps an adapter
 * string from the configuration to a kind, and getSequenceId fills in the template for one table.
 */
package org.seltanex.dao.dbms.kind;

import org.seltanex.engine.util.StringUtil;

/**
 * サポートしているDBMSの種類.
 *
 * <p>
 * シーケンスSQLの[TABLE]は、テーブル名(小文字)に置き換えられ、
 * テーブル作成スクリプトが作成する「テーブル名_id_seq」を参照します.
 * </p>
 */
public enum SupportKind {
	/** PostgreSQL. **/
	POSTGRESQL("postgresql", true, "select nextval('[TABLE]_id_seq')"),

	/** MySQL(MariaDB). **/
	MYSQL("mysql", false, null),

	/** H2. **/
	H2("h2", true, "select next value for [TABLE]_id_seq"),

	/** HSQLDB. **/
	HSQLDB("hsqldb", true, "call next value for [TABLE]_id_seq"),

	/** Derby. **/
	DERBY("derby", false, null),

	/** FireBird. **/
	FIREBIRDSQL("firebirdsql", false, "select next value for [TABLE]_id_seq from rdb$database");

	/** アダプター名. **/
	private final String adapter;

	/** booleanをサポートしているか. **/
	private final boolean supportBoolean;

	/** シーケンス取得SQL. **/
	private final String sequence;

	/**
	 * コンストラクタ.
	 */
	private SupportKind(final String adapter, final boolean supportBoolean, final String sequence) {
		this.adapter = adapter;
		this.supportBoolean = supportBoolean;
		this.sequence = sequence;
	}

	/**
	 * アダプター名からサポート情報を取得.
	 *
	 * @param adapter アダプター名を設定します.
	 * @return SupportKind サポート情報が返されます. 非サポートの場合はnull.
	 */
	public static final SupportKind get(final String adapter) {
		// The adapter is trimmed and lowercased before comparing, so " PostgreSQL " matches
		// POSTGRESQL; a null or unknown name returns null.
		final SupportKind[] kinds = values();
		for (int i = 0; adapter != null && i < kinds.length; i++) {
			if (kinds[i].adapter.equals(adapter.trim().toLowerCase())) {
				return kinds[i];
			}
		}
		return null;
	}

	/**
	 * booleanをサポートしているか取得.
	 *
	 * @return boolean [true]の場合、boolean型をサポートしています.
	 */
	public boolean isBoolean() {
		return supportBoolean;
	}

	/**
	 * シーケンスの次の値を取得するSQLを取得.
	 *
	 * @param table テーブル名を設定します.
	 * @return String SQLが返されます. シーケンスを使わない場合はnull.
	 */
	public String getSequenceId(final String table) {
		// MYSQL and DERBY have no template, so they get null here.
		if (sequence == null) {
			return null;
		}
		// For example, table User on H2 gives select next value for user_id_seq; a null table
		// leaves just _id_seq.
		return StringUtil.changeString(sequence, "[TABLE]", table == null ? "" : table.toLowerCase());
	}
}
