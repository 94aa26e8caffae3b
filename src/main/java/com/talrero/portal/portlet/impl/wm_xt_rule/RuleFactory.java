/*
 * Creates rule things for given IDs and finds the rule XType ID by looking up the "wm_xt_rule"
 * name through the meta context.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for rule things. </p>
 * 
 */
public class RuleFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// The cast fails with ClassCastException if newThing returns an object of a different
		// type.
		RuleThing temp = (RuleThing)newThing(RuleThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID(RuleThing.DBO_NAME);
	}
}
