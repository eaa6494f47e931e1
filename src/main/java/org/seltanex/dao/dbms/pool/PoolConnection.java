/*
 * Wraps one JDBC connection for a pool and tracks whether it is checked out, when it was opened,
 * when it was last touched, and whether the holder has already committed or rolled back.
 * createObject installs a live connection and closes any earlier one. open() marks it in use only
 * after the isCuttingConnection health check passes, and getConnection works only while it is open
 * and refreshes the last-access time. close() commits or rolls back unless an explicit commit or
 * rollback was recorded, then returns the object to idle. All state is guarded by one monitor,
 * exposed through getSync so PoolThread can hold it while deciding to destroy idle entries.
 */
package org.seltanex.dao.dbms.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 1つの接続情報を管理.
 * 
 */
class PoolConnection {
	/** 接続情報. **/
	private Connection connection = null;

	/** チェックSQL. **/
	private String chkSQL = null;

	/** 処理中フラグ. **/
	private boolean useFlag = false;

	/** コネクション有効時間(処理中となった時間). **/
	private long active = -1L;

	/** 接続最終アクセス時間. **/
	private long lastAccess = -1L;

	/** 現状コミットおよびロールバック呼び出しフラグ. **/
	private boolean commitRollbackFlag = false;

	/** コネクション閉じ時にコミットを実施する場合はTrue. **/
	private boolean closeByCommitFlag = false;

	/** 同期用. **/
	private Object sync = new Object();

	/**
	 * コンストラクタ.
	 * 
	 */
	protected PoolConnection() {
	}

	/**
	 * ファイナライズ処理.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	@Override
	protected final void finalize() throws Exception {
		try {
			// destroyObject closes the held connection and resets all state; any failure is
			// swallowed so finalization never propagates an exception.
			destroyObject();
		} catch (Exception e) {
		}
	}

	/**
	 * Connection情報をセット.
	 * 
	 * @param poolConnection
	 *            コネクション情報.
	 * @param closeByCommit
	 *            trueの場合、このコネクションが閉じる時にコミットを行う.
	 * @throws Exception
	 *             例外.
	 */
	protected void createObject(Connection poolConnection, boolean closeByCommit)
			throws Exception {
		// Delegates with no check SQL, so the health check only creates and closes a statement.
		createObject(poolConnection, null, closeByCommit);
	}

