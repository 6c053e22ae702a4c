/*
 * Builds INSERT, UPDATE and DELETE text for one table from an ordered column list and a list of
 * where conditions, then binds values into a PreparedStatement in that same order. The generate
 * methods emit "?" for a column without function text and paste the text otherwise. Each binding
 * method takes the next 1-based index and returns the one after its last bind, which is how column
 * values land before where values. Subclasses fill the lists and own the statement.
 */
package org.lorroria.commons.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.lorroria.commons.xml.Transformer;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.SAXException;

public class SQLDML {

	
	/**
	 * One value to bind plus the Types code that picks how paramSetting binds it and which type
	 * setNull receives.
	 */
	public class ParamItem {
		Object value;
		int type;
		
		public ParamItem(Object val, int t) {
			value = val;
			type = t;
		}
	}
	
	/**
	 * Column name, optional SQL text used in place of "?", and the values to bind for it. A plain
	 * column needs exactly one param and function text one param per "?" it holds, because binding
	 * walks all params whatever the text.
	 */
	public class FieldPair {
		
		private String name;
		private String func;
		private ArrayList<ParamItem> params;
		
		public FieldPair(String initName, String initFunc) {
			name = initName;
			func = initFunc;
			params = new ArrayList<ParamItem>();
		}
		
		public FieldPair addParam(Object param, int type) {
			params.add(new ParamItem(param, type));
			return this;
		}
		
		public ArrayList<ParamItem> getParams() {
			return params;
		}

		public String getName() {
			return name;
		}

		public String getFunc() {
			return func;
		}
		
	}
	
	protected String tableName;
	
	/**
	 * Order here fixes both the column order in the SQL and the binding order.
	 */
	protected ArrayList<FieldPair> columns = new ArrayList<FieldPair>();
	
	protected ArrayList<SQLWhere> whereClause = new ArrayList<SQLWhere>();

	protected SQLDML() {
		
	}
	
	public void setTableName(String initTableName) {
		tableName = initTableName;
	}
	
	public void addWhere(SQLWhere where) {
		whereClause.add(where);
	}
	
	/**
	 * Example: column a plain and b with function "NOW()" on table t gives "INSERT INTO t (a, b)
	 * VALUES (?, NOW())"; with no columns it gives "INSERT INTO t () VALUES ()".
	 */
	protected String generateInsertSQL() {
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(tableName);
		
		StringBuffer sbCol = new StringBuffer(" (");
		StringBuffer sbVal = new StringBuffer(") VALUES (");
		
		boolean first = true;
		
		Iterator<FieldPair> iterCol = columns.iterator();
		while (iterCol.hasNext()) {
			FieldPair fp = iterCol.next();
			
			if (!first) {
				sbCol.append(", ");
				sbVal.append(", ");
			}
			sbCol.append(fp.getName());
			if (fp.getFunc() == null) {
				sbVal.append("?");	
			} else {
				sbVal.append(fp.getFunc());
			}
			
			first = false;
		}
		
		sb.append(sbCol).append(sbVal).append(")");
		return sb.toString();
	}
	
	protected String generateUpdateSQL() {
		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append(tableName);
		sb.append(" SET ");
		
		boolean first = true;
		
		Iterator<FieldPair> iterCol = columns.iterator();
		while (iterCol.hasNext()) {
			FieldPair fp = iterCol.next();
			
			if (!first) {
				sb.append(", ");
			}
			sb.append(fp.getName());
			if (fp.getFunc() == null) {
				sb.append(" = ?");	
			} else {
				sb.append(" = ");	
				sb.append(fp.getFunc());	
			}
			
			first = false;
		}
		
		first = true;
		
		Iterator<SQLWhere> iterWhere = whereClause.iterator();
		while (iterWhere.hasNext()) {
			SQLWhere where = iterWhere.next();
			
			// Each condition appends its own text, with first true only for the first one; with no
			// conditions nothing follows the SET list.
			sb.append(where.getWhereString(first));
			first = false;
		}
		
		return sb.toString();
	}
	
	protected String generateDeleteSQL() {
		
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append(tableName);
		
		boolean first = true;
		
		Iterator<SQLWhere> iterWhere = whereClause.iterator();
		while (iterWhere.hasNext()) {
			SQLWhere where = iterWhere.next();
		
			// With no conditions no text follows the table name.
			sb.append(where.getWhereString(first));
			first = false;
		}
		
		return sb.toString();
	}
	
