package com.talrero.portal.portlet.wm_xt_userprofileprovider;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * This XType allows for Attributes to be stored with the Principal within Directory.
 */
public class UserprofileproviderFactory extends FormFactory {

    /**
     * Each thing this factory makes is a UserprofileproviderThing bound to the given ID.
     */
    public IThing instantiateThing(IThingID thingID) {
        UserprofileproviderThing temp = (UserprofileproviderThing)newThing(UserprofileproviderThing.class.getName());
        temp.setThingID(thingID);
        return temp;
    }
    
	/**
	* The xtype ID associated with this ThingFactory.
	* @param mc The meta context.
	* @return Returns the xtype ID associated with this ThingFactory.
	*/
	public int getXType(IMetaContext mc) {
        // Uses the helper's xtype name, so this matches the type of the folders that the helper
        // creates.
        return mc.getXTypeService().getXTypeID(UserProfileProviderHelper.USER_PROFILE_XTYPE);
	}
}
