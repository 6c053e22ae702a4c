/*
 * Creates one blank row object per row for SQLResultSet.list to fill.
 */
package org.lorroria.commons.db;

public interface SQLRecordFactory {

	public SQLRecord newInstance();
}
