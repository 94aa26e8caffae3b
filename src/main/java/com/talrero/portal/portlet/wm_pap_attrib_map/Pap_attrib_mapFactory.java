/*
 * FormFactory subclass that builds Pap_attrib_mapThing objects for given thing IDs and reports the
 * xtype ID registered under wm_pap_attrib_map.
 */
package com.talrero.portal.portlet.wm_pap_attrib_map;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Pap_attrib_mapFactory extends FormFactory {

    public Pap_attrib_mapFactory() {
        super();
    }

    /**
     * The thing is created by class name, cast, and given thingID before return, so callers
     * receive it already bound.
     */
    public IThing instantiateThing(IThingID thingID) {
        Pap_attrib_mapThing temp = (Pap_attrib_mapThing) newThing(Pap_attrib_mapThing.class.getName());
        temp.setThingID(thingID);
        return temp;
    }
    
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID("wm_pap_attrib_map");
    }
}
