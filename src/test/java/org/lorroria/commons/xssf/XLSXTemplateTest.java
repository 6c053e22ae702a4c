/*
 * Builds a minimal xlsx template as a zip of four entries, fills its Data sheet from an in-memory
 * H2 query through Sheet and XLSXTemplate, then unzips the output and checks each entry. Untouched
 * entries must come back as written, the replaced sheet must hold one row per result row, and the
 * workbook's calculation settings are rewritten.
 */
package org.lorroria.commons.xssf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLSXTemplateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

	@Test
	public void fillTemplate() throws Exception {
		File template = tmp.newFile("template.xlsx");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(template));
		// Data is the second sheet listed in workbook.xml, and the test expects its rows in
		// sheet2.xml while sheet1.xml stays unchanged.
		String[][] entries = { { "[Content_Types].xml", "<Types/>" },
				{ "xl/workbook.xml", "<workbook xmlns='" + NS + "'><sheets><sheet name='Other' sheetId='1'/>"
						+ "<sheet name='Data' sheetId='2'/></sheets><calcPr calcId='9' fullCalcOnLoad='1'/></workbook>" },
				{ "xl/worksheets/sheet1.xml", "<worksheet xmlns='" + NS + "'/>" },
				{ "xl/worksheets/sheet2.xml", "<worksheet xmlns='" + NS + "'><sheetData/></worksheet>" } };
		for (String[] e : entries) {
			zos.putNextEntry(new ZipEntry(e[0]));
			zos.write(e[1].getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();

		Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
		Statement stmt = conn.createStatement();
		// NUMERIC(10,2) makes the price print with two decimals, as in 1.50, and the '<' in the
		// second name tests escaping.
		stmt.execute("CREATE TABLE item (price NUMERIC(10,2), name VARCHAR(10), id INT);"
				+ " INSERT INTO item VALUES (1.50, 'pen', 1), (2.25, 'ink<', 2)");
		XLSXTemplate book = new XLSXTemplate();
		book.init(template.getPath());
		Sheet sheet = new Sheet();
		sheet.create("Data");
		// The result set is read here, before conn.close, since closing a JDBC connection also
		// closes its result sets.
		sheet.build(stmt.executeQuery("SELECT price, name, id FROM item ORDER BY id"));
		conn.close();
		book.addReplaceSheet(sheet);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);

		Map<String, String> written = new HashMap<String, String>();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = zis.read(buff)) > 0) {
				bytes.write(buff, 0, len);
			}
			written.put(ze.getName(), bytes.toString("UTF-8"));
		}
		assertEquals(4, written.size());
		assertEquals("<Types/>", written.get("[Content_Types].xml"));
		assertEquals(entries[2][1], written.get("xl/worksheets/sheet1.xml"));
		// Whitespace between tags is dropped so layout does not matter; rows start at 1 with no
		// header row, numbers go into v elements, strings into inline strings, and columns are
		// lettered A to C in SELECT order.
		String data = written.get("xl/worksheets/sheet2.xml").replaceAll(">\\s+<", "><");
		assertTrue(data, data.contains("<row r=\"1\"><c r=\"A1\"><v>1.50</v></c>"
				+ "<c r=\"B1\" t=\"inlineStr\"><is><t>pen</t></is></c><c r=\"C1\"><v>1</v></c></row>"));
		assertTrue(data, data.contains("<row r=\"2\"><c r=\"A2\"><v>2.25</v></c>"
				+ "<c r=\"B2\" t=\"inlineStr\"><is><t>ink&lt;</t></is></c>"));
		String workbook = written.get("xl/workbook.xml");
		// The whole calcPr element is expected to be replaced, so both calcId and fullCalcOnLoad
		// disappear.
		assertTrue(workbook, workbook.contains("<calcPr calcCompleted=\"0\"/>"));
		assertFalse(workbook, workbook.contains("fullCalcOnLoad"));
	}
}
