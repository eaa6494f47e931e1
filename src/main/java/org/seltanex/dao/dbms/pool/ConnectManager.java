package org.seltanex.dao.dbms.pool;

import java.sql.Connection;

/**
 * コネクション管理.
 */
public interface ConnectManager {

	/**
	 * コネクションを取得.
	 *
	 * @return Connection コネクションが返されます. 取得できない場合はnull.
	 * @throws Exception 例外.
	 */
	Connection getConnection() throws Exception;
}
