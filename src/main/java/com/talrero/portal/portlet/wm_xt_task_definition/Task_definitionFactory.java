/*
 * Creates task definition things for the meta storage. instantiateThing builds a
 * Task_definitionThing through newThing and binds it to the given ID, and getXType looks up the
 * wm_xt_task_definition type ID in the context's XType service.
 */
package com.talrero.portal.portlet.wm_xt_task_definition;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Task_definitionFactory extends FormFactory
{               
    public IThing instantiateThing(IThingID thingID)
    {
        Task_definitionThing thing = (Task_definitionThing) newThing(Task_definitionThing.class.getName());
        thing.setThingID(thingID);
        return thing;
    }
    
    public int getXType(IMetaContext mc)
    {
        return mc.getXTypeService().getXTypeID("wm_xt_task_definition");
    }
}
