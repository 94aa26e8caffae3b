/*
 * Builds Pap_role_member things for meta storage and reports the extended type they belong to.
 */
package com.talrero.portal.portlet.wm_pap_role_member;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Pap_role_memberFactory extends FormFactory {
	/**
	 * @see com.talrero.portal.service.meta2.thing.IThingFactory#instantiateThing(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public IThing instantiateThing(IThingID anID) {
        // The result of newThing is cast to this class, so any other returned type throws
        // ClassCastException.
        Pap_role_memberThing temp = (Pap_role_memberThing)newThing(Pap_role_memberThing.class.getName());
        // The ID is set before returning, so callers receive an identified thing.
        temp.setThingID(anID);
        return temp;
	}

    /**
     * @see com.talrero.portal.service.meta2.storage.impl.FormFactory#getXType(IMetaContext mc)
     */
    public int getXType(IMetaContext mc) {
        // The type ID is looked up by the name "wm_pap_role_member" through the context's XType
        // service.
        return mc.getXTypeService().getXTypeID("wm_pap_role_member");
    }
}
