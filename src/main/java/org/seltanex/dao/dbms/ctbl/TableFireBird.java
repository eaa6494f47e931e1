/*
 * Generates Firebird table scripts from a Config whose sections are tables and whose keys are
 * columns with one or more value strings each. createTable walks the sections and passes each to
 * createOneSection. That method appends a drop table, a create table with a plain BIGINT id first,
 * one column per typed key and a primary key clause, and then a drop and create of the section's
 * id sequence. The typeBy and Name methods give the fragments that TableUtil matches and the
 * builder writes. Booleans are stored as CHAR(1) "1" or "0".
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.engine.conf.Config;
import org.seltanex.engine.util.StringUtil;

/**
 * テーブル内容用FireBird.
 *
 */
public class TableFireBird implements Table {

	/**
	 * コンストラクタ.
	 */
	public TableFireBird() {
	}

	/**
	 * 実際のテーブル用のアダプターを取得.
	 *
	 * @return String アダプターが返されます.
	 */
	@Override
	public String getAdapter() {
		return "firebirdsql";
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
		// All sections write into this single buffer, in the order Config returns them.
		final StringBuilder buf = new StringBuilder();
		Object[] sections = params.getSections();
		if (sections == null || sections.length <= 0) {
			// An empty or missing section list returns null; sections without keys add nothing, so
			// an empty string is also possible.
			return null;
		}

		// 対象セクション分処理を行う.
		int len = sections.length;
		for (int i = 0; i < len; i++) {
			if (sections[i] == null) {
				continue;
			}
			// Null entries are skipped, and the cast requires section names to be strings.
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
		return "CHAR(1)";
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
		return "FLOAT";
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
		return "BLOB SUB_TYPE 0";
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
		// Text columns are a bounded VARCHAR here rather than a blob.
		return "VARCHAR(32765)";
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
		return "PRIMARY KEY";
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
		return "UNIQUE";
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

		// The drop comes first, so each run recreates the table empty.
		buf.append("drop table ").append(section).append("; \n");
		buf.append("create table ").append(section).append("(");

		// 最初にid情報を付加.
		buf.append("id BIGINT NOT NULL");
		// Starts true because id is already written, so the first typed column gets its comma.
		boolean next = true;

		for (int i = 0; i < len; i++) {
			if (next) {
				// The comma goes out before the key is checked, so an id, type or untyped key
				// still leaves one pending.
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
			// All values under the key are read in order; a later value of one kind replaces an
			// earlier one.
			int lenJ = one.length;
			// Written by TableUtil.getColumnType to say which constraint matched.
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

					// Until a type value is seen, type is null, so defaults listed before the type
					// skip the boolean and binary checks.
					if (tmp != null) {
						type = tmp;
					} else {
						// 固有情報を取得.
						tmp = TableUtil.getColumnType(mode, this, one[j]);
						if (tmp != null) {
							// Unknown mode values are dropped. A default is not kept on a binary
							// column, but is kept unchanged for other types or when no type is
							// known yet.
							switch (mode[0]) {
							case 1: // not null.
								not_null = tmp;
								break;
							case 2: // unique.
								unique = tmp;
								break;
							case 3: // default.
								// For a CHAR(1) boolean, the text after the first seven characters
								// is trimmed, passed through StringUtil.catCote and lowercased.
								// Only "true" becomes DEFAULT '1'; every other word becomes
								// DEFAULT '0'.
								if (typeByBoolean().equals(type) == true) {
									final String data = tmp.substring("default".length(), tmp.length()).trim();
									String data2 = StringUtil.catCote(data).toLowerCase();
									if("true".equals(data2) == true) {
										data2 = (String)getBooleanByTrue();
									} else {
										data2 = (String)getBooleanByFalse();
									}
									tmp = defaultName() + " '" + data2 + "'";
									def = tmp;

								} else if (typeByBytes().equals(type) == false) {
									// binaryタイプでdefault変換しない.
									def = tmp;
								}
								break;
							}
						} else {
							// index and key act alike: the lowercased column joins the primary key
							// set and gets NOT NULL.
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
				// Untyped keys write no column, so their constraints and key marks only affect the
				// primary key set.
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

		// Adds the separator only when the last written column has none, so a skipped last key
		// does not produce two commas.
		if (buf.toString().endsWith(",") == false) {
			buf.append(",");
		}

		// id always leads the key, followed by the marked columns in HashSet order with duplicates
		// merged. Example: marked code gives PRIMARY KEY(id,code).
		if (primaryKey.size() > 0) {
			// プライマリキー紐付け.
			buf.append(primaryKeyName()).append("(");
			buf.append("id");
			final Object[] vals = primaryKey.toArray();
			final int lenI = vals.length;
			for (int i = 0; i < lenI; i++) {
				buf.append(",").append(vals[i]);
			}
			buf.append(")");
		} else {
			// プライマリキーにidを登録.
			buf.append(primaryKeyName());
			buf.append("(id)");
		}

		buf.append(")");
		buf.append(" ; \n");

		// シーケンスの追加.
		buf.append("drop sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
		// The sequence name is the lowercased section plus _id_seq. Example: section Users gives
		// users_id_seq, while the table itself keeps the name Users as given.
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
		// Null passes through; false maps to "0" and true maps to "1".
		if (src == null) {
			return null;
		} else if (src == false) {
			return getBooleanByFalse();
		}
		return getBooleanByTrue();
	}

	/**
	 * boolean値の真を取得.
	 *
	 * @return Object 真値が返されます.
	 */
	public Object getBooleanByTrue() {
		return "1";
	}

	/**
	 * boolean値の偽を取得.
	 *
	 * @return Object 偽値が返されます.
	 */
	public Object getBooleanByFalse() {
		return "0";
	}
}
