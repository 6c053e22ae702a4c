/*
 * Builds one SpreadsheetML worksheet as a DOM and writes it out as XML. create makes a worksheet
 * root with an empty sheetData element and must run first, since every other method uses the
 * document it creates. build turns each ResultSet row into a row element numbered from 1, with one
 * cell per non-null column named in A1 style, and write serializes the whole document to a stream.
 */
package org.lorroria.commons.xssf;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * シート.
 *
 */
public class Sheet {

	/**
	 * SpreadsheetML main namespace given to every element created here.
	 */
	private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

	private String sheetName;
	private Document document;
	private Element sheetElement;

	/**
	 * 初期化.
	 */
	public Sheet() {
	}

	/**
	 * 画面の名前を取得する.
	 * @return 画面の名前
	 */
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * 作成する.
	 * @param sheetName 画面の名前
	 * @return シート要素
	 * @throws ParserConfigurationException  構文解析器設定例外.
	 */
	public Element create(String sheetName) throws ParserConfigurationException {
		this.sheetName = sheetName;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.getDOMImplementation().createDocument(
				NS, "worksheet", null);
		// Marks the document standalone for the XML declaration written out.
		document.setXmlStandalone(true);
		Element rootElement = document.getDocumentElement();
		sheetElement = document.createElementNS(NS, "sheetData");
		rootElement.appendChild(sheetElement);
		return sheetElement;
	}

	/**
	 * データを構築する.
	 * @param rs データ
	 * @throws SQLException データベース例外.
	 */
	public void build(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		// 列数.
		int columnCount = meta.getColumnCount();
		// 行.
		int row = 1;
		// 追加する.
		while (rs.next()) {
			// Rows count only rows read, so the first result row becomes spreadsheet row 1.
			Element rowElement = addRow(sheetElement, row);
			// 列分追加する.
			for (int i = 1; i <= columnCount; i++) {
				// JDBC columns are 1-based, so column 1 maps to spreadsheet column A.
				addColumn(rowElement, row, i, rs.getObject(i),
						meta.getColumnType(i));
			}
			row++;
		}
	}

	/**
	 * 行を追加する.
	 * @param sheetElement シート
	 * @param row 行位置
	 * @return 行要素
	 */
	public Element addRow(Element sheetElement, int row) {
		Element element = document.createElementNS(NS, "row");
		element.setAttribute("r", Integer.toString(row));
		sheetElement.appendChild(element);
		return element;
	}

	/**
	 * 列を追加する.
	 * @param rowElement 行要素
	 * @param row 行
	 * @param col 列
	 * @param value 値
	 * @param type 型
	 * @return セル要素
	 */
	public Element addColumn(Element rowElement, int row, int col, Object value, int type) {
		if (value == null) {
			// A null value gets no cell at all, so the row simply lacks that column.
			return null;
		}
		Element colElement = document.createElementNS(NS, "c");
		colElement.setAttribute("r", calcCellName(row, col));
		// 数値.
		if (type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT
				|| type == Types.SMALLINT || type == Types.TINYINT || type == Types.DOUBLE
				|| type == Types.FLOAT || type == Types.REAL) {
			// Numeric JDBC types are stored as a plain v value from toString; every other type,
			// dates included, becomes an inline string cell marked t=inlineStr.
			Element vElement = document.createElementNS(NS, "v");
			colElement.appendChild(vElement);
			Text text = document.createTextNode(value.toString());
			vElement.appendChild(text);
		} else {
			colElement.setAttribute("t", "inlineStr");
			Element isElement = document.createElementNS(NS, "is");
			colElement.appendChild(isElement);
			Element tElement = document.createElementNS(NS, "t");
			isElement.appendChild(tElement);
			Text text = document.createTextNode(value.toString());
			tElement.appendChild(text);
		}
		rowElement.appendChild(colElement);
		return colElement;
	}

	private String calcCellName(int row, int col) {
		StringBuilder sb = new StringBuilder();
		// 列番号を A, B, ..., Z, AA, ... に変換する.
		int n = col;
		while (n > 0) {
			// Decrementing first makes the base-26 digits run 1 to 26 with no zero: column 28
			// gives n=27, digit B, then n=1, n=0, digit A, so AB; column 26 gives Z and 27 gives
			// AA.
			n--;
			sb.insert(0, (char) ('A' + n % 26));
			n /= 26;
		}
		// The row number is appended as is, so row 3 and column 28 give AB3.
		sb.append(row);
		return sb.toString();
	}

	/**
	 * 書き込み.
	 * @param os 出力ストリーム
	 * @throws TransformerConfigurationException trans
	 * @throws TransformerException TransformerException.
	 */
	public void write(OutputStream os) throws TransformerConfigurationException, TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        // Output is indented UTF-8 written into os; XLSXTemplate passes its zip stream here for
        // the current entry.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(os));
	}

}
