/*
 * Generates HSQLDB table scripts from a Config whose sections are tables and whose keys are
 * columns with one or more value strings. createTable walks the sections and passes each to
 * createOneSection. That method emits a drop table, a create table beginning with id BIGINT NOT
 * NULL, one column per typed key and a named primary key constraint, and then recreates the id
 * sequence. Booleans are native BOOLEAN, so Boolean values pass through unchanged.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.engine.conf.Config;
import org.seltanex.engine.util.StringUtil;

/**
 * テーブル内容用HSQL.
 *
 */
public class TableHSql implements Table {
	/**
	 * コンストラクタ.
	 */
	public TableHSql() {
	}

	/**
	 * 実際のテーブル用のアダプターを取得.
	 *
	 * @return String アダプターが返されます.
	 */
	@Override
	public String getAdapter() {
		return "hsqldb";
	}

	/**
	 * テーブル構成を実行します.
	 *
	 * @param params
	 *            パラメータを設定します.
	 *            セクションにテーブル名、キーに対し各バリューにテーブルにおける動作条件が
	 *            接続されています.
	 * @return String SQL変換を行った先の文字列が返されます.
	 */
	public String createTable(final Config params) {
		// Every section's statements are appended here in Config order.
		final StringBuilder buf = new StringBuilder();
		Object[] sections = params.getSections();
		if (sections == null || sections.length <= 0) {
			// Returns null when there are no sections; keyless sections add nothing, so an empty
			// string is possible.
			return null;
		}

		// 対象セクション分処理を行う.
		int len = sections.length;
		for (int i = 0; i < len; i++) {
			if (sections[i] == null) {
				continue;
			}
			// Null sections are skipped, and names are cast to String.
			createOneSection(buf, (String)sections[i], params);
		}

		return buf.toString();
	}

