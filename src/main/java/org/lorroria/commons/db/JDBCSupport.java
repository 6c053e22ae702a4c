package org.lorroria.commons.db;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Static class for resolving operation for CLOB / BLOB 
 * By default, this class resolves by Connection.createBlob() or createClob()
 * 
 * If special operation is needed for particular JDBC driver support,
 *   registering JDBCWrapper method by static method of "registClass"
 */
public class JDBCSupport implements JDBCWrapper {
	
	/**
	 * JDBCWrapper object to resolve problems
	 */
	private static JDBCWrapper wrapper;
	
	/**
	 * method for registering JDBCWrapper object
	 */
	public static void registClass(JDBCWrapper jw) {
		// One wrapper is shared by all callers; registering replaces it for every later CLOB or
		// BLOB creation.
		wrapper = jw;
	}
	
	/**
	 * creating Blob Object for ResultSet
	 */
	public static Blob createBlob(Connection conn) throws SQLException {
		return getInstance().createBLOB(conn);
	}
	
	/**
	 * creating Clob Object for ResultSet
	 */
	public static Clob createClob(Connection conn) throws SQLException {
		return getInstance().createCLOB(conn);
	}
	
	/**
	 * access method for getting current instance of JDBCWrapper
	 */
	private static JDBCWrapper getInstance() {
		// When nothing has been registered, the first call installs this class, which uses the
		// Connection's own createBlob and createClob.
		if (wrapper == null) {
			wrapper = new JDBCSupport();
		}
		return wrapper;
	}
	
	/**
	 * DateFormat instance for printing date value
	 */
	private static DateFormat df = null;
	
	/**
	 * setting DateFormat instance
	 */
	public static void setDateFormat(DateFormat format) {
		df = format;
	}
	
	/**
	 * printing date to formatted string
	 * 
	 * @param dt date to format
	 */
	public static String dateFormat(Date dt) {
		// Call isDateFormat first: if no format has been set, df is null here.
		return df.format(dt);
	}
	
	/**
	 * return a flag of if DateFormat has related or not
	 * 
	 * @return return true if DateFormat has initialized by setDateFormat method
	 */
	public static boolean isDateFormat() {
		return df != null;
	}
	
	@Override
	public Blob createBLOB(Connection conn) throws SQLException {
		return conn.createBlob();
	}

	@Override
	public Clob createCLOB(Connection conn) throws SQLException {
		return conn.createClob();
	}

}
