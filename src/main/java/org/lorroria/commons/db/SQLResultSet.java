/*
 * Wraps a ResultSet and copies its rows into SQLRecord objects. next fills a record the caller
 * supplies, one row at a time. list fills a fresh factory instance for every remaining row.
 */
package org.lorroria.commons.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SQLResultSet {
	private ResultSet rs;

	public SQLResultSet(ResultSet r) {
		rs = r;
	}

	public boolean next(SQLRecord record) throws SQLException {
		boolean rc = rs.next();
		if (rc) {
			record.copyFrom(rs);
		}
		return rc;
	}

	public void list(List<SQLRecord> list, SQLRecordFactory factory)
			throws SQLException {
		while (rs.next()) {
			SQLRecord record = factory.newInstance();
			record.copyFrom(rs);
			list.add(record);
		}
	}

	public void close() {
		try {
			rs.close();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
