/*
 * Contract for a row object that fills itself from the current ResultSet row.
 */
package org.lorroria.commons.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SQLRecord {
	public void copyFrom(ResultSet rs) throws SQLException;
}
