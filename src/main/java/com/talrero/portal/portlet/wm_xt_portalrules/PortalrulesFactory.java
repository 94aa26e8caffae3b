/*
 * Creates PortalrulesThing objects for a given thing ID and reports the X-Type ID registered under
 * PortalrulesThing.DBO_NAME in a meta context.
 */
package com.talrero.portal.portlet.wm_xt_portalrules;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for creating {@link PortalrulesThing} instances.
 *
 */
public class PortalrulesFactory extends FormFactory {
	/**
	 * Constructor.
	 */
	public PortalrulesFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IThing instantiateThing(IThingID thingID) {
		// newThing takes only a class name, so the ID is set afterwards.
		PortalrulesThing temp = (PortalrulesThing)newThing(PortalrulesThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID(PortalrulesThing.DBO_NAME);
	}
}
