/*
 * Creates the xtype's things: instantiateThing builds a Sp_registrationThing through newThing and
 * binds it to the given id, and getXType looks the xtype id up by that class's DBO_NAME.
 */
package com.talrero.portal.portlet.wm_xt_sp_registration;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Creates Sp_registrationThing instances for the wm_xt_sp_registration type.
 */
public class Sp_registrationFactory extends FormFactory {

    public IThing instantiateThing(IThingID thingID) {
        Sp_registrationThing temp = (Sp_registrationThing) newThing(Sp_registrationThing.class.getName());
        // The id is set straight after creation, since the thing's saves refresh it through
        // getThingID.
        temp.setThingID(thingID);
        return temp;
    }

    /**
     * The type key must match Sp_registrationThing.DBO_NAME.
     */
    public int getXType(IMetaContext mc) {
        return mc.getXTypeService().getXTypeID(Sp_registrationThing.DBO_NAME);
    }
}