	/**
	 * Binds one value at index and returns index plus one. Null goes to setNull with the item's
	 * type; BLOB expects an InputStream and CLOB a Reader or XmlBuilder, whose content is copied
	 * into a LOB made by JDBCSupport; any other type goes through setObject, which ignores the
	 * stored type code.
	 */
	protected int paramSetting(PreparedStatement stmt, int index, ParamItem item) throws SQLException {
		
		if (item.value == null) {
			SQLLog.paramlog(index, "NULL");
			stmt.setNull(index++, item.type);
		} else {
			switch (item.type) {
			case Types.BLOB : {
				SQLLog.paramlog(index, "BinaryStream");
				Blob blob = JDBCSupport.createBlob(stmt.getConnection());
				// BLOB positions are 1-based
				OutputStream os = blob.setBinaryStream(1);
				InputStream is = (InputStream)item.value;
				
				byte[] buffer = new byte[1024];
				int len;
				
				try {
				
					try {
						// Copies 1024 bytes at a time until read returns 0 or -1; the input stream
						// is left open for the caller.
						while ((len = is.read(buffer)) > 0) {
							os.write(buffer, 0, len);
						}
						os.flush();
					} finally {
						os.close();
					}
				} catch (IOException e) {
					throw new SQLException(e);
				}
				
				stmt.setBlob(index++, blob);
				break;
			}
			case Types.CLOB : {
				if (item.value instanceof XmlBuilder) {
					try {
						SQLLog.paramlog(index, "XmlBuilder");
						Clob clob = JDBCSupport.createClob(stmt.getConnection());
						Writer writer = clob.setCharacterStream(1);
						try {
							Result result = new StreamResult(writer);
							Transformer trans = new Transformer();
							trans.setResult(result);
		
							// The builder's SAX events are serialized as XML text straight into
							// the CLOB writer.
							trans.execute((XmlBuilder)item.value);
							writer.flush();
						} finally {
							writer.close();
						}
						stmt.setClob(index++, clob);
					} catch (IOException e) {
						throw new SQLException(e);
					} catch (SAXException e) {
						throw new SQLException(e);
					}
					
				} else {
					SQLLog.paramlog(index, "CLOB");
					Clob clob = JDBCSupport.createClob(stmt.getConnection());
					Writer writer = clob.setCharacterStream(1);
					Reader reader = (Reader)item.value;
					char[] buffer = new char[1024];
					int len;
					try {
						try {
							while ((len = reader.read(buffer)) > 0) {
								writer.write(buffer, 0, len);
							}
							writer.flush();
						} finally {
							writer.close();
						}
						
					} catch (IOException e) {
						throw new SQLException(e);
					}
					stmt.setClob(index++, clob);
				}
				break;
			}
			default :
				SQLLog.paramlog(index, item.value.toString());
				stmt.setObject(index++, item.value);
				break;
			}
			
		}
		return index;
	}
	
	protected int paramSetting(PreparedStatement stmt, int index, FieldPair fp) throws SQLException {
		Iterator<ParamItem> iterParam = fp.getParams().iterator();
		
		while (iterParam.hasNext()) {
			ParamItem item = iterParam.next();
			index = paramSetting(stmt, index, item);
		}
		return index;
	}
	
	protected int paramSetting(PreparedStatement stmt, int index) throws SQLException {
		
		Iterator<FieldPair> iterCol = columns.iterator();
		while (iterCol.hasNext()) {
			FieldPair fp = iterCol.next();
			index = paramSetting(stmt, index, fp);
		}
		
		return index;
	}
	
	protected int whereSetting(PreparedStatement stmt, int index) throws SQLException {
		Iterator<SQLWhere> iterWhere = whereClause.iterator();
		while (iterWhere.hasNext()) {
			SQLWhere where = iterWhere.next();
			
			for (Object obj: where.getObjects()) {
				// Null values are skipped without using an index, so they bind no placeholder.
				if (obj != null) {
					SQLLog.wherelog(index, obj.toString());
					stmt.setObject(index++, obj);
				}
			}
		}
		return index;
	}
	


}
