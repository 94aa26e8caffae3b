/*
 * Builds Pap_calendarThing instances for given thing IDs and looks up the numeric x-type
 * registered under wm_xt_pap_calendar.
 */
package com.talrero.portal.portlet.wm_xt_pap_calendar;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Pap_calendarFactory extends FormFactory
{
	/**
	 * Creates a new instance of a Pap_calendarThing
	 */
	public IThing instantiateThing(IThingID thingID)
	{
		// The cast throws ClassCastException unless newThing returns an object of the named class.
		Pap_calendarThing temp = (Pap_calendarThing)newThing(Pap_calendarThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}
	public int getXType(IMetaContext mc)
	{
		// This is the same name as Pap_calendarThing.DBO_NAME, which that class resolves through
		// the default context rather than the one passed here.
		return mc.getXTypeService().getXTypeID("wm_xt_pap_calendar");
	}

}
