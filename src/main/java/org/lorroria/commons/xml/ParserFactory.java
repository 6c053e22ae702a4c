package org.lorroria.commons.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Creates the SAX parsers of the library; they are namespace-aware, so handlers read uri and
 * localName.
 */
public class ParserFactory {
	public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness, uri and localName can be empty, and Parser could not find
		// walker classes by localName.
		factory.setNamespaceAware(true);
		return factory.newSAXParser();
	}
}
