/*
 * Builds storage objects for the LDAP query provider type: each new thing is created from the
 * thing class name and given its ID. The type ID is looked up by the storage name.
 */
package com.talrero.portal.portlet.wm_xt_ldapqueryprovider;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class LdapqueryproviderFactory extends FormFactory
{   
	public IThing instantiateThing(IThingID thingID)
	{
		// The cast assumes newThing builds an instance of the class whose name it is given.
		LdapqueryproviderThing temp = (LdapqueryproviderThing) newThing(LdapqueryproviderThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID(LdapqueryproviderThing.DBO_NAME);
	}
}
