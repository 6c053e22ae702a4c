package org.lorroria.commons.db;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wrapper interface for resolving JDBC driver problems
 * 
 * If your JDBC driver has supported a creation method of CLOB/BLOB, its implementation has unnecessary
 */
public interface JDBCWrapper {
	/**
	 * Implementations return an empty LOB tied to conn; SQLDML fills it from position 1.
	 */
	public Clob createCLOB(Connection conn) throws SQLException;
	public Blob createBLOB(Connection conn) throws SQLException;
}
