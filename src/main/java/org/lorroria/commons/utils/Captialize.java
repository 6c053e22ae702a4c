package org.lorroria.commons.utils;

import org.apache.commons.lang.StringUtils;

/**
 * Upper-cases the first letter of a name, so "entity" gives "Entity".
 */
public class Captialize {
	/**
	 * Only the first character changes; null and empty strings come back unchanged.
	 */
	public static String convert(String name) {
		return StringUtils.capitalize(name);
	}
}