	/**
	 * 論理値用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByBoolean() {
		return "BOOLEAN";
	}

	/**
	 * 数値(int)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByInt() {
		return "INTEGER";
	}

	/**
	 * 数値(long)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByLong() {
		return "BIGINT";
	}

	/**
	 * 数値(float)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByFloat() {
		return "REAL";
	}

	/**
	 * 数値(double)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByDouble() {
		return "DOUBLE PRECISION";
	}

	/**
	 * バイナリー用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByBytes() {
		return "BLOB";
	}

	/**
	 * 文字(caracterVaring)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByChar() {
		return "VARCHAR(255)";
	}

	/**
	 * 文字(text)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByText() {
		return "LONGVARCHAR";
	}

	/**
	 * 日時(date)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByDate() {
		return "DATE";
	}

	/**
	 * 時間(time)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByTime() {
		return "TIME";
	}

	/**
	 * 日時(timestamp)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String typeByTimestamp() {
		return "TIMESTAMP";
	}

	/**
	 * プライマリキーのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String primaryKeyName() {
		// The [KEY_NAME] placeholder is filled in createOneSection with the lowercased section
		// plus _pk.
		return "CONSTRAINT [KEY_NAME] PRIMARY KEY";
	}

	/**
	 * インデックスのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String indexName() {
		return null;
	}

	/**
	 * not Nullのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String notNullName() {
		return "NOT NULL";
	}

	/**
	 * ユニークのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String uniqueName() {
		return null;
	}

	/**
	 * ディフォルトのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	@Override
	public String defaultName() {
		return "DEFAULT";
	}

	/**
	 * １つのセクション情報を作成.
	 *
	 * @param buf
	 *            出力先が設定されます.
	 * @param section
	 *            対象のセクション名が設定されます.
	 * @param params
	 *            対象の設定情報が設定されます.
	 */
	@SuppressWarnings("unused")
	private void createOneSection(final StringBuilder buf,
		final String section, final Config params) {

		// セクション名が存在しない場合処理しない.
		if (section == null) {
			return;
		}

		// セクション名部配下のキーを所得.
		final Object[] keys = params.getKeys(section);

		// キーが存在しない場合処理しない.
		if (keys == null || keys.length <= 0) {
			return;
		}

		int len = keys.length;
		final HashSet<String> primaryKey = new HashSet<String>();

		// The table is dropped before it is created, so the script rebuilds it empty.
		buf.append("drop table ").append(section).append("; \n");
		buf.append("create table ").append(section).append("(");

		// 最初にid情報を付加.
		buf.append("id BIGINT NOT NULL");
		// True because the id column is in place, so the first typed column gets a leading comma.
		boolean next = true;

		for (int i = 0; i < len; i++) {
			if (next) {
				// Written before the key is inspected, so skipped keys still leave a comma
				// pending.
				buf.append(",");
				next = false;
			}
			String key = (String) keys[i];

			String tmp;
			String type = null;
			String not_null = null;
			String unique = null;
			String def = null;
			String[] one;

			// 一応、セクション内の処理を行う.
			// ちなみにキーは同一セクション内にユニークで存在していないと行けない.

			one = params.getAll(section, key);
			// Each value under the key is tried in order; the last match of each kind wins.
			int lenJ = one.length;
			// TableUtil.getColumnType reports here which constraint kind it matched.
			int[] mode = new int[1];
			// 特に有効チェックを行わないが、必要な情報のみ、チェックなしで作成.
			if ("id".equals(key.toLowerCase()) == true) {
				// IDの場合は処理しない.
			} else if (TableUtil.isType(key) == true) {
				// typeの項目の場合は処理しない.

			} else {

				for (int j = 0; j < lenJ; j++) {
					tmp = null;
					// カラム型を取得.
					tmp = TableUtil.getColumnName(this, one[j]);
					// type remains null until a type value appears, which matters for defaults
					// listed before it.
					if (tmp != null) {
						type = tmp;
					} else {
						// 固有情報を取得.
						tmp = TableUtil.getColumnType(mode, this, one[j]);
						if (tmp != null) {
							// Unknown modes are ignored. Unique is kept as matched for any type,
							// and a default is dropped only on a binary column.
							switch (mode[0]) {
							case 1: // not null.
								not_null = tmp;
								break;
							case 2: // unique.
								unique = tmp;
								break;
							case 3: // default.
								if (typeByBytes().equals(type) == false) {
									// binaryタイプでdefault変換しない.
									def = tmp;
								}
								break;
							}
						} else {
							// An index or key value adds the lowercased column to the primary key
							// set and sets NOT NULL.
							if (TableUtil.isIndex(one[j]) == true) {
								primaryKey.add(key.toLowerCase());
								not_null = notNullName();
							}
							if (TableUtil.isKey(one[j]) == true) {
								primaryKey.add(key.toLowerCase());
								not_null = notNullName();
							}
						}
					}
				}
				// Keys without a type value produce no column.
				if (type != null) {
					buf.append(key.toLowerCase()).append(" ").append(type);
					if (unique != null) {
						buf.append(" ").append(unique);
					}
					if (not_null != null) {
						buf.append(" ").append(not_null);
					}
					if (def != null) {
						buf.append(" ").append(def);
					}
					next = true;
				}
			}
		}

		// Ensures a single comma before the constraint, whether the last key was written or
		// skipped.
		if (buf.toString().endsWith(",") == false) {
			buf.append(",");
		}

		// Example: section Items with key sku gives CONSTRAINT items_pk PRIMARY KEY(id,sku);
		// several marked columns follow id in HashSet order.
		if (primaryKey.size() > 0) {
			// プライマリキー紐付け.
			buf.append(StringUtil.changeString(primaryKeyName(), "[KEY_NAME]",
				section.toLowerCase() + "_pk")).append("(");
			buf.append("id");
			final Object[] vals = primaryKey.toArray();
			final int lenI = vals.length;
			for (int i = 0; i < lenI; i++) {
				buf.append(",").append(vals[i]);
			}
			buf.append(")");
		} else {
			// プライマリキーにidを登録.
			buf.append(StringUtil.changeString(primaryKeyName(), "[KEY_NAME]",
				section.toLowerCase() + "_pk"));
			buf.append("(id)");
		}

		buf.append(") ; \n");

		// シーケンスの追加.
		buf.append("drop sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
		// The sequence is named from the lowercased section plus _id_seq.
		buf.append("create sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
	}

	/**
	 * boolean値を取得.
	 *
	 * @param src
	 *            対象のboolean値が設定されます.
	 * @return Object boolean値が返されます.
	 */
	public Object getBooleanType(final Boolean src) {
		// Passes the Boolean straight through, null included, for the BOOLEAN column.
		return src;
	}

	/**
	 * boolean値の真を取得.
	 *
	 * @return Object 真値が返されます.
	 */
	public Object getBooleanByTrue() {
		return null;
	}

	/**
	 * boolean値の偽を取得.
	 *
	 * @return Object 偽値が返されます.
	 */
	public Object getBooleanByFalse() {
		return null;
	}
}
