/*
 * Executes data changes whose SQL comes from the inherited generate methods. Column values are
 * bound with paramSetting and where values with whereSetting, all on one connection. Callers add
 * columns as FieldPair objects, optionally with a function text and typed arguments. They then
 * call insert, update or delete, and finish with commit or rollback and close.
 */
package org.lorroria.commons.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs INSERT, UPDATE and DELETE built by the base class on one connection, keeping the last
 * statement for close; each new statement closes the one before.
 */
public class SQLTransaction extends SQLDML {
	private Connection conn;
	private PreparedStatement stmt;
	/**
	 * When true, close also closes the connection; the one-argument constructor sets it true.
	 */
	private boolean needClose;

	public SQLTransaction(Connection c) {
		conn = c;
		needClose = true;
	}

	public SQLTransaction(Connection c, boolean close) {
		conn = c;
		needClose = close;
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

	public FieldPair addColumn(String name, Object value) {

		// The column's type is looked up by table and column name, so tableName must already hold
		// the target table.
		int type = MetaDataManager.findColumnType(tableName, name);
		FieldPair fp = new FieldPair(name, null);
		fp.addParam(value, type);
		columns.add(fp);

		return fp;
	}

	public FieldPair addColumn(String name, Object value, int type) {

		FieldPair fp = new FieldPair(name, null);
		fp.addParam(value, type);
		columns.add(fp);

		return fp;
	}

	/**
	 * These overloads differ only in how many typed parameters, from zero to three, are added to
	 * the FieldPair, in argument order.
	 */
	public FieldPair addColumnWithFunc(String name, String func) {

		FieldPair fp = new FieldPair(name, func);
		columns.add(fp);

		return fp;
	}

	public FieldPair addColumnWithFunc(String name, String func, Object param1,
			int type1) {

		FieldPair fp = new FieldPair(name, func);
		fp.addParam(param1, type1);
		columns.add(fp);

		return fp;
	}

	public FieldPair addColumnWithFunc(String name, String func, Object param1,
			int type1, Object param2, int type2) {

		FieldPair fp = new FieldPair(name, func);
		fp.addParam(param1, type1);
		fp.addParam(param2, type2);
		columns.add(fp);

		return fp;
	}

	public FieldPair addColumnWithFunc(String name, String func, Object param1,
			int type1, Object param2, int type2, Object param3, int type3) {

		FieldPair fp = new FieldPair(name, func);
		fp.addParam(param1, type1);
		fp.addParam(param2, type2);
		fp.addParam(param3, type3);
		columns.add(fp);

		return fp;
	}

	public boolean insert() throws SQLException {

		// execute & set parameter.
		String sql = generateInsertSQL();
		// The sqllog handle goes to deltaLog in the finally block, so the timing is logged whether
		// execute succeeds or throws.
		long handler = SQLLog.sqllog(sql);
		if (stmt != null) stmt.close();
		stmt = conn.prepareStatement(sql);
		// Insert binds only column values, starting at index 1. The result is the JDBC execute
		// result, which is false when the statement yields an update count.
		paramSetting(stmt, 1);

		try {
			return stmt.execute();
		} finally {
			SQLLog.deltaLog(handler);
		}
	}

	public boolean update() throws SQLException {

		// execute & set parameter.
		String sql = generateUpdateSQL();

		long handler = SQLLog.sqllog(sql);
		if (stmt != null) stmt.close();
		stmt = conn.prepareStatement(sql);
		// whereSetting starts at the index returned by paramSetting, so SET values are bound
		// before where values, matching their order in the UPDATE text.
		int index = paramSetting(stmt, 1);
		whereSetting(stmt, index);

		try {
			return stmt.execute();
		} finally {
			SQLLog.deltaLog(handler);
		}
	}

	public boolean delete() throws SQLException {

		// execute & set parameter.
		String sql = generateDeleteSQL();
		long handler = SQLLog.sqllog(sql);
		if (stmt != null) stmt.close();
		stmt = conn.prepareStatement(sql);
		// A delete has no column values, so the where values start at index 1.
		whereSetting(stmt, 1);

		try {
			return stmt.execute();
		} finally {
			SQLLog.deltaLog(handler);
		}
	}

	/**
	 * A failure is logged and thrown as a RuntimeException, so the caller knows the commit did not
	 * happen.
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
			// A rollback failure is only logged and not thrown, so calling rollback in a catch
			// block does not replace the exception being handled.
			SQLLog.error(e);
		} finally {
			SQLLog.deltaLog(handler);
		}
	}
}
