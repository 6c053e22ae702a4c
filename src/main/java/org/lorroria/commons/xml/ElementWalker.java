package org.lorroria.commons.xml;

import org.xml.sax.SAXException;

/**
 * Handles one element; Parser creates one walker per element and WalkerHelper calls it.
 */
public interface ElementWalker {
	/**
	 * Parser creates walkers by reflection, so implementations need a public no-argument
	 * constructor unless a default factory covers them.
	 */
	public void startElement(WalkerHelper helper) throws SAXException;

	public void endElement(WalkerHelper helper) throws SAXException;

	public void characters(WalkerHelper helper, String value) throws SAXException;

	/**
	 * Called on the parent's walker once a child element has ended.
	 */
	public void action(WalkerHelper child) throws SAXException;
}
