/*
 * Checks that the pool's background cleanup closes a connection left idle too long. The test
 * backdates lastAccess by reflection to ten minutes ago, then polls up to 100 times at 100 ms,
 * about ten seconds, until the pool slot is empty. It finally checks that the raw connection is
 * closed.
 */
package org.seltanex.dao.dbms.pool;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.Connection;

import org.junit.Test;

/** 未使用コネクションの削除のテスト(H2). */
public class PoolThreadTest {

	@Test
	public void idleConnectionIsClosed() throws Exception {
		OnePoolManager pool = new OnePoolManager("jdbc:h2:mem:pool4;DB_CLOSE_DELAY=-1", "sa", null, 1, null);
		Connection conn = pool.getConnection();
		PoolConnection con = pool.getArrays()[0];
		Connection raw = con.getConnection();
		// Closing the handed-out connection returns it to the pool while the raw connection stays
		// open.
		conn.close();
		// 最終使用時間を削除時間(5分)より前にする.
		Field last = PoolConnection.class.getDeclaredField("lastAccess");
		last.setAccessible(true);
		last.setLong(con, System.currentTimeMillis() - 600000L);
		for (int i = 0; i < 100 && pool.getArrays()[0] != null; i++) {
			Thread.sleep(100L);
		}
		assertNull(pool.getArrays()[0]);
		assertTrue(raw.isClosed());
	}
}
