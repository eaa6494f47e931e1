/*
 * Wraps one JDBC connection and runs SQL on it. Plain SQL goes through a single Statement created
 * on first use. Parameterised SQL goes through PreparedStatements cached by their trimmed text,
 * with each Java argument bound by its runtime type. A flag records whether anything has run since
 * the last commit or rollback. Commit, rollback and close only touch the connection when that flag
 * says work is pending, and they close every cached statement afterwards.
 */
package org.seltanex.dao.dbms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * このクラスは、DBMSからのコネクション情報を管理します.
 * 
 * 通常、このオブジェクトはRecordFactory経由で取得します.
 */
public class BaseRecord implements Record {
	// サポート情報.
	private SupportKind kind = null;

	// ブーリアンをサポートしているか.
	private boolean supportBoolean = false;

	// コネクションオブジェクト.
	private Connection connection = null;

	// コミットやロールバック処理をしているかのフラグ.
	private boolean commitRollbackFlag = true;

	// シークエンス処理をするか.
	private boolean sequence = false;

	// Statement.
	private Statement statement = null;

	// PreparedStatemet管理.
	private HashMap<String, PreparedStatement> pman = null;

	/**
	 * コンストラクタ.
	 */
	private BaseRecord() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param sup
	 *            サポート情報が設定されます.
	 * @param conn
	 *            コネクションオブジェクトが設定されます.
	 */
	public BaseRecord(SupportKind sup, Connection conn) throws Exception {
		// Only the connection is checked here; sup is dereferenced on the next lines, so a null
		// sup fails with NullPointerException.
		if (conn == null) {
			throw new IllegalArgumentException("コネクションオブジェクトは存在しません");
		}
		this.kind = sup;
		this.supportBoolean = kind.isBoolean();
		// Sequence support is derived once: it is true when the kind returns a non-null id for a
		// null argument.
		this.sequence = kind.getSequenceId(null) != null;
		this.connection = conn;
	}

	/**
	 * クローズ処理する.
	 */
	@Override
	protected void finalize() throws Exception {
		// Delegates to close, which can run more than once because it checks for a null connection
		// and then nulls its fields.
		close();
	}

