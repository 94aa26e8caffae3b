/*
 * Creates LocalepropstorageThing objects for the storage layer. instantiateThing builds one
 * through the inherited newThing by class name and binds it to the given thing ID, and getXType
 * reports the XType ID registered under wm_xt_localepropstorage.
 */
package com.talrero.portal.portlet.wm_xt_localepropstorage;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class LocalepropstorageFactory extends FormFactory
{
	public IThing instantiateThing(IThingID thingID) 
	{
		LocalepropstorageThing temp = (LocalepropstorageThing)newThing(
			LocalepropstorageThing.class.getName());
		temp.setThingID(thingID);
		
		return temp;
	}

	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID("wm_xt_localepropstorage");
	}
}
