/*
 * Builds XType things for given IDs and reports the xtype ID registered under "xtype" as the type
 * of what it builds.
 */
package com.talrero.portal.service.meta2.type.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class XTypeFactory extends BasicThingFactory
{
    public IThing instantiateThing(IThingID thingID)
    {
        // The instance is created by class name and gets its ID afterwards.
        XType xt = (XType) newThing(XType.class.getName());
        xt.setThingID(thingID);
        return xt;
    }

    public int getXType(IMetaContext mc)
    {
        return mc.getXTypeService().getXTypeID("xtype");
    }
}
