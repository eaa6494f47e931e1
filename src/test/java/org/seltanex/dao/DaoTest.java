/*
 * Runs the same DAO scenarios against H2, PostgreSQL, MariaDB and HSQLDB, with one parameter row
 * per database. The constructor builds a RecordFactory from an in-memory [dbms] config text and
 * recreates dao_item from TABLE using that database's dialect. open then gives each test a fresh
 * Record and CustomDao, and close releases the Record. The tests cover save as insert or update,
 * paging and counting, update and delete by clause, rollback, raw SQL with metadata, and binary
 * columns.
 */
package org.seltanex.dao;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.seltanex.dao.dbms.DbmsInfo;
import org.seltanex.dao.dbms.MetaColumn;
import org.seltanex.dao.dbms.Record;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.ctbl.Table;
import org.seltanex.dao.dbms.ctbl.TableH2;
import org.seltanex.dao.dbms.ctbl.TableHSql;
import org.seltanex.dao.dbms.ctbl.TableMySql;
import org.seltanex.dao.dbms.ctbl.TablePostgre;
import org.seltanex.engine.conf.Config;
import org.seltanex.engine.conf.ReadIni;

/** DAOのテスト(H2, PostgreSQL, MariaDB, HSQLDB). */
@RunWith(Parameterized.class)
public class DaoTest {
	/**
	 * Table definition in ini form: the section is the table name and each key is a column with
	 * its type. id is not listed here, yet the created table has it as its first column, as rawSql
	 * checks.
	 */
	private static final String TABLE = "[dao_item]\nname = char\nactive = boolean\nscore = int\ndata = binary\n"
		+ "create_time = timestamp\nupdate_time = timestamp\n";

