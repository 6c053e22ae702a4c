package org.lorroria.commons.db;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Debug and trace SQL logging under the "org.lorroria.commons.db" category.
 */
public class SQLLog {

	private static Log log = LogFactory.getLog("org.lorroria.commons.db");
	
	/**
	 * Returns the start time in milliseconds to be passed to deltaLog, or 0 when debug logging is
	 * off.
	 */
	public static long sqllog(String sql) {
		if (log.isDebugEnabled()) {
			Date dt = new Date();
			StringBuilder sb = new StringBuilder("sql:(");
			sb.append(dt.getTime());
			sb.append("):");
			sb.append(sql.replace("\n", " ").replace("\t", " "));
			log.debug(sb.toString());
			return dt.getTime();
		}
		return 0;
	}
	
	public static void paramlog(int index, String param) {
		if (log.isTraceEnabled()) {
			log.trace("sql:param" + index + ":" + param);
		}
	}

	public static void wherelog(int index, String where) {
		if (log.isTraceEnabled()) {
			log.trace("sql:where" + index + ":" + where);
		}
	}

	
	public static void error(Throwable t) {
		log.error(t.getMessage(), t);
	}
	
	public static void deltaLog(long handler) {
		if (log.isDebugEnabled()) {
			Date dt = new Date();
			// A handler of 0 from sqllog is harmless here because deltaLog logs only when debug is
			// enabled.
			long delta = dt.getTime() - handler;
			log.debug("sql:(" + handler +"):Execution Time=" + delta +"ms");
		}
	}
}
