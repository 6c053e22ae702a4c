package org.lorroria.commons.db.meta;

import org.lorroria.commons.xml.ElementWalker;
import org.lorroria.commons.xml.WalkerHelper;

/**
 * The metadata element of a file written by MetaDataManager.save; its entities add themselves.
 */
public class Metadata implements ElementWalker {
	/**
	 * Every callback does nothing; subclasses override only the ones they need.
	 */
	public void startElement(WalkerHelper helper) {
	}

	public void endElement(WalkerHelper helper) {
	}

	public void characters(WalkerHelper helper, String value) {
	}

	public void action(WalkerHelper child) {
	}
}
