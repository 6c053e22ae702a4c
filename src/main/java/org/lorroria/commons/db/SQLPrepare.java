/*
 * Runs SQLDML statements on one connection. Calls go in order: setTableName, columns and where
 * conditions, a prepare method, values added through getFieldPair(name).addParam, execute, then
 * commit or rollback and close. Values are bound only inside execute, so they may be added before
 * or after preparing.
 */
package org.lorroria.commons.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Helper class for building/executing PreparedStatement
 */
public class SQLPrepare extends SQLDML {
	
	private Connection conn;
	private PreparedStatement stmt;
	
	/**
	 * Lets callers find a column's FieldPair by name; a repeated name replaces the entry here, but
	 * both stay in columns.
	 */
	private HashMap<String, FieldPair> mapFields = new HashMap<String, FieldPair>();
	
	private boolean needClose;
	
	/**
	 * Value from SQLLog.sqllog: the current time in milliseconds when debug logging is on,
	 * otherwise 0.
	 */
	private long handler;
	
	public SQLPrepare(Connection c) {
		conn = c;
		needClose = true;
	}
	
	public SQLPrepare(Connection c, boolean close) {
		conn = c;
		needClose = close;
	}

	public Connection getConnection() {
		return conn;
	}
	
	/**
	 * The statement is closed first, then the connection only when needClose is set; a
	 * SQLException becomes a RuntimeException.
	 */
	public void close() {
		try {
			if (stmt != null) {
				stmt.close();	
			}
			if (needClose) {
				conn.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	public void addColumn(String name) {
		FieldPair fp = new FieldPair(name, null);
		columns.add(fp);
		mapFields.put(name, fp);
	}
	
	public void addColumnWithFunc(String name, String func) {
		FieldPair fp = new FieldPair(name, func);
		columns.add(fp);
		mapFields.put(name, fp);
	}
	
	public void prepareInsert() throws SQLException {
		String sql = generateInsertSQL();
		handler = SQLLog.sqllog(sql);
		// The handle is kept so that execute() can log the time since prepare. A statement
		// prepared before is closed.
		if (stmt != null) stmt.close();
		stmt = conn.prepareStatement(sql);
	}
	
	public void prepareUpdate() throws SQLException {
		String sql = generateUpdateSQL();
		handler = SQLLog.sqllog(sql);
		if (stmt != null) stmt.close();
		stmt = conn.prepareStatement(sql);
	}
	
	public void prepareDelete() throws SQLException {
		String sql = generateDeleteSQL();
		handler = SQLLog.sqllog(sql);
		if (stmt != null) stmt.close();
		stmt = conn.prepareStatement(sql);
	}
	
	/**
	 * Returns null for a name never added.
	 */
	public FieldPair getFieldPair(String name) {
		return mapFields.get(name);
	}
	
	public boolean execute() throws SQLException {
		int index = paramSetting(stmt, 1);
		
		// Where values start right after the last column value; columns a and b with one value
		// each and one where value bind at 1, 2 and 3.
		whereSetting(stmt, index);
		
		try {
			return stmt.execute();
		} finally {
			SQLLog.deltaLog(handler);
		}
	}
	
	public void commit() {
		long h = SQLLog.sqllog("commit");
		try {
			// A commit failure is logged and thrown; a rollback failure is only logged.
			conn.commit();
		} catch (SQLException e) {
			SQLLog.error(e);
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			SQLLog.deltaLog(h);
		}
	}
	
	public void rollback() {
		long h = SQLLog.sqllog("rollback");
		try {
			conn.rollback();
		} catch (SQLException e) {
			SQLLog.error(e);
		} finally {
			SQLLog.deltaLog(h);
		}
	}
	
	
	
}
