/*
 * Builds and runs a SELECT from pieces set by earlier calls: the columns, a table expression from
 * SQLTable, the SQLWhere conditions, and optional GROUP BY, HAVING, ORDER BY and FOR UPDATE text.
 * execute assembles the text in that fixed order and binds the column arguments before the where
 * arguments. It returns the ResultSet and keeps the statement in a field until close, which also
 * closes the connection when asked.
 */
package org.lorroria.commons.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class SQLSelect {
	private Connection conn;
	private PreparedStatement stmt;
	private boolean needClose;
	private ArrayList<String> columns;
	private ArrayList<Object> colParams;
	private ArrayList<SQLWhere> whereClause;
	private SQLTable table;
	private String orderBy;
	private String groupBy;
	private String having;
	private boolean distinct;
	private boolean forUpdate;
	/**
	 * Zero, the default, or any negative value leaves the statement without a row limit.
	 */
	private int maxRows;

	public SQLSelect(Connection c) {
		conn = c;
		needClose = true;
		init();
	}

	public SQLSelect(Connection c, boolean close) {
		conn = c;
		needClose = close;
		init();
	}

	private void init() {
		columns = new ArrayList<String>();
		colParams = new ArrayList<Object>();
		whereClause = new ArrayList<SQLWhere>();
		orderBy = null;
		groupBy = null;
		having = null;
		distinct = false;
		forUpdate = false;
	}

	public Connection getConnection() {
		return conn;
	}
	
	public ResultSet execute() throws SQLException {
		StringBuffer sb = new StringBuffer("SELECT ");
		if (distinct) {
			sb.append("DISTINCT ");
		}
		// Columns are joined in the order added, e.g. "a" then "b" gives "SELECT a, b".
		boolean first = true;
		Iterator<String> iterCols = columns.iterator();
		while (iterCols.hasNext()) {
			String colName = iterCols.next();
			if (!first) {
				sb.append(", ");
			}
			sb.append(colName);
			first = false;
		}

		sb.append(" FROM ");
		if (table != null) {
			sb.append(table.toString());
		} else {
			// setTableName must be called before execute; otherwise nothing is prepared or run.
			throw new SQLException("table object was invalid.");
		}

		// make where clause
		first = true;
		Iterator<SQLWhere> iterWhere = whereClause.iterator();
		while (iterWhere.hasNext()) {
			SQLWhere where = iterWhere.next();
			// The first condition writes WHERE and each later one its own AND or OR, e.g. two AND
			// conditions give " WHERE a = ? AND b = ?".
			sb.append(where.getWhereString(first));
			first = false;
		}

		if (groupBy != null) {
			sb.append(" GROUP BY ");
			sb.append(groupBy);
		}

		if (having != null) {
			sb.append(" HAVING ");
			sb.append(having);
		}

		if (orderBy != null) {
			sb.append(" ORDER BY ");
			sb.append(orderBy);
		}

		if (forUpdate) {
			sb.append(" FOR UPDATE");
		}

		// execute & set parameter.
		String sql = sb.toString();
		long handler = SQLLog.sqllog(sql);
		stmt = conn.prepareStatement(sql);
		// column parameter
		int index = 1;
		Iterator<Object> iterParam = colParams.iterator();
		while (iterParam.hasNext()) {
			Object obj = iterParam.next();
			SQLLog.paramlog(index, obj == null ? "NULL" : obj.toString());
			stmt.setObject(index++, obj);
		}

		// where parameter
		iterWhere = whereClause.iterator();
		while (iterWhere.hasNext()) {
			SQLWhere where = iterWhere.next();
			for (Object obj : where.getObjects()) {
				// A null where argument takes no placeholder index; INCond writes such a value as
				// a literal NULL instead of ?.
				if (obj != null) {
					SQLLog.wherelog(index, obj.toString());
					stmt.setObject(index++, obj);
				}
			}
		}
		if (maxRows > 0) {
			stmt.setMaxRows(maxRows);
		}
		try {
			return stmt.executeQuery();
		} finally {
			SQLLog.deltaLog(handler);
		}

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

	public void addColumn(String colName) {
		columns.add(colName);
	}

	/**
	 * The extra arguments bind to ? marks inside this column expression, in the order given and
	 * ahead of all where arguments.
	 */
	public void addColumn(String colName, Object... argsObj) {
		columns.add(colName);
		for (Object object : argsObj) {
			colParams.add(object);
		}
	}

	public void addWhere(SQLWhere where) {
		whereClause.add(where);
	}

	/**
	 * Returns the new SQLTable so that joins can be chained onto it; a later call replaces it.
	 */
	public SQLTable setTableName(String initTableName) {
		table = new SQLTable(initTableName);
		return table;
	}

	public void setDistinct(boolean initDistinct) {
		distinct = initDistinct;
	}

	public void setOrderBy(String initOrderBy) {
		orderBy = initOrderBy;
	}

	public void setGroupBy(String initGroupBy) {
		groupBy = initGroupBy;
	}

	public void setHaving(String initHaving) {
		having = initHaving;
	}

	public void setForUpdate(boolean initForUpdate) {
		forUpdate = initForUpdate;
	}

	public void setMaxRows(int rows) {
		maxRows = rows;
	}

}
