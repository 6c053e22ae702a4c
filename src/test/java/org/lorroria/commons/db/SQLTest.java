/*
 * Runs the SQL helper classes against the fresh H2 database from `DbTestBase`. The tests cover
 * direct statements, a SELECT built with a join, conditions and an IN list, and transactions with
 * LOB columns and rollback. They also cover prepared insert, update and delete, a stored
 * procedure, filling records from rows, named-parameter SQL, and the column-type dictionary saved
 * to and loaded from XML. Several tests close the connection and then commit, to show the failure
 * surfaces as a `RuntimeException`. `MetaDataManager` and `JDBCSupport` are used through static
 * calls, and the test that registers a wrapper resets it to null in finally.
 */
package org.lorroria.commons.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SQLTest extends DbTestBase {

	/**
	 * A new folder is made for each test and removed afterwards, so meta.xml never outlives the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Item implements SQLRecord {
		String text;

		public void copyFrom(ResultSet rs) throws SQLException {
			// Reads the current row by column label, so id 1 named pen gives "1:pen".
			text = rs.getInt("id") + ":" + rs.getString("name");
		}
	}

	/**
	 * Called through H2's CREATE ALIAS as the stored procedure ADD_ITEM.
	 */
	public static void addItem(Connection c, int id, String name) throws SQLException {
		// The method is public static so that CREATE ALIAS can find it by class and method name,
		// and H2 passes the calling connection as the first argument.
		PreparedStatement ps = c.prepareStatement("INSERT INTO item (id, name) VALUES (?, ?)");
		ps.setInt(1, id);
		ps.setString(2, name);
		ps.execute();
		ps.close();
	}

	private void insertItems() throws SQLException {
		// Prices run 1 to 4. Items 1 and 2 belong to shop a, items 3 and 4 to shop b.
		new SQLDirect(conn, false).executeSQL("INSERT INTO item (id, name, price) VALUES"
				+ " (1, 'pen', 1), (2, 'ink', 2), (3, 'cap', 3), (4, 'pad', 4);"
				+ " INSERT INTO shop_item VALUES (1, 'a'), (2, 'a'), (3, 'b'), (4, 'b')");
	}

	@Test
	public void directStatementsAndQueries() throws SQLException {
		SQLDirect sql = new SQLDirect(conn, false);
		// The test expects false for an INSERT, as JDBC `Statement.execute` reports when there is
		// no result set.
		assertFalse(sql.executeSQL("INSERT INTO item (id, name) VALUES (1, 'pen')"));
		// The null second argument binds name as NULL; the later query reads it back as null.
		sql.executeSQL("INSERT INTO item (id, name, price) VALUES (?, ?, ?)", 2, null, new BigDecimal("3.50"));
		ResultSet rs = sql.executeQuery("SELECT COUNT(*) FROM item");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		rs = sql.executeQuery("SELECT name, price FROM item WHERE id = ?", 2);
		assertTrue(rs.next());
		assertEquals(null, rs.getString(1));
		assertEquals(new BigDecimal("3.50"), rs.getBigDecimal(2));
		sql.close();
		// Closing the `SQLDirect` leaves the connection it was given open.
		assertFalse(conn.isClosed());
	}

	@Test
	public void selectWithJoinAndWhere() throws SQLException {
		insertItems();
		SQLSelect sel = new SQLSelect(conn, false);
		sel.addColumn("i.name");
		sel.addColumn("i.price * ? AS total", 2);
		// The (Object) cast makes varargs pass a one-element array holding null, rather than a
		// null array.
		sel.addColumn("CAST(? AS VARCHAR) AS none", (Object) null);
		sel.setTableName("item i").innerJoin("shop_item s").on("s.item_id = i.id");
		sel.addWhere(new SQLWhere("s.shop = ?", "a"));
		sel.addWhere(new SQLWhere("i.price > ?", 1));
		SQLWhere in = new SQLWhere(SQLWhere.JoinCondition.OR);
		SQLWhere.INCond handler = in.beginIN("i.id");
		in.addIN(handler, 3);
		in.addIN(handler, null);
		in.addIN(handler, 4);
		// The IN list becomes i.id IN (3, null, 4). The null matches no row.
		in.endIN(handler);
		sel.addWhere(in);
		sel.setOrderBy("i.id");
		sel.setMaxRows(2);
		// The expected rows fit shop = 'a' AND price > 1 OR id IN (3, 4), which matches ids 2, 3
		// and 4. Ordered by id and capped at two rows, that leaves ink and then cap.
		ResultSet rs = sel.execute();
		assertTrue(rs.next());
		assertEquals("ink", rs.getString(1));
		// Price 2 times the bound 2 gives 4.00, keeping the column's scale of two.
		assertEquals(new BigDecimal("4.00"), rs.getBigDecimal(2));
		assertTrue(rs.next());
		assertEquals("cap", rs.getString(1));
		assertEquals(null, rs.getString(3));
		assertFalse(rs.next());
		sel.close();
		try {
			new SQLSelect(conn, false).execute();
			fail();
		} catch (SQLException e) {
			// An `SQLSelect` with no table set fails with this message when executed.
			assertEquals("table object was invalid.", e.getMessage());
		}
	}

	@Test
	public void transactionInsertUpdateDeleteAndRollback() throws Exception {
		// With autocommit off, the `commit` and `rollback` calls below decide what stays.
		conn.setAutoCommit(false);
		MetaDataManager.buildDictionary(conn, "PUBLIC");
		SQLTransaction tx = new SQLTransaction(conn, false);
		tx.setTableName("item");
		// typed through the dictionary: INTEGER, CLOB and BLOB
		tx.addColumn("id", 1);
		tx.addColumn("doc", new StringReader("<a/>"));
		tx.addColumn("data", new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// The function wraps the placeholder, so the stored name is PEN.
		tx.addColumnWithFunc("name", "UPPER(?)", "pen", Types.VARCHAR);
		tx.insert();
		tx = new SQLTransaction(conn, false);
		tx.setTableName("item");
		tx.addColumn("id", 2, Types.INTEGER);
		tx.insert();
		// Row 2 set only id, so its name and doc are null.
		assertEquals("1,PEN,<a/>;2,null,null;", query("SELECT id, name, doc FROM item ORDER BY id"));
		ResultSet rs = conn.createStatement().executeQuery("SELECT data FROM item WHERE id = 1");
		rs.next();
		assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(1));

		tx = new SQLTransaction(conn, false);
		tx.setTableName("item");
		tx.addColumn("doc", new XmlBuilder() {
			public void buildXml(ContentHandler handler) throws SAXException {
				handler.startElement("", "b", "b", new AttributesImpl());
				handler.endElement("", "b", "b");
			}
		}, Types.CLOB);
		tx.addWhere(new SQLWhere("id = ?", 1));
		tx.update();
		tx = new SQLTransaction(conn, false);
		tx.setTableName("item");
		tx.addWhere(new SQLWhere("id = ?", 2));
		tx.delete();
		tx.commit();
		String doc = query("SELECT doc FROM item");
		// The test expects the `XmlBuilder` value to be stored as XML text that starts with a
		// declaration and ends in <b/>.
		assertTrue(doc, doc.startsWith("<?xml") && doc.endsWith("<b/>;"));

		tx = new SQLTransaction(conn, false);
		tx.setTableName("item");
		tx.addColumn("id", 3);
		tx.insert();
		tx.rollback();
		// The rollback discards id 3, and row 2 was already deleted, so only id 1 remains.
		assertEquals("1;", query("SELECT id FROM item"));
		conn.close();
		try {
			tx.commit();
			fail();
		} catch (RuntimeException e) {
			// a failed commit reaches the caller
		}
	}

	@Test
	public void preparedInsertUpdateDelete() throws SQLException {
		SQLPrepare prep = new SQLPrepare(conn, false);
		prep.setTableName("item");
		prep.addColumn("id");
		// `LOWER` is applied when the row is written, so PEN is stored as pen.
		prep.addColumnWithFunc("name", "LOWER(?)");
		prep.prepareInsert();
		// Parameters are bound by column name after `prepareInsert` and before `execute`.
		prep.getFieldPair("id").addParam(1, Types.INTEGER);
		prep.getFieldPair("name").addParam("PEN", Types.VARCHAR);
		prep.execute();
		new SQLDirect(conn, false).executeSQL("INSERT INTO item (id) VALUES (2)");

		prep = new SQLPrepare(conn, false);
		prep.setTableName("item");
		prep.addColumn("name");
		prep.addWhere(new SQLWhere("id = ?", 2));
		prep.prepareUpdate();
		// The name parameter comes before the where parameter in the prepared UPDATE.
		prep.getFieldPair("name").addParam("ink", Types.VARCHAR);
		prep.execute();
		assertEquals("1,pen;2,ink;", query("SELECT id, name FROM item ORDER BY id"));

		prep = new SQLPrepare(conn, false);
		prep.setTableName("item");
		prep.addWhere(new SQLWhere("id = ?", 1));
		prep.prepareDelete();
		prep.execute();
		assertEquals("2;", query("SELECT id FROM item"));
		conn.close();
		try {
			prep.commit();
			fail();
		} catch (RuntimeException e) {
			// a failed commit reaches the caller
		}
	}

	@Test
	public void storedProcedure() throws SQLException {
		new SQLDirect(conn, false).executeSQL("CREATE ALIAS ADD_ITEM FOR '" + getClass().getName() + ".addItem'");
		SQLProcedure proc = new SQLProcedure(conn, false);
		proc.prepare("CALL ADD_ITEM(?, ?)");
		proc.addParameter(7);
		// Parameters bind in call order, so the name is stored as NULL.
		proc.addParameter(null);
		proc.execute();
		assertEquals("7,null;", query("SELECT id, name FROM item"));
		conn.close();
		try {
			proc.commit();
			fail();
		} catch (RuntimeException e) {
			// a failed commit reaches the caller
		}
	}

	@Test
	public void rowsIntoRecords() throws SQLException {
		insertItems();
		SQLResultSet rs = new SQLResultSet(new SQLDirect(conn, false).executeQuery("SELECT id, name FROM item ORDER BY id"));
		Item first = new Item();
		// `next` fills the record and returns true while rows remain. `list` then collects the
		// remaining three rows, so pad is the third.
		assertTrue(rs.next(first));
		assertEquals("1:pen", first.text);
		List<SQLRecord> rest = new ArrayList<SQLRecord>();
		rs.list(rest, new SQLRecordFactory() {
			public SQLRecord newInstance() {
				return new Item();
			}
		});
		assertEquals(3, rest.size());
		assertEquals("4:pad", ((Item) rest.get(2)).text);
		// After `list`, the cursor is past the last row.
		assertFalse(rs.next(first));
		rs.close();
	}

	@Test
	public void namedParameters() throws SQLException {
		insertItems();
		NamedSQL named = new NamedSQL();
		try {
			// Calling `union` before any `compile` fails with this message.
			named.union("SELECT 1", null);
			fail();
		} catch (SQLException e) {
			assertEquals("Query was not specified.", e.getMessage());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", Arrays.asList(1, 2, 3));
		map.put("name", "pen");
		named.compile("SELECT id FROM item WHERE id IN (:ids) AND name <> ':name' AND name <> :name ORDER BY id", map);
		assertEquals("SELECT id FROM item WHERE id IN (?,?,?) AND name <> ':name' AND name <> ? ORDER BY id",
				named.getSQL());
		named.union("SELECT id FROM item WHERE id = :id", Collections.<String, Object>singletonMap("id", 4));
		named.minus("SELECT id FROM item WHERE id = :id", Collections.<String, Object>singletonMap("id", 3));
		// Parameters are appended in the order the clauses were added.
		assertEquals(Arrays.<Object>asList(1, 2, 3, "pen", 4, 3), named.getParams());
		ResultSet rs = new SQLDirect(conn, false).executeQuery(named.getSQL(), named.getParams().toArray());
		List<Integer> ids = new ArrayList<Integer>();
		while (rs.next()) {
			ids.add(rs.getInt(1));
		}
		Collections.sort(ids);
		// The first query gives ids 2 and 3, UNION adds 4, and MINUS removes 3, leaving 2 and 4.
		// The ids are sorted because the set operators need not keep the ORDER BY.
		assertEquals(Arrays.asList(2, 4), ids);
		try {
			named.compile("SELECT id FROM item WHERE id = :nothing", map);
			fail();
		} catch (SQLException e) {
			// An unknown name fails, and the message includes the name.
			assertTrue(e.getMessage().contains("nothing"));
		}
		named.compile("SELECT price::int FROM item WHERE id = :id", Collections.<String, Object>singletonMap("id", 1));
		// A double colon is not read as a parameter, so the cast stays as written.
		assertEquals("SELECT price::int FROM item WHERE id = ?", named.getSQL());
	}

	@Test
	public void dictionarySaveAndLoad() throws Exception {
		MetaDataManager.buildDictionary(conn, "PUBLIC");
		// The lookup accepts "ITEM" and "Doc" here, and "item" and "doc" below, so case does not
		// matter.
		assertEquals(Types.CLOB, MetaDataManager.findColumnType("ITEM", "Doc"));
		File file = tmp.newFile("meta.xml");
		MetaDataManager.save(file.getPath());
		MetaDataManager.buildDictionary(conn, "NO_SUCH_SCHEMA");
		// A schema with no tables leaves no entry for item, and a missing column reports 0.
		assertEquals(0, MetaDataManager.findColumnType("item", "doc"));
		MetaDataManager.load(file.getPath());
		// Loading the saved file restores the types for both tables.
		assertEquals(Types.CLOB, MetaDataManager.findColumnType("item", "doc"));
		assertEquals(Types.INTEGER, MetaDataManager.findColumnType("shop_item", "item_id"));
		assertEquals(0, MetaDataManager.findColumnType("item", "nothing"));
	}

	@Test
	public void registeredWrapperCreatesLobs() throws SQLException {
		final List<String> made = new ArrayList<String>();
		// The wrapper is registered through a static call and reset to null in finally.
		JDBCSupport.registClass(new JDBCWrapper() {
			public Clob createCLOB(Connection c) throws SQLException {
				made.add("clob");
				return c.createClob();
			}

			public Blob createBLOB(Connection c) throws SQLException {
				made.add("blob");
				return c.createBlob();
			}
		});
		try {
			SQLTransaction tx = new SQLTransaction(conn, false);
			tx.setTableName("item");
			tx.addColumn("id", 1, Types.INTEGER);
			tx.addColumn("doc", new StringReader("text"), Types.CLOB);
			tx.addColumn("data", new ByteArrayInputStream(new byte[] { 9, 8 }), Types.BLOB);
			tx.insert();
		} finally {
			JDBCSupport.registClass(null);
		}
		// The CLOB is created before the BLOB, in the order the columns were added.
		assertEquals(Arrays.asList("clob", "blob"), made);
		// The BLOB holds two bytes, so `OCTET_LENGTH` is 2.
		assertEquals("text,2;", query("SELECT doc, OCTET_LENGTH(data) FROM item"));
	}
}