	@Parameters(name = "{0}")
	public static Collection<Object[]> kinds() {
		// The H2 URL is wrapped in quotes so that the ini reader keeps its ';' instead of treating
		// the rest as a comment. DB_CLOSE_DELAY=-1 keeps the in-memory database alive between
		// connections.
		return Arrays.asList(new Object[][] {
			{ "h2", "org.h2.Driver", "\"jdbc:h2:mem:dao;DB_CLOSE_DELAY=-1\"", "sa", new TableH2() },
			{ "postgresql", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/test", "postgres", new TablePostgre() },
			{ "mysql", "org.mariadb.jdbc.Driver", "jdbc:mariadb://127.0.0.1:3306/test", "root", new TableMySql() },
			{ "hsqldb", "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dao", "SA", new TableHSql() } });
	}

	private final String adapter;
	private final String url;
	private final RecordFactory factory;

	public DaoTest(String adapter, String driver, String url, String user, Table table) throws Exception {
		this.adapter = adapter;
		// DriverManager gets the URL without the quotes that only the config text needs.
		this.url = url.replace("\"", "");
		factory = DbmsInfo.getRecordFactory(DbmsInfo.getConfig(new ByteArrayInputStream(("[dbms]\nadapter = "
			+ adapter + "\ndriver = " + driver + "\nurl = " + url + "\nuser = " + user + "\npasswd =\n").getBytes("UTF-8"))));
		// テーブル作成スクリプトで作り直す.
		Config def = new Config();
		ReadIni.analisys(def, new BufferedReader(new StringReader(TABLE)));
		try (Connection c = DriverManager.getConnection(this.url, user, ""); Statement st = c.createStatement()) {
			// The dialect script is split on ';' into statements. A failing drop is ignored
			// because the table does not exist yet on a fresh database; any other failure aborts
			// the setup.
			for (String sql : table.createTable(def).split(";")) {
				try {
					if (sql.trim().length() > 0) {
						st.execute(sql);
					}
				} catch (Exception e) {
					if (!sql.trim().startsWith("drop")) {
						throw e;
					}
				}
			}
		}
	}

	private Record record;
	private CustomDao dao;

	@Before
	public void open() throws Exception {
		record = factory.getRecord();
		dao = new CustomDao(new DaoItem(), record);
	}

	@After
	public void close() {
		record.close();
	}

	private static DaoItem item(String name, Boolean active, int score) {
		DaoItem ret = new DaoItem();
		ret.setName(name);
		ret.setActive(active);
		ret.setScore(score);
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void saveFindUpdateDelete() throws Exception {
		// save returns the saved object, which now carries the assigned id.
		DaoItem a = (DaoItem) dao.save(item("a", true, 1));
		dao.save(item("b", false, 2));
		dao.save(item("c", true, 3));
		assertNotNull(a.getId());
		// 保存済みのオブジェクトの保存は更新.
		dao.save(a);
		assertNotNull(a.getCreateTime());
		dao.commit();

		List<DaoItem> all = dao.findAll();
		assertEquals(3, all.size());
		DaoItem b = (DaoItem) dao.findFirst("where name=?", "b");
		assertEquals(Boolean.FALSE, b.getActive());
		assertEquals(2, b.getScore());
		assertNotNull(b.getId());
		assertTrue(b.getUpdateTime() instanceof Date);
		// Sorted by name the rows are a, b, c. Offset 1 with count 1 yields only b, and offset 1
		// with count -1 yields b and c, so -1 means no limit.
		assertEquals("b", ((DaoItem) dao.find("order by name", 1, 1, (Object[]) null).get(0)).getName());
		assertEquals(2, dao.find("order by name", 1, -1, (Object[]) null).size());
		// Only a and c were saved as active.
		assertEquals(2, dao.count("where active=?", true));
		assertEquals(3, dao.count());

		// 読み込んだオブジェクトの保存は更新.
		Date before = b.getUpdateTime();
		// The short pause lets the refreshed update time be strictly later than the one read
		// before.
		Thread.sleep(5);
		b.setName("bb");
		dao.save(b);
		assertTrue(b.getUpdateTime().after(before));
		assertEquals(3, dao.count());
		assertEquals(1, dao.count("where name=?", "bb"));

		// 86400000 ms per day times 365 is a date one year after the epoch, far in the past, so
		// any refreshed update time must come after it.
		Date old = new Date(86400000L * 365);
		record.executeUpdate("update dao_item set update_time=?", new Object[] { old });
		// The clause has no set; the check below shows that the DAO still advances update_time
		// past old on its own.
		dao.update("score=? where name=?", 9, "c");
		DaoItem c = (DaoItem) dao.findFirst("where name=?", "c");
		assertEquals(9, c.getScore());
		assertTrue(c.getUpdateTime().after(old));
		// update_timeから始まる設定はそのまま使う.
		dao.update("set update_time=?, score=? where name=?", old, 8, "c");
		c = (DaoItem) dao.findFirst("where name=?", "c");
		assertEquals(8, c.getScore());
		// Exact millisecond equality shows that the supplied update_time was kept and not replaced
		// by the current time.
		assertEquals(old.getTime(), c.getUpdateTime().getTime());

		// An object that was never saved has no id, so delete rejects it.
		assertThrows(IllegalArgumentException.class, () -> dao.delete(item("z", true, 1)));
		dao.delete(c);
		dao.delete("where name=?", "bb");
		// After c and bb are deleted, only a is left.
		assertEquals(1, dao.count());
		dao.commit();
	}

	@Test
	public void rollbackAndClose() throws Exception {
		dao.save(item("x", true, 1));
		assertEquals(1, dao.count("where name=?", "x"));
		// rollback reports success and discards the uncommitted insert of x.
		assertTrue(dao.rollback());
		assertEquals(0, dao.count("where name=?", "x"));
		dao.save(item("y", true, 1));
		// y is never committed; a separate Record then sees no y, so closing without a commit
		// drops the pending work.
		dao.close();
		Record other = factory.getRecord();
		assertEquals(0, new CustomDao(new DaoItem(), other).count("where name=?", "y"));
		other.close();
	}

	@Test
	public void rawSql() throws Exception {
		// The raw insert supplies id 100 itself and leaves update_time unset.
		assertEquals(1, record.executeUpdate("insert into dao_item (id, name, active, score, create_time) values (?,?,?,?,?)",
			new Object[] { 100L, "raw", true, 7, new Date(0) }));
		ResultSet rs = record.executeQuery("select name, score from dao_item where active=? and create_time=?",
			new Object[] { true, new Date(0) });
		assertTrue(rs.next());
		assertEquals("raw", rs.getString(1));
		assertEquals(1, record.executeUpdate("update dao_item set score=8 where name='raw'"));
		rs = record.executeQuery("select score from dao_item where name='raw'");
		assertTrue(rs.next());
		assertEquals(8, rs.getInt(1));
		MetaColumn meta = record.getMetaColumn("dao_item");
		assertEquals("dao_item", meta.getTable());
		assertEquals("id", meta.getColumnName(0));
		// Metadata columns follow the table's order, from id first to update_time last.
		assertEquals("update_time", meta.getColumnName(meta.size() - 1));
	}

	@Test
	public void binary() throws Exception {
		DaoItem d = item("bin", true, 1);
		d.setData(new byte[] { 1, 2, 3 });
		dao.save(d);
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((DaoItem) dao.findFirst("where name=?", "bin")).getData());
	}
}