	/**
	 * Connection情報をセット.
	 * 
	 * @param poolConnection
	 *            コネクション情報.
	 * @param checkSQL
	 *            チェックSQL.
	 * @param closeByCommit
	 *            trueの場合、このコネクションが閉じる時にコミットを行う.
	 * @throws Exception
	 *             例外.
	 */
	protected void createObject(Connection poolConnection, String checkSQL,
			boolean closeByCommit) throws Exception {
		if (poolConnection == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		try {
			if (poolConnection.isClosed()) {
				throw new IllegalArgumentException("指定コネクションは、既にクローズされています");
			}
			// Closes any connection already held before the new one replaces it.
			destroyObject();
			synchronized (sync) {
				this.connection = poolConnection;
				// Blank check SQL is stored as null: "  SELECT 1 " becomes "SELECT 1", while "   "
				// becomes null.
				this.chkSQL = (checkSQL != null && (checkSQL = checkSQL.trim())
						.length() > 0) ? checkSQL : null;
				this.useFlag = false;
				this.active = -1L;
				// The idle timer starts at install time, so an entry that is never opened can
				// still expire.
				this.lastAccess = System.currentTimeMillis();
				this.commitRollbackFlag = false;
				this.closeByCommitFlag = closeByCommit;
			}
		} catch (IllegalArgumentException in) {
			// On any failure the object is left empty before the exception is rethrown.
			destroyObject();
			throw in;
		} catch (Exception e) {
			destroyObject();
			throw e;
		}
	}

	/**
	 * コネクション情報を破棄.
	 * 
	 */
	protected void destroyObject() {
		try {
			synchronized (sync) {
				try {
					// Errors from close are ignored so the fields are reset regardless.
					if (connection != null) {
						connection.close();
					}
				} catch (Exception e) {
				}
				this.connection = null;
				this.chkSQL = null;
				this.useFlag = false;
				this.active = -1L;
				this.lastAccess = System.currentTimeMillis();
				this.commitRollbackFlag = false;
			}
		} catch (Exception e) {
		}
		this.connection = null;
		this.chkSQL = null;
		this.useFlag = false;
		this.active = -1L;
		this.commitRollbackFlag = false;
	}

	/**
	 * 使用開始.
	 * 
	 * @return boolean [true]の場合、使用出来ます.
	 */
	public boolean open() {
		boolean ret = false;
		try {
			synchronized (sync) {
				// Succeeds only when a connection is installed, it is not already in use, and the
				// health check (which may run SQL) passes under the same lock.
				if (connection != null && useFlag == false
						&& isCuttingConnection() == false) {
					useFlag = true;
					active = System.currentTimeMillis();
					lastAccess = System.currentTimeMillis();
					// Clearing the flag here means a commit or rollback from a previous use cannot
					// suppress the automatic one in close().
					commitRollbackFlag = false;
					ret = true;
				}
			}
		} catch (Exception m) {
			ret = false;
		}
		return ret;

	}

	/**
	 * 使用クローズ処理.
	 * 
	 * @throws SQLException
	 *             例外.
	 */
	public void close() throws SQLException {
		try {
			synchronized (sync) {
				if (connection != null) {
					// Only an in-use holder that never recorded a commit or rollback gets its
					// transaction ended here: commit if closeByCommit was set, otherwise rollback.
					// If either fails, the whole connection is discarded before rethrowing.
					if (commitRollbackFlag == false && useFlag == true) {
						if (closeByCommitFlag == true) {
							try {
								connection.commit();
							} catch (SQLException sse) {
								destroyObject();
								throw sse;
							}
						} else {
							try {
								connection.rollback();
							} catch (SQLException sse) {
								destroyObject();
								throw sse;
							}
						}
					}
					try {
						connection.clearWarnings();
					} catch (Exception e) {
					}
				}
				// The entry becomes idle, and lastAccess restarts the idle timer that PoolThread
				// compares against its delete time.
				useFlag = false;
				commitRollbackFlag = false;
				active = -1L;
				lastAccess = System.currentTimeMillis();
			}
		} catch (NullPointerException ne) {
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * コネクションが有効になっている時間を取得.
	 * 
	 * @return long 有効時間.
	 */
	public long getActiveTime() {
		long ret;
		try {
			synchronized (sync) {
				ret = this.active;
			}
		} catch (Exception e) {
			ret = -1L;
		}
		return ret;
	}

	/**
	 * コネクションの最終アクセス時間を取得.
	 * 
	 * @return long 最終アクセス時間.
	 */
	public long getLastAccessTime() {
		long ret;
		try {
			synchronized (sync) {
				ret = this.lastAccess;
			}
		} catch (Exception e) {
			ret = -1L;
		}
		return ret;
	}

	/**
	 * コネクションが切断されたか調べるためのSQLを取得.
	 * 
	 * @return String SQL文.
	 */
	public String getCheckSQL() {
		String ret = null;
		try {
			synchronized (sync) {
				ret = this.chkSQL;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * オープンしているコネクションの接続先条件の閉じ処理フラグを取得.
	 * 
	 * @return boolean [true]の場合、対象オープンしてるコネクションは閉じるとcommitが行われます.
	 */
	public boolean isCloseByCommit() {
		boolean ret;
		try {
			synchronized (sync) {
				ret = closeByCommitFlag;
			}
		} catch (Exception e) {
			ret = closeByCommitFlag;
		}
		return ret;
	}

	/**
	 * コミットロールバックフラグに対する状態を取得.
	 * 
	 * @return boolean [true]の場合、コミットもしくはロールバックを一度は関知しています.
	 */
	public boolean isCommitRoolback() {
		boolean ret;
		try {
			synchronized (sync) {
				ret = commitRollbackFlag;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 使用中か調べる.
	 * 
	 * @return boolean [true]の場合、使用状態となります.
	 */
	public boolean isUse() {
		boolean ret;
		try {
			synchronized (sync) {
				ret = this.useFlag;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * コネクション情報を取得.
	 * 
	 * @return Connection コネクション情報.
	 * @throws SQLException
	 *             例外.
	 */
	protected final Connection getConnection() throws SQLException {
		Connection ret = null;
		try {
			synchronized (sync) {
				// Throws SQLException unless open() has succeeded and close() has not run since;
				// each successful fetch refreshes lastAccess and delays idle expiry.
				checkOpen();
				lastAccess = System.currentTimeMillis();
				ret = connection;
			}
			return ret;
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * コネクションがカットまたは無効となっているか調べる.
	 * 
	 * @return boolean [true]の場合、接続カット済みです.
	 */
	protected final boolean isCuttingConnection() {
		Statement tmp = null;
		boolean ret = false;
		synchronized (sync) {
			try {
				// A closed connection reports true. Any exception also yields true: a null
				// connection, a failure to create the statement, or a failing check SQL.
				ret = connection.isClosed();
				tmp = connection.createStatement();
				if (chkSQL != null) {
					tmp.execute(chkSQL);
				}
			} catch (Exception e) {

				// チェックSQLに関して問題があれば、接続が切断されたと判別.
				ret = true;

			} finally {
				try {
					// tmp is null when createStatement failed; the resulting exception is ignored.
					tmp.close();
				} catch (Exception e) {
				}
				tmp = null;
			}
		}
		return ret;
	}

	/**
	 * 使用中かチェック.
	 * 
	 * @throws SQLException
	 *             例外.
	 */
	protected final void checkOpen() throws SQLException {
		try {
			synchronized (sync) {
				if (useFlag == false) {
					throw new SQLException("オープンされていません");
				}
			}
		} catch (SQLException se) {
			throw se;
		} catch (Exception e) {
			throw new SQLException("オープンされていません");
		}
	}

	/**
	 * コミットもしくは、ロールバックが関与されたので[ON]にする.
	 * 
	 */
	protected final void commitRollbackON() {
		try {
			synchronized (sync) {
				// Once set, close() skips its own commit or rollback until the next open() or
				// close() clears the flag.
				commitRollbackFlag = true;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 同期オブジェクトを取得.
	 * 
	 * @return Object 同期オブジェクト.
	 */
	protected final Object getSync() {
		// PoolThread holds this lock while checking isUse and lastAccess and then destroying, so
		// open() cannot claim the entry between the check and the destroy.
		return sync;
	}
}
