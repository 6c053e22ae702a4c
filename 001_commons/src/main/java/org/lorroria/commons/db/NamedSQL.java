package org.lorroria.commons.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Compiling SQL with Named Parameter to normal SQL
 *
 */
public class NamedSQL {
	
	/**
	 * Parameter set
	 */
	private ArrayList<Object> params = new ArrayList<Object>();
	
	private String compiledSQL;
	
	/**
	 * Compiling SQL
	 * 
	 * @param sql SQL to compile
	 * @param map Parameter name and value
	 */
	public void compile(String sql, Map<String, Object> map) throws SQLException {
		// reset params
		params.clear();
		
		// Text inside single or double quotes is copied unchanged, so a colon there is not taken
		// as a parameter.
		boolean singleQuote = false;
		boolean doubleQuote = false;
		
		StringBuffer sb = new StringBuffer("");
		int length = sql.length();
		for (int i=0; i<length; i++) {
			char ch = sql.charAt(i);
			// check on quoting
			if (singleQuote) {
				if (ch == '\'') {
					singleQuote = false;
				}
			} else if (doubleQuote) {
				if (ch == '"') {
					doubleQuote = false;
				}
			} else {
				if (ch == '\'') {
					singleQuote = true;
				} else if (ch == '"') {
					doubleQuote = true;
				} else if (ch == ':' && i + 1 < length && Character.isJavaIdentifierStart(sql.charAt(i+1))) {
					// starting with ':(colon)'
					int j = i+2;
					while (j < length && Character.isJavaIdentifierPart(sql.charAt(j))) {
						j++;
					}
					String name = sql.substring(i+1, j);
					// Moving i past the name lets the loop's i++ continue just after it.
					i += name.length();
					if (map.containsKey(name)) {
						Object obj = map.get(name);
						// A Collection expands to one placeholder per element, so [1,2,3] becomes
						// "?,?,?"; an empty collection adds nothing, leaving "IN ()".
						if (obj instanceof Collection) {
							boolean first = true;
							Iterator<Object> iter = castToCollection(obj).iterator();
							while (iter.hasNext()) {
								params.add(iter.next());
								if (!first) {
									sb.append(",");
								}
								sb.append('?');
								first = false;
							}
							continue;
						} else {
							sb.append('?');
							params.add(map.get(name));
							continue;
						}
					} else {
						// A name missing from the map is an error, but a key mapped to null is
						// bound as null.
						throw new SQLException("Could not find parameter name. [" + name + "]");
					}
				}
			}
			// default operation
			sb.append(ch);
		}
		compiledSQL = sb.toString();
		
	}
	
	// generic casting for unchecked
	@SuppressWarnings("unchecked")
	private Collection<Object> castToCollection(Object obj) {
		return (Collection<Object>)obj;
	}
	
	/**
	 * Access method for result of compiled SQL
	 * 
	 * @return Compiled SQL 
	 */
	public String getSQL() {
		// Stays null until compile has run.
		return compiledSQL;
	}
	
	/**
	 * Access method for result of parameter list
	 * 
	 * @return Parameters object
	 */
	public ArrayList<Object> getParams() {
		// The list object is reused and cleared by each compile.
		return params;
	}
	
	
}
