/*
 * Writes the rows of a JDBC result set as delimited text to a PrintWriter: first an optional
 * header line of column names, renamed through a field map, then one line per row. Plain columns
 * are read as strings, and DATE columns may be formatted through JDBCSupport. CLOB columns are
 * parsed as XML with the shared parser and turned back into text by Transformer. The setters take
 * effect only if called before output. The output method leaves the result set open; close
 * releases it.
 */
package org.lorroria.commons.db;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.lorroria.commons.xml.Parser;
import org.lorroria.commons.xml.Transformer;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.SAXException;

public class CSVResultSet {

	private ResultSet rs;
	private boolean withHeader;
	private boolean withQuotation;
	private boolean withHeaderQuotation;
	private String separator;
	/**
	 * Maps a result-set column name to the header text printed for it; a null map, or a name
	 * without an entry, keeps the column name.
	 */
	private Map<String, String> mapFields;
	/**
	 * Shared XML parser, reset before each CLOB cell so one parse does not carry into the next.
	 */
	private Parser parser;
	
	/**
	 * Defaults: header on, no added quotes in header or body, comma separator, no field map.
	 */
	public CSVResultSet(ResultSet r, Parser parser) {
		withHeader = true;
		withHeaderQuotation = false;
		withQuotation = false;
		separator = ",";
		mapFields = null;
		rs = r;
		this.parser = parser;
	}
	
	public void setWithHeader(boolean flg) {
		withHeader = flg;
	}

	public boolean getWithHeader() {
		return withHeader;
	}

	/**
	 * @return ヘッダにてクオートを使うときtrue
	 */
	public boolean isWithHeaderQuotation() {
		return withHeaderQuotation;
	}

	/**
	 * @param withHeaderQuotation ヘッダにクオートを使うときtrue
	 */
	public void setWithHeaderQuotation(boolean withHeaderQuotation) {
		this.withHeaderQuotation = withHeaderQuotation;
	}

	/**
	 * @return クオートを使うときtrue
	 */
	public boolean isWithQuotation() {
		return withQuotation;
	}

	/**
	 * @param withQuotation クオートを使うときtrue
	 */
	public void setWithQuotation(boolean withQuotation) {
		this.withQuotation = withQuotation;
	}

	/**
	 * フィールドの置換えを行うMapを設定します。
	 * @param map フィールドの置換えを行うMap
	 */
	public void setFieldsMap(Map<String, String> map) {
		mapFields = map;
	}

	/**
	 *フィールドの置換えを行うMapを返します
	 * @return フィールドの置換えを行うMap
	 */
	public Map<String, String> getFieldsMap() {
		return mapFields;
	}
	
	/**
	 * @param sep CSVのセパレータを設定します。(初期値","(カンマ))
	 */
	public void setSeparator(String sep) {
		separator = sep;
	}

	/**
	 * @return CSVのセパレータを返します。
	 */
	public String getSeparator() {
		return separator;
	}
	
	/**
	 * With the added quotes on, only the quotes in the value are doubled; else escapeCsv quotes the
	 * value where it needs quotes.
	 */
	private static String escape(String value, boolean quotation) {
		if (quotation)
			return value.replace("\"", "\"\"");
		return StringEscapeUtils.escapeCsv(value);
	}

	/**
	 * Walks the result set forward with next, so when it returns the cursor is past the last row.
	 */
	public void output(PrintWriter writer) throws SQLException, SAXException, IOException {
		ResultSetMetaData meta = rs.getMetaData();
		int count = meta.getColumnCount();
		if (withHeader) {
			for (int i = 1 ; i <= count ; i++) {
				// The separator goes before every column but the first, so a row of three columns
				// gets two separators.
				if (i != 1)
					writer.print(separator);
				String colName = meta.getColumnName(i);
				String name = null;
				if (mapFields != null)
					name = mapFields.get(colName);
				if(name == null)
					name = colName;
				// Header quoting is set apart from body quoting; with it on, a header name a"b is
				// written as "a""b".
				if (withHeaderQuotation)
					writer.print('"');
				writer.print(escape(name, withHeaderQuotation));
				if (withHeaderQuotation)
					writer.print('"');
			}
			writer.println();
		}
		while(rs.next()) {
			for (int i = 1 ; i <= count ; i++) {
				if (i != 1)
					writer.print(separator);
				int type = meta.getColumnType(i);
				// A CLOB cell holds XML: it is parsed, its root is serialized to text by
				// Transformer, and that text is escaped like any other value; a null CLOB leaves
				// the cell empty.
				if (type == Types.CLOB) {
					parser.reset();
					Clob clob = rs.getClob(i);
					if (clob != null) {
						parser.parse(clob.getCharacterStream());
						String value = Transformer.exec((XmlBuilder)parser.getRootElement());
						if (withQuotation)
							writer.print('"');
						writer.print(escape(value, withQuotation));
						if (withQuotation)
							writer.print('"');
					}
				} else {
					String value = null;
					// For DATE columns JDBCSupport decides between formatting a timestamp and
					// taking the driver's string; a null timestamp leaves the value null.
					if (type == Types.DATE) {
						if(JDBCSupport.isDateFormat() == false)
							value = rs.getString(i);
						else {
							Timestamp ts = rs.getTimestamp(i);
							if (ts != null) 
								value = JDBCSupport.dateFormat(ts);
						}
					}else
						value = rs.getString(i);
					// A SQL NULL prints nothing, not even the added quotes, so it shows as an
					// empty field between separators.
					if (value != null) {
						// Stored values are XML-unescaped before CSV escaping; for example "&amp;"
						// is written as "&".
						value = StringEscapeUtils.unescapeXml(value);
						value = escape(value, withQuotation);
						if (withQuotation)
							writer.print('"');
						writer.print(value);
						if (withQuotation)
							writer.print('"');
					}
				}
			}
			writer.println();
		}
	}
	public void close() throws SQLException {
		rs.close();
	}
}
