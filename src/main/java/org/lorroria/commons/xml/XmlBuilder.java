package org.lorroria.commons.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes its content as SAX events into the handler it is given.
 */
public interface XmlBuilder {
	/**
	 * Callers start and end the document, so implementations emit elements only, as XmlResultSet
	 * does.
	 */
	public void buildXml(ContentHandler saxHandler) throws SAXException;
}
