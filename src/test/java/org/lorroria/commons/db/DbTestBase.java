package org.lorroria.commons.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;

/**
 * A fresh in-memory H2 database per test, with the tables item and shop_item.
 */
public abstract class DbTestBase {
	protected Connection conn;

	@Before
	public void open() throws SQLException {
		// An unnamed in-memory H2 URL gives a private database for this connection, dropped on
		// close, so no state carries over between tests.
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		// Both CREATE statements go through one executeSQL call, separated by ';'.
		new SQLDirect(conn, false).executeSQL("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(40),"
				+ " price NUMERIC(10,2), made DATE, doc CLOB, data BLOB);"
				+ " CREATE TABLE shop_item (item_id INT, shop VARCHAR(10))");
	}

	@After
	public void close() throws SQLException {
		conn.close();
	}

	/**
	 * The rows of a query, columns joined by "," and rows by ";".
	 */
	protected String query(String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// A SQL NULL shows as "null", since StringBuilder.append of a null String writes
				// "null". Expected strings such as "2,null,null;" depend on this.
				sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
			}
		}
		// Closing the statement also closes rs.
		stmt.close();
		return sb.toString();
	}
}
