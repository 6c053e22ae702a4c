/*
 * Emits a JDBC result set as SAX events: a data element, an optional columns header, then one row
 * element per result row with a child element per column. Column names are lower-cased and used as
 * element names. CLOB columns are parsed as XML, and their root element writes its own events into
 * the row. The result set is closed when buildXml ends, even on failure, and SQL or IO errors are
 * rethrown as SAXException.
 */
package org.lorroria.commons.db;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.commons.lang.StringEscapeUtils;
import org.lorroria.commons.xml.Parser;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XmlResultSet implements XmlBuilder {

	private ResultSet rs;
	private String namespace;
	private String data;
	private String row;
	private String tableName;
	private Parser parser;
	/**
	 * Optional source of extra attributes for header column elements; consulted only while
	 * withHeader is on.
	 */
	private ExtendInfo extInfo;

	/** 
	 * コンストラクタ
	 * @param r ResultSet
	 * @throws SAXException
	 */
	public XmlResultSet(ResultSet r, String name, Parser parser)throws SAXException {
		namespace = "";
		// Default names for the outer element and each row element, changed by the setters below.
		data = "data";
		row = "row";
		withHeader = false;
		rs = r;
		tableName = name;
		this.parser = parser;
	}

	public void setNamespace(String ns) {
		namespace = ns;
	}

	public void setDataTag(String tag) {
		data = tag;
	}

	public void setRowTag(String tag) {
		row = tag;
	}

	private boolean withHeader;

	public void setWithHeader(boolean flag) {
		withHeader = flag;
	}
	
	public void setExtendInfo(ExtendInfo info) {
		extInfo = info;
	}

	/**
	 * Metadata of one column, read once before any row so each cell can check its type.
	 */
	private class ColInfo {
		public String name;
		public int colType;
		public String colTypeName;
		public int displaySize;
	}
	
	/**
	 * @param saxHandler 渡されたコンテントハンドラにSAXイベントを発行します。
	 * @throws SAXException
	 */
	
	public void buildXml(ContentHandler saxHandler) throws SAXException {
		try {
				ResultSetMetaData meta = rs.getMetaData();
				int column = meta.getColumnCount();
				ColInfo[] columnList = new ColInfo[column];
				for (int i = 1 ; i <= column ; i++) {
					ColInfo info = new ColInfo();
					// The lower-cased name serves both as element name and as the key given to
					// ExtendInfo, so LAST_NAME becomes last_name.
					info.name = meta.getColumnName(i).toLowerCase();
					info.colType = meta.getColumnType(i);
					info.colTypeName = meta.getColumnTypeName(i);
					info.displaySize = meta.getColumnDisplaySize(i);
					columnList[i - 1] = info;
				}
				AttributesImpl dataAttrs = new AttributesImpl();
				if (tableName != null) {
					dataAttrs.addAttribute("" , "name","name","CDATA", tableName);
				}
				saxHandler.startElement(namespace, data, data, dataAttrs);
				if (withHeader) {
					AttributesImpl attr = new AttributesImpl();
					// Header elements use the empty namespace, unlike data, row and cell elements.
					saxHandler.startElement("", "columns", "columns", attr);
					for (int i = 0 ; i < column ; i++) {
						ColInfo info = columnList[i];
						AttributesImpl attrCol = new AttributesImpl();
						attrCol.addAttribute("", "type","type","CDATA",info.colTypeName);
						attrCol.addAttribute("", "length", "length", "CDATA", Integer.toString(info.displaySize));
						// Extra attributes follow type and length; a null array adds none.
						if (extInfo != null) {
							ColAttr[] ca = extInfo.getExtendInfo(info.name);
							if (ca != null)
								for (ColAttr a : ca) {
									attrCol.addAttribute("", a.getName(), a.getName(), "CDATA", a.getValue());
								}
						}
						saxHandler.startElement("", "column", "column", attrCol);
						char[] chars = StringEscapeUtils.unescapeXml(info.name).toCharArray();
						saxHandler.characters(chars, 0, chars.length);
						saxHandler.endElement("", "column", "column");
					}
					saxHandler.endElement("", "columns", "columns");
				}

				while (rs.next()) {
					AttributesImpl rowAttrs = new AttributesImpl();
					saxHandler.startElement(namespace, row, row, rowAttrs);
					for (int i = 1 ; i <= column ; i++) {
						ColInfo info = columnList[i - 1];
						// A CLOB cell gets no element named after its column: the parsed root
						// writes straight into the row, and a null CLOB writes nothing.
						if (info.colType == Types.CLOB) {
							parser.reset();
							Clob clob = rs.getClob(i);
							if (clob != null) {
								parser.parse(clob.getCharacterStream());
								XmlBuilder b = (XmlBuilder)parser.getRootElement();
								b.buildXml(saxHandler);
							}
						} else {
							AttributesImpl colAttrs = new AttributesImpl();
							// Every other cell gets its element, so SQL NULL yields an empty
							// element.
							saxHandler.startElement(namespace, info.name, info.name, colAttrs);
							String value = null;
							if (info.colType == Types.DATE) {
								if(JDBCSupport.isDateFormat() == false)
									value = rs.getString(i);
								else {
									Timestamp ts = rs.getTimestamp(i);
									if (ts != null) 
										value = JDBCSupport.dateFormat(ts);
								}
							} else
								value = rs.getString(i);
	
							if (value != null) {
								// Stored text is XML-unescaped before it goes to the handler, so
								// &lt; in a column arrives as <.
								char[] chars = StringEscapeUtils.unescapeXml(value).toCharArray();
								saxHandler.characters(chars, 0, chars.length);
							}
							saxHandler.endElement(namespace, info.name, info.name);
						}
					}
					saxHandler.endElement(namespace, row, row);
				}
				saxHandler.endElement(namespace, data, data);
		}catch(SQLException e) {
			throw new SAXException(e.getMessage(),e);
		}catch(IOException e) {
			throw new SAXException(e.getMessage(),e);
		}finally {
			try {
				rs.close();
			}catch(SQLException e) {
				throw new SAXException(e.getMessage(),e);
			}
		}
	}
}
