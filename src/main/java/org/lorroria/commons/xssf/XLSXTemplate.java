/*
 * Fills an existing xlsx template with replacement worksheets. init reads the template's workbook
 * part and maps each sheet name to a worksheet path; addReplaceSheet then registers a Sheet under
 * the path of its name; output copies the template entry by entry into a new zip, rewriting the
 * workbook's calcPr, writing registered sheets from their DOM and copying everything else byte for
 * byte. init must come first, since it sets the template file that output reopens and fills the
 * name map.
 */
package org.lorroria.commons.xssf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.lorroria.commons.xml.Transformer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * エクセルブック.
 *
 */
public class XLSXTemplate {

	private static final String WORKBOOK = "xl/workbook.xml";

	private String templateName;

	private class ReaderHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			if (localName.equals("sheet")) {
				String name = atts.getValue("name");
				String id = atts.getValue("sheetId");
				// The path comes from sheetId alone: sheetId 2 gives xl/worksheets/sheet2.xml.
				String path = "xl/worksheets/sheet" + id + ".xml";
				addSheetName(name, path);
			}
			super.startElement(uri, localName, qName, atts);
		}
	}

	private class WriteHandler extends XMLFilterImpl {
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			// calcPr is rewritten with calcCompleted=0 as its only attribute; any other attributes
			// it had are dropped.
			if (localName.equals("calcPr")) {
				AttributesImpl a = new AttributesImpl();
				a.addAttribute("", "calcCompleted", "calcCompleted",
						"CDATA", "0");
				super.startElement(uri, localName, qName, a);
			} else {
				super.startElement(uri, localName, qName, atts);
			}
		}
	}

	/**
	 * Wraps the zip stream so a parser closing its input at the end of a parse does not close the
	 * ZipInputStream, which must stay open for the entries that follow.
	 */
	private class NotCloseInputStream extends InputStream {
		private InputStream is;

		public NotCloseInputStream(InputStream is) {
			this.is = is;
		}

		/**
		 * Only the single-byte read is forwarded, so bulk reads go through InputStream's default
		 * byte-by-byte loop.
		 */
		@Override
		public int read() throws IOException {
			return is.read();
		}

		@Override
		public void close() throws IOException {
			// Not close.
		}
	}

	private Map<String, Sheet> mapSheets = new HashMap<String, Sheet>();
	private Map<String, String> mapNames = new HashMap<String, String>();

	/**
	 * 初期化.
	 *
	 * @param templateName
	 *            テンプレートの名前
	 * @throws IOException
	 *             IO例外
	 * @throws SAXException
	 *             sax例外
	 */
	public void init(String templateName) throws IOException, SAXException {
		this.templateName = templateName;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {
			fis = new FileInputStream(templateName);
			zis = new ZipInputStream(fis);
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().equals(WORKBOOK)) {
					XMLReader reader = XMLReaderFactory.createXMLReader();
					// 外部エンティティを読み込まない.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setContentHandler(new ReaderHandler());
					reader.parse(new InputSource(new NotCloseInputStream(zis)));
				}
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	private void addSheetName(String name, String path) {
		// A duplicate sheet name keeps the last path seen.
		mapNames.put(name, path);
	}

	/**
	 * シート（ワークシート）の入れ替え.
	 *
	 * @param sheet
	 *            新しいシート
	 */
	public void addReplaceSheet(Sheet sheet) {
		String path = mapNames.get(sheet.getSheetName());
		// A sheet whose name is not in the template is ignored without notice.
		if (path == null) {
			return;
		}
		mapSheets.put(path, sheet);
	}

	/**
	 * 作成されたブックを出力する.
	 *
	 * @param os
	 *            出力ストリーム
	 * @throws IOException
	 *             IO例外
	 * @throws SAXException
	 *             sax例外
	 * @throws TransformerException
	 *             変換例外
	 */
	public void output(OutputStream os) throws IOException, SAXException,
			TransformerException {
		ZipOutputStream zos = new ZipOutputStream(os);
		// Each entry is written fresh with only its name, so this compression level applies to all
		// of them and the template's entry metadata is not carried over.
		zos.setLevel(Deflater.BEST_COMPRESSION);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(templateName);
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().equals(WORKBOOK)) {
					// calcPr を置き換えてワークブックを出力する.
					ZipEntry z = new ZipEntry(WORKBOOK);
					zos.putNextEntry(z);
					Transformer trans = new Transformer();
					trans.setOutputProperty(OutputKeys.METHOD, "xml");
					trans.addFilter(new WriteHandler());
					trans.setResult(new StreamResult(zos));
					trans.execute(new InputSource(new NotCloseInputStream(zis)));
					zos.closeEntry();
				} else {
					Sheet sheet = mapSheets.get(ze.getName());
					ZipEntry z = new ZipEntry(ze.getName());
					zos.putNextEntry(z);
					if (sheet != null) {
						sheet.write(zos);
					} else {
						byte[] buff = new byte[1024];
						int len;
						// Copies the rest of the current entry; the zip stream reports the entry's
						// end as -1, which stops the loop.
						while ((len = zis.read(buff, 0, buff.length)) > 0) {
							zos.write(buff, 0, len);
						}
					}
					zos.closeEntry();
				}
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (zos != null) {
				// Closing zos also closes the caller's os.
				zos.close();
			}
		}
	}
}
