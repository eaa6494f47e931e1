/*
 * Maps a model class to a database table and runs insert, update, delete, select and count SQL
 * against it. Construction turns the class into a model name and reads the table's MetaColumn, and
 * every public operation first checks those fields through initCheck. SQL is assembled as text
 * with ? placeholders, model values are read and written by reflection through get/is/set methods
 * derived from column names, and ExecutionDao.execution runs each statement. Each statement goes
 * to the Record returned by getRecord(), so a subclass can redirect all of them by overriding that
 * one method.
 */
package org.seltanex.dao;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.seltanex.dao.dbms.DbUtil;
import org.seltanex.dao.dbms.ExecutionDao;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;
import org.seltanex.engine.servlet.GlobalInfo;
import org.seltanex.engine.servlet.LocalInfo;
import org.seltanex.engine.util.Reflect;

/**
 * DAO処理.
 *
 * @param <T>
 *            　データを処理するオブジェクトを指定します.
 */
public abstract class Dao<T> {
	/** ENTRYユーザ定義オブジェクト. **/
	private Class entryType = null;
	/** モデル名. **/
	private String model = null;
	/** メタ情報. **/
	private MetaColumn meta = null;

	/**
	 * コンストラクタ.
	 */
	public Dao() {
		// Subclasses must call a constructor that takes the model class, because this one always
		// throws.
		throw new UnsupportedOperationException("このコンストラクタは非サポートです");
	}

