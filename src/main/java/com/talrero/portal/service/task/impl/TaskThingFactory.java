/*
 * Creates task things and reports the task x-type id for a meta context, giving each new thing the
 * id passed in.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;
import com.talrero.portal.service.meta2.thing.impl.Thing;

public class TaskThingFactory extends BasicThingFactory {

    public IThing instantiateThing(IThingID newID) {
        // The task class is instantiated by name and must be a Thing for the cast.
        Thing taskThing = (Thing)newThing("com.talrero.portal.service.task.impl.TaskThing");
        taskThing.setThingID(newID);
        return taskThing;
    }

    public int getXType(IMetaContext mc) {
        // The x-type id is looked up by the name "task".
        return mc.getXTypeService().getXTypeID("task");
    }
}
