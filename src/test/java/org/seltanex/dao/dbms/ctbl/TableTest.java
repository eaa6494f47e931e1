/*
 * Checks the table-creation scripts each dialect builds from the /table.ini resource. For
 * databases reachable here, run executes the script, inserts one row each into ctbl_item and
 * ctbl_tag, and reads them back to confirm column counts, types, defaults and ids. The Firebird
 * dialect is checked only by matching fragments of its script text. autoId marks dialects whose id
 * is filled by the database, so their inserts leave the id column out.
 */
package org.seltanex.dao.dbms.ctbl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;
import org.seltanex.engine.conf.Config;
import org.seltanex.engine.conf.ReadIni;

/** テーブル作成スクリプトのテスト. */
public class TableTest {

	/** table.iniからスクリプトを作成. */
	private static String script(final Table table) throws Exception {
		final Config conf = new Config();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
			TableTest.class.getResourceAsStream("/table.ini"), StandardCharsets.UTF_8))) {
			ReadIni.analisys(conf, r);
		}
		return table.createTable(conf);
	}

	/** スクリプトを実行し、行の登録・取得でテーブルとカラムを確認. */
	private static void run(final Table table, final String url, final String user,
		final String pass, final boolean autoId) throws Exception {
		try (Connection c = DriverManager.getConnection(url, user, pass);
			Statement st = c.createStatement()) {
			c.setAutoCommit(true);
			for (String sql : script(table).split(";")) {
				// Pieces are trimmed and blank ones skipped, such as the text after the final ';'.
				sql = sql.trim();
				if (sql.isEmpty()) {
					continue;
				}
				try {
					st.execute(sql);
				} catch (SQLException e) {
					// 新規DBでは先頭のdropが失敗するので無視.
					if (!sql.startsWith("drop")) {
						throw new AssertionError(url + " : " + sql + " : " + e.getMessage(), e);
					}
				}
			}
			// Without autoId, id 1 is given explicitly, so the check below can expect id 1 in
			// either case.
			final String id = autoId ? "" : "id,";
			final String one = autoId ? "" : "1,";
			final byte[] bin = { 1, 2, 3 };
			final Date birth = Date.valueOf("2024-01-02");
			final Time clock = Time.valueOf("12:34:56");
			final Timestamp stamp = Timestamp.valueOf("2024-01-02 12:34:56");
			try (PreparedStatement ps = c.prepareStatement("insert into ctbl_item(" + id
				+ "name,code,price,rate,weight,bin) values(" + one + "?,?,?,?,?,?)")) {
				ps.setString(1, "a");
				ps.setInt(2, 7);
				ps.setLong(3, 9L);
				ps.setFloat(4, 1.5f);
				ps.setDouble(5, 2.5d);
				ps.setBytes(6, bin);
				assertEquals(1, ps.executeUpdate());
			}
			try (PreparedStatement ps = c.prepareStatement("insert into ctbl_tag(" + id
				+ "birth,clock,stamp) values(" + one + "?,?,?)")) {
				ps.setDate(1, birth);
				ps.setTime(2, clock);
				ps.setTimestamp(3, stamp);
				assertEquals(1, ps.executeUpdate());
			}
			try (ResultSet rs = st.executeQuery("select * from ctbl_item")) {
				// ctbl_item has 8 columns: the six inserted ones plus id and memo. memo is never
				// inserted, so its default 'none' must show up.
				assertEquals(8, rs.getMetaData().getColumnCount());
				assertTrue(rs.next());
				assertEquals(1L, rs.getLong("id"));
				assertEquals("a", rs.getString("name"));
				assertEquals(7, rs.getInt("code"));
				assertEquals(9L, rs.getLong("price"));
				assertEquals(1.5f, rs.getFloat("rate"), 0f);
				assertEquals(2.5d, rs.getDouble("weight"), 0d);
				assertEquals("none", rs.getString("memo"));
				assertArrayEquals(bin, rs.getBytes("bin"));
			}
			try (ResultSet rs = st.executeQuery("select * from ctbl_tag")) {
				// ctbl_tag has 5 columns: id, flag and the three date and time ones. flag is not
				// inserted and must read as true from its default.
				assertEquals(5, rs.getMetaData().getColumnCount());
				assertTrue(rs.next());
				assertTrue(rs.getBoolean("flag"));
				// Dates and times are compared by their text form, so only the date or the time of
				// day is checked.
				assertEquals(birth.toString(), rs.getDate("birth").toString());
				assertEquals(clock.toString(), rs.getTime("clock").toString());
				assertEquals(stamp, rs.getTimestamp("stamp"));
			}
		}
	}

	@Test
	public void h2() throws Exception {
		run(new TableH2(), "jdbc:h2:mem:ctbl", "sa", "", false);
	}

	@Test
	public void hsql() throws Exception {
		run(new TableHSql(), "jdbc:hsqldb:mem:ctbl", "SA", "", false);
	}

	@Test
	public void derby() throws Exception {
		// derby.logを作業ツリーに作らない.
		System.setProperty("derby.stream.error.file",
			new java.io.File(System.getProperty("java.io.tmpdir"), "ctbl-derby.log").getPath());
		// An in-memory Derby database is created on connect by create=true, with no user or
		// password.
		run(new TableDerby(), "jdbc:derby:memory:ctbl;create=true", null, null, true);
	}

	@Test
	public void postgre() throws Exception {
		// The PostgreSQL and MariaDB cases need servers listening on the local host.
		run(new TablePostgre(), "jdbc:postgresql://127.0.0.1:5432/test", "postgres", "", false);
	}

	@Test
	public void mysql() throws Exception {
		run(new TableMySql(), "jdbc:mariadb://127.0.0.1:3306/test", "root", "", true);
	}

	@Test
	public void fireBird() throws Exception {
		final String s = script(new TableFireBird());
		// Only the Firebird script text is checked: ids are BIGINT NOT NULL, and each table gets
		// its own sequence, dropped and then recreated.
		assertTrue(s, s.contains("create table ctbl_item(id BIGINT NOT NULL,name VARCHAR(255)"));
		assertTrue(s, s.contains("rate FLOAT,weight DOUBLE PRECISION,memo VARCHAR(32765) DEFAULT 'none'"));
		assertTrue(s, s.contains("bin BLOB SUB_TYPE 0,PRIMARY KEY(id,"));
		assertTrue(s, s.contains("flag CHAR(1) DEFAULT '1'"));
		assertTrue(s, s.contains("drop sequence ctbl_item_id_seq; \ncreate sequence ctbl_item_id_seq; \n"));
		// ctbl_tag's sequence comes last, so the script ends with it.
		assertTrue(s, s.endsWith("drop sequence ctbl_tag_id_seq; \ncreate sequence ctbl_tag_id_seq; \n"));
	}
}
