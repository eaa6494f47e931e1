package org.seltanex.dao.dbms.pool;

import java.util.HashMap;

/**
 * コネクションプールの生成.
 *
 * <p>
 * 接続先URLとユーザ毎に、１つのプールを管理します.
 * </p>
 */
public class ConnectPoolFactory {
	/** プール管理. **/
	private static final HashMap<String, OnePoolManager> MANAGER = new HashMap<String, OnePoolManager>();

	private ConnectPoolFactory() {
	}

	/**
	 * コネクションプールを取得.
	 *
	 * @param url 接続先URLを設定します.
	 * @param user ユーザ名を設定します.
	 * @param passwd パスワードを設定します.
	 * @param max コネクションプールの最大数を設定します.
	 * @param checkSQL コネクションチェック用SQLを設定します.
	 * @return OnePoolManager 接続先URLとユーザのプールが返されます.
	 */
	public static final synchronized OnePoolManager get(final String url, final String user,
		final String passwd, final int max, final String checkSQL) throws Exception {
		final String key = url + "\n" + user;
		OnePoolManager ret = MANAGER.get(key);
		if (ret == null) {
			ret = new OnePoolManager(url, user, passwd, max, checkSQL);
			MANAGER.put(key, ret);
		}
		return ret;
	}
}
