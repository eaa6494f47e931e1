/*
 * Keeps up to max pooled connections for one URL and user, and lends them out as proxies.
 * getConnection scans the slots under the shared sync lock. It reuses the first idle
 * PoolConnection whose open check succeeds, discards idle ones that fail the check, and otherwise
 * fills the first free slot with a new DriverManager connection. The proxy turns close into a
 * return to the pool and rejects further calls once returned. getSync and getArrays give the lock
 * and the slots to PoolThread, which the constructor creates with this manager.
 */
package org.seltanex.dao.dbms.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * １つの接続先に対するコネクションプール.
 */
public class OnePoolManager implements ConnectManager {
	/** 同期用. **/
	private final Object sync = new Object();

	/** プール中のコネクション. **/
	private final PoolConnection[] arrays;

	/** 接続先URL. **/
	private final String url;

	/** ユーザ名. **/
	private final String user;

	/** パスワード. **/
	private final String passwd;

	/** チェックSQL. **/
	private final String checkSQL;

	/**
	 * コンストラクタ.
	 *
	 * @param url 接続先URLを設定します.
	 * @param user ユーザ名を設定します.
	 * @param passwd パスワードを設定します.
	 * @param max コネクションプールの最大数を設定します.
	 * @param checkSQL コネクションチェック用SQLを設定します.
	 */
	protected OnePoolManager(final String url, final String user, final String passwd, final int max,
		final String checkSQL) throws Exception {
		// max fixes the number of slots; zero or less, or a null URL, is rejected.
		if (url == null || max <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		}
		this.url = url;
		this.user = user;
		this.passwd = passwd;
		this.checkSQL = checkSQL;
		this.arrays = new PoolConnection[max];
		// 未使用コネクションの監視を開始.
		new PoolThread(this);
	}

	/**
	 * コネクションを取得.
	 *
	 * @return Connection コネクションが返されます. 全て使用中の場合はnull.
	 */
	public Connection getConnection() throws Exception {
		// The scan and every slot change hold the sync lock, so they cannot interleave with other
		// code that locks on getSync.
		synchronized (sync) {
			int empty = -1;
			for (int i = 0; i < arrays.length; i++) {
				if (arrays[i] == null) {
					// Only the first free index is remembered; for example, slots [busy, null,
					// null] give empty 1.
					empty = empty == -1 ? i : empty;
				} else if (arrays[i].isUse() == false) {
					if (arrays[i].open()) {
						return createProxy(arrays[i]);
					}
					// 切断されたコネクションは破棄して作り直す.
					arrays[i].destroyObject();
					arrays[i] = null;
					empty = empty == -1 ? i : empty;
				}
			}
			// When every slot is busy, null is returned at once rather than waiting.
			if (empty == -1) {
				return null;
			}
			final PoolConnection con = new PoolConnection();
			con.createObject(DriverManager.getConnection(url, user, passwd), checkSQL, false);
			// A fresh connection that fails its check is destroyed and reported as an error
			// instead of being stored.
			if (con.open() == false) {
				con.destroyObject();
				throw new SQLException("コネクションのチェックに失敗しました");
			}
			arrays[empty] = con;
			return createProxy(con);
		}
	}

	/**
	 * 同期オブジェクトを取得.
	 *
	 * @return Object 同期オブジェクト.
	 */
	protected Object getSync() {
		return sync;
	}

	/**
	 * プール中のコネクションを取得.
	 *
	 * @return PoolConnection[] プール中のコネクション.
	 */
	protected PoolConnection[] getArrays() {
		return arrays;
	}

	/** 利用者に渡すコネクションを生成. **/
	private static final Connection createProxy(final PoolConnection con) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
			new Class[] { Connection.class }, new InvocationHandler() {
				/** 返却済みフラグ. **/
				private boolean closed = false;

				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					final String name = method.getName();
					if ("close".equals(name)) {
						// プールに返却.
						if (closed == false) {
							closed = true;
							con.close();
						}
						return null;
					} else if ("isClosed".equals(name) && closed) {
						return true;
					} else if (closed) {
						throw new SQLException("コネクションは既に返却されています");
					} else if ("commit".equals(name) || "rollback".equals(name)) {
						// A commit or rollback is recorded on the PoolConnection before the call
						// is forwarded.
						con.commitRollbackON();
					}
					try {
						return method.invoke(con.getConnection(), args);
					} catch (InvocationTargetException e) {
						// The underlying connection's real exception is rethrown instead of the
						// reflection wrapper.
						throw e.getCause();
					}
				}
			});
	}
}
