/*
 * Creates ServicedataThing objects for given thing IDs and reports the XType ID registered under
 * "wm_xt_servicedata".
 */
package com.talrero.portal.portlet.wm_xt_servicedata;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ServicedataFactory extends FormFactory {

    public ServicedataFactory() {
    }

    
    public IThing instantiateThing(IThingID thingID) {
        // The ID is set after creation, and the cast throws if newThing returns another type.
        ServicedataThing temp = (ServicedataThing) newThing(ServicedataThing.class.getName());
        temp.setThingID(thingID);
        return temp;
    }

    public int getXType( IMetaContext mc) {
        // Looked up through the given context on each call, not cached.
        return mc.getXTypeService().getXTypeID( "wm_xt_servicedata");
    }
    
}
