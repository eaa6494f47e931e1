package org.seltanex.dao.dbms;

import java.io.IOException;
import java.sql.Connection;

import org.seltanex.dao.dbms.kind.SupportKind;
import org.seltanex.dao.dbms.pool.ConnectManager;
import org.seltanex.dao.dbms.pool.ConnectPoolFactory;

/**
 * このクラスは、DBMSに対して、各種処理を行うクラスの生成を行いコネクションの管理を行います.
 */
public class RecordFactory {
	// サポート情報.
	private SupportKind kind = null;

	// コネクションマネージャ.
	private ConnectManager manager = null;

	// Autocomit状態.
	private boolean autoComit = false;

	/**
	 * 生成処理.
	 * 
	 * サポート情報などを設定.
	 * 
	 * @param sup
	 *            サポートタイプを設定します.
	 * @param driver
	 *            ドライバ情報を設定します.
	 * @param url
	 *            URL情報を設定します.
	 * @param user
	 *            ユーザ名が設定されます.
	 * @param passwd
	 *            パスワードが設定されます.
	 * @param max
	 *            コネクションプールの最大数が設定されます.
	 * @param autoComit
	 *            オートコミットの場合は [true].
	 * @param checkSQL
	 *            コネクションチェック用SQLが設定されます.
	 */
	public void create(SupportKind sup, String driver, String url,
			String user, String passwd, int max, boolean autoComit,
			String checkSQL) throws Exception {
		// Driver and url are trimmed. A blank value in either is rejected before sup is checked.
		if (driver == null || (driver = driver.trim()).length() <= 0
				|| url == null || (url = url.trim()).length() <= 0) {
			throw new IllegalArgumentException(
					"必須条件[adapter or driver or url]が設定されていません");
		} else if (sup == null) {
			throw new IllegalArgumentException("非サポートのDBMS種類が設定されています");
		}

		kind = sup;
		// Loading the driver class lets it register with DriverManager before the pool opens
		// connections.
		Class.forName(driver);
		ConnectManager manager = ConnectPoolFactory.get(url, user, passwd, max,
				checkSQL);
		this.autoComit = autoComit;

		this.manager = manager;
	}

	/**
	 * Recordオブジェクトを取得.
	 * 
	 * @return Record 内容が返されます.
	 */
	public Record getRecord() throws Exception {
		// 接続プールよりコネクションオブジェクトを取得.
		Connection conn = manager.getConnection();
		// create must run first. Each call takes a new pooled connection, which the returned
		// Record owns until close.
		if (conn == null) {
			throw new IOException("コネクションオブジェクトの取得に失敗しました");
		}
		// Auto-commit is set on every checkout, so the mode does not depend on how the connection
		// was used before.
		conn.setAutoCommit(autoComit);
		return new BaseRecord(kind, conn);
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
	 * 接続マネージャを取得.
	 * 
	 * @return ConnectManager 接続マネージャが返されます.
	 */
	public ConnectManager getConnectionManager() {
		return manager;
	}

	/**
	 * AutoCommitを取得.
	 * 
	 * @return boolean [true]がオートコミット [false]はオートコミット無効.
	 */
	public boolean isAutoComit() {
		return autoComit;
	}
}
