package org.lorroria.commons.db.meta;

import org.lorroria.commons.db.MetaDataManager;
import org.lorroria.commons.xml.WalkerHelper;

/**
 * A property element: adds its column and type (the value attribute) to its entity's map.
 */
public class Property extends Metadata {
	@Override
	public void startElement(WalkerHelper helper) {
		// The parent walker must be an Entity; a property element anywhere else fails at this
		// cast.
		Entity entity = (Entity) helper.getParent().getWalker();
		MetaDataManager.addProperty(entity.map, helper.getAttribute("name", null),
				helper.getAttributeInt("value", null));
	}
}
