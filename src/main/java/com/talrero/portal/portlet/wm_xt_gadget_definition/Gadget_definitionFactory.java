package com.talrero.portal.portlet.wm_xt_gadget_definition;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Creates Gadget_definitionThing instances for the wm_xt_gadget_definition type, the things in which
 * BCGadgetProvider keeps the gadget definitions a web application install registers.
 */
public class Gadget_definitionFactory extends FormFactory {
    /**
     * Creates the thing through newThing by class name and then sets the ID, so the instance
     * always carries the ID it was asked for.
     */
    public IThing instantiateThing(IThingID thingID) {
        Gadget_definitionThing temp = (Gadget_definitionThing)newThing(Gadget_definitionThing.class.getName());
        temp.setThingID(thingID);
        return temp;
	}

    /**
     * The xtype must be registered under Gadget_definitionThing.DBO_NAME; the ID is looked up by
     * that name on every call.
     */
    public int getXType(IMetaContext mc)
    {
        return mc.getXTypeService().getXTypeID(Gadget_definitionThing.DBO_NAME);
    }

}