	/**
	 * クローズ処理.
	 */
	public void close() {
		// [rollback=>close]の順で処理.
		if (!commitRollbackFlag && connection != null) {
			// A rollback is issued only when a statement has run since the last commit or
			// rollback. Its failure is ignored so the connection still gets closed.
			try {
				connection.rollback();
			} catch (Exception e) {
			}
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		// The cached statements are released even when closing the connection failed.
		clearStatements();
		// With the connection nulled, isUse returns false and every execute method throws
		// IOException from here on.
		commitRollbackFlag = true;
		connection = null;
		statement = null;
		pman = null;
	}

	/**
	 * コネクションを取得.
	 * 
	 * @return Connection コネクションオブジェクトが設定されます.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * commit を実行.
	 * 
	 * @return boolean [true]の場合、正しく実行されました.
	 */
	public boolean commit() throws Exception {
		// Returns false, without touching the connection, when nothing has run since the last
		// commit or rollback. The statements are cleared on both paths, which also closes any
		// ResultSet they produced.
		if (connection != null && (commitRollbackFlag == false)) {
			connection.commit();
			commitRollbackFlag = true;
			clearStatements();
			return true;
		}
		clearStatements();
		return false;
	}

	/**
	 * rollback を実行.
	 * 
	 * @return boolean [true]の場合、正しく実行されました.
	 */
	public boolean rollback() throws Exception {
		if (connection != null && (commitRollbackFlag == false)) {
			connection.rollback();
			commitRollbackFlag = true;
			clearStatements();
			return true;
		}
		clearStatements();
		return false;
	}

	/**
	 * Statementを閉じる.
	 */
	public synchronized void clearStatements() {
		// Close errors are swallowed so that one failing statement does not stop the rest from
		// being released.
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
			}
			statement = null;
		}
		if (pman != null) {
			// The keys are copied to an array before the loop, which looks each statement up by
			// key.
			Object[] objs = pman.keySet().toArray();
			if (objs != null && objs.length > 0) {
				final int len = objs.length;
				for (int i = 0; i < len; i++) {
					PreparedStatement ps = pman.get(objs[i]);
					if (ps != null) {
						try {
							ps.close();
						} catch (Exception e) {
						}
					}
					ps = null;
				}
			}
			// The map is emptied but kept, so the next parameterised call prepares its SQL again.
			pman.clear();
		}
	}

	/**
	 * カラム情報を取得.
	 * 
	 * @param table
	 *            テーブル名を設定します.
	 * @return MetaColumn カラム情報が返されます.
	 */
	public MetaColumn getMetaColumn(String table) throws Exception {
		ResultSet r = null;
		try {
			// The table name is appended as is, and the query runs through the shared Statement.
			// This also marks the record as having pending work.
			r = this.executeQuery(new StringBuilder("select * from ")
					.append(table).toString());
			ResultSetMetaData meta = r.getMetaData();
			MetaColumn ret = new MetaColumn(table, meta);
			// The result is closed on success here; the finally block covers the path where
			// reading the metadata throws.
			r.close();
			r = null;
			return ret;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
				}
			}
			r = null;
		}

	}

	/**
	 * 接続状態を取得.
	 * 
	 * @return true の場合、有効な接続が存在します.
	 */
	public boolean isUse() {
		boolean ret = false;
		try {
			// A driver error while checking isClosed is reported as not in use rather than thrown.
			ret = (connection != null && (connection.isClosed() == false));
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	// / 参照系.
	/**
	 * クエリ系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @return ResultSet リザルト情報が返されます.
	 */
	public ResultSet executeQuery(String sql) throws Exception {
		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}
		// All plain queries and updates share one Statement. Under JDBC, running another call
		// through it closes the ResultSet returned before.
		ResultSet ret = getStatement().executeQuery(sql);
		// Queries also set the flag, so a read-only record is still rolled back on close unless
		// commit is called.
		commitRollbackFlag = false;
		return ret;
	}

	/**
	 * 更新系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @return Result 更新情報が返されます.
	 */
	public int executeUpdate(String sql) throws Exception {
		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}
		int ret = getStatement().executeUpdate(sql);
		commitRollbackFlag = false;
		return ret;
	}

	/**
	 * Statementを取得.
	 * 
	 * @return Statement ステートメントオブジェクトが返されます.
	 */
	private synchronized Statement getStatement() throws Exception {
		if (statement == null) {
			statement = connection.createStatement();
		}
		return statement;
	}

	// / PreparedStatement系.
	/**
	 * クエリ系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            クエリ指定のパラメータが設定されます.
	 * @return ResultSet リザルト情報が返されます.
	 */
	public ResultSet executeQuery(String sql, ArrayList<Object> params)
			throws Exception {
		Object[] o = null;
		// A null or empty list becomes a null array, which putParams treats as having no
		// parameters to bind.
		if (params != null && params.size() > 0) {
			int len = params.size();
			o = new Object[len];
			for (int i = 0; i < len; i++) {
				o[i] = params.get(i);
			}
		}
		return executeQuery(sql, o);
	}

	/**
	 * クエリ系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            クエリ指定のパラメータが設定されます.
	 * @return ResultSet リザルト情報が返されます.
	 */
	public ResultSet executeQuery(String sql, Object[] params) throws Exception {
		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}

		String n;
		// The trimmed text becomes the cache key. For example, " select 1 " and "select 1" reuse
		// the same PreparedStatement.
		if (sql == null || (n = sql.trim()).length() <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		}

		// PreparedStatementのクエリ情報をセット.
		PreparedStatement pre = getPreparedStatement(n);
		// クエリに対して、パラメータ文をセット.
		putParams(supportBoolean, pre, params);
		// リザルト情報を取得.
		ResultSet ret = pre.executeQuery();
		commitRollbackFlag = false;
		return ret;
	}

	/**
	 * 更新系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            更新指定のパラメータが設定されます.
	 * @return Result 更新数が返されます.
	 */
	public int executeUpdate(String sql, ArrayList<Object> params)
			throws Exception {
		Object[] o = null;
		if (params != null && params.size() > 0) {
			int len = params.size();
			o = new Object[len];
			for (int i = 0; i < len; i++) {
				o[i] = params.get(i);
			}
		}
		return executeUpdate(sql, o);
	}

	/**
	 * 更新系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            更新指定のパラメータが設定されます.
	 * @return Result 更新数が返されます.
	 */
	public int executeUpdate(String sql, Object[] params) throws Exception {
		if (connection == null) {
			throw new IOException("コネクション情報は存在しません");
		}
		String n;
		int ret;

		if (sql == null || (n = sql.trim()).length() <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		}

		// PreparedStatementのクエリ情報をセット.
		PreparedStatement pre = getPreparedStatement(n);
		// クエリに対して、パラメータ文をセット.
		putParams(supportBoolean, pre, params);
		// リザルト情報を取得.
		ret = pre.executeUpdate();
		commitRollbackFlag = false;
		return ret;
	}

	/**
	 * PreparedStatementを取得.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @return PreparedStatement ステートメントオブジェクトが返されます.
	 */
	private synchronized PreparedStatement getPreparedStatement(String sql)
			throws Exception {
		// Returns null for blank SQL or no connection. Both public callers have already rejected
		// those cases before calling.
		if (sql == null || (sql = sql.trim()).length() <= 0
				|| connection == null) {
			return null;
		}
		if (pman == null) {
			pman = new HashMap<String, PreparedStatement>();
		}
		// A cache hit returns the same statement, so its previous ResultSet is closed when it runs
		// again.
		PreparedStatement ret = pman.get(sql);
		if (ret != null) {
			return ret;
		}
		ret = connection.prepareStatement(sql);
		pman.put(sql, ret);
		return ret;
	}

	/**
	 * サポートしているDBMSの種別を取得.
	 * 
	 * @return SupportKind 対応データベース情報が返されます.
	 */
	public SupportKind getSupportKind() {
		return kind;
	}

	/**
	 * シークエンス処理をするか取得.
	 * 
	 * @return boolean [true]の場合、シークエンス処理が行われます.
	 */
	public boolean isSequence() {
		return sequence;
	}

	/**
	 * PreparedStatementに対するパラメータ情報をセット.
	 * 
	 * @param supportBoolean
	 *            booleanをサポートしているかが設定されます.
	 * @param pre
	 *            PreparedStatement情報を設定します.
	 * @param params
	 *            クエリ指定のパラメータが設定されます.
	 */
	private static final void putParams(boolean supportBoolean,
			PreparedStatement pre, Object[] params) throws Exception {
		if (params == null || params.length <= 0) {
			return;
		}
		final int len = params.length;
		for (int i = 0; i < len; i++) {
			// The index i starts at 0 here; putOneParam adds 1 to get the 1-based JDBC position.
			putOneParam(supportBoolean, i, pre, params[i]);
		}
	}

	/**
	 * PreparedStatementに対するパラメータ情報をセット.
	 * 
	 * @param supportBoolean
	 *            booleanをサポートしているかが設定されます.
	 * @param no
	 *            パラメータ情報が設定されます.
	 * @param pre
	 *            PreparedStatement情報を設定します.
	 * @param one
	 *            指定のパラメータ情報を設定します.
	 */
	private static final void putOneParam(boolean supportBoolean, int no,
			PreparedStatement pre, Object one) throws Exception {
		// Each value is bound by its runtime type. For example, {"a", 5} gives setString(1, "a")
		// and then setInt(2, 5). A null value uses setObject with no type hint.
		if (one == null) {
			pre.setObject(no + 1, null);
		} else if (one instanceof Boolean) {
			boolean b = ((Boolean) one).booleanValue();
			// booleanをサポートしていない場合は、['0'か'1']として
			// 変換していく場合は、['0'か'1']を使っていく.
			if (supportBoolean == false) {
				// When the kind reports no boolean support, true is sent as the string "1" and
				// false as "0".
				if (b == true) {
					pre.setString(no + 1, "1");
				} else {
					pre.setString(no + 1, "0");
				}
			} else {
				pre.setBoolean(no + 1, b);
			}
		} else if (one instanceof String) {
			pre.setString(no + 1, (String) one);
		} else if (one instanceof Integer) {
			pre.setInt(no + 1, (Integer) one);
		} else if (one instanceof Long) {
			pre.setLong(no + 1, (Long) one);
		} else if (one instanceof Float) {
			pre.setFloat(no + 1, (Float) one);
		} else if (one instanceof Double) {
			pre.setDouble(no + 1, (Double) one);
		} else if (one instanceof java.util.Date) {
			// The java.sql subclasses are tested first so each keeps its own setter. Any other
			// java.util.Date is sent as a Timestamp with the same millisecond value.
			if (one instanceof Timestamp) {
				pre.setTimestamp(no + 1, (Timestamp) one);
			} else if (one instanceof Time) {
				pre.setTime(no + 1, (Time) one);
			} else if (one instanceof java.sql.Date) {
				pre.setDate(no + 1, (java.sql.Date) one);
			} else {
				// その他のDateの場合は、Timestamp変換.
				pre.setTimestamp(no + 1, new Timestamp(
						((java.util.Date) one).getTime()));
			}
		} else if (one instanceof byte[]) {
			// The bytes are streamed as binary data of their length.
			pre.setBinaryStream(no + 1, new ByteArrayInputStream((byte[]) one), ((byte[]) one).length);
		} else {
			// Types not listed above, such as BigDecimal or Short, are rejected. The message gives
			// the 1-based position and the class name.
			throw new IllegalArgumentException("指定パラメータ[" + (no + 1)
					+ "]の条件はオブジェクトが一致しません:" + one.getClass().getName());
		}
	}

}
