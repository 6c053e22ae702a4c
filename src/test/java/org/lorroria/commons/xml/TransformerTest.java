/*
 * Runs Transformer two ways: exec turns the events an XmlBuilder sends into a string, and execute
 * parses an InputSource, passes its events through the added XMLFilters and writes to the set
 * Result.
 */
package org.lorroria.commons.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class TransformerTest {

	@Test
	public void builderToString() throws Exception {
		String xml = Transformer.exec(new XmlBuilder() {
			public void buildXml(ContentHandler handler) throws SAXException {
				AttributesImpl attrs = new AttributesImpl();
				attrs.addAttribute("", "x", "x", "CDATA", "1");
				handler.startElement("", "a", "a", attrs);
				// Only the first two chars are sent; the expected output shows the ampersand
				// escaped and no XML declaration.
				handler.characters("t&".toCharArray(), 0, 2);
				handler.endElement("", "a", "a");
			}
		});
		assertEquals("<a x=\"1\">t&amp;</a>", xml);
	}

	@Test
	public void sourceThroughFilters() throws Exception {
		StringWriter writer = new StringWriter();
		Transformer trans = new Transformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setResult(new StreamResult(writer));
		// the first filter added sees the source first
		trans.addFilter(new XMLFilterImpl() {
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Traced: 'hi' becomes 'HI' here, then the next filter appends '!' to give 'HI!';
				// the prefix and its namespace declaration pass through unchanged.
				String s = new String(ch, start, length).toUpperCase();
				super.characters(s.toCharArray(), 0, s.length());
			}
		});
		trans.addFilter(new XMLFilterImpl() {
			public void characters(char[] ch, int start, int length) throws SAXException {
				String s = new String(ch, start, length) + "!";
				super.characters(s.toCharArray(), 0, s.length());
			}
		});
		trans.execute(new InputSource(new StringReader("<p:a xmlns:p='urn:p'>hi</p:a>")));
		assertEquals("<p:a xmlns:p=\"urn:p\">HI!</p:a>", writer.toString());
	}
}
