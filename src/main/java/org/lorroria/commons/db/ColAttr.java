package org.lorroria.commons.db;

/**
 * An extra attribute of a column, given by an ExtendInfo.
 */
public class ColAttr {
	private String name;
	private String value;

	/**
	 * Name and value are stored as given; null is accepted for either.
	 */
	public ColAttr(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
