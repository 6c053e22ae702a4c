/*
 * Calls a stored statement on a given connection. prepare records the call text, addParameter
 * queues values in order, and execute prepares the call, binds the queued values and runs it,
 * timing the run through SQLLog. commit and rollback act on the same connection, and close
 * releases the statement and, when asked, the connection.
 */
package org.lorroria.commons.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class SQLProcedure {
	private Connection conn;
	private CallableStatement stmt;
	/**
	 * When true, close also closes the connection; the one-argument constructor sets it true.
	 */
	private boolean needClose;
	private String sql;
	private ArrayList<Object> params;

	public SQLProcedure(Connection c) {
		conn = c;
		needClose = true;
		params = new ArrayList<Object>();
	}

	public SQLProcedure(Connection c, boolean close) {
		conn = c;
		needClose = close;
		params = new ArrayList<Object>();
	}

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

	public Connection getConnection() {
		return conn;
	}

	public void prepare(String sp) throws SQLException {
		sql = sp;
	}

	public void addParameter(Object obj) {
		params.add(obj);
	}

	/**
	 * Each parameter goes to the next placeholder starting at 1; a null parameter is logged as
	 * "NULL".
	 */
	public void execute() throws SQLException {
		// The sqllog handle is passed to deltaLog in the finally block, so the timing is logged
		// even when the call throws.
		long handler = SQLLog.sqllog(sql);
		stmt = conn.prepareCall(sql);
		int index = 1;
		for (Object obj : params) {
			stmt.setObject(index, obj);
			SQLLog.paramlog(index, obj == null ? "NULL" : obj.toString());
			index++;
		}
		try {
			stmt.execute();
		} finally {
			SQLLog.deltaLog(handler);
		}
	}

	/**
	 * A commit failure is logged and thrown as a RuntimeException; a rollback failure is only
	 * logged.
	 */
	public void commit() {
		long handler = SQLLog.sqllog("commit");
		try {
			conn.commit();
		} catch (SQLException e) {
			SQLLog.error(e);
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			SQLLog.deltaLog(handler);
		}
	}

	public void rollback() {
		long handler = SQLLog.sqllog("rollback");
		try {
			conn.rollback();
		} catch (SQLException e) {
			SQLLog.error(e);
		} finally {
			SQLLog.deltaLog(handler);
		}
	}
}