	/**
	 * コンストラクタ.
	 *
	 * @param type
	 */
	protected Dao(final Class<T> type) throws Exception {
		if (type == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// 初期レコード準備.
		Record rc = GlobalInfo.getRecordFactory().getRecord();
		try {
			this.entryType = type;
			this.model = modelName(type);
			this.meta = getMetaColumn(rc, model);
			rc.close();
			rc = null;
		} finally {
			if (rc != null) {
				try {
					rc.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * コンストラクタ.
	 *
	 * @param type
	 * @param record
	 */
	protected Dao(final Class<T> type, final Record record) throws Exception {
		if (type == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// The given Record is only read for metadata and is not closed, so the caller keeps
		// ownership of it.
		this.entryType = type;
		this.model = modelName(type);
		this.meta = getMetaColumn(record, model);
	}
	
	/** レコードをクローズ. **/
	protected void close() throws Exception {
		// close, commit and rollback act on getRecord(), so they follow any override of that
		// method.
		this.getRecord().close();
	}
	
	/** 操作を確定. **/ 
	protected boolean commit() throws Exception {
		return this.getRecord().commit();
	}
	
	/** 操作をロールバック. **/
	protected boolean rollback() throws Exception {
		return this.getRecord().rollback();
	}

	/**
	 * 保存処理.
	 *
	 * @param o
	 *            オブジェクトを設定します.
	 * @return 設定されたオブジェクトが返されます.
	 */
	public T save(final T o) throws Exception {
		// オブジェクトがNullの場合.
		this.initCheck();
		if (o == null) {
			throw new IllegalArgumentException("保存対象のオブジェクトが設定されていません");
		}

		// コネクション取得.
		final Record record = getRecord();

		// シーケンス情報.
		boolean idFlag = ExecutionDao.isSequence(meta);

		// ENTRYがDBMSとして存在する場合.
		if (checkEntry(record, idFlag, o) == true) {
			// 登録対象のオブジェクトを検知.
			StringBuilder buf = new StringBuilder();
			buf.append("update ").append(meta.getTable()).append(" set ");

			// プリペアドステートメント用の引数を生成.
			final int len = meta.size();
			int cnt = 0;
			final ArrayList<Object> pms = new ArrayList<Object>();
			String column;
			Object value;
			for (int i = 0; i < len; i++) {
				// データベースメタ情報を取得.
				column = meta.getColumnName(i);

				// idカラム名の場合は処理しない.
				if ("id".equals(column)) {
					// The id is never part of the SET list; it is bound last, in the where clause.
					continue;
				}
				value = null;

				// 最終更新時間を設定する場合.
				if ("update_time".equals(column)) {
					// The fresh timestamp is also written back into the object, so after save the
					// caller sees the value that was stored.
					value = new Timestamp(System.currentTimeMillis());
					Reflect.executionMethod(convertMethodName("set", column), o, value);
				} else {
					try {
						value = Reflect.executionMethod(convertMethodName("get", column), o);
					} catch (Exception e) {
						value = null;
					}
					// When the getter is missing or throws, or returns null, the matching
					// is-method is tried, which covers boolean properties.
					if (value == null) {
						try {
							value = Reflect.executionMethod(convertMethodName("is", column), o);
						} catch (Exception e) {
							value = null;
						}
					}
				}

				// 設定項目を追加.
				if (value != null) {
					if (cnt != 0) {
						buf.append(",");
					}
					buf.append(column).append("=").append("?");
					pms.add(value);

					// カウントアップ.
					cnt++;
				}
			}

			// where句設定.
			buf.append(" where id=?");

			// プリペアドステットメント更新項目が一つもない場合.
			if (pms.size() <= 0) {
				throw new IllegalArgumentException("保存対象のパラメータが全てNULLです");
			}

			// 更新文生成.
			final String sql = buf.toString();
			buf = null;

			// idを取得し、プレースホルダーに設定.
			final Object id = Reflect.executionMethod("getId", o);
			pms.add(id);

			// 更新処理.
			ExecutionDao.execution(null, null, record, entryType, model, meta, sql, -1, -1, pms);

		} else {
			// DBMSにENTRY情報を登録する場合.

			// 登録対象のオブジェクトを検知.
			final StringBuilder buf = new StringBuilder();
			buf.append("insert into ").append(meta.getTable()).append(" (");

			// プリペアドステートメント用の引数を生成.
			final int len = meta.size();
			final ArrayList<Object> pms = new ArrayList<Object>();
			String column;
			Object value;

			// idを登録指定.
			if (idFlag) {
				// ダミーで空オブジェクトを設定.
				if (record.isSequence()) {
					pms.add(new Object());
					buf.append("id");
					// The comma is left out only when id is the table's only column, since then no
					// other column follows it.
					if (len != 1) {
						buf.append(",");
					}
				}
			}

			int cnt = 0;
			for (int i = 0; i < len; i++) {
				// データベースメタ情報を取得.
				column = meta.getColumnName(i);

				// idカラム名の場合は処理しない.
				if ("id".equals(column)) {
					continue;
				}
				value = null;

				// 新規挿入の場合は現在の時間を取得.
				if ("create_time".equals(column) || "update_time".equals(column)) {
					value = new Timestamp(System.currentTimeMillis());
					Reflect.executionMethod(convertMethodName("set", column), o, value);
				} else {
					try {
						value = Reflect.executionMethod(convertMethodName("get", column), o);
					} catch (Exception e) {
						value = null;
					}
					if (value == null) {
						try {
							value = Reflect.executionMethod(convertMethodName("is", column), o);
						} catch (Exception e) {
							value = null;
						}
					}
				}

				// 設定項目を追加.
				if (cnt != 0) {
					buf.append(",");
				}
				buf.append(column);

				// Unlike the update path, null values are kept here, so each non-id column has one
				// parameter and the placeholder loop below produces a matching number of ?.
				if (value == null) {
					pms.add(null);
				} else {
					pms.add(value);
				}

				// カウントアップ.
				cnt++;
			}

			buf.append(") values (");

			// 枠を作成(値の数だけ).
			for (int i = 0; i < pms.size(); i++) {
				if (i != 0) {
					buf.append(",");
				}
				buf.append("?");
			}
			buf.append(")");

			// 挿入文生成.
			final String sql = buf.toString();
			// The one-element array collects the generated key from the insert; when it stays
			// null, the object's id is left unchanged.
			final Long[] resId = new Long[1];

			// 挿入処理.
			ExecutionDao.execution(null, resId, record, entryType, model, meta, sql, -1, -1, pms);

			// 新しく生成されたIDを設定.
			if (resId[0] != null) {
				Reflect.executionMethod("setId", o, resId[0]);
			}
		}
		return o;
	}

	/**
	 * 設定更新処理.
	 *
	 * @param set
	 *            設定対象を指定します.
	 * @param params
	 *            条件を設定します.
	 */
	public void update(String set, Object... params) throws Exception {
		this.initCheck();
		if (set == null || (set = set.trim()).length() <= 0) {
			throw new IllegalArgumentException("set引数が存在しません");
		}
		// SQL作成.
		StringBuilder buf = new StringBuilder();
		// update構文を生成.
		if (set.toLowerCase().startsWith("set ") == false) {
			buf.append("update ").append(meta.getTable()).append(" set ").append(set);
		} else {
			buf.append("update ").append(meta.getTable()).append(" ").append(set);
		}
		// SQL生成.
		String sql = buf.toString();
		buf = null;

		// 更新時間が存在する場合.
		if (ExecutionDao.isUpdateTime(meta)) {
			// update_timeの追加チェック.
			boolean[] addFlag = new boolean[1];
			sql = addUpdateTime(addFlag, sql);
			// 追加フラグがtrueの場合.
			if (addFlag[0] == true) {
				// パラメータにupdate_timeを追加.
				params = addUpdateTimeParam(params);
			}
			addFlag = null;
		}

		// 実行処理.
		ExecutionDao.execution(null, null, getRecord(), entryType, model, meta, sql, -1, -1, params);
	}

	/**
	 * 削除処理.
	 *
	 * @param o
	 *            削除対象のオブジェクトを設定します.
	 */
	public void delete(final T o) throws Exception {
		this.initCheck();
		if (o == null) {
			throw new IllegalArgumentException("削除対象のオブジェクトが設定されていません");
		}

		// 非シーケンス処理の場合.
		if (ExecutionDao.isSequence(meta) == false) {
			// 何れかのパラメータが存在する場合は、アクセス種別を指定.
			StringBuilder buf = new StringBuilder();
			buf.append("delete from ").append(meta.getTable()).append(" where ");

			// プリペアドステットメント用の引数を生成.
			final int len = meta.size();
			ArrayList<Object> pms = new ArrayList<Object>();
			Object value;
			String column;
			for (int i = 0; i < len; i++) {
				if (i != 0) {
					buf.append(" and ");
				}

				// カラム名を取得.
				column = meta.getColumnName(i);
				value = null;

				// 対象の値を取得.
				try {
					value = Reflect.executionMethod(convertMethodName("get", column), o);
				} catch (Exception e) {
					value = null;
				}
				if (value == null) {
					try {
						value = Reflect.executionMethod(convertMethodName("is", column), o);
					} catch (Exception e) {
						value = null;
					}
				}

				// 値がNullの場合.
				if (value == null) {
					buf.append(column).append(" is null");
				} else {
					// 値が存在する場合.
					buf.append(column).append("=?");
					pms.add(value);
				}
			}
			buf.append(";");

			// When every column is null, no parameters are passed and the statement uses only "is
			// null" conditions.
			if (pms.size() <= 0) {
				pms = null;
			}

			// 更新文生成.
			final String sql = buf.toString();
			buf = null;

			// 削除処理.
			ExecutionDao.execution(null, null, getRecord(), entryType, model, meta, sql, -1, -1, pms);
			return;
		}

		// idが入っているものとする.
		StringBuilder buf = new StringBuilder();
		// With a sequence, only the id identifies the row, and a null id is rejected before any
		// SQL is run.
		buf.append("delete from ").append(meta.getTable()).append(" where id=?;");

		// idを取得.
		final Object id = Reflect.executionMethod("getId", o);
		if (id == null) {
			throw new IllegalArgumentException("IDが存在しません");
		}

		// 更新文生成.
		final String sql = buf.toString();
		buf = null;

		// 削除処理.
		ExecutionDao.execution(null, null, getRecord(), entryType, model, meta, sql, -1, -1, new Object[] { id });
	}

	/**
	 * 削除処理.
	 *
	 * @param where
	 *            where句を設定します.
	 * @param params
	 *            条件を設定します.
	 */
	public void delete(String where, Object... params) throws Exception {
		this.initCheck();
		if (where == null || (where = where.trim()).length() <= 0) {
			throw new IllegalArgumentException("where引数が存在しません");
		}
		// SQL作成.
		StringBuilder buf = new StringBuilder();
		// The text is appended straight after the table name, so the caller must include the WHERE
		// keyword itself, e.g. "where age>?".
		buf.append("delete from ").append(meta.getTable()).append(" ").append(where);
		// SQL生成.
		final String sql = buf.toString();
		buf = null;

		// 実行処理.
		ExecutionDao.execution(null, null, getRecord(), entryType, model, meta, sql, -1, -1, params);
	}

	/**
	 * 条件によりオブジェクト参照が行われる.
	 *
	 * @param where
	 *            where句を設定します.
	 * @param params
	 *            条件を設定します.
	 * @return 該当するオブジェクトの一覧が返されます.
	 */
	public List<T> find(String where, Object... params) throws Exception {
		return this.find(where, -1, -1, params);
	}

	/**
	 * 条件によりオブジェクト参照が行われる.
	 *
	 * @param where
	 *            where句を設定します.
	 * @param offset
	 *            参照対象の先頭のIndexを設定します.
	 * @param limit
	 *            参照対象の取得件数を設定します.
	 * @param params
	 *            条件を設定します.
	 * @return 該当するオブジェクトの一覧が返されます.
	 */
	public List<T> find(String where, int offset, int limit, Object... params) throws Exception {
		this.initCheck();
		// where句が存在する場合.
		String sql = null;
		// As in delete, a given clause must start with its own keyword. A null or blank clause
		// selects the whole table and discards any params, so they are not bound to a statement
		// that has no placeholders.
		if (where != null && (where = where.trim()).length() > 0) {
			// SQL作成.
			StringBuilder buf = new StringBuilder();
			buf.append("select * from ").append(meta.getTable()).append(" ").append(where);
			// SQL生成.
			sql = buf.toString();
			buf = null;
		} else {
			// where句が存在しない場合.
			sql = "select * from " + meta.getTable();
			// params is cleared together with the blank where clause, because the plain select has
			// no placeholders to bind.
			params = null;
		}
		// 実行.
		final ArrayList<T> ret = new ArrayList<T>();
		ExecutionDao.execution(ret, null, getRecord(), entryType, model, meta, sql, offset, limit, params);
		return ret;
	}

	/**
	 * 最初の１つだけ参照する.
	 *
	 * @return 該当するオブジェクトが返されます.
	 */
	public T findFirst() throws Exception {
		// Offset 0 and limit 1 ask ExecutionDao for at most one row; an empty list gives null.
		final List<T> res = find(null, 0, 1, (Object[]) null);
		if (res == null || res.size() <= 0) {
			return null;
		}
		return res.get(0);
	}

	/**
	 * 最初の１つだけ参照する.
	 *
	 * @param where
	 * @param params
	 * @return 該当するオブジェクトが返されます.
	 */
	public T findFirst(String where, Object... params) throws Exception {
		final List<T> res = find(where, 0, 1, params);
		if (res == null || res.size() <= 0) {
			return null;
		}
		return res.get(0);
	}

	/**
	 * 全て選択.
	 *
	 * @return 全てのデータが返されます.
	 */
	public List<T> findAll() throws Exception {
		return findAll(-1, -1);
	}

	/**
	 * 全て選択.
	 *
	 * @param offset
	 *            参照対象の先頭のIndexを設定します.
	 * @param limit
	 *            参照対象の取得件数を設定します.
	 * @return 全てのデータが返されます.
	 */
	public List<T> findAll(int offset, int limit) throws Exception {
		this.initCheck();
		// SQL作成.
		final String sql = "select * from " + meta.getTable() + ";";
		final ArrayList<T> ret = new ArrayList<T>();
		ExecutionDao.execution(ret, null, getRecord(), entryType, model, meta, sql, offset, limit, (Object[]) null);
		return ret;
	}

	/**
	 * 全てのテーブルレコードの件数を数える.
	 *
	 * @return 全件数が返されます.
	 */
	public int count() throws Exception {
		return count(null, (Object[]) null);
	}

	/**
	 * 検索条件に対する、レコードの件数を数える.
	 *
	 * @param where
	 *            where句を設定します.
	 * @param params
	 *            条件が設定されます.
	 * @return 該当件数が返されます.
	 */
	public int count(String where, Object... params) throws Exception {
		this.initCheck();
		// where句が存在する場合.
		String sql = null;
		if (where != null && (where = where.trim()).length() > 0) {
			// SQL作成.
			StringBuilder buf = new StringBuilder();
			buf.append("select count(*) from ").append(meta.getTable()).append(" ").append(where);
			// SQL生成.
			sql = buf.toString();
			buf = null;
		} else {
			// where句が存在しない場合.
			sql = "select count(*) from " + meta.getTable();
			params = null;
		}

		// 実行処理.
		return ExecutionDao.execution(null, null, getRecord(), entryType, model, meta, sql, -1, -1, params);
	}

	/**
	 * DB接続用レコードオブジェクトを取得する.
	 *
	 * @return 取得したレコードオブジェクトが返されます.
	 */
	protected Record getRecord() {
		// CustomDao overrides this method to return its own Record in place of the one from
		// LocalInfo.
		return LocalInfo.getRecord();
	}

	/** 初期化チェック. **/
	private void initCheck() throws Exception {
		// Any null field means construction did not finish properly, for example when modelName
		// returned null for a class without a package, or when no metadata was found.
		if(entryType == null || model == null || meta == null) {
			throw new IOException("初期化処理が行われていないか不正です");
		}
	}
	
	/**
	 * ENTRYがDBMSとして存在するかチェック.
	 *
	 * @param record
	 *            レコードオブジェクトを設定します.
	 * @param idFlag
	 *            シーケンス情報を設定します.
	 * @param entry
	 *            ENTRYオブジェクトを設定します.
	 * @return ENTRYが存在する場合に true が返されます.
	 * @throws Exception
	 */
	private boolean checkEntry(final Record record, final boolean idFlag, final T entry) throws Exception {
		// idが存在しない場合は、条件が存在しない為falseを返す.
		if (idFlag == false) {
			return false;
		}

		// idを取得し、存在しない場合はfalseを返す.
		final Object value = Reflect.executionMethod("getId", entry);
		if (value == null) {
			return false;
		}

		StringBuilder buf = new StringBuilder();
		// The table name is derived again from the model name through DbUtil, instead of taken
		// from meta.getTable().
		buf.append("select count(*) from ").append(DbUtil.convertJavaNameByDBName(model)).append(" where id=?;");

		final String sql = buf.toString();
		buf = null;

		ResultSet rs = null;
		try {
			boolean ret = false;
			rs = record.executeQuery(sql, new Object[] { value });
			
			// 件数が1件以上の場合に存在とみなす.
			if (rs != null) {
				if (rs.next() && rs.getInt(1) > 0) {
					ret = true;
				}
				// The ResultSet is closed and set to null on the normal path, so the finally block
				// closes it only after a failure and ignores any error from that close.
				rs.close();
				rs = null;
			}
			return ret;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * メソッド名生成.
	 *
	 * @param type
	 *            is / get / set のいずれか.
	 * @param column
	 *            カラム名を設定します.
	 * @return メソッド名が返されます.
	 */
	private String convertMethodName(final String type, final String column) {
		// The column name is turned into a Java-style name with DbUtil, and its first letter is
		// then upper-cased after the get/is/set prefix. substring requires that converted name to
		// be non-empty.
		final String method = DbUtil.convertDBNameByJavaName(false, column);
		return type + method.substring(0, 1).toUpperCase() + method.substring(1, method.length());
	}

	/**
	 * モデル名を取得.
	 *
	 * @param o
	 * @return
	 */
	private static final String modelName(final Class o) {
		// Keeps the simple class name, so "org.seltanex.model.User" gives "User". A name without a
		// dot returns null.
		final String name = o.getName();
		final int p = name.lastIndexOf(".");
		if (p != -1) {
			return name.substring(p + 1, name.length());
		}
		return null;
	}

	/**
	 * DBMS情報を取得.
	 *
	 * @param record
	 * @param model
	 * @return
	 * @throws Exception
	 */
	private static final MetaColumn getMetaColumn(final Record record, final String model) throws Exception {
		// The model name is mapped to a table name with DbUtil before the Record looks up its
		// columns.
		return record.getMetaColumn(DbUtil.convertJavaNameByDBName(model));
	}

	/**
	 * update_timeの設定が行われているかチェック.
	 *
	 * @param addFlag
	 *            trueの場合はupdate_timeが必要な場合trueが返されます.
	 * @param sql
	 *            更新SQLを設定します.
	 * @return 最終変更保持項目が存在しない場合は、追加されます.
	 */
	private static final String addUpdateTime(final boolean[] addFlag, String sql) throws Exception {
		addFlag[0] = false;
		String lower = sql.toLowerCase();
		// The section between " set " and " where " (or the end of the text when there is no
		// where) is searched for update_time. For example, in "update t set name=? where id=?", s
		// is 8 and becomes 13, no update_time is found, and "update_time =?, " is inserted at 13.
		// When there is no " set ", the SQL is returned unchanged with the flag false.
		int s = lower.indexOf(" set ");
		int e = lower.indexOf(" where ");
		if (s == -1) {
			return sql;
		} else if (e == -1) {
			e = lower.length();
		}
		s += " set ".length();
		// The search for " update_time" starts at s-1 so that the space ending " set " counts as
		// its leading space, which catches a caller who wrote update_time first. Whichever of the
		// two matches comes first is kept.
		int x = lower.indexOf(" update_time", s - 1);
		int y = lower.indexOf(",update_time", s);
		// 先に見つかった位置を採用.
		if (x == -1 || (y != -1 && x > y)) {
			x = y;
		}
		lower = null;
		if (x == -1 || x > e) {
			sql = sql.substring(0, s) + "update_time" + " =?, " + sql.substring(s, sql.length());
			addFlag[0] = true;
		}
		return sql;
	}

	/**
	 * update_timeの情報を、パラメータに追加.
	 *
	 * @param params
	 * @return
	 */
	private static final Object[] addUpdateTimeParam(final Object[] params) throws Exception {
		Object[] ret = null;
		// The timestamp always takes index 0 and the caller's values shift up by one. A null or
		// empty params gives an array holding only the timestamp.
		if (params != null && params.length > 0) {
			final int len = params.length;
			ret = new Object[len + 1];
			System.arraycopy(params, 0, ret, 1, len);
		} else {
			ret = new Object[1];
		}
		ret[0] = new Timestamp(System.currentTimeMillis());
		return ret;
	}
}
