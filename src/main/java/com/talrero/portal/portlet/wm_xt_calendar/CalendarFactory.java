package com.talrero.portal.portlet.wm_xt_calendar;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for calendar IThing objects.
 * 
 */
public class CalendarFactory extends FormFactory
{
    /**
     * The thing comes from newThing by class name and the cast assumes it returns a CalendarThing;
     * the given ID is set before it is returned.
     */
    public IThing instantiateThing(IThingID thingID)
    {
        CalendarThing temp = (CalendarThing) newThing(CalendarThing.class.getName());
        temp.setThingID(thingID);
        return temp;
    }
 
    /**
     * Captures the type of xtype that is being managed by this factory
     */
    public int getXType(IMetaContext mc)
    {
        // The xtype ID is looked up by the DBO name, so it must match the name the calendar type
        // is registered under.
        return mc.getXTypeService().getXTypeID(CalendarThing.DBO_NAME);
    }
}
