/*
 * Creates the storage objects for the wm_xt_restfullink link type. instantiateThing builds a
 * RestfullinkThing through the inherited newThing by class name, then attaches the given identity.
 * getXType resolves the numeric type ID from the type name through the context's xType service.
 */
package com.talrero.portal.portlet.wm_xt_restfullink;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.LinkFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for the restfullink xType.
 */
public class RestfullinkFactory extends LinkFactory { 
    
    public IThing instantiateThing(IThingID thingID) {
        RestfullinkThing temp = (RestfullinkThing)newThing(RestfullinkThing.class.getName());
        temp.setThingID(thingID);
        return temp;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("wm_xt_restfullink");
    }
}
