package org.lorroria.commons.db.meta;

import java.util.HashMap;

import org.lorroria.commons.db.MetaDataManager;
import org.lorroria.commons.xml.WalkerHelper;

/**
 * An entity element: adds its table to MetaDataManager.
 */
public class Entity extends Metadata {
	/**
	 * The table's column map, which its property elements fill.
	 */
	HashMap<String, Integer> map;

	@Override
	public void startElement(WalkerHelper helper) {
		// The map is kept so that Property children, which reach it through their parent walker,
		// can add columns.
		map = MetaDataManager.addEntity(helper.getAttribute("name", null));
	}
}
