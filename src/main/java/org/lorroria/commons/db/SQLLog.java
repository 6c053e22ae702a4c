package org.lorroria.commons.db;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for logging SQL Statement / Parameters 
 */
public class SQLLog {
	
	/**
	 * default Logger for SQL Statement / Parameters
	 */
	private static Log log = LogFactory.getLog("org.lorroria.commons.db");
	
	/**
	 * logging SQL Statement as DEBUG level
	 * 
	 * @param sql SQL Statement
	 */
	public static long sqllog(String sql) {
		if (log.isDebugEnabled()) {
			Date dt = new Date();
			StringBuffer sb = new StringBuffer("sql:(");
			// The start time in milliseconds is printed and returned, so deltaLog can match the
			// finish line to this statement.
			sb.append(dt.getTime());
			sb.append("):");
			sb.append(sql.replace("\n", " ").replace("\t", " "));
			log.debug(sb.toString());
			return dt.getTime();
		}
		// With debug off the handle is 0; deltaLog also logs only under debug, so the meaningless
		// 0 is never printed.
		return 0;
	}
	
	/**
	 * logging parameters as trace level
	 * 
	 * @param index parameter index
	 * @param param parameter value
	 */
	public static void paramlog(int index, String param) {
		if (log.isTraceEnabled()) {
			log.trace("sql:param" + index + ":" + param);
		}
	}

	/**
	 * logging where statement index as trace level
	 * 
	 * @param index where index
	 * @param where where clause values
	 */
	public static void wherelog(int index, String where) {
		if (log.isTraceEnabled()) {
			log.trace("sql:where" + index + ":" + where);
		}
	}
	
	/**
	 * logging error from SQLException
	 * 
	 * @param t throwable to log
	 */
	public static void error(Throwable t) {
		log.error(t.getMessage(), t);
	}
	
	public static void deltaLog(long handler) {
		if (log.isDebugEnabled()) {
			Date dt = new Date();
			// Elapsed time is measured in milliseconds against the handle returned by sqllog.
			long delta = dt.getTime() - handler;
			log.debug("sql:(" + handler + "):Execution Time=" + delta + "ms");
		}
	}
	
}
