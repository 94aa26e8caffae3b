/*
 * Turns a thing ID into a Saved_searchThing, created by class name through newThing and then given
 * that ID, and reports the X type ID registered under the name wm_xt_saved_search.
 */
package com.talrero.portal.portlet.wm_xt_saved_search;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Saved_searchFactory extends FormFactory {
    public IThing instantiateThing(IThingID thingID) {
        Saved_searchThing temp = (Saved_searchThing)newThing("com.talrero.portal.portlet.wm_xt_saved_search.Saved_searchThing");
        temp.setThingID(thingID);
        return temp;
	}

    public int getXType(IMetaContext mc)
    {
        return mc.getXTypeService().getXTypeID("wm_xt_saved_search");
    }

}
