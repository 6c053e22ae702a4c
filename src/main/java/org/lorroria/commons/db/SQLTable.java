/*
 * Builds the FROM expression as text in one buffer. Each call appends its keyword and the given
 * text and returns this, so calls chain. For example, new SQLTable("a").innerJoin("b").on("a.id =
 * b.id") gives "a INNER JOIN b ON a.id = b.id". Text is appended in call order without any check.
 */
package org.lorroria.commons.db;

public class SQLTable {
	private StringBuffer sb;

	public SQLTable(String tableName) {
		sb = new StringBuffer(tableName);
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	public SQLTable innerJoin(String tableName) {
		sb.append(" INNER JOIN ");
		sb.append(tableName);

		return this;
	}

	public SQLTable leftOuterJoin(String tableName) {
		sb.append(" LEFT OUTER JOIN ");
		sb.append(tableName);

		return this;
	}

	public SQLTable rightOuterJoin(String tableName) {
		sb.append(" RIGHT OUTER JOIN ");
		sb.append(tableName);

		return this;
	}

	public SQLTable on(String condition) {
		sb.append(" ON ");
		sb.append(condition);

		return this;
	}

	public SQLTable and(String condition) {
		sb.append(" AND ");
		sb.append(condition);

		return this;
	}

	public SQLTable or(String condition) {
		sb.append(" OR ");
		sb.append(condition);

		return this;
	}
}
