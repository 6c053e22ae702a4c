package org.lorroria.commons.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Helper class for easy execution Java Statement/PreparedStatement
 */
public class SQLDirect {
	
	/**
	 * Connection object for executing SQL
	 */
	private Connection conn;
	
	/**
	 * Statement object for executing SQL
	 */
	private Statement stmt;
	
	/**
	 * flag for closing or not for Connection object
	 */
	private boolean needClose;
	
	/**
	 * Constructor of SQLDirect with Connection object
	 * 
	 * @param c Connection for executing SQL (automatically closed when SQLDirect object closed)
	 */ 
	public SQLDirect(Connection c) {
		conn = c;
		// This constructor makes close() close the Connection too.
		needClose = true;
	}
	
	/**
	 * Constructor of SQLDirect with Connection object and closed flag
	 * 
	 * @param c Connection for executing SQL
	 * @param close true to close the Connection when SQLDirect object closed
	 */ 
	public SQLDirect(Connection c, boolean close) {
		conn = c;
		needClose = close;
	}
	
	/**
	 * Closing Connection and Statement object
	 */
	public void close() {
		try {
			if (stmt != null) {
				stmt.close();
			}
			if (needClose) {
				// The Connection is closed only when needClose was set in the constructor.
				conn.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * executing SQL statement
	 * 
	 * @param sql SQL statement to execute
	 */
	public boolean executeSQL(String sql) throws SQLException {
		long handler = SQLLog.sqllog(sql);
		// Each execute replaces stmt without closing the previous one; only the last one is closed
		// by close().
		stmt = conn.createStatement();
		try {
			return stmt.execute(sql);
		} finally {
			SQLLog.deltaLog(handler);
		}
	}
	
	/**
	 * executing SQL with parameters
	 * 
	 * @param sql SQL statement to execute
	 * @param args parameters
	 */
	public boolean executeSQL(String sql, Object... args) throws SQLException {
		long handler = SQLLog.sqllog(sql);
		PreparedStatement s = conn.prepareStatement(sql);
		stmt = s;
		int index = 1;
		for(Object obj : args) {
			if (obj == null) {
				SQLLog.paramlog(index, "NULL");
				// Nulls are bound with Types.NULL, not the column's type.
				s.setNull(index++, Types.NULL);
			} else {
				SQLLog.paramlog(index, obj.toString());
				s.setObject(index++, obj);
			}
		}
		try {
			return s.execute();
		} finally {
			SQLLog.deltaLog(handler);
		}	
	}
	
	/**
	 * executing SQL to retrieve ResultSet
	 * 
	 * @param sql SQL statement to execute
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		long handler = SQLLog.sqllog(sql);
		stmt = conn.createStatement();
		try {
			// The timing only covers the executeQuery call, not reading the rows; the statement
			// stays open so the ResultSet can still be used.
			return stmt.executeQuery(sql);
		} finally {
			SQLLog.deltaLog(handler);
		}	
	}

	/**
	 * executing SQL with parameter to retrieve ResultSet
	 * 
	 * @param sql SQL statement to execute
	 * @param args parameters
	 */
	public ResultSet executeQuery(String sql, Object... args) throws SQLException {
		long handler = SQLLog.sqllog(sql);
		PreparedStatement s = conn.prepareStatement(sql);
		stmt = s;
		int index = 1;
		for(Object obj : args) {
			if (obj == null) {
				SQLLog.paramlog(index, "NULL");
				s.setNull(index++, Types.NULL);
			} else {
				SQLLog.paramlog(index, obj.toString());
				s.setObject(index++, obj);
			}
		}
		try {
			return s.executeQuery();
		} finally {
			SQLLog.deltaLog(handler);
		}	
		
	}
	
	
}
