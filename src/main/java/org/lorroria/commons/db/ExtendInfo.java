/*
 * Supplies extra attributes for a named column, as header column attributes.
 */
package org.lorroria.commons.db;

public interface ExtendInfo {
	public ColAttr[] getExtendInfo(String fieldName);
}
