/*
 * Turns SQL text with :name placeholders into text with ? markers and collects the bound values in
 * matching order. compile starts afresh. union, intersect and minus append another compiled query
 * after cutting any order by from the text so far.
 */
package org.lorroria.commons.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class NamedSQL {
	/**
	 * Values for the ? markers in the order they appear in compiledSQL; getParams returns this
	 * list itself.
	 */
	private ArrayList<Object> params = new ArrayList<Object>();
	private String compiledSQL;

	public void compile(String sql, Map<String,Object> map) throws SQLException {
		params.clear();
		compiledSQL = internalCompile(sql, map);
	}

	public void union(String sql, Map<String,Object> map) throws SQLException {
		checkSQL();
		compiledSQL += " union ";
		compiledSQL += internalCompile(sql, map);
	}

	public void intersect(String sql, Map<String,Object> map) throws SQLException {
		checkSQL();
		compiledSQL += " intersect ";
		compiledSQL += internalCompile(sql, map);
	}
	
	public void minus(String sql, Map<String,Object> map) throws SQLException {
		checkSQL();
		compiledSQL += " minus ";
		compiledSQL += internalCompile(sql, map);
	}
	
	/**
	 * Copies the text character by character, replacing each :name outside single or double quotes
	 * with ? and adding its value to params; inside quotes every character, colons included, is
	 * copied unchanged.
	 */
	@SuppressWarnings("unchecked")
	private String internalCompile(String sql, Map<String,Object> map) throws SQLException {
		boolean singleQuote = false;
		boolean doubleQuote = false;
		int			i;
		StringBuilder sb = new StringBuilder("");
		for(i = 0 ; i < sql.length() ; i++) {
			char ch = sql.charAt(i);
			if (singleQuote) {
				if (ch == '\'')
					singleQuote = false;
			} else if(doubleQuote) {
				if (ch == '"')
					doubleQuote = false;
			} else {
				if (ch == '\'')
					singleQuote = true;
				else if (ch == '"')
					doubleQuote = true;
				else if (ch == ':') {
					// A colon that is last, is not followed by an identifier start, or follows a
					// literal colon stays literal, for example both colons of the cast "x::int".
					if (i + 1 >= sql.length() || Character.isJavaIdentifierStart(sql.charAt(i + 1)) == false
							|| (i > 0 && sql.charAt(i - 1) == ':')) {
						sb.append(ch);
						continue;
					}
					int j;
					// The name runs from the character after the colon, already known to start an
					// identifier, to the first non-identifier character; in "id = :userId)" it is
					// userId.
					for (j = i + 2 ; j < sql.length() ; j++) {
						if(Character.isJavaIdentifierPart(sql.charAt(j)) == false)
							break;
					}
					String name = sql.substring(i + 1, j);
					// Moves past the name, so after the loop increment scanning resumes at the
					// character that ended it.
					i += name.length();
					// A name missing from the map throws, while a key mapped to null is bound as
					// null.
					if (map.containsKey(name)) {
						Object obj = map.get(name);
						// A collection gives one marker per element, so three values give ?,?,?
						// and three params; an empty collection writes no marker.
						if (obj instanceof Collection) {
							Iterator<Object> iter = ((Collection<Object>)obj).iterator();
							boolean first = true;
							while(iter.hasNext()) {
								params.add(iter.next());
								if (!first)
									sb.append(",");
								sb.append('?');
								first = false;
							}
						} else {
							sb.append('?');
							params.add(map.get(name));
						}
						continue;
					}else {
						throw new SQLException("Could not find parameter name. [" + name +"]");
					}
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	private void checkSQL() throws SQLException {
		if (compiledSQL == null)
			throw new SQLException("Query was not specified.");
		// The whole text from the first "order by " onward is cut off, including anything after
		// that clause, and so are the values of the placeholders in it, which are the last ones.
		int idx = compiledSQL.toLowerCase().indexOf("order by ");
		if (idx != -1) {
			String cut = compiledSQL.substring(idx);
			// Counts the ? characters in the cut text by comparing its length with and without
			// them.
			for (int n = cut.length() - cut.replace("?", "").length(); n > 0; n--)
				params.remove(params.size() - 1);
			compiledSQL = compiledSQL.substring(0, idx);
		}
	}
	public String getSQL() {
		return compiledSQL;
	}

	public ArrayList<Object> getParams() {
		return params;
	}
}
