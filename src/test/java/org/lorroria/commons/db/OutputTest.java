/*
 * Checks how `CSVResultSet` and `XmlResultSet` render the item table. `insertRows` stores one row
 * with a comma, quotes, a date and an XML fragment in the CLOB, and one row whose date and CLOB
 * are NULL. CLOB text is parsed by a `Parser` whose resolver returns null for every namespace, so
 * each element gets a `Replay` walker that records it and later writes it back as SAX events. The
 * CSV test changes `JDBCSupport`'s static date format and resets it to null in finally, so later
 * tests see the default.
 */
package org.lorroria.commons.db;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.lorroria.commons.xml.DefaultWalkerFactory;
import org.lorroria.commons.xml.ElementWalker;
import org.lorroria.commons.xml.NamespaceResolver;
import org.lorroria.commons.xml.Parser;
import org.lorroria.commons.xml.Transformer;
import org.lorroria.commons.xml.WalkerHelper;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class OutputTest extends DbTestBase {

	/**
	 * The caller's walker for CLOB cells: keeps its element and replays it as an XmlBuilder.
	 */
	static class Replay implements ElementWalker, XmlBuilder {
		private String uri;
		private String qName;
		private Attributes attrs;
		/**
		 * Holds text strings and child walkers in document order, so mixed content such as "hi
		 * <b>you</b>" replays in its original order.
		 */
		private List<Object> content = new ArrayList<Object>();

		public void startElement(WalkerHelper helper) {
			uri = helper.getURI();
			qName = helper.getQName();
			// Copies the attributes because a SAX `Attributes` object is only valid during the
			// start-element callback.
			attrs = new AttributesImpl(helper.getAttributes());
		}

		public void endElement(WalkerHelper helper) {
		}

		public void characters(WalkerHelper helper, String value) {
			content.add(value);
		}

		public void action(WalkerHelper child) {
			// Every walker here comes from the default factory and is a `Replay`, so the cast to
			// `XmlBuilder` in `buildXml` holds.
			content.add(child.getWalker());
		}

		public void buildXml(ContentHandler handler) throws SAXException {
			handler.startElement(uri, qName, qName, attrs);
			for (Object o : content) {
				if (o instanceof String) {
					handler.characters(((String) o).toCharArray(), 0, ((String) o).length());
				} else {
					((XmlBuilder) o).buildXml(handler);
				}
			}
			handler.endElement(uri, qName, qName);
		}
	}

	private Parser newParser() throws Exception {
		Parser parser = new Parser();
		parser.setNamespaceResolver(new NamespaceResolver() {
			public String getPackageName(String ns) {
				// Returning null for every namespace sends all elements to the default walker
				// below.
				return null;
			}
		});
		parser.setDefaultWalkerFactory(new DefaultWalkerFactory() {
			public ElementWalker newDefaultWalker() {
				return new Replay();
			}
		});
		return parser;
	}

	private void insertRows() throws SQLException {
		// Row 2 leaves made and doc NULL, and its name holds the literal text x&amp;y.
		new SQLDirect(conn, false).executeSQL("INSERT INTO item (id, name, made, doc) VALUES"
				+ " (1, 'a,b \"c\"', DATE '2024-03-05', '<p x=\"1\">hi <b>you</b></p>'), (2, 'x&amp;y', NULL, NULL)");
	}

	private String csv(CSVResultSet csv) throws Exception {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		csv.output(pw);
		pw.flush();
		csv.close();
		return writer.toString();
	}

	@Test
	public void resultSetAsCsv() throws Exception {
		insertRows();
		SQLDirect sql = new SQLDirect(conn, false);
		// The pattern is restored in the finally block, which also covers a failing assertion.
		JDBCSupport.setDateFormat(new SimpleDateFormat("yyyy/MM/dd"));
		try {
			CSVResultSet csv = new CSVResultSet(sql.executeQuery("SELECT id, name, made, doc FROM item ORDER BY id"),
					newParser());
			csv.setSeparator(";");
			// The key is upper-case because H2 reports unquoted column labels that way. Only NAME
			// is renamed, which gives the header ID;Name;MADE;DOC.
			csv.setFieldsMap(Collections.singletonMap("NAME", "Name"));
			// The name cell contains a comma and quotes, so it is quoted and its inner quotes are
			// doubled. The doc cell is quoted for its quotes. In row 2 the NULL made and doc cells
			// become empty fields, giving "2;x&y;;".
			assertEquals("ID;Name;MADE;DOC\n1;\"a,b \"\"c\"\"\";2024/03/05;\"<p x=\"\"1\"\">hi <b>you</b></p>\"\n2;x&y;;\n",
					csv(csv));
		} finally {
			JDBCSupport.setDateFormat(null);
		}

		// No date format is set now, so the date comes out as 2024-03-05.
		CSVResultSet csv = new CSVResultSet(sql.executeQuery("SELECT id, name, made FROM item ORDER BY id"), null);
		csv.setWithQuotation(true);
		csv.setWithHeaderQuotation(true);
		// Every non-null cell is quoted, but row 2's NULL date is an empty field with no quotes,
		// so the row ends with a bare comma.
		assertEquals("\"ID\",\"NAME\",\"MADE\"\n\"1\",\"a,b \"\"c\"\"\",\"2024-03-05\"\n\"2\",\"x&y\",\n", csv(csv));

		csv = new CSVResultSet(sql.executeQuery("SELECT id FROM item WHERE id = 1"), null);
		csv.setWithHeader(false);
		// With the header off, only the single data line remains.
		assertEquals("1\n", csv(csv));
	}

	@Test
	public void resultSetAsXml() throws Exception {
		insertRows();
		XmlResultSet xml = new XmlResultSet(
				new SQLDirect(conn, false).executeQuery("SELECT id, made, doc FROM item ORDER BY id"), "item", newParser());
		xml.setWithHeader(true);
		xml.setExtendInfo(new ExtendInfo() {
			public ColAttr[] getExtendInfo(String fieldName) {
				// Returning null means the column has no extra attributes. Only made gains
				// label="Made on", which appears after type and length.
				return fieldName.equals("made") ? new ColAttr[] { new ColAttr("label", "Made on") } : null;
			}
		});
		// The doc XML is placed straight into the row with no doc wrapper. Row 2's NULL doc yields
		// nothing, while its NULL made yields an empty <made/>. `exec` leaves out the XML
		// declaration.
		assertEquals("<data name=\"item\"><columns>"
				+ "<column type=\"INTEGER\" length=\"11\">id</column>"
				+ "<column type=\"DATE\" length=\"10\" label=\"Made on\">made</column>"
				+ "<column type=\"CHARACTER LARGE OBJECT\" length=\"2147483647\">doc</column></columns>"
				+ "<row><id>1</id><made>2024-03-05</made><p x=\"1\">hi <b>you</b></p></row>"
				+ "<row><id>2</id><made/></row></data>", Transformer.exec(xml));
	}
}
