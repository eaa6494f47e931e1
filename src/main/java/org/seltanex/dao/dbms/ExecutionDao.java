/*
 * Runs one SQL statement through a Record and returns a count, fills a list of objects, or reports
 * an update count with an optional new ID. For a query, each result column is matched once to a
 * one-argument setter on the entry type, with the name converted by DbUtil. Each row is then built
 * by newInstance and filled through setValue, which reads the column with getValue in the setter's
 * parameter type. For an update, a params[0] whose class is exactly Object is replaced by a value
 * from the table's sequence SQL before the update runs; on MySQL the generated ID is read back
 * afterwards.
 */
package org.seltanex.dao.dbms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * DAOのSQL実行処理.
 */
public class ExecutionDao {

	private ExecutionDao() {
	}

	/**
	 * シーケンス(idカラム)を持つテーブルかチェック.
	 *
	 * @param meta メタ情報を設定します.
	 * @return boolean [true]の場合、idカラムが存在します.
	 */
	public static final boolean isSequence(final MetaColumn meta) {
		return isColumn(meta, "id");
	}

	/**
	 * 最終更新時間(update_timeカラム)を持つテーブルかチェック.
	 *
	 * @param meta メタ情報を設定します.
	 * @return boolean [true]の場合、update_timeカラムが存在します.
	 */
	public static final boolean isUpdateTime(final MetaColumn meta) {
		return isColumn(meta, "update_time");
	}

	/**
	 * SQL実行.
	 *
	 * @param out 参照結果を格納するリストを設定します. nullの場合、参照しません.
	 * @param resId 新しく採番されたIDを受け取る配列を設定します.
	 * @param record レコードオブジェクトを設定します.
	 * @param entryType 参照結果のオブジェクトの型を設定します.
	 * @param model モデル名を設定します.
	 * @param meta メタ情報を設定します.
	 * @param sql SQLを設定します.
	 * @param offset 参照開始位置を設定します.
	 * @param limit 参照件数を設定します. -1の場合は全件です.
	 * @param params パラメータを設定します.
	 * @return int 参照件数、件数、または更新件数が返されます.
	 */
	public static final int execution(final List out, final Long[] resId, final Record record,
		final Class entryType, final String model, final MetaColumn meta, final String sql,
		final int offset, final int limit, final ArrayList<Object> params) throws Exception {
		// Both overloads share one implementation because the list is turned into an array here; a
		// null list stays null.
		return execution(out, resId, record, entryType, model, meta, sql, offset, limit,
			params == null ? null : params.toArray());
	}

	/**
	 * SQL実行.
	 *
	 * @param out 参照結果を格納するリストを設定します. nullの場合、参照しません.
	 * @param resId 新しく採番されたIDを受け取る配列を設定します.
	 * @param record レコードオブジェクトを設定します.
	 * @param entryType 参照結果のオブジェクトの型を設定します.
	 * @param model モデル名を設定します.
	 * @param meta メタ情報を設定します.
	 * @param sql SQLを設定します.
	 * @param offset 参照開始位置を設定します.
	 * @param limit 参照件数を設定します. -1の場合は全件です.
	 * @param params パラメータを設定します.
	 * @return int 参照件数、件数、または更新件数が返されます.
	 */
	@SuppressWarnings("unchecked")
	public static final int execution(final List out, final Long[] resId, final Record record,
		final Class entryType, final String model, final MetaColumn meta, final String sql,
		final int offset, final int limit, final Object... params) throws Exception {
		if (record == null || sql == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// 参照系.
		if (out != null || sql.trim().toLowerCase().startsWith("select")) {
			// A statement counts as a query when a result list is given or its trimmed text starts
			// with select, ignoring case. With out null it is a count query: the first column of
			// the first row is returned, or 0 when no row comes back.
			final ResultSet rs = record.executeQuery(sql, params);
			try {
				if (out == null) {
					// 件数取得.
					return rs.next() ? rs.getInt(1) : 0;
				}
				// Rows before offset are skipped; an offset of 0 or less starts at the first row.
				if (offset > 0) {
					ResultUtil.setPosition(rs, offset);
				}
				// カラム毎のsetterは、参照前に１度だけ取得.
				final MetaColumn columns = new MetaColumn(null, rs.getMetaData());
				// Setters are resolved by column index; a column with no matching setter stays
				// null and is skipped on every row.
				final Method[] setters = new Method[columns.size()];
				for (int i = 0; i < setters.length; i++) {
					setters[i] = getSetter(entryType, columns.getColumnName(i));
				}
				int ret = 0;
				// A limit below zero reads every remaining row. For example, offset 20 with limit
				// 10 returns at most rows 21 to 30, and ret counts only the rows added.
				while ((limit < 0 || ret < limit) && rs.next()) {
					// newInstance needs an accessible no-argument constructor on entryType.
					final Object o = entryType.newInstance();
					for (int i = 0; i < setters.length; i++) {
						if (setters[i] != null) {
							// JDBC columns are numbered from 1 while the setter array starts at 0,
							// hence i + 1.
							setValue(o, setters[i], rs, i + 1);
						}
					}
					out.add(o);
					ret++;
				}
				return ret;
			} finally {
				rs.close();
			}
		}
		// 新しいIDをシーケンスから取得.
		if (resId != null && params != null && params.length > 0 && params[0] != null
			&& params[0].getClass() == Object.class) {
			// A new ID is fetched only when params[0] is a bare Object. The value from the
			// sequence SQL is written into both the parameter and resId[0], and meta must be
			// non-null at this point.
			params[0] = resId[0] = getId(record, record.getSupportKind().getSequenceId(meta.getTable()));
		}
		final int ret = record.executeUpdate(sql, params);
		// MySQLは、自動採番されたIDを同じコネクションから取得.
		if (resId != null && record.getSupportKind() == SupportKind.MYSQL && isSequence(meta)) {
			// last_insert_id is read with a separate query after the update, and only when the
			// table's metadata has an id column.
			resId[0] = getId(record, "select last_insert_id()");
		}
		return ret;
	}

	/** IDを取得するSQLを実行. **/
	private static final Long getId(final Record record, final String sql) throws Exception {
		// Reads the first column of the first row as a long; the result set is closed in finally.
		final ResultSet rs = record.executeQuery(sql);
		try {
			rs.next();
			return rs.getLong(1);
		} finally {
			rs.close();
		}
	}

	/** カラムが存在するかチェック. **/
	private static final boolean isColumn(final MetaColumn meta, final String name) {
		// A null meta is treated as having no columns, so the check returns false.
		for (int i = 0; meta != null && i < meta.size(); i++) {
			if (name.equals(meta.getColumnName(i))) {
				return true;
			}
		}
		return false;
	}

	/** カラムのsetterを取得(存在しない場合はnull). **/
	private static final Method getSetter(final Class<?> entryType, final String column) {
		// For example, the column user_name gives setUserName. The first public method with that
		// name and one parameter is used, so with overloaded setters the choice depends on the
		// order of getMethods.
		final String name = "set" + DbUtil.convertDBNameByJavaName(true, column);
		final Method[] methods = entryType.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (name.equals(methods[i].getName()) && methods[i].getParameterTypes().length == 1) {
				return methods[i];
			}
		}
		return null;
	}

