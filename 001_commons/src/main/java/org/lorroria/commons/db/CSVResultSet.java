package org.lorroria.commons.db;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.commons.lang.StringEscapeUtils;
import org.lorroria.commons.xml.Parser;
import org.lorroria.commons.xml.Transformer;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.SAXException;

/**
 * Wrapper class for ResultSet to resolve CSV mode
 */
public class CSVResultSet {
	
	/**
	 * ResultSet
	 */
	private ResultSet rs;
	
	/**
	 * flag for print header
	 */
	private boolean withHeader = true;
	
	/**
	 * separator between columns
	 */
	private String separator = ",";
	
	/**
	 * Parser for resolving a content of CLOB field
	 */ 
	private Parser parser;	
	
	/**
	 * Constructor
	 * 
	 * @param rs ResultSet to wrap up
	 * @param parser Parser for resolving a content of CLOB field
	 */
	public CSVResultSet(ResultSet rs, Parser parser) {
		this.rs = rs;
		this.parser = parser;
	}
	
	/**
	 * setting flag for printing header in first line
	 */
	public void setWithHeader(boolean b) {
		this.withHeader = b;
	}
	
	/**
	 * return a flag for printing header in first line
	 */
	public boolean getWithHeader() {
		return this.withHeader;
	}
	
	/**
	 * setting character to use as field separator for CSV mode
	 * 
	 * @param sep character to use
	 */
	public void setSeparator (String sep) {
		this.separator = sep;
	}
	
	/**
	 * return character to use as field separator for CSV mode
	 * 
	 * @return character to use
	 */
	public String getSeparator() {
		return this.separator;
	}
	
	/**
	 * output ResultSet to PrintWriter
	 * 
	 * <p>
	 * DATE/CLOB value should be transformed for its values by static method
	 * of Transformer
	 * <p>
	 * 
	 * @param writer PrintWriter to output ResultSet
	 */ 
	public void output(PrintWriter writer) throws SQLException, SAXException, IOException {
		// Columns are numbered from 1 to count inclusive, so the loops below start at 1; a result
		// set with no columns still prints one empty header line when the header is on.
		ResultSetMetaData meta = rs.getMetaData();
		int count = meta.getColumnCount();
		
		// write header line
		if (withHeader) {
			for (int i=1; i<=count; i++) {
				// The separator goes before every column except the first, so no row carries a
				// trailing separator.
				if (i != 1) {
					writer.print(separator);
				}
				String label = meta.getColumnName(i);
				label = StringEscapeUtils.escapeCsv(label);
				writer.print(label);
			}
			writer.println();
		}
		
		while (rs.next()) {
			for (int i=1; i<=count; i++) {
				if (i != 1) {
					writer.print(separator);
				}
				int type = meta.getColumnType(i); 
				if (type == Types.CLOB) {
					// The parser is reset for every CLOB cell so a previous cell's tree does not
					// carry into this one.
					parser.reset();
					Clob clob = rs.getClob(i);
					// A null CLOB prints nothing, leaving an empty field between separators.
					if (clob != null) {
						parser.parse(clob.getCharacterStream());
						String value = Transformer.exec((XmlBuilder)parser.getRootElement());
						writer.print(StringEscapeUtils.escapeCsv(value));
					}
				} else {
					String value = null;
					if (type == Types.DATE) {
						// Without a DateFormat set through JDBCSupport, DATE values print in the
						// driver's own string form.
						if (!JDBCSupport.isDateFormat()) {
							value = rs.getString(i);
						} else {
							Timestamp ts = rs.getTimestamp(i);
							if (ts != null) {
								value = JDBCSupport.dateFormat(ts);
							}
						}
					} else {
						value = rs.getString(i);
					}
					if (value != null) {
						// Values are XML-unescaped before CSV escaping; for example "a&amp;b" is
						// printed as a&b, and a value holding the separator or a quote comes out
						// quoted.
						value = StringEscapeUtils.unescapeXml(value);
						value = StringEscapeUtils.escapeCsv(value);
						writer.print(value);
					}
				}
			}
			writer.println();
		}
	}
	
	/**
	 * call close method of ResultSet
	 */
	public void close() throws SQLException {
		rs.close();
	}
}
