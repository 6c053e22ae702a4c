package org.lorroria.commons.xml;

import org.xml.sax.SAXException;

/**
 * Told when Parser starts and ends a document.
 */
public interface DocumentListener {
	/**
	 * An exception thrown here propagates out of Parser's parse call.
	 */
	public void startDocument() throws SAXException;

	public void endDocument() throws SAXException;
}