	/** カラムの値をsetterで設定. **/
	private static final void setValue(final Object o, final Method setter, final ResultSet rs, final int no)
		throws Exception {
		final Class<?> type = setter.getParameterTypes()[0];
		final Object value = getValue(rs, no, type);
		// A null column value is never passed to a primitive setter, so that field keeps its
		// current value; setters that take a reference type receive the null.
		if (value != null || !type.isPrimitive()) {
			try {
				setter.invoke(o, value);
			} catch (InvocationTargetException e) {
				// The setter's own exception is rethrown so callers see it directly; when the
				// cause is an Error, the InvocationTargetException is thrown instead.
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw e;
			}
		}
	}

	/** setterの引数の型で値を取得. **/
	private static final Object getValue(final ResultSet rs, final int no, final Class<?> type)
		throws Exception {
		if (type == String.class) {
			return rs.getString(no);
		} else if (type == byte[].class) {
			return rs.getBytes(no);
		} else if (type == java.sql.Date.class) {
			return rs.getDate(no);
		} else if (type == Time.class) {
			return rs.getTime(no);
		} else if (java.util.Date.class.isAssignableFrom(type)) {
			// Any other java.util.Date type, including java.util.Date itself and Timestamp, is
			// read as a timestamp.
			return rs.getTimestamp(no);
		}
		final Object v = rs.getObject(no);
		if (v == null) {
			return null;
		} else if (type == Boolean.class || type == Boolean.TYPE) {
			if (v instanceof Boolean) {
				return v;
			} else if (v instanceof Number) {
				// A numeric column counts as true when nonzero, so 2 gives true and 0 gives false.
				// Any other value is true only when its text is 1 or true, ignoring case.
				return ((Number) v).intValue() != 0;
			}
			return "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
		} else if (!(v instanceof Number)) {
			// Values that are not numbers are returned unchanged, so any mismatch with the
			// setter's type shows up only when the setter is invoked.
			return v;
		} else if (type == Integer.class || type == Integer.TYPE) {
			// Numbers are converted to the setter's numeric type; for example, a BigDecimal 12.7
			// becomes 12 for an int setter.
			return ((Number) v).intValue();
		} else if (type == Long.class || type == Long.TYPE) {
			return ((Number) v).longValue();
		} else if (type == Float.class || type == Float.TYPE) {
			return ((Number) v).floatValue();
		} else if (type == Double.class || type == Double.TYPE) {
			return ((Number) v).doubleValue();
		}
		// Other numeric targets, such as BigDecimal or short, get the driver's object unchanged.
		return v;
	}
}
