/*
 * Form factory that builds LdapdirsvcThing objects and reports the numeric type ID for its type
 * key.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class LdapdirsvcFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// Creates the instance by class name, then assigns the caller's ID before returning it.
		LdapdirsvcThing temp = (LdapdirsvcThing)newThing(LdapdirsvcThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc) {
		// Looks the ID up through the context on each call.
		return mc.getXTypeService().getXTypeID("wm_xt_ldapdirsvc");
	}

}
