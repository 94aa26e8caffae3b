/*
 * Creates User_prefs_providerThing instances for the meta service and reports their XType ID,
 * looked up by type name in the given context.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class User_prefs_providerFactory
    extends FormFactory
{
    public IThing instantiateThing(IThingID thingID) {
        // newThing builds the object from its class name; the cast fails if it yields another
        // type.
        User_prefs_providerThing temp =(User_prefs_providerThing)  newThing("com.talrero.portal.portlet.wm_xt_user_prefs_provider.User_prefs_providerThing"); 
        temp.setThingID(thingID);
        return temp;
    }
    
	public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("wm_xt_user_prefs_provider");
    }
}
