/*
 * Creates User_prefs_typeThing objects for the wm_xt_user_prefs_type type: instantiateThing builds
 * one via newThing and sets its ID, and getXType resolves that type's ID through the context.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_type;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FolderFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class User_prefs_typeFactory extends FolderFactory
{
	public IThing instantiateThing (IThingID thingID)
	{
		User_prefs_typeThing temp = (User_prefs_typeThing) newThing(User_prefs_typeThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}
	
	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID(User_prefs_typeThing.DBO_NAME);
	}
}
