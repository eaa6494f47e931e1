/*
 * Tests the pooled RecordFactory on private in-memory H2 databases, using H2's session_id() to
 * tell whether two Records share one physical session. Each test builds its own factory with a
 * distinct database name, so pools and data do not mix between tests.
 */
package org.seltanex.dao.dbms;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.seltanex.dao.dbms.kind.SupportKind;

/** コネクションプールのテスト(H2). */
public class PoolTest {

	private static RecordFactory factory(String name, String extra) throws Exception {
		String conf = "[dbms]\nadapter = h2\ndriver = org.h2.Driver\nurl = \"jdbc:h2:mem:" + name
			+ ";DB_CLOSE_DELAY=-1\"\nuser = sa\n" + extra;
		return DbmsInfo.getRecordFactory(DbmsInfo.getConfig(new ByteArrayInputStream(conf.getBytes("UTF-8"))));
	}

	private static int session(Record record) throws Exception {
		ResultSet rs = record.executeQuery("select session_id()");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void reuseAndMax() throws Exception {
		RecordFactory factory = factory("pool1", "max = 2\n");
		Record a = factory.getRecord();
		Connection conn = a.getConnection();
		int id = session(a);
		a.close();
		// The connection handed out by a Record reports closed and refuses use after the Record is
		// closed, yet the next checkout gets back the same session id.
		assertTrue(conn.isClosed());
		assertThrows(Exception.class, () -> conn.createStatement());

		a = factory.getRecord();
		assertEquals(id, session(a));
		Record b = factory.getRecord();
		assertNotEquals(id, session(b));
		// With max = 2 and both connections in use, a third request fails with an IOException
		// instead of opening another connection.
		IOException e = assertThrows(IOException.class, () -> factory.getRecord());
		assertEquals("コネクションオブジェクトの取得に失敗しました", e.getMessage());
		b.close();
		// Once b is released, the pool can hand out a connection again.
		factory.getRecord().close();
		a.close();
	}

	@Test
	public void autoCommit() throws Exception {
		RecordFactory factory = new RecordFactory();
		// The factory is built directly instead of from config text. The row being visible from a
		// later Record shows that the insert took effect without an explicit commit.
		factory.create(SupportKind.get("h2"), "org.h2.Driver", "jdbc:h2:mem:pool3;DB_CLOSE_DELAY=-1", "sa", null, 1,
			true, null);
		Record a = factory.getRecord();
		a.executeUpdate("create table auto_item (id int)");
		a.executeUpdate("insert into auto_item values (1)");
		a.close();
		a = factory.getRecord();
		ResultSet rs = a.executeQuery("select count(*) from auto_item");
		rs.next();
		assertEquals(1, rs.getInt(1));
		a.close();
	}

	@Test
	public void checkSqlReplaces() throws Exception {
		// @xが1のセッションだけ、チェックSQLが0除算で失敗する.
		RecordFactory factory = factory("pool2", "max = 1\ncheckSQL = \"select 1 / (1 - coalesce(@x, 0))\"\n");
		Record a = factory.getRecord();
		int id = session(a);
		a.close();
		a = factory.getRecord();
		assertEquals(id, session(a));
		// With @x set to 1, the check query divides by zero for this session, so at the next
		// checkout the pool replaces it with a new session.
		a.executeUpdate("set @x = 1");
		a.close();
		a = factory.getRecord();
		assertNotEquals(id, session(a));
		a.close();
	}
}
