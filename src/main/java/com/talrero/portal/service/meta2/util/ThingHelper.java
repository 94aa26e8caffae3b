/*
 * Finds a thing's parent id by loading extended info into a ThingParentInfo built from the id,
 * returning null when that load throws a MetaException.
 */
package com.talrero.portal.service.meta2.util;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingParentInfo;

/**
 * Various helpful helpers for Things.
 */
public class ThingHelper
{

    public static IThingID getParentIDfromThingID(IThingID id)
    {
        ThingParentInfo tpi = new ThingParentInfo(id);
        try
        {
            tpi.loadExtendedInfo();
            return tpi.getParentID();
        }
        catch (MetaException e)
        {
            e.printStackTrace();
            // Callers get null on a load failure instead of the exception.
            return null;
        }
    }

}
